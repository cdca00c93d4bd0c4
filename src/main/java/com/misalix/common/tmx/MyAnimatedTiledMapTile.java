package com.misalix.common.tmx;

import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Array;

/** Animated tile; the renderer refreshes the shared clock (updateAnimationBaseTime) each render. */
public class MyAnimatedTiledMapTile extends AnimatedTiledMapTile {

	public MyAnimatedTiledMapTile(float interval, Array<StaticTiledMapTile> frameTiles) {
		// Adds nothing; frames change every interval seconds on the shared clock.
		super(interval, frameTiles);
	}
}
