package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Uploads the save (POST api/saveGame.php); never calls loadFinished(). */
public class SNSSaveGameRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String uid = mgr.getCurrentUserID();
		String data = mgr.getGameDataListener() == null ? null : mgr.getGameDataListener().exportToString();
		if (data == null || uid.equals("0")) {
			mgr.logErrorInfo("save upload skipped (no save data or uid)");
			return;
		}
		final int localSaveID = mgr.getGameDataListener().getGameResource(3);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("sessionKey", mgr.getSessionKey());
		params.put("saveID", mgr.getCurrentSaveID());
		params.put("data", data);
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.setConfigInt("kLastUploadSaveDate", mgr.getTodayDate());
				mgr.setConfigInt("kLastUploadSaveID", localSaveID);
				mgr.setCurrentSaveId(String.valueOf(obj.optInt("saveID", mgr.getSaveID())));
				mgr.saveConfigInfo();
			}
		}.send(true, SNSServerCall.apiURL("saveGame.php"), params);
	}
}
