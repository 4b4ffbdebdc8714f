// Stand-in for the Facebook SDK 3.x Response: a JSON body from FakeGraph, or an error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final JSONObject body;
	private final FacebookException error;

	Response(JSONObject body, FacebookException error) {
		this.body = body;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return getGraphObjectAs(GraphObject.class);
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return body == null ? null : GraphObject.Factory.create(body, graphObjectClass);
	}

	public FacebookException getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: body=" + body + ", error=" + error + "}";
	}
}
