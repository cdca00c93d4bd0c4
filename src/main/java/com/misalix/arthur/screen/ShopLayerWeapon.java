/*
 * Supplies weapon data to the shared equipment shop layer. Each hook reads the weapon profile
 * array at the index the base class passes in, and the two attribute columns show attack power and
 * critical chance. Purchases live in the settings field buyedWeapon, read through the static
 * getBuyItems and saved by encodeBuyInfo followed by saveSettings. Equipping a weapon stores its
 * resource name on hs.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.Settings;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;

public class ShopLayerWeapon extends ShopLayerEquip {
	Equipment.Weapon[] weapons= MyDoodleGame.get().getWeaponProfiles();
	TextureRegion[] attrRegions = new TextureRegion[2];
	
	public ShopLayerWeapon() {
		super();
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		// The two columns use the attr1 and attr3 icons, matching attack and critical chance.
		attrRegions[0] = atlas.findRegion("attr1");
		attrRegions[1] = atlas.findRegion("attr3");
	}

	@Override
	public String getTitle() {
		return "titleWeapon";
	}
	
	@Override
	TextureRegion getMoneyIcon(int idx) {
		TextureRegion icon = null;
		// Out-of-range indexes return null; a gem price takes precedence over a coin price, and a
		// weapon with neither price gets no icon.
		if (idx < 0 || idx >= weapons.length) return icon; 
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		if (weapons[idx].gemPrice > 0) {
			icon = atlas.findRegion("moneyDiamondIcon");
		} else if (weapons[idx].coinPrice > 0) {
			icon = atlas.findRegion("moneyCoinIcon");
		}
		return icon;
	}
	
	@Override
	String getFormatedAttr0(int idx) {
		return "+" + weapons[idx].attackPower;
	}
	
	@Override
	String getFormatedAttr1(int idx) {
		// The cast drops any fraction, so a critical chance of 12.7 shows "+12".
		return "+" + (int)weapons[idx].criticalChance;
	}
	
	@Override
	String getFormatedPrice(int idx) {
		Equipment.Weapon w = weapons[idx];
		// Shows the larger of the coin and gem prices.
		return "" + Math.max(w.coinPrice, w.gemPrice);
	}

	@Override
	String getFlurryType() {
		return "Weapon";
	}

	@Override
	String getDisplayName(int idx) {
		return weapons[idx].displayName;
	}

	@Override
	int getNumber() {
		return weapons.length;
	}

	@Override
	TextureRegion getAttrIcon(int i) {
		return attrRegions[i];
	}

	public static String getBuyItems() {
		Settings settings = MyDoodleGame.get().getSettings();
		int number = MyDoodleGame.get().getWeaponProfiles().length;
		// Being static, this reads purchase state without a layer instance, using the game's
		// weapon count. The character passed is '1', where the ring layer passes '0', and the
		// result is stored back before it is returned.
		settings.buyedWeapon = handleBuyInfo(settings.buyedWeapon, number, '1');
		return settings.buyedWeapon;
	} 
	
	@Override
	public String getBuyInfo() {
		return getBuyItems();
	}

	@Override
	void setEquipped(int i) {
		hs.setWeapon(weapons[i].resourceName);
	}

	@Override
	void saveBuyInfo() {
		// 保存更新
		Settings settings = MyDoodleGame.get().getSettings();
		settings.buyedWeapon = encodeBuyInfo();
		MyDoodleGame.get().saveSettings();
	}
	
	@Override
	int unlockTagAt(int i) {
		return weapons[i].unlockLevel;
	}

	@Override
	int getPriceCoin(int i) {
		return weapons[i].coinPrice;
	}

	@Override
	int getPriceDiamond(int i) {
		return weapons[i].gemPrice;
	}

	@Override
	String getResourceName(int idx) {
		return weapons[idx].resourceName;
	}

	@Override
	String getIconName(int idx) {
		// The icon name is the resource name prefixed with "i", so "sword2" becomes "isword2".
		return "i" + weapons[idx].resourceName;
	}

	@Override
	String getEquippedResourceName() {
		return hs.getWeapon();
	}
}
