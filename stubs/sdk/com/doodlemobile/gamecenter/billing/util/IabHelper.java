/*
 * Stand-in for the billing helper of the maker's in-app billing SDK. No store is reachable, so there is
 * nothing to consume.
 */
package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

public class IabHelper {
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i("IabHelper", "consume " + purchase.sku + ": no store reachable");
	}
}
