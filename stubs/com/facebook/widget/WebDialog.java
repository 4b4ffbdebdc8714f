// Stand-in for the Facebook SDK 3.x WebDialog (feed / apprequests dialogs): no web page; show() completes on the main thread with the answer a test set, else as cancelled.
package com.facebook.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	// Test hooks. The next show() answers nextResult if set, else a cancel (FacebookOperationCanceledException);
	// show() clears it.
	public static volatile Bundle nextResult;
	// What the last shown dialog asked: "feed" or "apprequests", and its parameters.
	public static volatile String lastAction;
	public static volatile Bundle lastParams;

	private final String action;
	private final Bundle params;
	private final OnCompleteListener listener;
	private volatile String callBackUrl;

	WebDialog(String action, Bundle params, OnCompleteListener listener) {
		this.action = action;
		this.params = params;
		this.listener = listener;
	}

	public void show() {
		final Bundle result = nextResult;
		nextResult = null;
		lastAction = action;
		lastParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					Uri.Builder url = Uri.parse("fbconnect://success").buildUpon();
					for (String key : result.keySet())
						url.appendQueryParameter(key, String.valueOf(result.get(key)));
					callBackUrl = url.build().toString();
				}
				if (listener == null)
					return;
				if (result != null)
					listener.onComplete(result, null);
				else
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	// The redirect URL that closed the dialog (patched-SDK member): "fbconnect://success?..." after a success, else null.
	public String getCallBackUrl() {
		return callBackUrl;
	}

	public static class BuilderBase<T extends BuilderBase<T>> {
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		BuilderBase(String action, Bundle params) {
			this.action = action;
			this.params = params == null ? new Bundle() : params;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super("feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super("apprequests", parameters);
		}
	}
}
