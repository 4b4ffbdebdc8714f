package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.evsara.apphelper.SNSGameHelper;

/** Accelerometer shake detector: a shake calls the game's onPhoneShaked() on the GL thread. */
public class SNSShakeHelper implements SensorEventListener {
	/** A shake: acceleration magnitude above gravity by more than this (m/s^2). */
	static final float SHAKE_THRESHOLD = 8f;
	/** At most one shake per this many ms. */
	static final long SHAKE_INTERVAL_MS = 1000;

	private static SNSShakeHelper s_helper;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private boolean listening = false;
	private long lastShake = -1;

	public static SNSShakeHelper getHelper() {
		if(s_helper == null)
			s_helper = new SNSShakeHelper();
		return s_helper;
	}

	public void init(Activity act) {
		sensorManager = (SensorManager)act.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		register();
	}

	public void onPause() {
		if(listening && sensorManager != null)
			sensorManager.unregisterListener(this);
		listening = false;
	}

	public void onResume() {
		register();
	}

	private void register() {
		if(!listening && sensorManager != null && accelerometer != null)
			listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.values == null || event.values.length < 3)
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double a = Math.sqrt(x * x + y * y + z * z);
		if(a - SensorManager.GRAVITY_EARTH <= SHAKE_THRESHOLD)
			return;
		long now = SystemClock.elapsedRealtime();
		if(lastShake >= 0 && now - lastShake < SHAKE_INTERVAL_MS)
			return;
		lastShake = now;
		final SNSGameHelper game = SNSGameHelper.getHelper();
		if(game.getActivity() == null)
			return;
		game.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				game.onPhoneShaked();
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
