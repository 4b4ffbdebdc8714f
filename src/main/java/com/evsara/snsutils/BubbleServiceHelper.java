package com.evsara.snsutils;

/** Bubble data sync (load step of the bubble games; not reached for "restaurant"): stores raw/topbubbleinfo as NSDefault "kBubbleInfo", then one loadFinished(). */
public class BubbleServiceHelper {
	private static BubbleServiceHelper s_helper;

	public static void renewHelper() {
		s_helper = new BubbleServiceHelper();
	}

	public static BubbleServiceHelper getBubbleServiceHelper() {
		if (s_helper == null) {
			s_helper = new BubbleServiceHelper();
		}
		return s_helper;
	}

	public void startSyncWithServer() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String info = mgr.readRaw("topbubbleinfo");
		if (info != null) mgr.setNSDefaultValue("kBubbleInfo", info);
		SNSServerHelper.getHelper().sendServerHandler();
	}
}
