/*
 * Handles a successful in-app purchase of the product with the given SKU. It may turn on ad-free
 * and send message 6 to the platform handler, adds any bought money, saves the purchase, then logs
 * a Flurry store event.
 */
package com.ixvelor.thedentist;

import android.app.Activity;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class HintGoods extends Goods {
	Activity activity;
	int money;
	boolean adFree;
	
	public HintGoods(Activity activity, String sku, int money, boolean adFree) {
		super(sku);
		this.activity = activity;
		this.money = money;
		this.adFree = adFree;
	}

	@Override
	public void onPurchaseSuccess(Purchase purchase) {
		// Ad-free is applied only once, so a repeat ad-free purchase skips both the flag and the
		// handler message.
		if(adFree&&(!Data.getInstance().isAdFree())){
			Data.getInstance().setAdFree();
			Platform.getHandler(activity).sendEmptyMessage(6);
		}
		if(money>0){
			Data.getInstance().addMoney(money);
		}
		Data.getInstance().saveBuy();
		
		// flurry
		if(money==100&&(!Data.getInstance().getFlurryPrefs().getBoolean("store_01", false))){// 限时第一个礼包
			Data.getInstance().isBuyLimited = true;
			Data.getInstance().getPrefs().putBoolean("limited", true);
			// Each preference store is flushed at once so its flag persists.
			Data.getInstance().getPrefs().flush();
			Map<String, String> params = new HashMap<String, String>();
			params.put("store", "store_01");
			FlurryAgent.logEvent("store", params);
			Data.getInstance().getFlurryPrefs().putBoolean("store_01", true);
			Data.getInstance().getFlurryPrefs().flush();
		} else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("store", "store_03");
			FlurryAgent.logEvent("store", params);
		} 
	}

}
