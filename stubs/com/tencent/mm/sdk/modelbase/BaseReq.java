// Stand-in for the WeChat SDK (old com.tencent.mm.sdk layout) BaseReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
