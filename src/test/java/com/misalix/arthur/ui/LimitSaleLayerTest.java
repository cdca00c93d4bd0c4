/*
 * Opens the limited-time sale from the main menu's private "sale" button, reached by reflection
 * through SettingUITest.field, and checks four things: buying, falling back to the diamond shop,
 * timing out, and the single automatic offer after a failed level. Purchases are verified through
 * the saved hero and settings JSON. The timeout test moves the stored sale start back so little of
 * the duration remains, then steps frames until the layer leaves.
 */
package com.misalix.arthur.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.screen.ShopLayerBuy;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;

/** The 48-hour sale of armor 1 for 25 diamonds, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LimitSaleLayerTest extends GameTestBase {

	LimitSaleLayer openSale() throws Exception {
		Actor sale = SettingUITest.field(screen(), "sale");
		tap(sale.getX(), sale.getY());
		for (Actor a : screen().getStage().getActors()) {
			if (a instanceof LimitSaleLayer) return (LimitSaleLayer) a;
		}
		// Throwing instead of returning null fails the test right at the tap that should have
		// opened the sale.
		throw new AssertionError("no sale");
	}

	@Test
	public void buyingSpendsDiamondsEquipsTheArmorAndEndsTheSale() throws Exception {
		// Thirty diamonds cover the 25-diamond price and leave 5, as asserted below.
		activity.getHeroStatus().addDiamond(30);
		toMainMenu();
		LimitSaleLayer l = openSale();
		assertTrue(SettingUITest.<String>field(l.time, "str").startsWith("TIME 47:59:"));

		tap(l.price1.getX(), l.price1.getY());
		frames(10);
		assertNull(l.getParent());
		HeroStatus saved = DailyBonusLayerTest.savedHero();
		assertEquals("A1", saved.getArmor());
		assertEquals(5, saved.getDiamond());
		assertTrue(LimitSaleLayer.isTimeLimitSaleOver());
		assertTrue(SettingUITest.saved().hasBuyLs);
		assertNull("the menu's sale button is gone", SettingUITest.<Actor>field(screen(), "sale").getParent());
	}

	@Test
	public void tooFewDiamondsOpenTheDiamondShop() throws Exception {
		toMainMenu();
		LimitSaleLayer l = openSale();
		tap(l.price1.getX(), l.price1.getY());
		frames(2);
		ShopScreen shop = (ShopScreen) screen();
		assertTrue(shop.getCurrentLayer() instanceof ShopLayerBuy);
		assertEquals("A0", activity.getHeroStatus().getArmor());
	}

	@Test
	public void theSaleClosesItselfWhenTimeRunsOut() throws Exception {
		toMainMenu();
		// The start is set so that 1.5 seconds of the duration remain.
		activity.getSettings().saleTime = System.currentTimeMillis() - LimitSaleLayer.SALE_DURATION + 1500;
		LimitSaleLayer l = openSale();
		frames(1);
		assertNotNull(l.getParent());
		// Frames are stepped until the layer leaves, with a two-minute real-time limit so a stuck
		// sale fails instead of looping forever.
		long end = System.currentTimeMillis() + 120000;
		while (l.getParent() != null && System.currentTimeMillis() < end) frames(1);
		assertNull(l.getParent());
	}

	@Test
	public void aFailedLevelOffersTheSaleOnlyOnce() {
		toMainMenu();
		BaseGame game = Utils.getBaseGame();
		GameScene gs = new GameScene(game).initGLV(3);
		game.setScreen(gs);
		frames(2);
		ShadowLog.clear();
		FailureLayer failed = new FailureLayer(gs);
		gs.getStage().addActor(failed);
		frames(2);
		assertEquals(1, sales(gs));
		// Logs were cleared before the failure layer was added, so entry 0 is its trigger event.
		assertEquals("TLS_trigger {type=AUTOMATIC}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		back();
		assertEquals(0, sales(gs));

		// A second failure layer, added after the first offer was seen, brings no further sale.
		failed.remove();
		gs.getStage().addActor(new FailureLayer(gs));
		frames(2);
		assertEquals(0, sales(gs));
	}

	/**
	 * Counts every sale layer among the scene's top actors, so a duplicate offer would show as 2.
	 */
	static int sales(GameScene gs) {
		int n = 0;
		for (Actor a : gs.getStage().getActors()) {
			if (a instanceof LimitSaleLayer) n++;
		}
		return n;
	}
}
