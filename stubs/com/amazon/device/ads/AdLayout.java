// Stand-in for the Amazon Mobile Ads SDK AdLayout: an empty view that shows no ad and keeps what it was told.
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View {
	// Test hooks: the listener set, how many loadAd calls, the last targeting options, whether destroy() ran.
	public AdListener listener;
	public int loadAdCount;
	public AdTargetingOptions lastOptions;
	public boolean destroyed;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener adListener) {
		listener = adListener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		loadAdCount++;
		lastOptions = options;
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
