// Stand-in for the Adjust SDK Adjust (analytics): sends nothing; keeps what it was told.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
	// Test hooks: the last config given to onCreate, every event tracked, and the pause count.
	public static volatile AdjustConfig config;
	public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());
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
		trackedEvents.add(event);
	}
}
