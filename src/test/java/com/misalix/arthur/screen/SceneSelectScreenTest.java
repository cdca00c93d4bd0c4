/*
 * Reaches the world map from the main menu and taps its cards at fixed stage points, where x 400
 * is the centred card and 160 and 640 its neighbours. The tests check which card is centred, which
 * scene opens, where BACK leads, and that reaching scene 2 unlocks and saves it.
 */
package com.misalix.arthur.screen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Json;
import com.misalix.GameTestBase;
import com.misalix.arthur.data.Settings;
import com.misalix.entry.DoodleGame;

/** The world map: choosing a scene, unlocking the next one, and BACK between the menus. */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectScreenTest extends GameTestBase {

	SceneSelectScreen toSceneSelect() {
		toMainMenu();
		MainMenuScreen menu = (MainMenuScreen) screen();
		tap(menu.play.getX(), menu.play.getY());
		frames(2);
		return (SceneSelectScreen) screen();
	}

	@Test
	public void centredCardOpensItsLevelsAndBackReturnsToTheMenus() {
		SceneSelectScreen ss = toSceneSelect();
		assertNull("scene 1 is open", ss.sceneGroup[0].lock);
		assertNotNull(ss.sceneGroup[1].lock);

		// a locked card only scrolls into the centre, and opens nothing
		tap(640, 245);
		seconds(1);
		assertEquals(1, ss.slides.getSlideIndex());
		// A tap on the centre opens a scene only when its card is unlocked.
		tap(400, 245);
		frames(2);
		assertSame(ss, screen());

		tap(160, 245);
		seconds(1);
		tap(400, 245);
		frames(2);
		LevelSelectScreen ls = (LevelSelectScreen) screen();
		assertEquals(1, ls.scene);

		back();
		SceneSelectScreen again = (SceneSelectScreen) screen();
		// BACK builds the map again, centred on the first card.
		assertEquals(0, again.slides.getSlideIndex());
		back();
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void reachingTheNextSceneUnlocksItOnce() {
		Settings s = activity.getSettings();
		// currentLevel 11 makes the second scene reachable, so the map scrolls to it and fades its
		// lock on its own.
		s.currentLevel = 11;
		SceneSelectScreen ss = toSceneSelect();
		SceneSelectScreen.SceneGroup card = ss.sceneGroup[1];
		seconds(2.5f);
		assertEquals(1, ss.slides.getSlideIndex());
		assertNull("lock faded out", card.lock.getParent());
		assertEquals(2, s.currentScene);
		// Parsing the preferences checks that currentScene was saved, not only set.
		Settings saved = new Json().fromJson(Settings.class, DoodleGame.getPref().getString("settings", null));
		assertEquals(2, saved.currentScene);

		tap(400, 245);
		frames(2);
		assertEquals(2, ((LevelSelectScreen) screen()).scene);
	}
}
