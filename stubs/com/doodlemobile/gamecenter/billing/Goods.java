// Stand-in for the Doodle Mobile SDK's in-app billing item: the Store calls onPurchaseSuccess once it is paid.
package com.doodlemobile.gamecenter.billing;

public abstract class Goods {
	public final String productId;

	protected Goods(String productId) {
		this.productId = productId;
	}

	public abstract void onPurchaseSuccess();
}
