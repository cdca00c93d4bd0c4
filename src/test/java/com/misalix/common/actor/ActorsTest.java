/*
 * Builds glyph strings, a texture string actor, a progress bar and a number counter from blank
 * textures, and checks their sizes, draw positions and shown values. Recorder replaces drawing
 * with a log of four floats per region, so the k-th draw's x sits at index 4k.
 */
package com.misalix.common.actor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.GameTestBase;
import com.misalix.common.TextureString;

/** Glyph strings measure by their glyphs, bars draw their share, counters count. */
@RunWith(RobolectricTestRunner.class)
public class ActorsTest extends GameTestBase {

	/** Records x, y, width, region width of each region drawn. */
	static class Recorder extends SpriteBatch {
		final FloatArray calls = new FloatArray();

		@Override
		public void draw(TextureRegion r, float x, float y, float w, float h) {
			calls.addAll(x, y, w, r.getRegionWidth());
		}
	}

	TextureRegion region(Texture t, int w, int h) {
		return new TextureRegion(t, 0, 0, w, h);
	}

	@Test
	public void textureStringMeasuresByGlyphWidths() {
		Texture t = new Texture(64, 64, Pixmap.Format.RGBA8888);
		TextureString ts = new TextureString();
		ts.add('1', region(t, 5, 10));
		ts.add('2', region(t, 7, 10));
		ts.add('3', region(t, 8, 12));
		ts.add('0', region(t, 9, 10));
		ts.add('/', region(t, 4, 14));
		// Width sums the glyph widths, 5 + 7 + 4 + 8 + 9 = 33; height is the tallest glyph, 14 for
		// '/'.
		assertEquals(33, ts.getWidth("12/30"), 1e-4f);
		assertEquals(14, ts.getHeight("12/30"), 1e-4f);
		// a character with no glyph takes no room
		assertEquals(12, ts.getWidth("1x2"), 1e-4f);

		TexStringActor a = new TexStringActor(ts, "12/30");
		assertEquals(33, a.getWidth(), 1e-4f);
		// centred on (100, 50): glyphs run from x = 83.5
		Recorder b = new Recorder();
		a.setPosition(100, 50);
		a.draw(b, 1);
		assertEquals(5, b.calls.size / 4);
		// Centred on x 100 the glyphs start at 100 - 33 / 2 = 83.5, and on y 50 they start at 50 -
		// 14 / 2 = 43; the third glyph starts after the widths 5 and 7.
		assertEquals(83.5f, b.calls.get(0), 1e-4f);
		assertEquals(43, b.calls.get(1), 1e-4f);
		assertEquals(83.5f + 5 + 7, b.calls.get(8), 1e-4f);
	}

	@Test
	public void progressBarDrawsGivenShareOfForeground() {
		Texture t = new Texture(128, 64, Pixmap.Format.RGBA8888);
		ProgressBar bar = new ProgressBar(region(t, 100, 20), region(t, 80, 10));
		bar.setAnchor(0, 0.5f);
		bar.setPosition(10, 100);
		bar.setPercent(0.25f);
		Recorder b = new Recorder();
		bar.draw(b, 1);
		// background whole, then 20 of the 80 px, left-aligned and centred vertically
		assertEquals(8, b.calls.size);
		// The background sits at x 10 and y 100 - 20 / 2 = 90, 100 wide; the foreground sits at x
		// 10 and y 100 - 10 / 2 = 95, drawn 0.25 * 80 = 20 wide.
		assertEquals(10, b.calls.get(0), 1e-4f);
		assertEquals(90, b.calls.get(1), 1e-4f);
		assertEquals(100, b.calls.get(2), 1e-4f);
		assertEquals(10, b.calls.get(4), 1e-4f);
		assertEquals(95, b.calls.get(5), 1e-4f);
		assertEquals(20, b.calls.get(6), 1e-4f);
		// The foreground's region is also cut to 20 pixels, so it is cropped rather than
		// stretched.
		assertEquals(20, b.calls.get(7), 1e-4f);
	}

	@Test
	public void texDigiActorCountsToNumberInGivenTime() {
		TexDigiActor d = new TexDigiActor(new TextureString());
		d.setNumber(100);
		d.setNumber(200, 1);
		// getNumber gives the target at once, while the shown value counts up from 100.
		assertEquals(200, d.getNumber());
		d.act(0.5f);
		// Halfway through the one-second count the shown value is midway, 150; acting past the end
		// stops it at the target.
		assertEquals(150, d.getShowValue());
		d.act(0.6f);
		assertEquals(200, d.getShowValue());
	}
}
