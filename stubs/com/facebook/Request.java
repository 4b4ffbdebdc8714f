// Stand-in for the Facebook SDK 3.x Request: answered on the main thread from FakeGraph, the in-memory graph a test fills.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, null, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null)
					callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		}).executeAsync();
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
		new Request(session, graphPath, null, null, callback).executeAsync();
	}

	/**
	 * Unlike the SDK, which sends the batch over the network in a background task and returns a
	 * RequestAsyncTask, this returns nothing and answers each request from FakeGraph, in order, on
	 * the main looper.
	 */
	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request r : requests) {
					Response response = FakeGraph.answer(r.session, r.graphPath, r.parameters, r.httpMethod);
					if (r.callback != null)
						r.callback.onCompleted(response);
				}
			}
		});
	}
}
