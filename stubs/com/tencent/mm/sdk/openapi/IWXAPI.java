// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean openWXApp();

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
