// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) WXImageObject: copies the image at once (callers recycle the bitmap).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.toBytes(bitmap);
	}
}
