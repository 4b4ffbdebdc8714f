package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Loads the server save (GET api/loadSave.php) and imports it when verified and wanted; exactly one loadFinished() per start(). */
public class SNSLoadGameRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("uid", mgr.getCurrentUserID());
		params.put("sessionKey", mgr.getSessionKey());
		new SNSServerCall(true) {
			@Override
			void onReply(JSONObject obj) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				String data = obj.optString("data", null);
				if (data == null || data.length() == 0 || !mgr.verifySaveDataWithHash(data)) {
					mgr.logErrorInfo("server save missing or corrupt, kept the local one");
					return;
				}
				SNSGameDataListener game = mgr.getGameDataListener();
				if (mgr.getConfigInt("loadSave") <= 0 && !game.isGameDataCNTBigThenSaveData(data)) {
					mgr.logErrorInfo("local save is newer than the server save");
					return;
				}
				if (!game.importFromString(data)) return;
				if (obj.has("saveID")) mgr.setCurrentSaveId(String.valueOf(obj.optInt("saveID")));
				mgr.setConfigInt("loadSave", 0);
				mgr.saveConfigInfo();
				mgr.logErrorInfo("server save imported, saveID " + obj.optInt("saveID"));
			}
		}.send(false, SNSServerCall.apiURL("loadSave.php"), params);
	}
}
