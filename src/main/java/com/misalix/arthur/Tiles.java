/*
 * Defines tile behaviours that are looked up from a cell's "type" map property. AbstractTile
 * blocks passing from above and below and returns the movement delta unchanged on collision. Gold
 * overrides onCollision to clear its cell when the hero touches it.
 */
package com.misalix.arthur;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class Tiles {
	public static class AbstractTile implements Tile {
		@Override
		public boolean isDownPass() {
			return false;
		}
		@Override
		public boolean isUpPass() {
			return false;
		}
		@Override
		public void onHit() {
		}
		@Override
		public Vector2 onCollision(TiledMapTileLayer layer, int u, int v, MovableObject obj, MovingDirection d,
				Vector2 dxy) {
			return dxy;
		}
	}
	public static class Brick extends AbstractTile { //砖块
		
	}
	public static class Gold extends AbstractTile { //金币
		
		@Override
		public Vector2 onCollision(TiledMapTileLayer layer, int u, int v, MovableObject obj, MovingDirection d,
				Vector2 dxy) {
			if(obj.getObjectType() == ObjectType.Hero) {
				System.out.printf("collect gold @(%d, %d)\n", u, v);
				layer.setCell(u, v, null);
			}
			return dxy;
		}
	}
	public static class SpikeWeed extends AbstractTile { //食人花，巫毒草
		@Override
		public Vector2 onCollision(TiledMapTileLayer layer, int u, int v, MovableObject obj, MovingDirection d,
				Vector2 dxy) {
			if(obj.getObjectType() != ObjectType.Hero)
				return dxy;
			return dxy;
		}
	}
	/**
	 * Maps a type name to a shared Tile instance; an unmapped name yields null.
	 */
	private static final Map<String, Tile> tiles = new HashMap<String, Tile>(8);

	public static Tile getTile(String type) {
		return tiles.get(type);
	}
	public static Tile getTile(TiledMapTileLayer.Cell cell) {
		Tile tile = null;
		if(cell != null) {
			TiledMapTile mapTile = cell.getTile();
			if(mapTile != null) {
				MapProperties props = mapTile.getProperties();
				if(props != null) {
					// A cell with no type property looks up the empty string; the result is null
					// for a null cell, tile or property set, and for an unmapped type.
					String type = props.get("type", "", String.class);
					tile = getTile(type);
				}
			}
		}
		return tile;
	}
	
}
