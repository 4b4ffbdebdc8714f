// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: creates the active session and keeps the activity's callback on it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActive(new Session());
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.addCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	// The stand-in's login finishes without an activity round trip: nothing to forward.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
