package com.evsara.snsutils;

/** Result of a friend-server request; error 0 = OK. */
public interface SNSFriendMultiListenner {
	void onRequestFinished(int error, int reqId, String decDataStr);
}
