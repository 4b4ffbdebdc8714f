/*
 * Game-side callbacks for Facebook profile data, the friend picker and ticket messages.
 */
package com.evsara.snsutils;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/** Facebook events forwarded to the game (SNSConfigManager.getSNSFacebookListener()). */
public interface SNSFacebookListener {
	void setUserProfile(String name, String gender, String locale);
	void setUserProfile(String fid, String name, String gender, String locale);
	void setFbPlayerInfo(String fid, String name);
	/**
	 * fbAskForLife fills each item map with ItemImage, ItemTitle and ItemText keys; the picker
	 * reports the checked ids to callback.
	 */
	void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist, SNSFBFriendListListener callback, Object userObj);
	void onReceiveFBTicket(Message message);
}
