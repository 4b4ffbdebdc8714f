// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) SendMessageToWX.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Only the share request and reply fields, with no bundle conversion or argument checks.
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}

	public static class Resp extends BaseResp {
	}
}
