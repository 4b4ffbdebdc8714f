// Stand-in for the UMeng analytics SDK MobclickAgent: sends nothing; each call appends a readable record to calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MobclickAgent {
	// Test hook: one record per call, e.g. "onEvent id", "onEvent id label", "onEvent id {k=v}", "onEventBegin id label".
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts)
			sb.append(sb.length() == 0 ? "" : " ").append(p);
		calls.add(sb.toString());
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent", eventId, label);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		record("onEvent", eventId, label, count);
	}

	public static void onEvent(Context context, String eventId, int count) {
		record("onEvent", eventId, count);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		record("onEvent", eventId, attributes == null ? null : new TreeMap<String, String>(attributes));
	}

	public static void onEventBegin(Context context, String eventId) {
		record("onEventBegin", eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		record("onEventBegin", eventId, label);
	}

	public static void onEventEnd(Context context, String eventId) {
		record("onEventEnd", eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		record("onEventEnd", eventId, label);
	}
}
