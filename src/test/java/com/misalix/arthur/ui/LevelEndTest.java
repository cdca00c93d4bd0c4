/*
 * Plays a real level through LevelTestBase and checks the four end-of-level layers: pause, revive,
 * failure and success. Layers are found by name with find, or by type among the stage's top actors
 * with top, and are tapped at their actor's position. die, walkTo, until and seconds advance the
 * game. Several flows replace the screen, so tests reassign gs to the new GameScene before tapping
 * its pause button again. Persistence is checked by decoding the saved hero JSON with saved.
 */
package com.misalix.arthur.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.LevelTestBase;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.LevelData;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.arthur.screen.SceneSelectScreen;
import com.misalix.arthur.screen.ShopLayerArmor;
import com.misalix.arthur.screen.ShopLayerBuy;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.entry.DoodleGame;

/** D16 pause, D17 revive, D18 failure, D19 victory. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest extends LevelTestBase {

    void tap(Actor a) {
        tap(a.getX(), a.getY());
    }

    <T> T top(Class<T> c) {
        // Unlike find, this matches by class among the stage's direct actors and returns the first
        // match, or null.
        for (Actor a : screen().getStage().getActors())
            if (c.isInstance(a))
                return c.cast(a);
        return null;
    }

    HeroStatus saved() {
        return new Json().fromJson(HeroStatus.class, DoodleGame.getPref().getString("heroStatus", null));
    }

    @Test
    public void pauseThenContinueRetryOrLeave() {
        play(3);
        tap(pauseButton());
        PauseLayer pl = find(PauseLayer.NAME);
        assertTrue(gs.getTileLayer().isPausedSelf());
        // Continue removes the layer and resumes the tile layer; then back opens the pause layer
        // and a second back closes it again.
        tap(pl.cont);
        assertNull(find(PauseLayer.NAME));
        assertFalse(gs.getTileLayer().isPausedSelf());

        back();
        assertNotNull(find(PauseLayer.NAME));
        back();
        assertNull(find(PauseLayer.NAME));
        assertFalse(gs.getTileLayer().isPausedSelf());

        tap(pauseButton());
        tap(((PauseLayer) find(PauseLayer.NAME)).retry);
        GameScene again = (GameScene) screen();
        assertNotSame(gs, again);
        assertEquals(3, again.getGlobalLevel());

        // Retry built a new scene, so later pause taps must go to it rather than to the old one.
        gs = again;
        tap(pauseButton());
        tap(((PauseLayer) find(PauseLayer.NAME)).menu);
        assertTrue(screen() instanceof LevelSelectScreen);
    }

    @Test
    public void fiveDiamondsReviveTheHero() {
        HeroStatus hs = activity.getHeroStatus();
        // Seven diamonds leave 2 after the five-diamond revive (7 - 5 = 2), as checked below.
        hs.addDiamond(7);
        play(3);
        // Waits for the start shield to drop so that the hero can die.
        until("no shield", 4, () -> !gs.getMariox().isShield());
        down(200, 240); // walking right when the blow falls
        die();
        // The finger is lifted before reviving; the final check shows the hero stays within one
        // unit over a second, so the press made before death does not carry on.
        up(200, 240);
        ReviveLayer rl = find(ReviveLayer.NAME);
        assertFalse(controlsOn());
        back(); // ignored
        assertNotNull(find(ReviveLayer.NAME));
        tap(rl.buy);
        assertNull(find(ReviveLayer.NAME));
        assertEquals(2, hs.getDiamond());
        assertEquals(2, saved().getDiamond());
        assertTrue(gs.getMariox().isAlive());
        assertTrue(gs.getMariox().isShield());
        assertTrue(controlsOn());
        assertFalse(gs.getTileLayer().isPausedSelf());
        float x = gs.getMariox().getX();
        seconds(1);
        assertEquals("no walking on without the finger", x, gs.getMariox().getX(), 1);
    }

    @Test
    public void withoutDiamondsTheShopOpensAndTheCountdownEndsTheRun() {
        play(3);
        die();
        tap(((ReviveLayer) find(ReviveLayer.NAME)).buy);
        ShopScreen shop = (ShopScreen) screen();
        assertTrue(shop.getCurrentLayer() instanceof ShopLayerBuy);
        // Backing out of the shop returns to the same scene, with the revive layer still up and
        // its countdown still running.
        back();
        assertSame(gs, screen());
        assertNotNull(find(ReviveLayer.NAME));
        until("the countdown runs out", 6, () -> find(FailureLayer.NAME) != null);
        assertNull(find(ReviveLayer.NAME));
    }

    @Test
    public void failingOffersGearShopRetryAndMenu() {
        play(3);
        die();
        tap(((ReviveLayer) find(ReviveLayer.NAME)).cancel);
        FailureLayer fl = find(FailureLayer.NAME);
        assertEquals(activity.getHeroStatus().getCoin(), saved().getCoin());
        assertNotNull(top(LimitSaleLayer.class)); // the one-time sale comes first
        back();
        assertNull(top(LimitSaleLayer.class));

        // Slot 1 of the failure layer's shop items opens the armor page; two backs leave the shop
        // and return to the same scene.
        tap(fl.shopItem[1]);
        assertTrue(((ShopScreen) screen()).getCurrentLayer() instanceof ShopLayerArmor);
        back();
        back();
        assertSame(gs, screen());

        tap(fl.retry);
        gs = (GameScene) screen();
        assertEquals(3, gs.getGlobalLevel());
        die();
        tap(((ReviveLayer) find(ReviveLayer.NAME)).cancel);
        tap(((FailureLayer) find(FailureLayer.NAME)).menu);
        assertTrue(screen() instanceof LevelSelectScreen);
    }

    @Test
    public void winningTheTenthLevelPaysSavesAndUnlocksTheNextScene() {
        Settings s = activity.getSettings();
        // Current level 10 makes level 10 the newest, so winning it advances the setting to 11.
        s.currentLevel = 10;
        HeroStatus hs = activity.getHeroStatus();
        play(10);
        walkTo(57.5f * 48); // the door, endX 57
        int coins = hs.getCoin(), stars = gs.getMariox().getCollectedStars();
        until("victory", 6, () -> find(SuccessLayer.NAME) != null);
        frames(2);
        LevelData ld = activity.getLevelDataAt(10);
        // The award is the basic award plus the extra award for each collected star; for example,
        // 2 stars with basic 30 and extra 5 give 30 + 2 * 5 = 40 coins.
        assertEquals(coins + stars * ld.coinExtraAward + ld.coinBasicAward, hs.getCoin());
        assertEquals(hs.getCoin(), saved().getCoin());
        assertEquals(11, s.currentLevel);
        assertEquals(stars, s.getStarsAtGlv(10));
        // A non-empty "sceneStars1" entry shows the first scene's stars were written.
        assertFalse(DoodleGame.getPref().getString("sceneStars1", "").isEmpty());

        seconds(1);
        // The rate prompt may or may not appear, so it is closed only when present, before next is
        // tapped.
        if (top(RateLayer.class) != null)
            back(); // the rate prompt
        tap(((SuccessLayer) find(SuccessLayer.NAME)).next);
        frames(2);
        assertTrue(screen() instanceof SceneSelectScreen);
        // Level 10 ends the scene, so next goes to scene selection with scene 2 current, instead
        // of to level 11.
        assertEquals(2, s.currentScene);
    }

    @Test
    public void continueAfterAnOrdinaryLevelStartsTheNext() {
        play(3);
        walkTo(44.5f * 48);
        until("victory", 6, () -> find(SuccessLayer.NAME) != null);
        seconds(1);
        if (top(RateLayer.class) != null)
            back();
        tap(((SuccessLayer) find(SuccessLayer.NAME)).next);
        until("the next level", 3, () -> screen() instanceof GameScene);
        // Level 3 is not the last of its scene, so next loads level 4 directly.
        assertEquals(4, ((GameScene) screen()).getGlobalLevel());
    }
}
