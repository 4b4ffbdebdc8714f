// Stand-in for the Amazon Mobile Ads SDK AdLayout: an empty view that shows no ad and keeps the listener it was given.
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View {
	// Test hook: the listener set.
	public AdListener listener;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener adListener) {
		listener = adListener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		return true;
	}

	public void destroy() {
	}
}
