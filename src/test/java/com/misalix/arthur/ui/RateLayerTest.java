/*
 * Brings up the victory layer on level 2 and checks the rate prompt that follows, using the store
 * intent Robolectric records and the "hasRated" preference. Once the player has rated or dismissed
 * the prompt, a later win shows no prompt; the closing test finds the full-screen ad and feature
 * view instead.
 */
package com.misalix.arthur.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.gamecenter.Platform;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.entry.DoodleGame;

/** The rate prompt on the victory screen, until the player rates or dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class RateLayerTest extends GameTestBase {

	/** level 2 won: the victory layer goes up as the level's end does it */
	RateLayer win() {
		BaseGame game = Utils.getBaseGame();
		GameScene gs = new GameScene(game).initGLV(2);
		game.setScreen(gs);
		frames(2);
		gs.getStage().addActor(new SuccessLayer(gs));
		// The prompt appears after a short delay, and idling the main looper runs the work posted
		// to the Android thread.
		seconds(0.7f);
		shadowOf(Looper.getMainLooper()).idle();
		for (Actor a : gs.getStage().getActors()) {
			if (a instanceof RateLayer) return (RateLayer) a;
		}
		return null;
	}

	@Test
	public void okOpensTheStorePageOnce() {
		toMainMenu();
		RateLayer r = win();
		tap(r.ok.getX(), r.ok.getY());
		assertNull(r.getParent());
		assertTrue(DoodleGame.getPref().getBoolean("hasRated", false));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the running package name.
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertFalse(Utils.getAssetManager().isLoaded("data/rate.atlas"));

		// A second win after rating finds no prompt.
		assertNull(win());
	}

	@Test
	public void closingCountsAsRatedAndLaterWinsShowAnAd() {
		toMainMenu();
		RateLayer r = win();
		back();
		assertNull(r.getParent());
		assertTrue(DoodleGame.hasRated());
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertNull(win());
		assertTrue(Platform.isFullScreenShowing());
		assertTrue(Platform.featureViewShowing);
	}
}
