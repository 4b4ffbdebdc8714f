// Stand-in for the Adjust SDK Adjust (analytics): sends nothing; keeps the config it started with and counts pauses.
package com.adjust.sdk;

public final class Adjust {
	// Test hooks: the last config given to onCreate, and the pause count.
	public static volatile AdjustConfig config;
	public static volatile int pauseCount;

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
	}

	public static void onPause() {
		pauseCount++;
	}

	public static void onResume() {
	}

	public static void trackEvent(AdjustEvent event) {
	}
}
