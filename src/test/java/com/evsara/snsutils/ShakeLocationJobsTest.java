/*
 * Drives the game's shake and location reporting through Robolectric's sensor and location
 * shadows, and checks what reaches the native calls recorded by ShadowGameNatives. setUp adds an
 * accelerometer and grants both location permissions before launching the game, so they are in
 * place when the game registers its listeners. move sends one accelerometer reading to every
 * registered listener, and locate simulates a position fix. The tests count onPhoneShaked calls
 * and the "longitude,latitude" strings passed to onPhoneUpdateLocation.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cymelin.restaurant.AppActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class ShakeLocationJobsTest {
	private Sensor accelerometer;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.reset();
		Context app = RuntimeEnvironment.getApplication();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow SensorManager holds no accelerometer until one is added here.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		game = GameTestSupport.launch(null);
	}

	/** A shake of the phone reaches the game (onPhoneShaked), and so does a location update (onPhoneUpdateLocation). */
	@Test
	public void shakeAndLocationReachTheGame() {
		// A reading of 3, 4, 25 has a magnitude of about 25.5 (the square root of 650), far above
		// the still reading of 0, 0, 9.8, so it counts as a shake.
		move(3f, 4f, 25f);
		GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("onPhoneShaked").isEmpty());
		assertEquals(1, ShadowGameNatives.callsOf("onPhoneShaked").size());

		SNSGameHelper.getHelper().updateLocation();
		locate(LocationManager.GPS_PROVIDER, 2.35, 48.85); // the network provider is off here
		// Moves the main looper's clock a minute on, so the second fix comes a minute after the
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		locate(LocationManager.GPS_PROVIDER, 13.4, 52.5);
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("onPhoneUpdateLocation").size() == 2);
		// Each fix arrives as longitude then latitude, in the order they were simulated.
		assertEquals(Arrays.asList("2.35,48.85", "13.4,52.5"), ShadowGameNatives.callsOf("onPhoneUpdateLocation"));
	}

	/** A still phone is no shake; shakes within a second count once; stopped or without a provider, no location. */
	@Test
	public void gentleMovesRepeatsAndStoppedUpdatesAreIgnored() {
		// Gravity alone on one axis, the phone lying still, which must not count.
		move(0f, 0f, 9.8f);
		// Two strong readings in the same instant: only the first counts, the second falls inside
		// the one-second window.
		move(0f, 25f, 0f);
		move(0f, 0f, -25f);
		// The condition never holds, so the call only waits, giving stray callbacks time to land.
		GameTestSupport.waitFor(() -> false);
		assertEquals(1, ShadowGameNatives.callsOf("onPhoneShaked").size());
		// A second passes on the main looper's clock, so the next shake is outside the window and
		// counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		move(25f, 0f, 0f);
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("onPhoneShaked").size() == 2);
		assertEquals(2, ShadowGameNatives.callsOf("onPhoneShaked").size());

		SNSGameHelper.getHelper().updateLocation();
		// Stopped straight after starting, so the fix below must reach no listener.
		SNSGameHelper.getHelper().stopUpdateLocation();
		locate(LocationManager.GPS_PROVIDER, 2.35, 48.85);
		ShadowLocationManager lm = shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, a new request registers no listener at all.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SNSGameHelper.getHelper().updateLocation();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		locate(LocationManager.GPS_PROVIDER, 2.35, 48.85);
		GameTestSupport.waitFor(() -> false);
		assertEquals(Arrays.asList(), ShadowGameNatives.callsOf("onPhoneUpdateLocation"));
	}

	/**
	 * Sends one reading to every listener the shadow SensorManager holds.
	 */
	private void move(float x, float y, float z) {
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	/**
	 * Android treats a Location without time and elapsed-realtime as incomplete, so both are set
	 * from the current clocks.
	 */
	private void locate(String provider, double longitude, double latitude) {
		Location l = new Location(provider);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}
}
