package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Static facade over one shared loopj AsyncHttpClient. */
public class SNSHttpHelper {
	private static final AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * loopj 1.4.4 reaches a handler's callbacks through a weak reference only, so a handler nothing else
	 * holds can be collected before its answer is delivered. Handlers are held here until the request has
	 * finished and the answers it posted to the main Looper have run.
	 */
	private static final Map<RequestHandle, AsyncHttpResponseHandler> inFlight = new HashMap<RequestHandle, AsyncHttpResponseHandler>();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler h) {
		hold(client.get(url, params, h), h);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler h) {
		hold(client.post(url, params, h), h);
	}

	private static synchronized void hold(RequestHandle request, AsyncHttpResponseHandler h) {
		final ArrayList<AsyncHttpResponseHandler> done = new ArrayList<AsyncHttpResponseHandler>();
		for (Iterator<Map.Entry<RequestHandle, AsyncHttpResponseHandler>> it = inFlight.entrySet().iterator(); it.hasNext();) {
			Map.Entry<RequestHandle, AsyncHttpResponseHandler> e = it.next();
			if (e.getKey().isFinished()) {
				done.add(e.getValue());
				it.remove();
			}
		}
		if (!done.isEmpty()) {
			// Queued behind the answers already posted, so they are released only once delivered.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					done.clear();
				}
			});
		}
		inFlight.put(request, h);
	}
}
