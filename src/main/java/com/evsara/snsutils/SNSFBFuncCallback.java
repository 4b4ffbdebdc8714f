package com.evsara.snsutils;

/** Generic completion callback; a non-null result means success. */
public interface SNSFBFuncCallback {
	void onFuncCompleted(Object result, Object userObj);
}
