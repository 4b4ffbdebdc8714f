// Test hook of the Facebook SDK stand-in (not in the real SDK): the in-memory graph Request answers from, the local user who logs in, and the pictures PictureHost serves.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FakeGraph {
	private static final String DEFAULT_ME = "{\"id\":\"100000000000001\",\"name\":\"Local User\",\"first_name\":\"Local\"}";
	// JSON of the user answering "me" (unless put("me", ...) overrides it).
	public static volatile String me = DEFAULT_ME;
	// false: Session.openActiveSession fails with FacebookOperationCanceledException.
	public static volatile boolean loginAllowed = true;
	// Every request answered, as "METHOD path", e.g. "GET me/friends", "DELETE 12345".
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	// Profile pictures by uid, served by PictureHost at graph.facebook.com/<uid>/picture.
	public static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

	private static final Map<String, String> graph = new HashMap<String, String>();

	private FakeGraph() {
	}

	public static synchronized void put(String graphPath, String json) {
		graph.put(normalize(graphPath), json);
	}

	// Empties the graph, the pictures and the request log, restores me and loginAllowed, and drops the active session.
	public static synchronized void clear() {
		graph.clear();
		requests.clear();
		pictures.clear();
		me = DEFAULT_ME;
		loginAllowed = true;
		Session.setActive(null);
	}

	static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
		String path = normalize(graphPath);
		requests.add(method + " " + path);
		if (session == null)
			session = Session.getActiveSession();
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookException("Session is not open: " + path));
		String json = graph.get(path);
		if (json == null && path.equals("me"))
			json = me;
		if (json == null)
			return new Response(null, new FacebookException("Unknown graph path: " + path));
		if (method == HttpMethod.DELETE) {
			graph.remove(path);
			json = "{\"success\":true}";
		}
		try {
			return new Response(new JSONObject(json), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookException("Bad JSON at " + path + ": " + e.getMessage()));
		}
	}

	private static String normalize(String graphPath) {
		String path = graphPath == null ? "" : graphPath;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		while (path.startsWith("/"))
			path = path.substring(1);
		return path;
	}
}
