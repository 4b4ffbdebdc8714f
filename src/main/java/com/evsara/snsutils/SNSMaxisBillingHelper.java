package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

/** Maxis carrier billing (platform 4). The carrier service is not available: every purchase answers unpaid and nothing is credited. */
public class SNSMaxisBillingHelper {
	private static final String TAG = "SNSMaxisBilling";
	private static SNSMaxisBillingHelper s_helper;
	public static SNSMaxisBillingHelper getHelper() { if (s_helper == null) s_helper = new SNSMaxisBillingHelper(); return s_helper; }

	private Activity activity;

	public void init(Activity act) { activity = act; }

	public void buyItem(String itemID) {
		Log.w(TAG, "Maxis billing not available, purchase unpaid: " + itemID + (activity == null ? " (not initialised)" : ""));
	}
}
