/*
 * Supplies ring data to the shared equipment shop layer. Each overridden hook reads the ring
 * profile array, fetched once from the game object, at the item index the base class passes in.
 * Purchases are kept in the settings field buyedRing: the string is passed through handleBuyInfo
 * when read, and replaced by encodeBuyInfo followed by saveSettings when saved. Equipping a ring
 * stores its resource name on the hero status hs.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.Settings;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;

public class ShopLayerRing extends ShopLayerEquip {
	Equipment.Ring[] rings = MyDoodleGame.get().getRingProfiles();
	/**
	 * Icons for the two attribute columns, which show health and attack; they are filled in the
	 * constructor from the shop atlas.
	 */
	TextureRegion[] attrRegions = new TextureRegion[2];
	
	public ShopLayerRing() {
		super();
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		attrRegions[0] = atlas.findRegion("attr0");
		attrRegions[1] = atlas.findRegion("attr1");
	}

	@Override
	public String getTitle() {
		return "titleRing";
	}
	
	@Override
	TextureRegion getMoneyIcon(int idx) {
		TextureRegion icon = null;
		// Out-of-range indexes return null instead of throwing, unlike the other index accessors
		// here.
		if (idx < 0 || idx >= rings.length) return icon; 
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		// A gem price takes precedence over a coin price, and a ring with neither price above zero
		// gets a null icon.
		if (rings[idx].gemPrice > 0) {
			icon = atlas.findRegion("moneyDiamondIcon");
		} else if (rings[idx].coinPrice > 0) {
			icon = atlas.findRegion("moneyCoinIcon");
		}
		return icon;
	}
	
	@Override
	String getFormatedAttr0(int idx) {
		return "+" + rings[idx].healthPoint;
	}

	@Override
	String getFormatedAttr1(int idx) {
		return "+" + rings[idx].attackPower;
	}

	@Override
	String getFormatedPrice(int idx) {
		Equipment.Ring ring = rings[idx];
		// Shows the larger of the two prices, so a ring costing 0 coins and 30 gems shows "30".
		return "" + Math.max(ring.coinPrice, ring.gemPrice);
	}

	@Override
	String getFlurryType() {
		return "Ring";
	}

	@Override
	String getDisplayName(int idx) {
		return rings[idx].displayName;
	}

	@Override
	int getNumber() {
		return rings.length;
	}

	@Override
	TextureRegion getAttrIcon(int i) {
		return attrRegions[i];
	}

	@Override
	String getResourceName(int idx) {
		return rings[idx].resourceName;
	}

	@Override
	String getEquippedResourceName() {
		return hs.getRing();
	}

	@Override
	int getPriceCoin(int i) {
		return rings[i].coinPrice;
	}

	@Override
	int getPriceDiamond(int i) {
		return rings[i].gemPrice;
	}
	
	@Override
	void saveBuyInfo() {
		Settings s = MyDoodleGame.get().getSettings();
		s.buyedRing = encodeBuyInfo();
		MyDoodleGame.get().saveSettings();
	}
	
	@Override
	void setEquipped(int i) {
		hs.setRing(rings[i].resourceName);
	}
	
	@Override
	String getBuyInfo() {
		Settings s = MyDoodleGame.get().getSettings();
		// handleBuyInfo receives the stored string, the ring count and the character '0'; its
		// result replaces the stored value before it is returned. It is written to disk only in
		// saveBuyInfo.
		s.buyedRing = handleBuyInfo(s.buyedRing, getNumber(), '0');
		return s.buyedRing;
	}
	
	@Override
	int unlockTagAt(int i) {
		return rings[i].unlockLevel;
	}
}
