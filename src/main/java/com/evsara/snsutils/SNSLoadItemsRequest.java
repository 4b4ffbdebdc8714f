package com.evsara.snsutils;

import com.evsara.apphelper.SNSGameHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Downloads remote item/config files (GET api/items.php) into getConfigPath(), hashed for readHashedSaveData(); read at the next
 * config load, except item_remotefiles: read at once, and each of its packs not yet in the remote folder downloaded.
 */
public class SNSLoadItemsRequest {
	private static SNSLoadItemsRequest s_request;

	public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
		if (s_request == null) {
			s_request = new SNSLoadItemsRequest();
		}
		return s_request;
	}

	public void start(SNSGameDataListener game) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("uid", mgr.getCurrentUserID());
		params.put("subID", mgr.getSubAppID());
		if (game != null) params.put("level", String.valueOf(game.getGameResource(4)));
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) throws Exception {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				JSONArray files = obj.optJSONArray("files");
				File dir = new File(mgr.getConfigPath());
				for (int i = 0; files != null && i < files.length(); i++) {
					JSONObject f = files.optJSONObject(i);
					String name = f == null ? null : f.optString("name", null);
					String content = f == null ? null : f.optString("content", null);
					if (name == null || content == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
						mgr.logErrorInfo("bad item file entry " + f);
						continue;
					}
					SNSFileUtil.writeTextToFile(new File(dir, name).getPath(), mgr.addHashToSaveData(content));
					if (name.equals("item_remotefiles")) {
						SNSGameHelper.getHelper().loadConfigFiles();
						loadRemoteFiles(new JSONObject(content).optJSONArray(name));
					}
				}
			}
		}.send(false, SNSServerCall.apiURL("items.php"), params);
	}

	/** Each pack {ID, RemoteFile, FormatVer} from the game server's item files into the remote folder (a zip is done once its "~" flag is there). */
	private void loadRemoteFiles(JSONArray packs) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		final SNSGameHelper game = SNSGameHelper.getHelper();
		for (int i = 0; packs != null && i < packs.length(); i++) {
			final String fileName = packs.optJSONObject(i).optString("RemoteFile");
			String path = game.getRemoteFilePath(fileName);
			if (fileName.length() == 0 || new File(path.endsWith(".zip") ? path + "~" : path).exists()) continue;
			AsyncFileLoader loader = new AsyncFileLoader(mgr.getGameServerURL() + "item_files/" + fileName, path, new AsyncFileLoader.FileLoaderCallback() {
				@Override
				public void fileLoaded(AsyncFileLoader loader, boolean success) {
					game.updateWorldMapNodeUI(fileName);
				}

				@Override
				public void fileLoadingPercent(AsyncFileLoader loader, final int percent) {
					game.runOnGLThread(new Runnable() {
						public void run() {
							game.updateDownLoadPercent(fileName, percent);
						}
					});
				}
			});
			loader.load();
		}
	}
}
