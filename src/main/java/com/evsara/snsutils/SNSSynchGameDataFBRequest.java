/*
 * Builds a form from the current user id, the stored Facebook id and the listener's exported save,
 * then posts it to syncFB.php through SNSServerCall and logs a line when a reply comes back;
 * without a save or a Facebook id nothing is sent.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Uploads the Facebook copy of the save (exportToString1(), POST api/syncFB.php) for the logged-in Facebook user. */
public class SNSSynchGameDataFBRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String uid = mgr.getCurrentUserID();
		String fbid = mgr.getNSDefaultValue("kFBUserID");
		String data = mgr.getGameDataListener() == null ? null : mgr.getGameDataListener().exportToString1();
		if (data == null || fbid == null || fbid.length() == 0) return;
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("fbid", fbid);
		params.put("data", data);
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				SNSConfigManager.getConfigManager().logErrorInfo("Facebook save synced");
			}
		}.send(true, SNSServerCall.apiURL("syncFB.php"), params);
	}
}
