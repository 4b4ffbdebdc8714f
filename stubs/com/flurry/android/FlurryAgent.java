// Stand-in for the Flurry analytics SDK FlurryAgent: sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onEndSession(Context context) {
	}
}
