package com.ixvelor.thedentist;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * Launcher activity: DoodleGame's ads, store and analytics wiring, then the game itself.
 */
public class MainActivity extends DoodleGame {

	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// MegaJump steers by the accelerometer; the screens draw through GL10.
		config.useAccelerometer = true;
		config.useCompass = false;
		config.useGL20 = false;
		initialize(new TheDentist(), config);
		// The energy reminder (DentistReceiver) can only be posted once the user allows notifications.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
	}
}
