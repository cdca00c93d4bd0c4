/*
 * Launches MyDoodleGame through the base class and checks three things: the main menu is reached,
 * the alarms are set at start, and coin packs pay out. Robolectric's ShadowAlarmManager shows two
 * daily repeating broadcasts to MyReceiver with request codes 1 and 2, and tapping the
 * notification switch on the settings board cancels them. The buy helper sets the billing Store's
 * paying flag, calls buyGoods, idles the main looper and runs two frames, then returns the coin
 * difference. Tests use it to check the coins credited, the ad-free flag and the hero status saved
 * as JSON.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.doodlemobile.gamecenter.billing.Store;
import com.misalix.GameTestBase;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.screen.MainMenuScreen;

@RunWith(RobolectricTestRunner.class)
public class MyDoodleGameTest extends GameTestBase {

    @Test
    public void launchReachesTheMainMenu() {
        toMainMenu();
        assertTrue(screen() instanceof MainMenuScreen);
    }

    @Test
    public void startSetsTwoDailyAlarmsAndTheSettingSwitchCancelsThem() throws Exception {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Read before toMainMenu, so these alarms were set while the activity started.
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        Set<Integer> ids = new HashSet<Integer>();
        for (ScheduledAlarm a : alarms) {
            ShadowPendingIntent pi = shadowOf(a.operation);
            assertTrue(pi.isBroadcast());
            assertEquals(MyReceiver.class.getName(), pi.getSavedIntent().getComponent().getClassName());
            // 24 * 3600 * 1000 ms is one day; the L keeps the product a long.
            assertEquals(24 * 3600 * 1000L, a.interval);
            ids.add(pi.getRequestCode());
        }
        assertEquals(2, alarms.size());
        // Compared as sets, so the order of the alarms does not matter.
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), ids);

        toMainMenu();
        // The settings button is a private field of MainMenuScreen, so it is read by reflection.
        Field f = MainMenuScreen.class.getDeclaredField("setting");
        f.setAccessible(true);
        Actor setting = (Actor) f.get(screen());
        tap(setting.getX(), setting.getY());
        tap(500, 210); // the notification switch of the settings board

        assertTrue(activity.getSettings().nofityOff);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    /** Buys pack id while the billing stand-in pays or not; returns the coins gained. */
    int buy(int id, boolean pay) {
        // Coins are read before the purchase, so the return value is only what the purchase added.
        int coins = activity.getHeroStatus().getCoin();
        Store.setPaying(pay);
        MyDoodleGame.buyGoods(id);
        // Idling the main looper runs the purchase callbacks posted to the UI thread; the two
        // frames let the game apply them before the coins are read again.
        shadowOf(Looper.getMainLooper()).idle();
        frames(2);
        return activity.getHeroStatus().getCoin() - coins;
    }

    @Test
    public void secondCoinPackPaidCreditsItsCoinsAndTurnsAdsOff() {
        assertEquals(6000, buy(1, true));
        assertTrue(activity.isAdFree());
        // Parses the saved "heroStatus" preference with libGDX Json to check the new coins were
        // stored, not only kept in memory.
        HeroStatus saved = new Json().fromJson(HeroStatus.class, DoodleGame.getPref().getString("heroStatus", null));
        assertEquals(activity.getHeroStatus().getCoin(), saved.getCoin());
    }

    @Test
    public void firstCoinPackLeavesAdsOn() {
        // Pack 0 credits 2000 coins and leaves ads on.
        assertEquals(2000, buy(0, true));
        assertFalse(activity.isAdFree());
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        // When the Store does not pay, no coins are credited and ads stay on.
        assertEquals(0, buy(1, false));
        assertFalse(activity.isAdFree());
    }
}
