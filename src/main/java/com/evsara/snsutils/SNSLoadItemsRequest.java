package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/** Downloads remote item/config files (GET api/items.php) into getConfigPath(), hashed for readHashedSaveData(); read at the next config load. */
public class SNSLoadItemsRequest {
	private static SNSLoadItemsRequest s_request;

	public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
		if (s_request == null) s_request = new SNSLoadItemsRequest();
		return s_request;
	}

	public void start(SNSGameDataListener game) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		SNSServerCall.put(params, "uid", mgr.getCurrentUserID());
		SNSServerCall.put(params, "subID", mgr.getSubAppID());
		if (game != null) params.put("level", String.valueOf(game.getGameResource(4)));
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				JSONArray files = obj.optJSONArray("files");
				File dir = new File(mgr.getConfigPath());
				dir.mkdirs();
				for (int i = 0; files != null && i < files.length(); i++) {
					JSONObject f = files.optJSONObject(i);
					String name = f == null ? null : f.optString("name", null);
					String content = f == null ? null : f.optString("content", null);
					if (name == null || content == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
						mgr.logErrorInfo("bad item file entry " + f);
						continue;
					}
					SNSFileUtil.writeTextToFile(new File(dir, name).getPath(), mgr.addHashToSaveData(content));
				}
			}
		}.send(false, SNSServerCall.apiURL("items.php"), params);
	}
}
