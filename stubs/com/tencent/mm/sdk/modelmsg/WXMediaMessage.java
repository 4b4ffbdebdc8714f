// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	// There is no WeChat app to show the thumbnail.
	public void setThumbImage(Bitmap bitmap) {
	}
}
