// Stand-in for the Maxis carrier billing service (platform 4), which can't be had: every purchase answers unpaid and nothing is credited.
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

public class SNSMaxisBillingHelper {
	private static final String TAG = "SNSMaxisBilling";
	private static SNSMaxisBillingHelper s_helper;

	public static SNSMaxisBillingHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSMaxisBillingHelper();
		}
		return s_helper;
	}

	private Activity activity;

	public void init(Activity act) {
		activity = act;
	}

	public void buyItem(String itemID) {
		Log.w(TAG, "Maxis billing not available, purchase unpaid: " + itemID + (activity == null ? " (not initialised)" : ""));
	}
}
