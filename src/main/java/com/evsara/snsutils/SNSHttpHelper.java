package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** Static facade over one shared loopj AsyncHttpClient. */
public class SNSHttpHelper {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler h) {
		client.get(url, params, h);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler h) {
		client.post(url, params, h);
	}
}
