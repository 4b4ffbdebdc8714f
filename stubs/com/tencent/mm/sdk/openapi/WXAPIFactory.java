// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) WXAPIFactory: no WeChat app; requests are recorded, and
// handleIntent reads a reply that a test builds with replyIntent (WeChat's answer to a share or a payment).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	// The reply's type: to a SendMessageToWX.Req or to a PayReq.
	public static final int TYPE_SEND_MESSAGE = 1;
	public static final int TYPE_PAY = 2;
	// The extras of the intent that carries a reply to the app's entry activity.
	private static final String KEY_TYPE = "wx_reply_type";
	private static final String KEY_ERR_CODE = "wx_reply_err_code";
	private static final String KEY_TRANSACTION = "wx_reply_transaction";
	private static final String KEY_PREPAY_ID = "wx_reply_prepay_id";

	// Test hooks: whether "WeChat" is installed; every request sent (a test answers one by starting the app's entry
	// activity with a replyIntent).
	public static volatile boolean wxAppInstalled = true;
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return wxAppInstalled;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null)
					return false;
				BaseResp resp;
				int type = intent.getIntExtra(KEY_TYPE, 0);
				if (type == TYPE_SEND_MESSAGE) {
					resp = new SendMessageToWX.Resp();
				} else if (type == TYPE_PAY) {
					PayResp pay = new PayResp();
					pay.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
					resp = pay;
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean openWXApp() {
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

	// The intent WeChat starts the app's entry activity with to answer a request of this type (prepayId: a payment's).
	public static Intent replyIntent(int type, int errCode, String transaction, String prepayId) {
		Intent intent = new Intent();
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_ERR_CODE, errCode);
		intent.putExtra(KEY_TRANSACTION, transaction);
		intent.putExtra(KEY_PREPAY_ID, prepayId);
		return intent;
	}
}
