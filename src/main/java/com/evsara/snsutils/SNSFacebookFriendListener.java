package com.evsara.snsutils;

import org.json.JSONArray;

/** Receives a Facebook friend list (null on error). */
public interface SNSFacebookFriendListener {
	void onFacebookGetFrds(JSONArray frds);
}
