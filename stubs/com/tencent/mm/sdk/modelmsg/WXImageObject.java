// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) WXImageObject: an image to share (there is no WeChat app to show it).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public WXImageObject(Bitmap bitmap) {
	}
}
