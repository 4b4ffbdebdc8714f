// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) BaseResp: a reply that IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{errCode=" + errCode + "}";
	}
}
