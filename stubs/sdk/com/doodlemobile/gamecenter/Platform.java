/*
 * Stand-in for the ad platform of the maker's game-center SDK, which no registry serves.
 * There is no ad network here: the ad handler logs each message it is sent (2 more games, 5/6 show and
 * close the pause ad, 8 rate, 9 interstitial, 16 close the small full-screen ad, 17 exit-dialog ad),
 * no full-screen ad is ever showing, the full-screen result listener is told that no ad was shown, and
 * the server-time listener gets this machine's clock in seconds.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static final String TAG = "Platform";
	private static Handler handler;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.GetFullScreenResultListener fullScreenResultListener;

	public static Handler getHandler(Activity activity) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.i(TAG, "ad message " + msg.what + (msg.obj != null ? " " + msg.obj : "") + " (no ad network)");
				}
			};
		}
		return handler;
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}

	public static void setFull_Admob_ID(String id) {
	}

	/** Answers the listeners once the activity's onCreate is over, as the real SDK answers from the network later. */
	public static void onCreate(Activity activity, boolean a, boolean b) {
		DGlobalPrefences.context = activity.getApplicationContext();
		getHandler(activity).post(new Runnable() {
			public void run() {
				if (serverTimeListener != null)
					serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000L);
				if (fullScreenResultListener != null)
					fullScreenResultListener.onFullScreenResultRecived("no ad network, no ad shown", 1);
			}
		});
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
		serverTimeListener = l;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener l) {
		fullScreenResultListener = l;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener l) {
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener l) {
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener l) {
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener l) {
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener l) {
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}
}
