package com.cymelin.restaurant.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evsara.snsutils.WeiXinHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** WeChat returns a payment's result here; a paid one has the order queried on the pay server, which credits it. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WeiXinHelper.getHelper().getWXapi();
		if (api != null) api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) WeiXinHelper.getHelper().IWXQuery(WeiXinHelper.getHelper().getMid());
		finish();
	}
}
