// Stand-in for the Facebook SDK 3.x Session: logs a local user in (no Facebook app, no network); state changes reach the callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static int tokenCounter = 0;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActive(Session session) {
		activeSession = session;
	}

	// Opens (or reuses) the active session; FakeGraph.loginAllowed = false makes the login fail as cancelled.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		// allowLoginUI and permissions are ignored: the stub logs in at once unless
		// FakeGraph.loginAllowed is false, whereas the SDK returns null without opening when login
		// UI is disallowed and no token is cached.
		Session session = activeSession;
		if (session == null || session.isClosed()) {
			session = new Session();
			activeSession = session;
		}
		session.addCallback(callback);
		if (session.isOpened())
			session.notifyCallbacks(null);
		else if (FakeGraph.loginAllowed)
			session.changeState(SessionState.OPENED, "local-token-" + System.currentTimeMillis() + "-" + (++tokenCounter), null);
		else
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, null, new FacebookOperationCanceledException("Log in attempt aborted."));
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED, null, null);
	}

	private void changeState(SessionState newState, String token, Exception exception) {
		state = newState;
		accessToken = token;
		notifyCallbacks(exception);
	}

	private void notifyCallbacks(final Exception exception) {
		final SessionState current = state;
		final List<StatusCallback> targets;
		synchronized (callbacks) {
			targets = new ArrayList<StatusCallback>(callbacks);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback cb : targets)
					cb.call(Session.this, current, exception);
			}
		});
	}
}
