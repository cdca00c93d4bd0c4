package com.misalix.common.tmx;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Map object drawn by MyOrthogonalTiledMapRenderer through its actor. */
public class MyMapObject extends MapObject {
	/**
	 * Null until an actor is assigned.
	 */
	public Actor actor;
}
