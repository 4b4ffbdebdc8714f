/*
 * Receives WeChat SDK callbacks. It builds the API with the app ID from SNSConfigManager and
 * passes it the launching intent. The SDK then calls onReq or onResp, and both forward to the
 * WeiXinHelper singleton. Afterwards the activity sends its task to the back and finishes itself
 * 10 ms later, so it never stays on screen.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.WeiXinHelper;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private String TAG = "BaseWXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String APP_ID = SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
		moveTaskToBack(true);
		new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            finish();
	        }

	    }, 10);
	}

	@Override
	public void onReq(BaseReq req) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onReq()");
		WeiXinHelper.getHelper().onReq(req);
	}

	@Override
	public void onResp(final BaseResp resp) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onResp()");
		WeiXinHelper.getHelper().onResp(resp);
	}
}
