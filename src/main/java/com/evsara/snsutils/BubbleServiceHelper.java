package com.evsara.snsutils;

import java.io.InputStream;

/** Bubble data sync (load step of the bubble games; not reached for "restaurant"): stores raw/topbubbleinfo as NSDefault "kBubbleInfo", then one loadFinished(). */
public class BubbleServiceHelper {
	private static BubbleServiceHelper s_helper;

	public static void renewHelper() {
		s_helper = new BubbleServiceHelper();
	}

	public static BubbleServiceHelper getBubbleServiceHelper() {
		if (s_helper == null) s_helper = new BubbleServiceHelper();
		return s_helper;
	}

	public void startSyncWithServer() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			int id = mgr.getResourceID("topbubbleinfo", "raw");
			if (id != 0) {
				InputStream in = mgr.getContext().getResources().openRawResource(id);
				String info = SNSFileUtil.readTextFromInputStream(in);
				in.close();
				if (info != null && !info.equals(mgr.getNSDefaultValue("kBubbleInfo"))) mgr.setNSDefaultValue("kBubbleInfo", info);
			}
		} catch (Exception e) {
			mgr.logException(e);
		}
		SNSServerCall.finishLoadOnMain();
	}
}
