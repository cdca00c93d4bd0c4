// Stand-in for the Doodle Mobile SDK's in-app billing Store: no market. A purchase (billing handler message
// what = goods index) stays unpaid unless a test has called Store.setPaying(true); then the goods are paid.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {
	private static boolean paying = false;

	/** tests only: whether the purchases that follow are paid (each new Store starts unpaid) */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	private final Goods[] goods;
	private final Handler billingHandler;

	public Store(String base64PublicKey, Goods[] goods) {
		this.goods = goods;
		paying = false;
		billingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				buy(msg.what);
			}
		};
	}

	private void buy(int i) {
		if (i < 0 || i >= goods.length) {
			Log.i("Store", "no goods " + i);
		} else if (paying) {
			Log.i("Store", "paid: " + goods[i].productId);
			goods[i].onPurchaseSuccess();
		} else {
			Log.i("Store", "unpaid: " + goods[i].productId);
		}
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
	}

	public void onDestroy() {
	}

	/** no market activity is ever started, so no result is ours */
	public boolean onActivityResult(int request, int response, Intent data) {
		return false;
	}
}
