// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) WXAPIFactory: no WeChat app; requests are recorded, nothing answers by itself.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	// Test hooks: whether "WeChat" is installed; every request sent (a test answers by calling the handler's onResp);
	// the last app id registered; how often openWXApp was called.
	public static volatile boolean wxAppInstalled = true;
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
	public static volatile String registeredAppId;
	public static volatile int openWXAppCount;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return wxAppInstalled;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			@Override
			public boolean openWXApp() {
				openWXAppCount++;
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return wxAppInstalled;
			}
		};
	}
}
