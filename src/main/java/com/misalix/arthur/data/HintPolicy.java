/*
 * Decides when to show hint markers on the more-games, daily and shop buttons, and adds or removes
 * them. Each hint is a ScalableAnchorActor placed beside its button in the button's own group and
 * given a name, so the matching remove method can later find it from the stage root and detach it.
 * The shop hint depends on instance state: suppressShopHint records the coin and diamond balance,
 * and shouldShowShop shows the hint again only after that balance changes and some affordable item
 * exists.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.arthur.screen.ShopLayerArmor;
import com.misalix.arthur.screen.ShopLayerWeapon;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.DoodleGame;
import com.misalix.entry.MyDoodleGame;

public class HintPolicy {

	/**
	 * Balance snapshot taken by suppressShopHint; both start at 0, so before any suppress call the
	 * shop check passes whenever either balance is non-zero.
	 */
	int gem, coin;
	boolean suppress;
	private HintPolicy(){}
	
	public static HintPolicy New()
	{
		return new HintPolicy();
	}
	
	public boolean shouldShowMoreGame()
	{
		Settings s = MyDoodleGame.get().getSettings();
		return (!s.isFirstOpen && !s.hasClickMore);
	}
	
	public boolean shouldShowDailyHint()
	{
		return !DoodleGame.get().isClaimedToday() && !MyDoodleGame.get().hasClickDaily();
	}
	
	/**
	 * The hint copies parent's scale on every draw, so it grows and shrinks with the button.
	 * Insertion waits for a one-shot action on parent: it runs when parent next acts on a stage,
	 * places the hint just after parent in parent's own group, and returns true so it runs only
	 * once. parent must be non-null here, because addAction is called on it.
	 */
	public ScalableAnchorActor addHint(final Actor parent)
	{

		TextureRegion h = Utils.getTextureAtlas("data/shop.atlas").findRegion("hint1");
		final ScalableAnchorActor hint = new ScalableAnchorActor(h) {
			@Override
			public void drawMe(SpriteBatch batch, float parentAlpha) {
				float sx = 1, sy = 1;
				if (parent != null) {
					sx = parent.getScaleX();
					sy = parent.getScaleY();
				}
				setScale(sx, sy);
				super.drawMe(batch, parentAlpha);
			}
		};
		parent.addAction(new Action() {
			@Override
			public boolean act(float delta) {

				actor.getParent().addActorAfter(actor, hint);

				return true;
			}
		});

		return hint;
	}
	
	private void removeActor(BaseScreen bs, String name)
	{
		// findActor on the root also searches nested groups, and nothing happens if no actor has
		// the name.
		Group g = bs.getStage().getRoot();
		Actor a = g.findActor(name);
		if(a!=null)a.remove();
	}
	
	public void handleMoreHint(Actor parent)
	{		
		if(shouldShowMoreGame())
		{
			ScalableAnchorActor hint = addHint(parent);
			hint.setName("dailyMore");
			
			// These coordinates are in the parent's group, since the hint is added there.
			hint.setPosition(758, 127);
			
		}	
	}
	public void removeMoreHint(BaseScreen bs)
	{
		removeActor(bs, "dailyMore");
	}
	
	public void handleDailyHint(Actor parent)
	{
		
		if(shouldShowDailyHint())
		{
			ScalableAnchorActor hint = addHint(parent);
			hint.setName("dailyHint");
					
			hint.setPosition(90, 38);		
			// The origin is set to the parent's position relative to the hint, so the scale copied
			// from the parent pivots on that point; with the parent at (80,30) the origin becomes
			// (-10,-8).
			float ox = parent.getX() - hint.getX();
			float oy = parent.getY() - hint.getY();		
			hint.setOrigin(ox, oy);		
		}
	}
	
	public void removeDailyHint(BaseScreen bs)
	{
		removeActor(bs, "dailyHint");
	}
	
	public void handleShopHint(Actor shop)
	{
		
		if(shouldShowShop())
		{
			ScalableAnchorActor hint = addHint(shop);
			hint.setName("shopHint");

			hint.setPosition(shop.getX() + 38, shop.getY() - 20);		
			float ox = shop.getX() - hint.getX();
			float oy = shop.getY() - hint.getY();		
			hint.setOrigin(ox, oy);		
		}
	
	}
	
	public void suppressShopHint(BaseScreen bs)
	{
		// Records the current balance, so shouldShowShop stays false until coins or diamonds
		// change.
		HeroStatus hs = MyDoodleGame.get().getHeroStatus();
		coin = hs.getCoin();
		gem = hs.getDiamond();
		
		Actor a = bs.getStage().getRoot().findActor("shopHint");
		if(a!=null)a.remove();
	}	
	
	public boolean shouldShowShop()
	{
		HeroStatus hs = MyDoodleGame.get().getHeroStatus();
		Settings s = MyDoodleGame.get().getSettings();
			
		return !s.isFirstOpen && (coin != hs.getCoin() || gem != hs.getDiamond())
				&& (shouldBuyWeapon() || shouldBuyArmor());
	}
	
	/**
	 * Each position in the buy string holding '0' is checked against the profile at the same
	 * index. One item whose coin and gem prices are both within the balance is enough. The profile
	 * array must be at least as long as the string.
	 */
	public static boolean shouldBuyWeapon()
	{
		HeroStatus hs = MyDoodleGame.get().getHeroStatus();
		Equipment.Weapon[] w = MyDoodleGame.get().getWeaponProfiles();
		String buy = ShopLayerWeapon.getBuyItems();
		
		for(int i = 0; i < buy.length(); ++i)
			if(buy.charAt(i)=='0' && w[i].coinPrice <= hs.getCoin() && w[i].gemPrice <= hs.getDiamond())
				return true;
		
		return false;
	}
	
	public static boolean shouldBuyArmor()
	{
		HeroStatus hs = MyDoodleGame.get().getHeroStatus();
		Equipment.Armor[] a = MyDoodleGame.get().getArmorProfiles();
		String buy = ShopLayerArmor.getBuyItems();
		
		for(int i = 0; i < buy.length(); ++i)
			if(buy.charAt(i)=='0' && a[i].coinPrice <= hs.getCoin() && a[i].gemPrice <= hs.getDiamond())
				return true;
		
		return false;
	}
}
