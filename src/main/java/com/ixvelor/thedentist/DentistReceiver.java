package com.ixvelor.thedentist;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Energy reminder. While the game is in the background an alarm waits for the moment the energy
 * is full again; when it fires, a notification offers to open the game.
 */
public class DentistReceiver extends BroadcastReceiver {

	private static final String TAG = "DentistReceiver";
	private static final String CHANNEL = "energy";
	private static final int NOTIFICATION_ID = 1;
	// Energy comes back one point per 180 s while it is below 10 (TheDentist.render).
	private static final int FULL_ENERGY = 10;
	private static final long SECONDS_PER_POINT = 180;

	/**
	 * Called from TheDentist.pause, after it saved "recovery_time" and the energy. Nothing is
	 * scheduled when the energy is already full or unlimited.
	 */
	public static void add(MainActivity activity) {
		Data data = Data.getInstance();
		if (data.getEnergyFree() || data.getEnergy() >= FULL_ENERGY)
			return;
		// recovery_time counts down to 1, when the next point comes; each further missing point
		// takes a whole cycle. Rounded up to whole seconds, as the offline credit counts them.
		float recoveryTime = data.getPrefs().getFloat("recovery_time", 181f);
		long seconds = (long) Math.ceil(recoveryTime - 1)
				+ (FULL_ENERGY - 1 - data.getEnergy()) * SECONDS_PER_POINT;
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Inexact: setExact needs a permission, and a minute late does not matter here.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarm(activity));
		Log.i(TAG, "energy reminder in " + seconds + " s");
	}

	/** Called from TheDentist.create and resume: the player is back, so no reminder is needed. */
	public static void cancelAll(MainActivity activity) {
		((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(activity));
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private static PendingIntent alarm(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, DentistReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * The alarm. The game may not be running any more, so only the saved preferences are read
	 * ("My Preferences", where Data keeps the notification switch), never Gdx or Data.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!context.getSharedPreferences("My Preferences", Context.MODE_PRIVATE).getBoolean("notification", true))
			return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(context, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent content = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Energy", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The project has no drawable resources of its own, so the icon is the system's reminder.
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText("Your energy is full again. Your patients are waiting!")
				.setContentIntent(content)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
		Log.i(TAG, "energy reminder posted");
	}
}
