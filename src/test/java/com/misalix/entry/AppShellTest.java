/*
 * Drives the MyDoodleGame activity through its Robolectric controller and the base class's
 * helpers, checking how lifecycle and focus changes reach the game. A pause and resume during a
 * level leaves exactly one PauseLayer. Losing focus stops the menu music, and regaining it
 * restores landscape. The feature view shows on menus and hides in a level. Analytics session
 * events follow start and stop. Events are read from MainMenuScreenTest.events, and the offer-wall
 * SDK fields must stay null.
 */
package com.misalix.entry;

import static org.junit.Assert.*;
import static com.misalix.arthur.screen.MainMenuScreenTest.events;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.gamecenter.Platform;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.arthur.ui.PauseLayer;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;

/** The activity around the game: interruptions, ads, analytics, orientation and the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends GameTestBase {

	void idle() {
		// Runs the messages posted to the main looper, so UI-thread work such as showing or hiding
		// the feature view is done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	GameScene level(int glv) {
		BaseGame game = Utils.getBaseGame();
		// After two frames and an idle, the cast assumes this GameScene is still the current
		// screen.
		game.setScreen(new GameScene(game).initGLV(glv));
		frames(2);
		idle();
		return (GameScene) screen();
	}

	@Test
	public void aRunningLevelComesBackPaused() {
		toMainMenu();
		GameScene gs = level(3);
		assertNull(gs.getStage().getRoot().findActor(PauseLayer.NAME));

		driver.whileGlThreadServes(() -> controller.pause());
		controller.resume();
		// Two frames let the resumed game run and add its pause layer.
		frames(2);
		assertNotNull(gs.getStage().getRoot().findActor(PauseLayer.NAME));

		// already paused: a second interruption adds no second pause layer
		driver.whileGlThreadServes(() -> controller.pause());
		controller.resume();
		frames(2);
		// Counts by type because findActor returns only the first actor with the name, which would
		// hide a duplicate.
		int n = 0;
		for (Actor a : gs.getStage().getActors()) {
			if (a instanceof PauseLayer) n++;
		}
		assertEquals(1, n);
	}

	@Test
	public void musicStopsWithoutFocusAndFocusAsksForLandscape() {
		toMainMenu();
		Music menu = Utils.getAssetManager().get("music/menu.ogg", Music.class);
		assertTrue(menu.isPlaying());
		activity.onWindowFocusChanged(false);
		assertFalse(menu.isPlaying());
		// Portrait is requested first, so landscape afterwards can only come from the focus
		// handler.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.onWindowFocusChanged(true);
		assertTrue(menu.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void menusShowTheFeatureViewAndALevelClosesIt() {
		toMainMenu();
		idle();
		assertFalse(Platform.featureViewShowing);
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new LevelSelectScreen(1, game));
		frames(2);
		idle();
		assertTrue(Platform.featureViewShowing);

		GameScene gs = level(3);
		assertFalse(Platform.featureViewShowing);
		// BACK in a running level opens the pause layer, which the next asserts look for.
		back();
		idle();
		assertNotNull(gs.getStage().getRoot().findActor(PauseLayer.NAME));
		assertTrue("the pause layer shows it", Platform.featureViewShowing);
	}

	@Test
	public void sdkSessionsFollowTheLifecycleAndOfferWallsStayOff() {
		toMainMenu();
		// Launching logs a session start as its first event.
		assertEquals("session start", events().get(0));
		driver.whileGlThreadServes(() -> controller.pause());
		controller.stop();
		// Stopping the activity makes session end the latest event.
		assertEquals("session end", events().get(events().size() - 1));
		controller.start().resume();
		frames(2);
		// A start and resume after the stop log a new session start.
		assertEquals("session start", events().get(events().size() - 1));
		assertNull(TapjoyConnect.connectedAppId);
		assertNull(SponsorPay.startedAppId);
	}
}
