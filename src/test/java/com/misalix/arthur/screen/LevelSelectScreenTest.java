/*
 * Builds scene 1's level select with three levels open and stars stored for one of them, counts
 * its level buttons, checks one star image, then taps a locked and an open level and reads the
 * entry event from the analytics log.
 */
package com.misalix.arthur.screen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.Settings;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MySimpleButton;

/** Choosing a level of a scene: open levels, their stars, and entering one. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectScreenTest extends GameTestBase {

	@Test
	public void openLevelsShowTheirStarsAndATapEntersTheLevel() {
		Settings s = activity.getSettings();
		s.currentLevel = 3;
		s.pushStarsAtScene_Level(1, 2, 3);
		toMainMenu();
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new LevelSelectScreen(1, game));
		frames(2);
		LevelSelectScreen ls = (LevelSelectScreen) screen();

		int buttons = 0;
		for (Actor a : ls.table.getChildren()) {
			if (a instanceof MySimpleButton) buttons++;
		}
		assertEquals("levels 1-3 open", 3, buttons);
		// each open level adds its button, its stars and its number
		ScalableAnchorActor star2 = (ScalableAnchorActor) ls.table.getChildren().get(4);
		// Children come in threes per open level, so index 4 is level 2's star, which must show
		// the image lvStar holds at index 3.
		assertSame(ls.lvStar[3], star2.getTextureRegion());

		// a locked level does nothing
		tap(ls.table.xAtLevel(4), ls.table.yAtLevel(4));
		frames(3);
		assertSame(ls, screen());

		// Clearing the log makes the level-entry event the first one read.
		ShadowLog.clear();
		tap(ls.table.xAtLevel(2), ls.table.yAtLevel(2));
		frames(4);
		assertTrue(screen() instanceof GameScene);
		assertEquals(2, ((GameScene) screen()).getGlobalLevel());
		assertEquals("LevelEnter {level=2}", MainMenuScreenTest.events().get(0));
	}
}
