/*
 * Drives the main menu into the daily bonus layer for a returning player and checks what a claim
 * leaves behind: the hero saved under "heroStatus", the streak count and last claim time in
 * preference file 1, a FlurryAgent log line, and the unloaded atlas. Each test first seeds
 * settings or preferences, then calls returningPlayer, which goes to the menu and expects the
 * layer there. Taps land on the layer's claim button at its coordinates.
 */
package com.misalix.arthur.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.misalix.GameTestBase;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.Utils;
import com.misalix.entry.DoodleGame;

/** The daily bonus: five slots, coins then diamonds, the streak, and no claim offline. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusLayerTest extends GameTestBase {

	/**
	 * Scans only the stage's top-level actors and returns the first bonus layer, or null when none
	 * is up; tests use that null to prove the layer closed.
	 */
	DailyBonusLayer layer() {
		for (Actor a : screen().getStage().getActors()) {
			if (a instanceof DailyBonusLayer) return (DailyBonusLayer) a;
		}
		return null;
	}

	/** a player back after the first launch: the menu opens the bonus by itself */
	DailyBonusLayer returningPlayer() {
		activity.getSettings().isFirstOpen = false;
		toMainMenu();
		DailyBonusLayer l = layer();
		assertNotNull(l);
		return l;
	}

	static HeroStatus savedHero() {
		// Reads the hero back from the saved JSON rather than the live object, so the asserts
		// prove the reward was persisted.
		return new Json().fromJson(HeroStatus.class, DoodleGame.getPref().getString("heroStatus", null));
	}

	@Test
	public void claimingTheFirstDayGivesCoinsAndStartsTheStreak() {
		DailyBonusLayer l = returningPlayer();
		int coins = activity.getHeroStatus().getCoin();
		assertEquals(172, l.btn.getX(), 0.01f);
		// Clearing the log first makes entry 0 the claim's own analytics event.
		ShadowLog.clear();
		tap(l.btn.getX(), l.btn.getY());

		assertEquals(coins + 20, savedHero().getCoin());
		assertEquals(1, activity.getPref(1).getInt("bonusCount", 0));
		assertTrue(activity.isClaimedToday());
		assertEquals("DailyBonus {day=1}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		seconds(3);
		assertNull("gone after the reward is shown", l.getParent());
		assertFalse(Utils.getAssetManager().isLoaded("data/daily1.atlas"));

		// claimed today: no claim button, the first slot shows claimed
		tap(60, 60);
		assertNull(layer().btn);
		back();
		assertNull(layer());
	}

	@Test
	public void theFifthDayInARowGivesDiamonds() {
		SharedPreferences p = activity.getPref(1);
		// Four claims so far, with the last one 86400 before the server's start time, make today
		// the fifth consecutive day.
		p.edit().putInt("bonusCount", 4).putLong("bonusTime1", DoodleGame.getStartedServerTime() - 86400).commit();
		DailyBonusLayer l = returningPlayer();
		assertEquals(628, l.btn.getX(), 0.01f);
		int gems = activity.getHeroStatus().getDiamond();
		tap(l.btn.getX(), l.btn.getY());
		assertEquals(gems + 20, savedHero().getDiamond());
		assertEquals(5, p.getInt("bonusCount", 0));
	}

	@Test
	public void offlineShowsAMessageAndRecordsNothing() throws Exception {
		// The field is not public, so reflection sets it on the running game before the menu
		// opens.
		java.lang.reflect.Field f = DoodleGame.class.getDeclaredField("serverTime");
		f.setAccessible(true);
		f.setLong(activity, -1); // the server time never came
		DailyBonusLayer l = returningPlayer();
		int coins = activity.getHeroStatus().getCoin();
		assertTrue(l.offline);
		tap(l.btn.getX(), l.btn.getY()); // under the message's mask
		assertEquals(coins, activity.getHeroStatus().getCoin());
		back();
		assertNull(l.getParent());
		// Getting the default -1 back shows no claim time was written.
		assertEquals(-1, activity.getPref(1).getLong("bonusTime1", -1));
	}
}
