package com.misalix.arthur.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.screen.ShopLayerWeapon;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.Utils;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.DoodleGame;

/** C4: winning level 2 with only the first weapon owned walks the player to buy the second. */
@RunWith(RobolectricTestRunner.class)
public class ShopGuideTest extends GameTestBase {

    /** Level lv won with no star: its success layer, as the tile layer adds it. */
    GameScene win(int lv) {
        // Lets the new scene settle before the victory layer goes up.
        GameScene gs = new GameScene(Utils.getBaseGame()).initGLV(lv);
        Utils.getBaseGame().setScreen(gs);
        seconds(1);
        gs.getStage().addActor(new SuccessLayer(gs));
        frames(2);
        return gs;
    }

    /** A new player wins levels 1 and 2. */
    GameScene winLevel2() {
        toMainMenu();
        // Marks the game as rated, so no rate prompt covers the guide.
        DoodleGame.setRate(); // no rate prompt over the guide
        win(1);
        return win(2);
    }

    SuccessLayer.GuideShopLayer guide() {
        // The guide is a top-level actor, so only the root's children are searched.
        for (Actor a : screen().getStage().getRoot().getChildren()) {
            if (a instanceof SuccessLayer.GuideShopLayer) return (SuccessLayer.GuideShopLayer) a;
        }
        return null;
    }

    /** The highlighted button of the guide shown. */
    void tapGuide() {
        // The first MyBaseButton child is the highlighted one; if there is none, nothing is
        // tapped.
        for (Actor a : guide().getChildren()) {
            if (a instanceof MyBaseButton) {
                tap(a.getX(), a.getY());
                return;
            }
        }
    }

    @Test
    public void guideLeadsFromTheShopButtonToBuyingWeaponTwo() {
        HeroStatus hs = activity.getHeroStatus();
        GameScene gs = winLevel2();
        // 22 + 24 = 46 coins.
        assertEquals(22 + 24, hs.getCoin()); // the basic awards of levels 1 and 2
        back(); // ignored while the guide shows
        assertSame(gs, screen());
        tapGuide();
        ShopScreen ss = (ShopScreen) screen();
        // Back in the shop leaves the guide up, and the guide continues from there.
        back();
        assertNotNull(guide());
        tapGuide();
        assertTrue(ss.getCurrentLayer() instanceof ShopLayerWeapon);
        tapGuide();
        assertNull(guide());
        assertEquals("W1", hs.getWeapon());
        // Weapon two costs 40, which leaves 6.
        assertEquals(46 - 40, hs.getCoin());
        Settings saved = new Json().fromJson(Settings.class, DoodleGame.getPref().getString("settings", null));
        // One character per weapon, "1" meaning owned: the first two weapons are now owned.
        assertEquals("1100", saved.buyedWeapon);
        assertTrue(saved.hasGuideShop);

        back();
        back();
        assertSame(gs, screen());
    }

    @Test
    public void noGuideWhenAnotherWeaponIsOwned() {
        // A weapon other than the second is already owned, so no guide shows, and the flag is
        // still set so that none shows later.
        activity.getSettings().buyedWeapon = "1010";
        winLevel2();
        assertNull(guide());
        assertTrue(activity.getSettings().hasGuideShop);
    }
}
