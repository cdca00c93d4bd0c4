/*
 * Opens the shop from the main menu with chosen coins and diamonds and drives it by tapping its
 * own buttons at stage coordinates. Each test checks the in-memory HeroStatus and Settings and
 * also the JSON saved in the preferences, read back by savedHero() and savedSettings(). Private
 * label text is read through reflection.
 */
package com.misalix.arthur.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.doodlemobile.gamecenter.billing.Store;
import com.misalix.GameTestBase;
import com.misalix.arthur.DisplaySourceImpl2;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.Settings;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.DoodleGame;

/** C1-C3 and E2: the shop opened from the main menu, driven by taps on its own buttons. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest extends GameTestBase {
    /**
     * Set by openShop(); the tests read it after each purchase.
     */
    HeroStatus hs;

    /**
     * The amounts are added to what the hero already holds.
     */
    ShopScreen openShop(int coins, int diamonds) {
        toMainMenu();
        hs = activity.getHeroStatus();
        hs.addCoin(coins);
        hs.addDiamond(diamonds);
        tapActor(((MainMenuScreen) screen()).shop);
        return (ShopScreen) screen();
    }

    void tapActor(Actor a) {
        // Actor positions are relative to their parent, so they are turned into stage coordinates
        // before the tap.
        Vector2 v = a.getParent().localToStageCoordinates(new Vector2(a.getX(), a.getY()));
        tap(v.x, v.y);
    }

    /** From the tab menu. */
    ShopLayerEquip tab(ShopScreen ss, int i) {
        // Indexes follow the tab order: weapon, armor, ring, amulet, coin, buy.
        tapActor(((ShopLayerMain) ss.mainLayer).subs[i]);
        return (ShopLayerEquip) ss.getCurrentLayer();
    }

    /** The BUY button of pack k on a coin or diamond tab. */
    static MyBaseButton packButton(ShopLayerBuy layer, int k) {
        for (Actor a : layer.getChildren()) {
            // k counts down over the buttons in child order, so k 0 returns the first button.
            if (a instanceof MyBaseButton && k-- == 0) return (MyBaseButton) a;
        }
        return null;
    }

    static String text(TexStringActor a) throws Exception {
        // str is private, so it is read through reflection.
        Field f = TexStringActor.class.getDeclaredField("str");
        f.setAccessible(true);
        return (String) f.get(a);
    }

    static HeroStatus savedHero() {
        // Parses what was written to the preferences, so the asserts see the saved state.
        return new Json().fromJson(HeroStatus.class, DoodleGame.getPref().getString("heroStatus", null));
    }

    static Settings savedSettings() {
        return new Json().fromJson(Settings.class, DoodleGame.getPref().getString("settings", null));
    }

    @Test
    public void shopOpensOnTheTabMenuAndBackLeavesTabThenShop() {
        toMainMenu();
        BaseScreen menu = screen();
        ShopScreen ss = openShop(0, 0);
        assertSame(ss.mainLayer, ss.getCurrentLayer());

        Class<?>[] tabs = {ShopLayerWeapon.class, ShopLayerArmor.class, ShopLayerRing.class,
                ShopLayerAmulet.class, ShopLayerCoin.class, ShopLayerBuy.class};
        for (int i = 0; i < tabs.length; i++) {
            tapActor(((ShopLayerMain) ss.mainLayer).subs[i]);
            assertSame(tabs[i], ss.getCurrentLayer().getClass());
            // The back button returns from each tab to the tab menu.
            tapActor(ss.back);
            assertSame(ss.mainLayer, ss.getCurrentLayer());
        }
        // addCoin jumps straight to the coin tab; BACK leaves the tab first and then the shop.
        tapActor(ss.addCoin);
        assertSame(ShopLayerCoin.class, ss.getCurrentLayer().getClass());
        back();
        assertSame(ss.mainLayer, ss.getCurrentLayer());
        back();
        assertSame(menu, screen());
    }

    @Test
    public void buyingTheSecondWeaponChargesEquipsSavesAndUnlocksTheNext() {
        // 240 coins minus the 40 of weapon 1 leaves the 200 asserted below.
        ShopScreen ss = openShop(240, 0);
        ShopLayerEquip w = tab(ss, 0);
        assertSame(w.trEquipped, w.btns[0].getTextureRegion());
        assertSame(w.trBuy, w.btns[1].getTextureRegion());
        // Weapon 2 has no button while locked; buying weapon 1 unlocks it.
        assertNull(w.btns[2]);
        assertNotNull(w.st.findActor("lock_2"));

        tapActor(w.btns[1]);
        assertEquals(200, hs.getCoin());
        assertEquals("W1", hs.getWeapon());
        assertSame(w.trEquip, w.btns[0].getTextureRegion());
        assertSame(w.trEquipped, w.btns[1].getTextureRegion());
        assertNull(w.st.findActor("lock_2"));
        assertSame(w.trBuy, w.btns[2].getTextureRegion());
        assertEquals(200, savedHero().getCoin());
        assertEquals("W1", savedHero().getWeapon());
        assertEquals("1100", savedSettings().buyedWeapon);

        // Equipping a weapon already owned charges nothing and is saved.
        tapActor(w.btns[0]);
        assertEquals("W0", savedHero().getWeapon());
        assertSame(w.trEquipped, w.btns[0].getTextureRegion());
        assertSame(w.trEquip, w.btns[1].getTextureRegion());
        assertEquals(200, hs.getCoin());
    }

    @Test
    public void shortMoneyOpensTheCoinOrDiamondTab() {
        ShopScreen ss = openShop(30, 10);
        tapActor(tab(ss, 0).btns[1]); // 40 coins
        assertSame(ShopLayerCoin.class, ss.getCurrentLayer().getClass());
        back();
        // 10 diamonds cannot cover armor 1, so the diamond tab opens instead.
        tapActor(tab(ss, 1).btns[1]); // 25 diamonds on sale
        assertSame(ShopLayerBuy.class, ss.getCurrentLayer().getClass());
        assertEquals("W0", hs.getWeapon());
        assertEquals("A0", hs.getArmor());
        assertEquals(30, hs.getCoin());
        assertEquals(10, hs.getDiamond());
    }

    @Test
    public void armorOneCostsHalfItsDiamondsOnlyWhileTheSaleRuns() throws Exception {
        ShopScreen ss = openShop(0, 40);
        Settings s = activity.getSettings();
        long start = s.saleTime;
        // A zero saleTime ends the sale, so armor 1 costs 50 and the 40 held are not enough.
        s.saleTime = 0; // over long ago: 50 diamonds
        ShopLayerEquip a = tab(ss, 1);
        tapActor(a.btns[1]);
        assertSame(ShopLayerBuy.class, ss.getCurrentLayer().getClass());
        assertEquals(40, hs.getDiamond());

        // With the sale back, 40 - 25 leaves 15.
        s.saleTime = start;
        back();
        tapActor(tab(ss, 1).btns[1]);
        assertEquals(15, hs.getDiamond());
        assertEquals("A1", savedHero().getArmor());
        assertEquals("1100", savedSettings().buyedArmor);
        assertTrue(savedSettings().hasBuyLs);
        assertEquals("A1", ((DisplaySourceImpl2) ss.profile.profile.armature.getDisplaySource()).getArmor());
        assertEquals("160", text(ss.profile.HP_n)); // rank 100 + 60
        assertEquals("3", text(ss.profile.AS_n));
    }

    @Test
    public void profileStatsAddRankRingAndAmulet() throws Exception {
        toMainMenu();
        activity.getHeroStatus().incLv();
        activity.getHeroStatus().incLv(); // rank 3: hp 124, ap 14, crit 60
        ShopScreen ss = openShop(1400, 0);
        ShopProfileLayer p = ss.profile;
        assertEquals("3", text(p.lvN1));
        assertEquals("144", text(p.HP_n)); // + A0 20
        assertEquals("19", text(p.AP_n)); // + W0 5
        assertEquals("0", text(p.AS_n));
        assertEquals("8.0%", text(p.CC_n)); // + W0 20

        ShopLayerEquip rings = tab(ss, 2); // none owned: the first for sale, the rest locked
        assertNull(rings.btns[1]);
        // Buying the first ring makes a button for the second.
        tapActor(rings.btns[0]); // R0: hp 20, ap 2
        assertNotNull(rings.btns[1]);
        back();
        tapActor(tab(ss, 3).btns[0]); // M0: ap 3, crit 20
        assertEquals("R0", hs.getRing());
        assertEquals("M0", hs.getAmulet());
        // The 1400 coins are spent exactly on R0 and M0.
        assertEquals(0, hs.getCoin());
        // 144 + 20 = 164 HP, 19 + 2 + 3 = 24 AP, and crit 80 + 20 = 100 shows as 10.0%, one tenth.
        assertEquals("164", text(p.HP_n));
        assertEquals("24", text(p.AP_n));
        assertEquals("10.0%", text(p.CC_n));
    }

    @Test
    public void paidPacksShowTheMoneyAndDropTheAdFreeBadges() {
        ShopScreen ss = openShop(0, 0);
        tapActor(ss.addDiamond);
        ShopLayerBuy gems = (ShopLayerBuy) ss.getCurrentLayer();
        ScalableAnchorActor badge = gems.adFreeLabel[1];
        // The packs below are bought with Store set to paying.
        Store.setPaying(true);

        // The smallest pack adds 20 diamonds, and pack 1's badge stays.
        tapActor(packButton(gems, 0)); // goods 6, the smallest pack keeps the ads
        shadowOf(Looper.getMainLooper()).idle();
        frames(2);
        assertEquals(20, hs.getDiamond());
        assertNotNull(badge.getStage());

        tapActor(packButton(gems, 1)); // goods 7
        shadowOf(Looper.getMainLooper()).idle();
        // The diamond counter counts up over time, so two seconds pass before its shown value is
        // read.
        seconds(2);
        assertEquals(80, hs.getDiamond());
        assertEquals(80, ss.diamondN.getShowValue());
        // Buying pack 1 takes its badge off the stage.
        assertNull(badge.getStage());
        back();
        tapActor(ss.addCoin); // built after: no badges
        // A coin tab built after that purchase has no badge array at all.
        assertNull(((ShopLayerBuy) ss.getCurrentLayer()).adFreeLabel);
    }
}
