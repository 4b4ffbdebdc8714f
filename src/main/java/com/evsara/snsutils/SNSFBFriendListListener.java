package com.evsara.snsutils;

/** Send button of the friend picker: the checked uids. */
public interface SNSFBFriendListListener {
	void onSendButtonClicked(String[] ids, Object userObj);
}
