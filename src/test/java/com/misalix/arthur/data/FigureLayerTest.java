/*
 * Checks the story screen shown before a scene's first level: tapping level 1 on the level select
 * opens it, and it ends either through the skip button or by itself, handing over to a GameScene
 * for the matching level.
 */
package com.misalix.arthur.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;

/** A scene's intro story before its first level. */
@RunWith(RobolectricTestRunner.class)
public class FigureLayerTest extends GameTestBase {

	int glv() {
		return ((GameScene) screen()).getGlobalLevel();
	}

	@Test
	public void levelOneShowsTheStoryAndSkipStartsTheLevel() {
		toMainMenu();
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new LevelSelectScreen(1, game));
		frames(2);
		// The level buttons are children of the last actor on the stage; the first child is level
		// 1.
		Actor level1 = ((Group) screen().getStage().getActors().peek()).getChildren().get(0);
		tap(level1.getX(), level1.getY());
		frames(3);
		FigureLayer.FigureScreen fs = (FigureLayer.FigureScreen) screen();
		assertEquals(1, fs.scene);

		seconds(1.5f);
		assertEquals("two images so far", 2, fs.pages[0].getChildren().size);
		tap(fs.skip.getX(), fs.skip.getY());
		// Skip does not switch at once: the story is still showing after 0.7 s, and the level is
		// running after 0.9 s.
		seconds(0.7f);
		assertSame(fs, screen());
		seconds(0.2f);
		assertEquals(1, glv());
		// The story's atlas is unloaded once the level starts.
		assertFalse(game.getAssetManager().isLoaded("data/figure1.atlas"));
	}

	@Test
	public void theStoryEndsByItselfAfterItsLastImage() {
		toMainMenu();
		BaseGame game = Utils.getBaseGame();
		// Opened directly, scene 10's story leads into global level 91 when it ends.
		game.setScreen(new FigureLayer.FigureScreen(game, 10));
		frames(2);
		FigureLayer.FigureScreen fs = (FigureLayer.FigureScreen) screen();
		seconds(2.5f);
		assertEquals(2, fs.pages[0].getChildren().size);
		seconds(1f);
		assertEquals(91, glv());
	}
}
