/*
 * Armor tab of the shop: it supplies the shared equipment shop layer with per-index data from the
 * armor profile array, such as names, icons, two attribute texts, unlock levels and prices.
 * Purchase state is a per-armor character string kept in settings.buyedArmor. It is read through
 * getBuyItems and written by saveBuyInfo or setBought, and each of these writers saves the
 * settings. Armor index 1 is special: it sells at half its gem price while the time-limited sale
 * runs, and buying it sets a settings flag.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.data.Settings;
import com.misalix.arthur.ui.LimitSaleLayer;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class ShopLayerArmor  extends ShopLayerEquip {
	Equipment.Armor[] armors = MyDoodleGame.get().getArmorProfiles();
	/**
	 * Two attribute icons that match getFormatedAttr0 and getFormatedAttr1, so getAttrIcon expects
	 * idx to be 0 or 1.
	 */
	TextureRegion[] attrIcons = new TextureRegion[2];
	
	public ShopLayerArmor() {
		TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
		attrIcons[0] = ta.findRegion("attr0");
		attrIcons[1] = ta.findRegion("attr2");
	}

	@Override
	public String getTitle() {
		return "titleArmor";
	}

	@Override
	TextureRegion getMoneyIcon(int idx) {
		// When both prices are set, the gem price wins; an out-of-range index or an item with
		// neither price yields null.
		TextureAtlas.AtlasRegion region = null;
		if (idx >= 0 && idx < armors.length) {
			TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
			if (armors[idx].gemPrice > 0) {
				region = ta.findRegion("moneyDiamondIcon");
			} else if (armors[idx].coinPrice > 0) {
				region = ta.findRegion("moneyCoinIcon");				
			}
		}
		return region;
	}

	@Override
	String getFormatedAttr0(int idx) {
		return "+" + armors[idx].healthPoint; 
	}

	@Override
	String getFormatedAttr1(int idx) {
		return "+" + armors[idx].attackSpeed;
	}

	@Override
	String getFormatedPrice(int idx) {
		// Shows the larger of the two prices, so an item with only one positive price shows that
		// one; for example, coin 0 and gem 200 gives "200".
		return "" + Math.max(getPriceCoin(idx), getPriceDiamond(idx));
	}

	@Override
	String getFlurryType() {
		return "Armor";
	}

	@Override
	String getDisplayName(int idx) {
		return armors[idx].displayName;
	}

	@Override
	String getIconName(int idx) {
		return "iArmor" + armors[idx].resourceName;
	}

	@Override
	int getNumber() {
		return armors.length;
	}

	@Override
	TextureRegion getAttrIcon(int idx) {
		return attrIcons[idx];
	}

	@Override
	int unlockTagAt(int idx) {
		return armors[idx].unlockLevel;
	}
	
	@Override
	public boolean invoke(int idx) {
		boolean ok = super.invoke(idx);
		// The extra bookkeeping runs only after the inherited purchase succeeded and only for the
		// sale armor at index 1; the flag is set and saved even after the sale has ended.
		if(idx == 1 && ok){
			if(!LimitSaleLayer.isTimeLimitSaleOver()){
				MyFlurry.onTLS_success();
			}
			Settings settings = MyDoodleGame.get().getSettings();
			settings.hasBuyLs = true;
			MyDoodleGame.get().saveSettings();
		}
		return ok;
	}

	// 子类应有的操作
	@Override
	String getResourceName(int idx) {
		return armors[idx].resourceName;
	}

	@Override
	String getEquippedResourceName() {
		return hs.getArmor();
	}

	@Override
	void setEquipped(int idx) {
		hs.setArmor(armors[idx].resourceName);
	}

	@Override
	int getPriceCoin(int idx) {
		return armors[idx].coinPrice;
	}

	@Override
	int getPriceDiamond(int idx) {
		// Integer halving applies only while the sale runs: a gemPrice of 99 gives 49.
		if(idx == 1 && !LimitSaleLayer.isTimeLimitSaleOver()) {
			return armors[idx].gemPrice / 2;
		}else {
			return (int) armors[idx].gemPrice;
		}
		
	}
	
	@Override
	void saveBuyInfo() {
		Settings settings = MyDoodleGame.get().getSettings();
		settings.buyedArmor = encodeBuyInfo();
		MyDoodleGame.get().saveSettings();
	}

	@Override
	String getBuyInfo() {
		return ShopLayerArmor.getBuyItems();
	}

	public static String getBuyItems() {
		Settings settings = MyDoodleGame.get().getSettings();
		Equipment.Armor[] profiles =  MyDoodleGame.get().getArmorProfiles();
		// Normalizes the stored string against the current armor count and writes the result back
		// to settings, but does not save them.
		settings.buyedArmor = handleBuyInfo(settings.buyedArmor, profiles.length, '1');
		return settings.buyedArmor;
	}
	
	public static boolean isBought(int idx) {
		String buyInfo = getBuyItems();
		// An out-of-range index counts as not bought, and any character other than '0' counts as
		// bought.
		return (idx >= 0 && idx < buyInfo.length()) && buyInfo.charAt(idx) != '0';
	}
	
	public static void setBought(int idx) {
		Settings settings = MyDoodleGame.get().getSettings();
		Equipment.Armor[] profiles =  MyDoodleGame.get().getArmorProfiles();
		if (idx >= 0 && idx < profiles.length) {
			HeroStatus hs = MyDoodleGame.get().getHeroStatus();
			// Buying also equips the armor and saves the hero status before the purchase string is
			// updated.
			hs.setArmor(profiles[idx].resourceName);
			MyDoodleGame.get().saveHeroStatus(hs);

			String buyed = getBuyItems();
			if (buyed != null) {
				char[] tmp = buyed.toCharArray();
				tmp[idx] = '1';
				settings.buyedArmor = new String(tmp);
				MyDoodleGame.get().saveSettings();
			}
		}
	}
}
