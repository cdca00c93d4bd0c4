package com.misalix.common.tmx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A scrolling tiled map with its actors in map pixels. camera.position is the lower-left corner
 * of the 800x480 view; the tiles and the children are drawn shifted by it.
 */
public class TmxLayer extends Group {
	/**
	 * The same size as the screens' 800x480 stage.
	 */
	static final float ViewW = 800, ViewH = 480;

	protected OrthographicCamera camera;
	protected TiledMapTileLayer[] layers;
	TiledMap map;
	int widthInTile, heightInTile;
	float tileWidth, tileHeight;
	MyOrthogonalTiledMapRenderer renderer;

	public TmxLayer(TiledMap map) {
		this.map = map;
		// the tile layers in map order: 0 ground, 1 coins, 2 info
		layers = map.getLayers().getByType(TiledMapTileLayer.class).toArray(TiledMapTileLayer.class);
		MapProperties p = map.getProperties();
		// A missing property is null and fails when unboxed.
		widthInTile = p.get("width", Integer.class);
		heightInTile = p.get("height", Integer.class);
		// Tile sizes are stored as floats so that pixel sums are in floats.
		tileWidth = p.get("tilewidth", Integer.class);
		tileHeight = p.get("tileheight", Integer.class);
		camera = new OrthographicCamera(ViewW, ViewH);
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public TiledMap getTiledMap() {
		return map;
	}

	public TiledMapTileLayer[] getLayers() {
		return layers;
	}

	public int getMapWidthInTile() {
		return widthInTile;
	}

	public float getMapWidthInPixel() {
		return widthInTile * tileWidth;
	}

	public float getMapHeightInPixel() {
		return heightInTile * tileHeight;
	}

	public float getTileWidth() {
		return tileWidth;
	}

	public float getTileHeight() {
		return tileHeight;
	}

	/** Draws under the tiles, in map pixels. */
	public void drawBeforeLayer(SpriteBatch batch, float parentAlpha) {
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Read by reference, so camera moves made before this draw take effect in it.
		Vector3 p = camera.position;
		float x = getX(), y = getY();
		// shifted by the camera only while drawing, so nested groups get the same transform
		setPosition(x - p.x, y - p.y);
		// Pushes the group transform, which the renderer and the children then draw under.
		applyTransform(batch, computeTransform());
		drawBeforeLayer(batch, parentAlpha);

		// the renderer begins and ends the stage's batch itself; it keeps the batch's projection
		// and the transform set above, and draws the visible layers (the info layer is hidden)
		batch.end();
		// Created on the first draw, since it needs the stage's batch.
		if (renderer == null) {
			renderer = new MyOrthogonalTiledMapRenderer(map, batch);
		}
		// The visible rectangle in map pixels, from the camera's lower-left corner.
		renderer.setView(batch.getProjectionMatrix(), p.x, p.y, ViewW, ViewH);
		Color c = getColor();
		// The renderer draws with the batch colour, so the tiles take the layer tint and alpha.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		renderer.render();
		// Begun again for the children.
		batch.begin();

		drawChildren(batch, parentAlpha);
		// Reset before the position is restored, while the pushed transform still applies.
		resetTransform(batch);
		// Restored so the next frame shifts from the real position again.
		setPosition(x, y);
	}
}
