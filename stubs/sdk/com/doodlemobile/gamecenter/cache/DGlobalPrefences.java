/*
 * Stand-in for the global preferences of the maker's game-center SDK: the server time, the time zone's
 * offset, and the bonus days (days in a row with a login), kept in SharedPreferences.
 */
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class DGlobalPrefences {
	public static long serverTime;
	/** Set by Platform.onCreate. */
	public static Context context;

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("DGlobalPrefences", Context.MODE_PRIVATE);
	}

	/** Days in a row up to the day of time (seconds), or 0 when the last bonus day is older than yesterday. */
	public static int GetBonusDayCount(long time) {
		long day = time / 86400L;
		return prefs().getLong("bonus_day", -2) >= day - 1 ? prefs().getInt("bonus_day_count", 0) : 0;
	}

	/** Records the day of time (seconds) as a bonus day, once a day. */
	public static void SetBonusDay(long time) {
		long day = time / 86400L;
		long last = prefs().getLong("bonus_day", -2);
		if (day > last)
			prefs().edit().putLong("bonus_day", day)
					.putInt("bonus_day_count", day == last + 1 ? GetBonusDayCount(time) + 1 : 1).apply();
	}
}
