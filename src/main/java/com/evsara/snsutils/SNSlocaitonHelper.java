/*
 * Keeps one shared LocationListener that asks the system LocationManager for updates and forwards
 * each fix to the game on its GL thread. updateLocation cancels any running request before
 * choosing a provider, and stopUpdateLocation cancels it; the updating flag they share records
 * whether a request is registered.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.evsara.apphelper.SNSGameHelper;

/** Location updates for the game (name misspelled on purpose: it is the game's API). */
public class SNSlocaitonHelper implements LocationListener {
	private static final String TAG = "SNSlocaitonHelper";
	private static SNSlocaitonHelper s_helper;
	private LocationManager locationManager;
	private boolean updating = false;

	public static SNSlocaitonHelper getHelper() {
		if(s_helper == null)
			s_helper = new SNSlocaitonHelper();
		return s_helper;
	}

	/**
	 * Prefers the game helper's activity and falls back to the config manager's context; the
	 * result can still be null, which updateLocation treats as nothing to do.
	 */
	private Context getContext() {
		Context ctx = SNSGameHelper.getHelper().getActivity();
		if(ctx == null)
			ctx = SNSConfigManager.getConfigManager().getContext();
		return ctx;
	}

	/** Starts updates on the network provider, or gps when only that one is enabled. */
	public void updateLocation() {
		Context ctx = getContext();
		if(ctx == null)
			return;
		try {
			// Cancels the running request before making a new one, so updating only ever describes
			// the latest registration.
			if(updating)
				stopUpdateLocation();
			locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager == null)
				return;
			String provider = null;
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				provider = LocationManager.NETWORK_PROVIDER;
			else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			if(provider == null) {
				Log.w(TAG, "no location provider enabled");
				return;
			}
			// Asks for updates at least 60000 ms and at least 100 m apart, delivered on the main
			// looper so no looper of its own is needed.
			locationManager.requestLocationUpdates(provider, 60000L, 100f, this, Looper.getMainLooper());
			updating = true;
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "location provider: " + e.getMessage());
		}
	}

	public void stopUpdateLocation() {
		if(locationManager != null && updating) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		// Cleared even when there is no manager, so a later updateLocation starts from a stopped
		// state.
		updating = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location == null)
			return;
		// Copied into final locals so the Runnable can carry them to the GL thread after this
		// callback returns.
		final double longitude = location.getLongitude(), latitude = location.getLatitude();
		final SNSGameHelper game = SNSGameHelper.getHelper();
		if(game.getActivity() == null)
			return;
		game.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				game.onPhoneUpdateLocation(longitude, latitude);
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
