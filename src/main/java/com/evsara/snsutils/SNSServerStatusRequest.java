package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Iterator;

/** Server status (GET api/status.php): merges the server's "config" into the config dictionary; exactly one loadFinished() per start(). */
public class SNSServerStatusRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("uid", mgr.getCurrentUserID());
		params.put("udid", mgr.getLocalMacAddress());
		params.put("saveID", mgr.getCurrentSaveID());
		params.put("clientVer", mgr.getPackageVersion());
		params.put("packageID", mgr.getPackageID());
		params.put("platform", String.valueOf(SNSConfigManager.PLATFORM_CURRENT));
		new SNSServerCall(true) {
			@Override
			void onReply(JSONObject obj) {
				JSONObject config = obj.optJSONObject("config");
				if (config == null) return;
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				Iterator<String> keys = config.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object val = config.opt(key);
					if (val != JSONObject.NULL) mgr.setConfigValue(key, val);
				}
				mgr.loadPopupWindowImages();
			}
		}.send(false, SNSServerCall.apiURL("status.php"), params);
	}
}
