package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/** Analytics session (Flurry). Also reached reflectively: onStart/onStop from AppBaseActivity. */
public class SNSFlurryHelper {
	private static final String TAG = "SNSFlurryHelper";
	private static SNSFlurryHelper s_helper;
	private Activity activity;
	private boolean inSession = false;

	public static SNSFlurryHelper getHelper() {
		if(s_helper == null)
			s_helper = new SNSFlurryHelper();
		return s_helper;
	}

	public void initSession(Activity act) {
		activity = act;
		inSession = true;
		Log.i(TAG, "session start");
	}

	/** Rewards of the analytics offer wall: this build has none to collect. */
	public void getRewards() {
	}

	public void onStart() {
		if(activity != null)
			inSession = true;
	}

	public void onStop() {
		if(inSession && activity != null) {
			FlurryAgent.onEndSession(activity);
			inSession = false;
		}
	}
}
