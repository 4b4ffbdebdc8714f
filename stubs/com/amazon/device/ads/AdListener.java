// Stand-in for the Amazon Mobile Ads SDK AdListener (reduced callbacks; the stand-in never calls them by itself).
package com.amazon.device.ads;

public interface AdListener {
	void onAdLoaded(AdLayout view);

	void onAdFailedToLoad(AdLayout view, String error);

	void onAdExpanded(AdLayout view);

	void onAdCollapsed(AdLayout view);

	void onAdDismissed(AdLayout view);
}
