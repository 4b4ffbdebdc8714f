// Stand-in for the Parbat Thai carrier billing service (platform 9; buyItem is also reached by reflection), which can't be had: every purchase answers unpaid and nothing is credited.
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

public class SNSParbatThaiBillingHelper {
	private static final String TAG = "SNSParbatThaiBilling";
	private static SNSParbatThaiBillingHelper s_helper;

	public static SNSParbatThaiBillingHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSParbatThaiBillingHelper();
		}
		return s_helper;
	}

	private Activity activity;

	public void init(Activity act) {
		activity = act;
	}

	public void buyItem(String itemID) {
		Log.w(TAG, "Parbat Thai billing not available, purchase unpaid: " + itemID + (activity == null ? " (not initialised)" : ""));
	}
}
