package com.evsara.snsutils;

import android.util.Log;

import com.evsara.apphelper.AppBaseActivity;

/** Holds the activity whose Amazon IAP bookkeeping (current user, SKU prefix) the purchasing listener uses; activate and deactivate (resume, pause) are logged. */
public class SNSAmazonIapManager {
	private static final String TAG = "SNSAmazonIapManager";
	private final AppBaseActivity activity;

	public SNSAmazonIapManager(AppBaseActivity act) {
		activity = act;
	}

	public void activate() {
		Log.d(TAG, "activate");
	}

	public void deactivate() {
		Log.d(TAG, "deactivate");
	}

	public AppBaseActivity getActivity() {
		return activity;
	}
}
