// Stand-in for the Google Analytics v2 EasyTracker: sends nothing; keeps the activity start/stop calls.
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyTracker {
	// Test hook: one record per call, "activityStart <ActivityClass>" / "activityStop <ActivityClass>".
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		calls.add("activityStart " + (activity == null ? null : activity.getClass().getSimpleName()));
	}

	public void activityStop(Activity activity) {
		calls.add("activityStop " + (activity == null ? null : activity.getClass().getSimpleName()));
	}
}
