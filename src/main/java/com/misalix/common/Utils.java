package com.misalix.common;

import java.util.Calendar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

/**
 * Static access to the running game and its AssetManager, and a few helpers.
 */
public class Utils {
	/** Set by BaseGame.create. */
	static BaseGame game;

	public static BaseGame getBaseGame() {
		// Null until BaseGame.create has run.
		return game;
	}

	public static AssetManager getAssetManager() {
		return game.getAssetManager();
	}

	public static <T> void load(String path, Class<T> type) {
		// Only queues; the asset is usable once AssetManager.update reports done or after
		// finishLoading.
		getAssetManager().load(path, type);
	}

	public static void finishLoading() {
		// Blocks until everything queued so far is loaded, not only the last load.
		getAssetManager().finishLoading();
	}

	/** Does nothing for an asset that is not loaded. */
	public static void unload(String path) {
		AssetManager am = getAssetManager();
		// AssetManager counts references, so each load needs its own unload.
		if (am.isLoaded(path))
			am.unload(path);
	}

	public static TextureAtlas getTextureAtlas(String path) {
		return getAssetManager().get(path, TextureAtlas.class);
	}

	/** Regions prefix0, prefix1, ... up to the first missing one. */
	public static Array<TextureRegion> loadTextureA(TextureAtlas ta, String prefix) {
		Array<TextureRegion> frames = new Array<TextureRegion>();
		// Numbering must start at 0 with no gaps: run0, run1, run3 gives two frames, and no run0
		// gives an empty array.
		for (int i = 0; true; i++) {
			TextureRegion r = ta.findRegion(prefix + i);
			if (r == null)
				break;
			frames.add(r);
		}
		return frames;
	}

	/** Loads the atlas (blocking) first. */
	public static Array<TextureRegion> loadTextureA(String atlasPath, String prefix) {
		load(atlasPath, TextureAtlas.class);
		// Blocks the current frame until the atlas, and anything else queued, has loaded.
		finishLoading();
		return loadTextureA(getTextureAtlas(atlasPath), prefix);
	}

	/**
	 * Whether a overlaps b turned by rotation degrees (counter-clockwise) about its anchor point;
	 * anchorX, anchorY are fractions of b's size.
	 */
	public static boolean isIntersect(Rectangle a, Rectangle b, float anchorX, float anchorY, float rotation) {
		// The pivot in world coordinates, e.g. anchor 0.5, 0.5 is b's centre.
		float px = b.x + b.width * anchorX, py = b.y + b.height * anchorY;
		double rad = Math.toRadians(rotation);
		// Passing -s gives the inverse turn for the second test.
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
		// b turned onto a's axes, then a turned back onto b's axes
		return overlaps(a, b, px, py, c, s) && overlaps(b, a, px, py, c, -s);
	}

	/** Whether r, turned by (c, s) about (px, py), overlaps box along box's axes. */
	private static boolean overlaps(Rectangle box, Rectangle r, float px, float py, float c, float s) {
		// Two rectangles are disjoint only if one of their four edge axes separates them; each
		// call tests two of them.
		float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = x0, y1 = x1;
		for (int i = 0; i < 4; i++) {
			// i%2 and i/2 walk the corners (0,0), (1,0), (0,1), (1,1).
			float dx = r.x + (i % 2) * r.width - px, dy = r.y + (i / 2) * r.height - py;
			float x = px + dx * c - dy * s, y = py + dx * s + dy * c;
			x0 = Math.min(x0, x);
			x1 = Math.max(x1, x);
			y0 = Math.min(y0, y);
			y1 = Math.max(y1, y);
		}
		// Strict comparisons: rectangles that only touch at an edge do not overlap.
		return x0 < box.x + box.width && x1 > box.x && y0 < box.y + box.height && y1 > box.y;
	}

	/** Same calendar day in the local time zone (times in ms). */
	public static boolean inSameDay(long t1, long t2) {
		// Calendar.getInstance uses the default time zone, so 23:59 and 00:01 the next local day
		// are different days.
		Calendar c1 = Calendar.getInstance(), c2 = Calendar.getInstance();
		c1.setTimeInMillis(t1);
		c2.setTimeInMillis(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
