/*
 * Drives the main menu with taps and BACK and checks the ad platform's flags, the exit dialog, the
 * hint badges and the reported events. Android-side work waits on the main looper, so the helpers
 * idle it after taps and BACK; events() collects the messages logged under the FlurryAgent tag.
 */
package com.misalix.arthur.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.gamecenter.Platform;
import com.misalix.GameTestBase;
import com.misalix.arthur.data.Settings;
import com.misalix.entry.DoodleGame;

/** The main menu: exit dialog, more games, hint badges and the ads it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest extends GameTestBase {

	MainMenuScreen menu() {
		return (MainMenuScreen) screen();
	}

	/**
	 * Idling the main looper runs the UI-thread work the tap posts.
	 */
	void tap(Actor a) {
		tap(a.getX(), a.getY());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the ad messages run on the UI thread; the exit dialog lays out on its next frame */
	void backAndIdle() {
		back();
		shadowOf(Looper.getMainLooper()).idle();
		frames(1);
	}

	/** Play, then BACK: the menu built again is the second visit of this run. */
	void menuAgain() {
		tap(menu().play);
		frames(2);
		back();
		frames(2);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void backClosesTheFirstAdThenTogglesTheExitDialog() {
		toMainMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("full ad on the first visit", Platform.isFullScreenShowing());

		// The first BACK only closes the first-visit ad; the exit dialog stays off.
		backAndIdle();
		assertFalse(Platform.isFullScreenShowing());
		assertNull(menu().exLayer.getParent());

		backAndIdle();
		MainMenuScreen.ExitLayer ex = menu().exLayer;
		assertNotNull(ex.getParent());
		assertTrue("exit ad", Platform.isFullScreenSmallShowing());
		// With ads the Yes button sits at y 55; ad-free it is at 170, as the next test checks.
		assertEquals(55, ex.exYes.getY(), 0.01f);

		tap(ex.exNo);
		assertNull(ex.getParent());
		assertFalse(DoodleGame.isShowingAd());
		// One BACK opens the dialog and the next closes it.
		backAndIdle();
		backAndIdle();
		assertNull("BACK closes it too", ex.getParent());

		backAndIdle();
		// More games closes the dialog; Yes then finishes the activity.
		tap(ex.exMore);
		assertEquals(1, Platform.moreGamesShown);
		assertNull(ex.getParent());
		backAndIdle();
		tap(ex.exYes);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adFreeShowsNoAdsAndTheShortExitDialog() {
		// Set before the menu is built, so its first visit requests no ad.
		activity.getSettings().adFree = true;
		toMainMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Platform.isFullScreenShowing());

		backAndIdle();
		MainMenuScreen.ExitLayer ex = menu().exLayer;
		assertNotNull(ex.getParent());
		assertFalse(Platform.isFullScreenSmallShowing());
		assertEquals(170, ex.exYes.getY(), 0.01f);
		backAndIdle();

		tap(menu().play);
		assertFalse(Platform.featureViewShowing);
	}

	@Test
	public void moreOpensTheVendorPageAndDropsItsHint() {
		toMainMenu();
		assertNull("no hint on the first launch", find("dailyMore"));
		// The more-games hint shows only from the second menu visit of a run.
		menuAgain();
		assertNotNull(find("dailyMore"));

		tap(menu().more);
		assertEquals(1, Platform.moreGamesShown);
		assertTrue(activity.getSettings().hasClickMore);
		assertNull(find("dailyMore"));
	}

	@Test
	public void dailyAndShopHintsGoWhenClicked() {
		toMainMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// The first-visit ad is closed before the daily hint is looked for.
		backAndIdle(); // closes the first-visit ad
		assertNotNull(find("dailyHint"));
		tap(menu().bonus);
		assertNull(find("dailyHint"));
		back();

		// coins changed since the shop was last opened and the first armor is affordable
		Settings s = activity.getSettings();
		// The shop hint needs a launch that is not the first and enough coins for the first armor.
		s.isFirstOpen = false;
		activity.getHeroStatus().addCoin(100000);
		tap(menu().play);
		frames(2);
		assertNotNull(find("shopHint"));
		SceneSelectScreen ss = (SceneSelectScreen) screen();
		tap(ss.shop);
		frames(2);
		back();
		frames(2);
		assertSame(ss, screen());
		// Coming back from the shop to the same world map, the hint is gone.
		assertNull(find("shopHint"));
	}

	@Test
	public void menuActionsAreReported() {
		toMainMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events().contains("ShowFullAd"));

		ShadowLog.clear();
		tap(menu().more);
		tap(menu().sale);
		tap(585, 180); // the sale's buy, without the diamonds
		assertEquals("[ClickMore, TLS_trigger {type=MANUAL}, TLS_buy]", events().toString());
	}

	public static List<String> events() {
		List<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("FlurryAgent")) l.add(i.msg);
		return l;
	}
}
