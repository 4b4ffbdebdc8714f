/*
 * Implements the Amazon AdListener callbacks by writing one line per event under the AmazonAds
 * tag. Every event is logged as info except a failed load, which is a warning carrying the error
 * text; no state is kept.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;

/** Logs the Amazon banner's ad events; nothing else reacts to them. */
public class SampleAdListener implements AdListener {
	private static final String LOG_TAG = "AmazonAds";

	@Override
	public void onAdLoaded(AdLayout view) {
		Log.i(LOG_TAG, "ad loaded");
	}

	@Override
	public void onAdFailedToLoad(AdLayout view, String error) {
		Log.w(LOG_TAG, "ad failed to load: " + error);
	}

	@Override
	public void onAdExpanded(AdLayout view) {
		Log.i(LOG_TAG, "ad expanded");
	}

	@Override
	public void onAdCollapsed(AdLayout view) {
		Log.i(LOG_TAG, "ad collapsed");
	}

	@Override
	public void onAdDismissed(AdLayout view) {
		Log.i(LOG_TAG, "ad dismissed");
	}
}
