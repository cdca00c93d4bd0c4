package com.misalix.arthur;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;

/**
 * A tile behaviour shared by every map cell of the same type.
 */
public interface Tile {

	void onHit();
	
	/**
	 * To avoid creating new MovingDirection object, tile shares these instances.
	 */
	public enum MovingDirection {
		NONE,
		UP,
		DOWN,
		LEFT,
		RIGHT,
	}
	
	boolean isUpPass();
	boolean isDownPass();
	/**
	 * @return new dxy (in place modify)
	 */
	Vector2 onCollision(TiledMapTileLayer layer, int u, int v, MovableObject obj, MovingDirection d, Vector2 dxy);
}
