package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

/**
 * Bitmap "font" of image glyphs, one region per character. Characters without a glyph are
 * skipped when measuring and drawing.
 */
public class TextureString {
	private final IntMap<TextureRegion> glyphs = new IntMap<TextureRegion>();

	public void add(char c, TextureRegion glyph) {
		// Adding a character again replaces its glyph.
		glyphs.put(c, glyph);
	}

	/** Sum of the glyph widths. */
	public float getWidth(String str) {
		// An empty string, or one without glyphs, measures 0.
		float w = 0;
		for (int i = 0; i < str.length(); i++) {
			TextureRegion r = glyphs.get(str.charAt(i));
			if (r != null)
				w += r.getRegionWidth();
		}
		return w;
	}

	/** Height of the tallest glyph. */
	public float getHeight(String str) {
		// Glyphs of different heights share a baseline, so this is the run's full height.
		float h = 0;
		for (int i = 0; i < str.length(); i++) {
			TextureRegion r = glyphs.get(str.charAt(i));
			if (r != null)
				h = Math.max(h, r.getRegionHeight());
		}
		return h;
	}

	/** Draws the glyphs left to right from (x, y), the lower-left corner, bottom-aligned. */
	public void draw(SpriteBatch batch, String str, float x, float y, float scaleX, float scaleY) {
		for (int i = 0; i < str.length(); i++) {
			TextureRegion r = glyphs.get(str.charAt(i));
			if (r != null) {
				float w = r.getRegionWidth() * scaleX;
				// Each glyph is scaled on its own; the advance below uses the scaled width.
				batch.draw(r, x, y, w, r.getRegionHeight() * scaleY);
				// No spacing between glyphs: with widths 10 and 12 at scale 2, the second starts
				// at x+20.
				x += w;
			}
		}
	}
}
