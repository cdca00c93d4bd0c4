/*
 * Changes hero status and settings in a running MyDoodleGame and saves them. It then restarts the
 * activity and checks that fresh HeroStatus and Settings objects carry the same values. restart
 * finishes the activity, then pauses, stops and destroys it while the GL thread is served. Finally
 * it starts the game again and goes to the main menu.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misalix.GameTestBase;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.Settings;

/** E1: progress, settings and stars come back after the activity is restarted. */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest extends GameTestBase {

    void restart() {
        activity.finish();
        driver.whileGlThreadServes(() -> controller.pause().stop().destroy());
        startGame();
        toMainMenu();
    }

    @Test
    public void heroSettingsAndStarsSurviveARestart() {
        toMainMenu();
        HeroStatus hs = activity.getHeroStatus();
        // Coins start at 0 here, so adding 300 reads back as 300, and incLv takes the level from 1
        // to 2.
        hs.addCoin(300);
        hs.addDiamond(7);
        hs.incLv();
        hs.setExp(40);
        hs.setRing("R1");
        activity.saveHeroStatus(hs);
        Settings s = activity.getSettings();
        long sale = s.saleTime;
        s.musicOff = true;
        s.currentLevel = 12;
        s.currentScene = 2;
        s.buyedRing = "0100";
        activity.saveSettings();
        s.pushStarsAtGlv(12, 3);
        // Stars are pushed after saveSettings, so the asserts after the restart rely on
        // pushStarsAtGlv keeping them without another save.
        s.pushStarsAtGlv(12, 1); // a worse replay keeps 3
        s.pushStarsAtGlv(20, 2);

        restart();
        HeroStatus hs2 = activity.getHeroStatus();
        // A different object shows the values were reloaded, not carried over in memory.
        assertNotSame(hs, hs2);
        assertEquals(300, hs2.getCoin());
        assertEquals(7, hs2.getDiamond());
        assertEquals(2, hs2.getLv());
        assertEquals(40, hs2.getExp());
        assertEquals("R1", hs2.getRing());
        // The weapon was never changed and comes back as "W0".
        assertEquals("W0", hs2.getWeapon());
        Settings s2 = activity.getSettings();
        assertNotSame(s, s2);
        assertTrue(s2.musicOff);
        // After the first run the first-open flag stays off across the restart.
        assertFalse(s2.isFirstOpen);
        assertEquals(12, s2.currentLevel);
        assertEquals(2, s2.currentScene);
        assertEquals("0100", s2.buyedRing);
        assertEquals(sale, s2.saleTime);
        assertEquals(3, s2.getStarsAtGlv(12));
        assertEquals(0, s2.getStarsAtGlv(13));
        // Scene 2 sums the best stars of its levels, 3 for level 12 plus 2 for level 20, which
        // gives 5.
        assertEquals(5, s2.getStarsAtScene(2));
    }
}
