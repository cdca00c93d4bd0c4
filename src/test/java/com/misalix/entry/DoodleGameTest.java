/*
 * Builds a DoodleGame activity and reads the daily-bonus streak from its private preferences:
 * "bonusTime1" holds the last claim in server seconds and "bonusCount" the streak. The tests move
 * the last claim back by whole days from getStartedServerTime and check getBonusCount,
 * isClaimedToday and setBonusDay. A claim one day after the last raises the streak, a gap of two
 * days reads as 0, and a second claim on the same day changes nothing.
 */
package com.misalix.entry;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

/** The daily-bonus streak, on the server time the Platform stand-in answers (this machine's clock). */
@RunWith(RobolectricTestRunner.class)
public class DoodleGameTest {
	private DoodleGame game;
	private SharedPreferences prefs;
	private long now;

	@Before
	public void create() {
		game = Robolectric.buildActivity(DoodleGame.class).create().get();
		// The preferences file the activity keeps the bonus keys in.
		prefs = game.getSharedPreferences(".1" + game.getPackageName() + ".db", Context.MODE_PRIVATE);
		// now is in seconds, as the next test checks, so days are counted in units of 86400.
		now = DoodleGame.getStartedServerTime();
	}

	/** moves the last claim back by whole days */
	private void lastClaimDaysAgo(int days) {
		// The long literal keeps the product in long arithmetic; 2 days moves the claim back
		// 172800 seconds.
		prefs.edit().putLong("bonusTime1", now - days * 86400L).commit();
	}

	@Test
	public void serverTimeIsLocalClockInSeconds() {
		// Local wall time in seconds plus the time-zone offset; the server time must lie within 5
		// seconds of it.
		long local = System.currentTimeMillis() / 1000 + DGlobalPrefences.GetTimeZoneOffsetSecond();
		assertEquals(local, now, 5);
		long anchor = DoodleGame.getStartedElapseTime();
		// The elapsed-time anchor is positive and never ahead of the current elapsed real time.
		assertTrue(anchor > 0 && anchor <= SystemClock.elapsedRealtime());
	}

	@Test
	public void firstAndNextDayClaimsRaiseTheStreak() {
		assertEquals(0, game.getBonusCount());
		assertFalse(game.isClaimedToday());
		game.setBonusDay();
		assertEquals(1, game.getBonusCount());
		assertTrue(game.isClaimedToday());
		// A claim stores the server time exactly.
		assertEquals(now, prefs.getLong("bonusTime1", -1));

		lastClaimDaysAgo(1);
		assertFalse(game.isClaimedToday());
		assertEquals(1, game.getBonusCount());
		game.setBonusDay();
		assertEquals(2, game.getBonusCount());
		assertTrue(game.isClaimedToday());
	}

	@Test
	public void aGapOfTwoDaysResetsTheStreak() {
		prefs.edit().putInt("bonusCount", 4).commit();
		lastClaimDaysAgo(2);
		// The stored count of 4 reads as 0 once the last claim is two days old.
		assertEquals(0, game.getBonusCount());
		game.setBonusDay();
		assertEquals(1, game.getBonusCount());
	}

	@Test
	public void aSecondClaimTheSameDayKeepsTheCount() {
		game.setBonusDay();
		game.setBonusDay();
		assertEquals(1, game.getBonusCount());
		assertEquals(1, prefs.getInt("bonusCount", 0));
	}
}
