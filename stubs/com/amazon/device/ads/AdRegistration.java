// Stand-in for the Amazon Mobile Ads SDK AdRegistration: an ad service, not rebuilt; it keeps what it was told.
package com.amazon.device.ads;

public final class AdRegistration {
	// Test hooks: the last values set.
	public static volatile boolean loggingEnabled;
	public static volatile boolean testingEnabled;
	public static volatile String appKey;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	public static void enableTesting(boolean enable) {
		testingEnabled = enable;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
