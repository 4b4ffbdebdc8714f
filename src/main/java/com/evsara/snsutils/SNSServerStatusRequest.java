package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Iterator;

/** Server status (GET api/status.php): merges the server's "config" into the config dictionary; exactly one loadFinished() per start(). */
public class SNSServerStatusRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		SNSServerCall.put(params, "uid", mgr.getCurrentUserID());
		SNSServerCall.put(params, "udid", mgr.getLocalMacAddress());
		params.put("saveID", String.valueOf(mgr.getSaveID()));
		SNSServerCall.put(params, "clientVer", mgr.getPackageVersion());
		SNSServerCall.put(params, "packageID", mgr.getPackageID());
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
					if (val == null || val == JSONObject.NULL) continue;
					if (val instanceof Integer || val instanceof Long) mgr.setConfigInt(key, ((Number) val).intValue());
					else mgr.setConfigValue(key, val);
				}
				mgr.saveConfigInfo();
				mgr.loadPopupWindowImages();
			}
		}.send(false, SNSServerCall.apiURL("status.php"), params);
	}
}
