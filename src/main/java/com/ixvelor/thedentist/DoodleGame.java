/*
 * Hosts the game as an Android activity and wires in billing, ads and analytics. Field
 * initializers pair the product ids with amounts into goods and build the Store from them.
 * onCreate starts Platform and the store, then registers Platform listeners. The server-time
 * listener updates a login-day counter when the local day advances, and the ad listeners log
 * Flurry events and release the loading flag. The lifecycle methods forward to Platform, open and
 * close Flurry sessions, and route activity results and teardown to the store.
 */
package com.ixvelor.thedentist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DoodleGame extends AndroidApplication {
	
private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Product ids and their amounts are parallel arrays that goodsArray pairs by index, so the two
	 * must keep the same length and order.
	 */
	private static final String[] SKU_ID = {
		"dentist_50",
		"dentist_130",
		"dentist_300",
		"dentist_650",
		"dentist_1700",
		"dentist_3500",
		"dentist_100"
	};
	
	private static final int[] SKU_NUM = {
		50,
		130,
		300,
		650,
		1700,
		3500,
		100
	};
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * Field initializers run in textual order. The key and this array must be declared above
	 * store, which reads them when it is constructed.
	 */
	private Goods[] goodsArray = new Goods[]{
			new HintGoods(this, SKU_ID[0], SKU_NUM[0], false),
			new HintGoods(this, SKU_ID[1], SKU_NUM[1], true),
			new HintGoods(this, SKU_ID[2], SKU_NUM[2], true), 
			new HintGoods(this, SKU_ID[3], SKU_NUM[3], true), 
			new HintGoods(this, SKU_ID[4], SKU_NUM[4], true), 
			new HintGoods(this, SKU_ID[5], SKU_NUM[5], true), 
			new HintGoods(this, SKU_ID[6], SKU_NUM[6], false), 
	};
	
	private Store store = new Store(base64EncodedPublicKey, goodsArray);
	/**
	 * Fetched from the store once, at construction, and fixed for the activity's life.
	 */
	public final Handler billHandler = store.getBillingHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_ID");
		Platform.onCreate(this, false, true);
	
		// The same store instance later receives onActivityResult and onDestroy.
		store.onCreate(this);
		
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener(){
			@Override
			public void onServerTimeRecived(long servertime) {
				Log.e("ServerTime", "ServerTime: " + servertime);
				// A negative time means the lookup failed. Login tracking is then skipped and
				// nothing is stored.
				if (servertime == -1 || servertime < 0) {
					Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
					System.out.println("currentdays_1: " + servertime);
				} else {
					// Adding the time-zone offset makes the day division below fall on local
					// midnights.
					DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
					
					// 86400 seconds per day
					System.out.println("currentdays: " + DGlobalPrefences.serverTime / 86400L);
					System.out.println("lastdays: " + Data.getInstance().getPrefs().getLong("last_login_time", 0L) / 86400L);
					// A day is counted only when the local day number grows. For example,
					// serverTime 172800 gives day 2 against a stored 100000, which is day 1. With
					// no stored time the default 0 is day 0, so the first successful read counts a
					// day. A second read on the same day adds nothing.
					if (DGlobalPrefences.serverTime / 86400L > Data.getInstance().getPrefs().getLong("last_login_time", 0L) / 86400L) {
						Data.getInstance().addLoginDays();
						Data.getInstance().getPrefs().putLong("last_login_time", DGlobalPrefences.serverTime);
						Data.getInstance().getPrefs().flush();
					}
					
					DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
					DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
				}
				
			}
		});
		
		// 用於開始顯示FullScreen的回調
		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener(){
			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("ads", "ads1");
				FlurryAgent.logEvent("ads", map);
			}
		});
		
		// 註冊FullScreen回調.
		Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener(){
			@Override
			public void onFullScreenResultRecived(String message, int retCode) {
				Log.e("FullScreen", "Result is: " + message);
				// retCode 0 logs a second ads event. Any result, success or not, lets loading
				// finish.
				if (retCode == 0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("ads", "ads2");
					FlurryAgent.logEvent("ads", map);
				}
				
				// The flag is only set to true here, and only once.
				if(!Data.getInstance().isLoadingCanFinish) {
					Data.getInstance().isLoadingCanFinish = true;
					System.out.println("isLoadingCanFinish " + Data.getInstance().isLoadingCanFinish);
				}
			}
		});
		
		// 用於監聽FullScreen 是否被關閉
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener(){
			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");
				Map<String, String> map = new HashMap<String, String>();
				map.put("income", "income_01");
				FlurryAgent.logEvent("income", map);
			}
		});
		
		// 用於監聽FullScreen 的Banner是否被點擊
		Platform.setFullScreenClickListener(new Resources.FullScreenClickListener(){
			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen", "FullScreen Clicked!");
			}
		});
		
		// 用於監聽Admob全屏廣告是否被關閉
		Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener(){
			@Override
			public void onAdmobFullClosed() {
				Log.e("Admob", "Admob Closed!");
				Map<String, String> map = new HashMap<String, String>();
				map.put("income", "income_01");
				FlurryAgent.logEvent("income", map);
			}
		});	
		
		// 用於真正開始去Consume掉沒有消耗成功的商品
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener(){
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper,
					Purchase purchase,
					IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
				try {
					// Consumption starts only when all three arguments are present; otherwise the
					// call is logged and skipped. An IllegalStateException from the helper is
					// printed rather than thrown.
					if (mHelper != null && purchase != null && mConsumeFinishedListener != null) {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						Log.e("DoodleStore", "StartConsumeListener failed, mHelper = " + mHelper + ", purchase = " + purchase + ", mConsumeFinishedlistener = " + mConsumeFinishedListener);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store sees results first. Only requests it does not claim reach the default
		// handling.
		if (!store.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opening the Flurry session here and closing it in onStop matches it to the activity's
		// visible lifetime.
		FlurryAgent.onStartSession(this, FLURRY_ID);
		Platform.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Platform and the store are released after the framework's own teardown.
		super.onDestroy();
		Platform.onDestroy();
		store.onDestroy();
	}
}
