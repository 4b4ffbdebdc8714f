/*
 * Reads the stored crash log, posts it with the user, package and version identity through
 * SNSServerCall, and removes the file only once the server replies; an empty or unreadable log
 * sends nothing.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;

/** Uploads the stored crash log (getReportPath()+"crash.log", POST api/postCrash.php) and deletes it on success; never calls loadFinished(). */
public class SNSCrashReportRequest {
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Final so the anonymous reply handler can delete this same file.
		final File file = new File(mgr.getReportPath(), "crash.log");
		String log = SNSFileUtil.readTextFromFile(file.getPath());
		// readTextFromFile returns null on any read error, so a missing file is skipped like an
		// empty one.
		if (log == null || log.length() == 0) return;
		RequestParams params = new RequestParams();
		params.put("uid", mgr.getCurrentUserID());
		params.put("packageID", mgr.getPackageID());
		params.put("clientVer", mgr.getPackageVersion());
		params.put("log", log);
		new SNSServerCall(false) {
			@Override
			void onReply(JSONObject obj) {
				// A failed delete is only logged; the file stays, so the next start() sends it
				// again.
				if (!file.delete()) SNSConfigManager.getConfigManager().logErrorInfo("could not delete " + file);
			}
		}.send(true, SNSServerCall.apiURL("postCrash.php"), params);
	}
}
