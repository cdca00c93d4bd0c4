/*
 * Coin variant of the purchase panel: same six-slot layout, with coin title and icons, buying
 * goods ids 0 to 5.
 */
package com.misalix.arthur.screen;

import com.misalix.entry.MyDoodleGame;

public class ShopLayerCoin extends ShopLayerBuy {
	@Override
	public String getTitle() {
		return "titleCoins";
	}
	
	@Override
	String getIconName(int idx) {
		return "iconCoin" + idx;
	}

	// 子类实现，买coin数据不一样
	@Override
	void invokeBuy(int idx) {
		MyDoodleGame.buyGoods(idx);
	}
}
