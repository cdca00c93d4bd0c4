/*
 * Runs BaseLoadingScreen subclasses that queue one atlas in init() and count calls to
 * switchScreen(), checking that the switch waits for the asset to load and for isReady(), and then
 * happens exactly once.
 */
package com.misalix.arthur.screen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.GameTestBase;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;

@RunWith(RobolectricTestRunner.class)
public class BaseLoadingScreenTest extends GameTestBase {
	static final String ATLAS = "data/mainMenu.atlas";
	boolean ready, loadedAtSwitch;
	int switches;
	/**
	 * The deadline is fixed when the test object is built, 120 s ahead.
	 */
	long end = System.currentTimeMillis() + 120000;

	/** Loading runs on the AssetManager's own thread, in wall-clock time; false after 120 s, a bound for a hang. */
	boolean frameAndWait() {
		frames(1);
		try {
			// The short sleep gives the loading thread wall-clock time between frames.
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		return System.currentTimeMillis() < end;
	}

	@Test
	public void switchesOnceWhenLoadedAndReady() {
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new BaseLoadingScreen(game) {
			@Override
			public void init() {
				am.load(ATLAS, TextureAtlas.class);
			}

			@Override
			public boolean isReady() {
				return ready;
			}

			@Override
			public void switchScreen() {
				switches++;
			}
		});
		// Stops once the atlas is loaded or the deadline passes; the next assert tells the two
		// apart.
		while (!game.getAssetManager().isLoaded(ATLAS) && frameAndWait())
			;
		assertTrue(game.getAssetManager().isLoaded(ATLAS));
		frames(5);
		assertEquals("not ready yet", 0, switches);

		ready = true;
		// One frame after isReady() turns true is enough for the switch, and later frames do not
		// repeat it.
		frames(1);
		assertEquals(1, switches);
		frames(5);
		assertEquals(1, switches);
	}

	/** isReady() is true by default: only the loading holds the switch back. */
	@Test
	public void waitsForItsAssets() {
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new BaseLoadingScreen(game) {
			@Override
			public void init() {
				am.load(ATLAS, TextureAtlas.class);
			}

			@Override
			public void switchScreen() {
				switches++;
				loadedAtSwitch = am.isLoaded(ATLAS);
			}
		});
		while (switches == 0 && frameAndWait())
			;
		assertEquals(1, switches);
		assertTrue(loadedAtSwitch);
	}
}
