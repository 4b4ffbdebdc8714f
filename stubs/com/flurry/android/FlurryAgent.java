// Stand-in for the Flurry analytics SDK FlurryAgent: sends nothing; counts session ends.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	// Test hook: number of onEndSession calls.
	public static volatile int endSessionCount;

	public static void onEndSession(Context context) {
		endSessionCount++;
	}
}
