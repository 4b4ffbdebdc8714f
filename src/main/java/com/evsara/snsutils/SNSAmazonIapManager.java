package com.evsara.snsutils;

import android.util.Log;

import com.evsara.apphelper.AppBaseActivity;

/** Holds the activity whose Amazon IAP bookkeeping (current user, SKU prefix) the purchasing listener uses, and whether it is active (resumed). */
public class SNSAmazonIapManager {
	private static final String TAG = "SNSAmazonIapManager";
	private final AppBaseActivity activity;
	private boolean active = false;

	public SNSAmazonIapManager(AppBaseActivity act) { activity = act; }

	public void activate() { active = true; Log.d(TAG, "activate"); }

	public void deactivate() { active = false; Log.d(TAG, "deactivate"); }

	public boolean isActive() { return active; }

	public AppBaseActivity getActivity() { return activity; }
}
