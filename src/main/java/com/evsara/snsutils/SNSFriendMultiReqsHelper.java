package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Friend-message client: friend-server requests (GET api/friend.php), Facebook invites / lives,
 * per-friend resend locks (NSDefaults) and the friend list / names it is handed.
 */
public class SNSFriendMultiReqsHelper implements SNSFacebookFriendListener {
	private static final String TAG = "SNSFriendMultiReqs";
	private static final int DEFAULT_LOCK_SECONDS = 24 * 3600;
	private static final long POLL_INTERVAL_MS = 5 * 60 * 1000;
	private static SNSFriendMultiReqsHelper s_helper;

	public static SNSFriendMultiReqsHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSFriendMultiReqsHelper();
		}
		return s_helper;
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> names = new HashMap<String, String>();
	private JSONArray friends = null;
	private boolean pollStopped = false;
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			getFBMsgs();
		}
	};

	private static SNSConfigManager mgr() {
		return SNSConfigManager.getConfigManager();
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** Takes a friend list ({id, name, ...}); the invitable list (entries with "picture") does not replace the friends. */
	@Override
	public void onFacebookGetFrds(JSONArray frds) {
		if (frds == null) return;
		for (int i = 0; i < frds.length(); i++) {
			JSONObject o = frds.optJSONObject(i);
			if (o != null && o.has("id")) names.put(o.optString("id"), o.optString("name", null));
		}
		JSONObject first = frds.optJSONObject(0);
		if (first != null && !first.has("picture")) friends = frds;
	}

	/** Runs friend-server request type; l.onRequestFinished(error, reqId, body) exactly once, on the main thread. */
	public boolean start(final int reqId, int type, String ud, int branch_cn, final SNSFriendMultiListenner l) {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("uid", mgr().getCurrentUserID());
		params.put("ud", ud);
		SNSHttpHelper.get("http://" + mgr().getServerName() + "/api/friend.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				report(0, body);
			}

			@Override
			public void onFailure(Throwable e, String body) {
				report(1, null);
			}

			void report(final int err, final String data) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						l.onRequestFinished(err, reqId, data);
					}
				});
			}
		});
		return true;
	}

	public String getKakaoNameWithId(String uid) {
		return uid == null ? null : names.get(uid);
	}

	public void fbInvite() {
		SNSFacebookHelper.getHelper().sendInviteRequestDialog();
	}

	/** Lists the friends in the picker; the checked ones get a request asking for a life (a closed picker sends nothing). */
	public void fbAskForLife() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < getFBFrdCount(); i++) {
			JSONObject o = friends.optJSONObject(i);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", o.optString("id"));
			item.put("ItemTitle", o.optString("name"));
			item.put("ItemText", o.optString("id"));
			items.add(item);
		}
		mgr().getSNSFacebookListener().showFaceBookInviteFriendsList("Ask For Life", items, new SNSFBFriendListListener() {
			@Override
			public void onSendButtonClicked(String[] ids, Object userObj) {
				sendRequest(TextUtils.join(",", ids), "askLife", mgr().getLocalizedString("kFacebookAskLifeMessage", "Please send me a life!"), null);
			}
		}, null);
	}

	public void fbInviteWithUid(String uidCsv, SNSFBFuncCallback cb) {
		sendRequest(uidCsv, "invite", mgr().getLocalizedString("kFacebookInviteMessage", "Hi, come to play together!"), cb);
	}

	public void fbSendLife(String uidCsv, SNSFBFuncCallback cb) {
		sendRequest(uidCsv, "life", mgr().getLocalizedString("kFacebookSendLifeMessage", "Here is a life for you!"), cb);
	}

	/** Facebook app request to the uids; cb gets the dialog result (non-null = sent) or (null, null). */
	private void sendRequest(String uidCsv, String action, String msg, SNSFBFuncCallback cb) {
		SNSFacebookHelper fb = SNSFacebookHelper.getHelper();
		if (uidCsv == null || uidCsv.length() == 0 || !fb.isLoggedIn()) {
			if (cb != null) cb.onFuncCompleted(null, null);
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("action", action);
			data.put("uid", mgr().getCurrentUserID());
		} catch (JSONException e) {
		}
		fb.sendGift(uidCsv.split(","), data.toString(), msg, cb);
	}

	private static String lockKey(String fid, int type) {
		return "kSendMsgLock_" + type + "_" + fid;
	}

	public void setSendMsgInterval(String fid, int type) {
		setSendMsgInterval(fid, type, DEFAULT_LOCK_SECONDS);
	}

	/** Locks sending message type to fid for seconds (stores the lock end time). */
	public void setSendMsgInterval(String fid, int type, int seconds) {
		mgr().setNSDefaultValue(lockKey(fid, type), String.valueOf(mgr().getCurrentTime() + seconds));
	}

	/** Remaining lock seconds (0 when free). */
	public int getSendMsgInterval(String fid, int type) {
		String end = mgr().getNSDefaultValue(lockKey(fid, type));
		if (end == null) return 0;
		try {
			return (int) Math.max(0, Long.parseLong(end) - mgr().getCurrentTime());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Kakao is not available in this build: nothing to fetch. */
	public boolean getKakaoMsgs() {
		Log.i(TAG, "getKakaoMsgs: Kakao not available");
		return false;
	}

	/** Fetches the Facebook app requests into the game's message list; polls again while not stopped. */
	public boolean getFBMsgs() {
		mainHandler.removeCallbacks(poll);
		if (!SNSFacebookHelper.getHelper().isLoggedIn()) return false;
		SNSFacebookHelper.getHelper().getAppMessage(new SNSFBFuncCallback() {
			@Override
			public void onFuncCompleted(Object result, Object userObj) {
				if (result instanceof JSONArray) showMessages((JSONArray) result);
				if (!pollStopped) {
					mainHandler.removeCallbacks(poll);
					mainHandler.postDelayed(poll, POLL_INTERVAL_MS);
				}
			}
		});
		return true;
	}

	private void showMessages(final JSONArray msgs) {
		final SNSGameDataListener g = mgr().getGameDataListener();
		g.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				g.clearFBMessage();
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject m = msgs.optJSONObject(i);
					JSONObject from = m == null ? null : m.optJSONObject("from");
					if (from == null) continue;
					g.addFBMessage(from.optString("id"), from.optString("name"), m.optString("message"), m.optString("data"), m.optString("id"));
				}
				g.updateMessageUI(msgs.length() > 0);
			}
		});
	}

	public void stopGetMsgs(boolean stop) {
		pollStopped = stop;
		if (stop) mainHandler.removeCallbacks(poll);
	}

	public int getFBFrdCount() {
		return friends == null ? 0 : friends.length();
	}

	/** Event windows come with the server's config (epoch seconds). */
	public boolean showUnlimitLife() {
		return mgr().getCurrentTime() < mgr().getConfigInt("kUnlimitLifeEndTime");
	}

	public int getChristmasEndTime() {
		return mgr().getConfigInt("kChristmasEndTime");
	}

	public boolean isInChristmas() {
		long now = mgr().getCurrentTime();
		return now >= mgr().getConfigInt("kChristmasStartTime") && now < getChristmasEndTime();
	}

	/** Counts how often a message (uid, tag) was checked. */
	public void addFBMsgCheckTimes(String uidstr, String msgtag) {
		String key = "kFBMsgCheck_" + uidstr + "_" + msgtag;
		mgr().setNSDefaultInt(key, mgr().getNSDefaultInt(key) + 1);
	}
}
