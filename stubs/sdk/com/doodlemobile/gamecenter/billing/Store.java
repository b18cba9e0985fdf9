/*
 * Stand-in for the store of the maker's in-app billing SDK. No store is reachable here: message i sent to
 * the billing handler asks to buy goods[i], is logged, and is answered unpaid, so no goods are granted.
 */
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {
	private static final String TAG = "Store";
	private final Goods[] goods;

	public Store(String publicKey, Goods[] goods) {
		this.goods = goods;
	}

	public Handler getBillingHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String sku = msg.what >= 0 && msg.what < goods.length ? goods[msg.what].sku : "unknown goods " + msg.what;
				Log.i(TAG, "buy " + sku + ": no store reachable, not paid");
			}
		};
	}

	public void onCreate(Activity activity) {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onDestroy() {
	}
}
