package com.evsara.snsutils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

/**
 * Shows an Amazon banner ad for 10 seconds each time showOfferWall is called.
 */
public class SNSAmazonAdsHelper extends SNSPluginBase {
	private static SNSAmazonAdsHelper helper = null;

	private final static String LOG_TAG = "AmazonAds";

	private static String APP_KEY = ""; // Application key, read from the config in init()

	private AdLayout adView;
	private Handler hideHandler;
	private boolean initialized = false;

	public static SNSAmazonAdsHelper getHelper() {
		if (helper == null)
			helper = new SNSAmazonAdsHelper();

		return helper;
	}

	/**
	 * Each call adds another AdLayout to the activity. If setAppKey throws, initialized stays
	 * false and showOfferWall does nothing.
	 */
	public void init(Activity act) {
		APP_KEY = SNSConfigManager.getConfigManager().getSystemInfoValue(
				"kAmazonAdsAppKey");
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);

		adView = new AdLayout(act);
		// This line sets the listener that listens for ad events.
		adView.setListener(new SampleAdListener());
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The view is added before the key is set, so it remains even when key registration fails.
		act.addContentView(adView, lp);

		try {
			AdRegistration.setAppKey(APP_KEY);
			initialized = true;
		} catch (Exception e) {
			initialized = false;
			Log.e(LOG_TAG, "Exception thrown: " + e.toString());
		}
	}

	/**
	 * Loads a fresh ad each call. The Handler belongs to the calling thread, which needs a Looper,
	 * and each call's hide replaces the one still pending.
	 */
	public void showOfferWall() {
		if (initialized) {
			AdTargetingOptions adOptions = new AdTargetingOptions();
			adView.loadAd(adOptions);
			adView.setVisibility(View.VISIBLE);
			// hide the ad again after 10 seconds
			if (hideHandler != null)
				hideHandler.removeCallbacksAndMessages(null);
			hideHandler = new Handler();
			hideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adView.setVisibility(View.GONE);
				}
			}, 10000);
		}
	}

	public void onDestroy() {
		// Destroys the AdLayout object.

		if (adView != null) {
			adView.destroy();
		}
	}
}
