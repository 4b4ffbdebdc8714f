// Stand-in for the Amazon Mobile Ads SDK AdRegistration: an ad service, not rebuilt; it keeps the testing flag and the app key it was given.
package com.amazon.device.ads;

public final class AdRegistration {
	// Test hooks: the last values set.
	public static volatile boolean testingEnabled;
	public static volatile String appKey;

	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
		testingEnabled = enable;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
