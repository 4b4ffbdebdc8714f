// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) PayResp: WeChat's reply to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
}
