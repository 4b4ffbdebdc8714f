package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** One game-server call of the request classes: parses the JSON answer, and can end with exactly one loadFinished() on the main thread. */
abstract class SNSServerCall extends AsyncHttpResponseHandler {
	private final boolean finishLoad;

	SNSServerCall(boolean finishLoad) {
		this.finishLoad = finishLoad;
	}

	static String apiURL(String name) {
		return SNSConfigManager.getConfigManager().getGameServerURL() + "api/" + name;
	}

	/** A 2xx answer whose "success" is 1. */
	abstract void onReply(JSONObject obj) throws Exception;

	/** Anything else: HTTP failure, bad JSON, success != 1. */
	void onFailed() {
	}

	void send(boolean post, String url, RequestParams params) {
		try {
			if (post) SNSHttpHelper.post(url, params, this);
			else SNSHttpHelper.get(url, params, this);
		} catch (Exception e) {
			SNSConfigManager.getConfigManager().logException(e);
			onFailed();
			onFinish();
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.optInt("success") == 1) {
				onReply(obj);
				return;
			}
			mgr.logErrorInfo("server refused " + getRequestURI() + ": " + content);
		} catch (Exception e) {
			mgr.logException(e);
		}
		onFailed();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("request " + getRequestURI() + " failed: " + error);
		onFailed();
	}

	/** loopj sends finish once, after success or failure; loadFinished() then runs on SNSServerHelper's handler. */
	@Override
	public void onFinish() {
		if (finishLoad) SNSServerHelper.getHelper().sendServerHandler();
	}
}
