// Stand-in for the UMeng game analytics SDK UMGameAgent: sends nothing; each call appends a readable record to calls.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method only appends its name and arguments, joined by spaces, to calls; unlike UMeng's
 * agent, it sends no game analytics. Doubles print as Java formats them, e.g. 100.0.
 */
public final class UMGameAgent {
	// Test hook: one record per call, e.g. "startLevel 5", "pay 0.99 order1 1 100.0 2".
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts)
			sb.append(sb.length() == 0 ? "" : " ").append(p);
		calls.add(sb.toString());
	}

	public static void setDebugMode(boolean debug) {
		record("setDebugMode", debug);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void pay(double money, String item, int number, double price, int source) {
		record("pay", money, item, number, price, source);
	}

	public static void pay(double money, double coin, int source) {
		record("pay", money, coin, source);
	}

	public static void buy(String item, int number, double price) {
		record("buy", item, number, price);
	}

	public static void use(String item, int number, double price) {
		record("use", item, number, price);
	}

	public static void bonus(double coin, int trigger) {
		record("bonus", coin, trigger);
	}

	public static void startLevel(String level) {
		record("startLevel", level);
	}

	public static void finishLevel(String level) {
		record("finishLevel", level);
	}

	public static void failLevel(String level) {
		record("failLevel", level);
	}

	public static void setPlayerLevel(String level) {
		record("setPlayerLevel", level);
	}
}
