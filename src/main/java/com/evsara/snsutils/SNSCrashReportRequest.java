package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;

/** Uploads the stored crash log (getReportPath()+"crash.log", POST api/postCrash.php) and deletes it on success; never calls loadFinished(). */
public class SNSCrashReportRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String dir = mgr.getReportPath();
		if (dir == null) return;
		final File file = new File(dir, "crash.log");
		String log = file.isFile() ? SNSFileUtil.readTextFromFile(file.getPath()) : null;
		if (log == null || log.length() == 0) return;
		RequestParams params = new RequestParams();
		SNSServerCall.put(params, "uid", mgr.getCurrentUserID());
		SNSServerCall.put(params, "packageID", mgr.getPackageID());
		SNSServerCall.put(params, "clientVer", mgr.getPackageVersion());
		params.put("log", log);
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				if (!file.delete()) SNSConfigManager.getConfigManager().logErrorInfo("could not delete " + file);
			}
		}.send(true, SNSServerCall.apiURL("postCrash.php"), params);
	}
}
