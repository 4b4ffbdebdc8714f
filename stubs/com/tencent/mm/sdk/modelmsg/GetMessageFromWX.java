// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) GetMessageFromWX.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class GetMessageFromWX {
	private GetMessageFromWX() {
	}

	public static class Req extends BaseReq {
		// Reads the transaction WeChat put in the launching intent's extras (none -> null).
		public Req(Bundle bundle) {
			if (bundle != null)
				transaction = bundle.getString("_wxapi_basereq_transaction");
		}
	}
}
