/*
 * Fills the per-item hooks of the equipment shop with amulet data from the game's amulet profiles.
 * These cover names, images, unlock levels, attack and critical-chance text with their two icons,
 * the price and its currency icon, and the purchase record stored in settings as buyedAmulet.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.arthur.data.Equipment;
import com.misalix.arthur.data.Settings;
import com.misalix.common.Utils;
import com.misalix.entry.MyDoodleGame;

public class ShopLayerAmulet extends ShopLayerEquip {
    Equipment.Amulet[] amulets;
    TextureRegion[] attrIcons;
    /**
     * Gem price wins over coin price; an out-of-range index or an item with both prices at zero
     * gets null.
     */
    @Override
    TextureRegion getMoneyIcon(int idx) {
        TextureAtlas.AtlasRegion region = null;
        if (idx >= 0 && idx < amulets.length) {
            TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
            if (amulets[idx].gemPrice > 0) {
                region = ta.findRegion("moneyDiamondIcon");
            } else if (amulets[idx].coinPrice > 0) {
                region = ta.findRegion("moneyCoinIcon");
            }
        }
        return region;
    }

    public ShopLayerAmulet() {
        amulets = MyDoodleGame.get().getAmuletProfiles();
        // Icon 0 goes with attack (attr0) and icon 1 with critical chance (attr1).
        attrIcons = new TextureRegion[2];
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        attrIcons[0] = ta.findRegion("attr1");
        attrIcons[1] = ta.findRegion("attr3");
    }

    @Override
    String getFormatedAttr0(int idx) {
        return "+" + amulets[idx].attackPower;
    }

    @Override
    String getFormatedAttr1(int idx) {
        // The cast truncates, so a chance of 12.9 shows as +12.
        return "+" + (int)amulets[idx].criticalChance;
    }

    @Override
    String getFormatedPrice(int idx) {
        Equipment.Amulet amulet = amulets[idx];
        // Shows the larger of the two prices, so an item priced only in gems shows its gem price.
        return "" + Math.max(amulet.coinPrice, amulet.gemPrice);
    }

    @Override
    String getFlurryType() {
        return "Amulet";
    }

    @Override
    String getDisplayName(int idx) {
        return amulets[idx].displayName;
    }

    @Override
    int getNumber() {
        return amulets.length;
    }

    @Override
    TextureRegion getAttrIcon(int i) {
        return attrIcons[i];
    }

    @Override
    public String getTitle() {
        return "titleAmulet";
    }

    @Override
    String getResourceName(int idx) {
        return amulets[idx].resourceName;
    }

    @Override
    String getEquippedResourceName() {
        return hs.getAmulet();
    }

    @Override
    int getPriceCoin(int i) {
        return amulets[i].coinPrice;
    }

    @Override
    int getPriceDiamond(int i) {
        return amulets[i].gemPrice;
    }

    @Override
    void saveBuyInfo() {
        Settings s = MyDoodleGame.get().getSettings();
        // The output of encodeBuyInfo replaces the stored record, and settings are saved at once.
        s.buyedAmulet = encodeBuyInfo();
        MyDoodleGame.get().saveSettings();
    }

    @Override
    void setEquipped(int i) {
        hs.setAmulet(amulets[i].resourceName);
    }

    @Override
    String getBuyInfo() {
        Settings s = MyDoodleGame.get().getSettings();
        // The stored string is passed through handleBuyInfo with the item count and '0', and the
        // result is written back to settings before it is returned.
        s.buyedAmulet = handleBuyInfo(s.buyedAmulet, getNumber(), '0');
        return s.buyedAmulet;
    }

    @Override
    int unlockTagAt(int i) {
        return amulets[i].unlockLevel;
    }
}
