package com.evsara.snsutils;

import android.graphics.Bitmap;

/** What WeiXinHelper asks of the game. */
public interface WeiXinListener {
	Bitmap getNativeThumbBitmap(String picName);
	void onWeixinFeedSucceed();
}
