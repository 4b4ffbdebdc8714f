/*
 * Gives Java bodies, under Robolectric, to the SNSGameHelper methods declared here. Each one
 * records its call and, if it returns a value, answers from a map. Both collections are static and
 * shared by every test in the JVM, so a test sees earlier tests' calls unless reset runs first.
 * Tests pick out calls by native name with callsOf. Arguments are turned into text with
 * String.valueOf and joined with commas, so a null shows as "null" and an argument holding a comma
 * reads like two. Answers are keyed by the native's name and cast to its boxed return type.
 */
package com.evsara.apphelper;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: the C++ game (libgame.so) is not here, so the tests shadow SNSGameHelper's natives. Every native
 * call is recorded as "name:arg1,arg2"; a native that answers gives the value put in answers, else 0/false/null.
 */
@Implements(SNSGameHelper.class)
public class ShadowGameNatives {
	/**
	 * Holds "name:args" entries in the order the calls happened; writes go through the
	 * synchronized call method, because ArrayList has no locking of its own.
	 */
	public static final List<String> calls = new ArrayList<String>();
	/**
	 * A value must match the native's boxed return type: Integer for int, Long for getNonceKey,
	 * Boolean for boolean, String for String; any other type throws ClassCastException inside the
	 * shadowed call.
	 */
	public static final Map<String, Object> answers = new HashMap<String, Object>();

	/**
	 * Being static synchronized, this locks the class, so a call recorded from a game thread
	 * cannot interleave with callsOf or reset.
	 */
	public static synchronized void call(String name, String args) {
		calls.add(name + ":" + args);
	}

	/** The recorded calls of one native, in order, as their argument text. */
	public static synchronized List<String> callsOf(String name) {
		// Returns a new list, so later calls do not change a result the test already holds.
		List<String> res = new ArrayList<String>();
		for (String c : calls)
			if (c.startsWith(name + ":"))
				res.add(c.substring(name.length() + 1));
		return res;
	}

	/**
	 * Clears recorded calls and answers together, so no answer set by one test carries into the
	 * next.
	 */
	public static synchronized void reset() {
		calls.clear();
		answers.clear();
	}

	/**
	 * The answer is unboxed to int; with no answer it returns 0, and an answer put as null throws
	 * NullPointerException on unboxing.
	 */
	@Implementation protected int addGameResourceNative(int type, int count) { call("addGameResourceNative", String.valueOf(type) + "," + String.valueOf(count)); return answers.containsKey("addGameResourceNative") ? (Integer) answers.get("addGameResourceNative") : 0; }
	@Implementation protected void addIapDataNative(String tip,String itemId) { call("addIapDataNative", String.valueOf(tip) + "," + String.valueOf(itemId)); }
	/**
	 * Natives with no arguments are recorded with empty argument text, so callsOf returns ""
	 * entries and only their count carries meaning.
	 */
	@Implementation protected void addWeekGameRewardNative() { call("addWeekGameRewardNative", ""); }
	/**
	 * One answer serves every type, because answers are keyed by native name only, so per-type
	 * amounts cannot be given.
	 */
	@Implementation protected int getGameResourceNative(int type) { call("getGameResourceNative", String.valueOf(type)); return answers.containsKey("getGameResourceNative") ? (Integer) answers.get("getGameResourceNative") : 0; }
	@Implementation protected void onFacebookLoginFinished() { call("onFacebookLoginFinished", ""); }
	@Implementation protected void onReceivedFrdRequest(String fid, String name) { call("onReceivedFrdRequest", String.valueOf(fid) + "," + String.valueOf(name)); }
	@Implementation protected int getUserIconNative() { call("getUserIconNative", ""); return answers.containsKey("getUserIconNative") ? (Integer) answers.get("getUserIconNative") : 0; }
	/**
	 * Natives returning String give null when no answer is set; an answer put as null also returns
	 * null.
	 */
	@Implementation protected String getUIDNative() { call("getUIDNative", ""); return answers.containsKey("getUIDNative") ? (String) answers.get("getUIDNative") : null; }
	@Implementation protected String getUserNameNative() { call("getUserNameNative", ""); return answers.containsKey("getUserNameNative") ? (String) answers.get("getUserNameNative") : null; }
	/**
	 * The answer must be a Long; putting an Integer here throws ClassCastException, while the
	 * default 0 is widened to long.
	 */
	@Implementation protected long getNonceKey() { call("getNonceKey", ""); return answers.containsKey("getNonceKey") ? (Long) answers.get("getNonceKey") : 0; }
	/**
	 * The answer is looked up under the native's name exactly as spelled here, getCorrentNonceKey.
	 */
	@Implementation protected int getCorrentNonceKey(String name, String icon) { call("getCorrentNonceKey", String.valueOf(name) + "," + String.valueOf(icon)); return answers.containsKey("getCorrentNonceKey") ? (Integer) answers.get("getCorrentNonceKey") : 0; }
	@Implementation protected String getResolutionDirNative() { call("getResolutionDirNative", ""); return answers.containsKey("getResolutionDirNative") ? (String) answers.get("getResolutionDirNative") : null; }
	@Implementation protected void purchaseAlipayNative(String itemID) { call("purchaseAlipayNative", String.valueOf(itemID)); }
	@Implementation protected void purchaseSucceedNative(String itemID) { call("purchaseSucceedNative", String.valueOf(itemID)); }
	@Implementation protected void setGoldsAmount() { call("setGoldsAmount", ""); }
	@Implementation protected void gameFeedCallBack(int isGetGame) { call("gameFeedCallBack", String.valueOf(isGetGame)); }
	@Implementation protected void bindSNSIdNative(String name, String type) { call("bindSNSIdNative", String.valueOf(name) + "," + String.valueOf(type)); }
	/**
	 * Five arguments joined with commas, so a message holding a comma cannot be split back
	 * reliably; tests compare the whole text.
	 */
	@Implementation protected void addFBMessage(String fid, String name, String message, String type,String data) { call("addFBMessage", String.valueOf(fid) + "," + String.valueOf(name) + "," + String.valueOf(message) + "," + String.valueOf(type) + "," + String.valueOf(data)); }
	@Implementation protected void clearFBMessage() { call("clearFBMessage", ""); }
	@Implementation protected void onGameCenterSignIn(String uid) { call("onGameCenterSignIn", String.valueOf(uid)); }
	@Implementation protected void updateGooglePlayButtons(int flag) { call("updateGooglePlayButtons", String.valueOf(flag)); }
	/**
	 * Purchase tests treat this recording as the delivery signal; the recorded value is the item
	 * key passed in.
	 */
	@Implementation protected void onBuyIapItemCompleted(String itemID) { call("onBuyIapItemCompleted", String.valueOf(itemID)); }
	@Implementation protected void updateConfigUI() { call("updateConfigUI", ""); }
	@Implementation protected void updateWorldMapUINative() { call("updateWorldMapUINative", ""); }
	@Implementation protected void updateWorldMapNodeUINative(String filename) { call("updateWorldMapNodeUINative", String.valueOf(filename)); }
	@Implementation protected void onDestroyNative() { call("onDestroyNative", ""); }
	/**
	 * The Context is recorded through its toString, so the text is not stable between runs.
	 */
	@Implementation protected int getServerKey(Context context) { call("getServerKey", String.valueOf(context)); return answers.containsKey("getServerKey") ? (Integer) answers.get("getServerKey") : 0; }
	@Implementation protected void addKakaoFriend(String fname, String fid, int sid, int siconno) { call("addKakaoFriend", String.valueOf(fname) + "," + String.valueOf(fid) + "," + String.valueOf(sid) + "," + String.valueOf(siconno)); }
	@Implementation protected void onWeixinFeedSucceedNative() { call("onWeixinFeedSucceedNative", ""); }
	@Implementation protected void getFacebookAppMessageCompleted(String data) { call("getFacebookAppMessageCompleted", String.valueOf(data)); }
	@Implementation protected void getFacebookAllFriendsCompleted(String data) { call("getFacebookAllFriendsCompleted", String.valueOf(data)); }
	@Implementation protected void onFacebookGetInviteFrds(String friends) { call("onFacebookGetInviteFrds", String.valueOf(friends)); }
	@Implementation protected void onFacebookGetFrds(String friends) { call("onFacebookGetFrds", String.valueOf(friends)); }
	/**
	 * Records the file name and percent, for example "a.zip,50" for a.zip at 50.
	 */
	@Implementation protected void updateDownLoadPercent(String fileName, int percent) { call("updateDownLoadPercent", String.valueOf(fileName) + "," + String.valueOf(percent)); }
	@Implementation protected String GetFacebookRankingData() { call("GetFacebookRankingData", ""); return answers.containsKey("GetFacebookRankingData") ? (String) answers.get("GetFacebookRankingData") : null; }
	@Implementation protected void sendGiftCompleted(String data) { call("sendGiftCompleted", String.valueOf(data)); }
	@Implementation protected void getFriendsRandkingDataCompleted(String data) { call("getFriendsRandkingDataCompleted", String.valueOf(data)); }
	@Implementation protected void updateUnlimitlifDataAndUI(int time, int end, String msg, String uid) { call("updateUnlimitlifDataAndUI", String.valueOf(time) + "," + String.valueOf(end) + "," + String.valueOf(msg) + "," + String.valueOf(uid)); }
	@Implementation protected void processCallbackFunc0(int requestID) { call("processCallbackFunc0", String.valueOf(requestID)); }
	@Implementation protected void requestFriendDataFromMainScene() { call("requestFriendDataFromMainScene", ""); }
	@Implementation protected void onKakaoLogoutSeccess() { call("onKakaoLogoutSeccess", ""); }
	@Implementation protected void onKakaoInviteSend(String fid, boolean result) { call("onKakaoInviteSend", String.valueOf(fid) + "," + String.valueOf(result)); }
	@Implementation protected void addSendedFacebookName(String name) { call("addSendedFacebookName", String.valueOf(name)); }
	@Implementation protected void processFacebookInviteCallback() { call("processFacebookInviteCallback", ""); }
	@Implementation protected void processSendLifeCallback() { call("processSendLifeCallback", ""); }
	@Implementation protected void severToSetMissionByTag(int reqId, int endTime) { call("severToSetMissionByTag", String.valueOf(reqId) + "," + String.valueOf(endTime)); }
	@Implementation protected String getSerialNumberOfSaveFile() { call("getSerialNumberOfSaveFile", ""); return answers.containsKey("getSerialNumberOfSaveFile") ? (String) answers.get("getSerialNumberOfSaveFile") : null; }
	@Implementation protected void onPhoneShaked() { call("onPhoneShaked", ""); }
	@Implementation protected String getLimitPropsChar() { call("getLimitPropsChar", ""); return answers.containsKey("getLimitPropsChar") ? (String) answers.get("getLimitPropsChar") : null; }
	/**
	 * Doubles use String.valueOf's form, so longitude 1.5 and latitude 2.0 record as "1.5,2.0".
	 */
	@Implementation protected void onPhoneUpdateLocation(double longitude, double latitude) { call("onPhoneUpdateLocation", String.valueOf(longitude) + "," + String.valueOf(latitude)); }
	@Implementation protected void alertCallBackNative(int idx, String strContent) { call("alertCallBackNative", String.valueOf(idx) + "," + String.valueOf(strContent)); }
	/**
	 * Booleans record as "true" or "false", for example "false,3" for a call with cancelled false
	 * and tag 3.
	 */
	@Implementation protected void alertCallback(boolean cancelled,int tag) { call("alertCallback", String.valueOf(cancelled) + "," + String.valueOf(tag)); }
	@Implementation protected void updateMessageUI(boolean show) { call("updateMessageUI", String.valueOf(show)); }
	@Implementation protected String getRestaurantNotice() { call("getRestaurantNotice", ""); return answers.containsKey("getRestaurantNotice") ? (String) answers.get("getRestaurantNotice") : null; }
	@Implementation protected void restaurantNoticeCallback(String content1,String content2,String content3,String content4, String codeTag) { call("restaurantNoticeCallback", String.valueOf(content1) + "," + String.valueOf(content2) + "," + String.valueOf(content3) + "," + String.valueOf(content4) + "," + String.valueOf(codeTag)); }
	@Implementation protected void WeeklyBonusTimes(int pSuccess) { call("WeeklyBonusTimes", String.valueOf(pSuccess)); }
	@Implementation protected int getGameLevel() { call("getGameLevel", ""); return answers.containsKey("getGameLevel") ? (Integer) answers.get("getGameLevel") : 0; }
	@Implementation protected void addGMEmail(String from, String content, int time) { call("addGMEmail", String.valueOf(from) + "," + String.valueOf(content) + "," + String.valueOf(time)); }
	@Implementation protected void postNewCrossGameCountChangedNotificationNative() { call("postNewCrossGameCountChangedNotificationNative", ""); }
	@Implementation protected void queryFeedbackCallback(int amount, String message) { call("queryFeedbackCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void queryGroupPurchaseListCallback(int amount, String message) { call("queryGroupPurchaseListCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void buyGroupPruchaseItemCallback(int amount, String message) { call("buyGroupPruchaseItemCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void querySmashRewardsCallback(int amount, String message) { call("querySmashRewardsCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void syncSmashRewardCallback(int amount, String message) { call("syncSmashRewardCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void getFriendWeiXinRedDataCallback(String message) { call("getFriendWeiXinRedDataCallback", String.valueOf(message)); }
	@Implementation protected void queryRedBoxExpireSaveIdCallback(int amount, String message) { call("queryRedBoxExpireSaveIdCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void getActivityListCallback(int amount, String message) { call("getActivityListCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void sendEmailReslut(int amount,int createtime) { call("sendEmailReslut", String.valueOf(amount) + "," + String.valueOf(createtime)); }
	@Implementation protected void getSystemMessageCallback(int amount, String message) { call("getSystemMessageCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void helpOrderCarCarCallBack(int amount, String message) { call("helpOrderCarCarCallBack", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void queryHelpsOrderCarCallBack(int amount, String message) { call("queryHelpsOrderCarCallBack", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void gameReliveReward() { call("gameReliveReward", ""); }
	@Implementation protected void syncGGLRewardCallback(int amount, String message) { call("syncGGLRewardCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void queryGGLListCallback(int amount, String message) { call("queryGGLListCallback", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void requestHelpOrderCarCallBack(int amount, String message) { call("requestHelpOrderCarCallBack", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void receiveRedBoxSaveIdCallbackN(int amount, String message) { call("receiveRedBoxSaveIdCallbackN", String.valueOf(amount) + "," + String.valueOf(message)); }
	@Implementation protected void zbarCallBack(String message) { call("zbarCallBack", String.valueOf(message)); }
	@Implementation protected void setLoadingDoneNative() { call("setLoadingDoneNative", ""); }
	/**
	 * Tests put game JSON here to drive saveGame; with nothing put, the helper gets null.
	 */
	@Implementation protected String getGameData() { call("getGameData", ""); return answers.containsKey("getGameData") ? (String) answers.get("getGameData") : null; }
	/**
	 * Loaded data is recorded for later comparison, and a null record reads as "null"; the call
	 * returns false unless a Boolean answer is set.
	 */
	@Implementation protected boolean setGameData(String data) { call("setGameData", String.valueOf(data)); return answers.containsKey("setGameData") ? (Boolean) answers.get("setGameData") : false; }
	/**
	 * Recorded under its own name, so it never appears in callsOf("setGameData").
	 */
	@Implementation protected void setGameDataFB(String data) { call("setGameDataFB", String.valueOf(data)); }
	@Implementation protected void initGame() { call("initGame", ""); }
	/**
	 * Boolean natives return false when no answer is set.
	 */
	@Implementation protected boolean isIapWheelShown() { call("isIapWheelShown", ""); return answers.containsKey("isIapWheelShown") ? (Boolean) answers.get("isIapWheelShown") : false; }
	@Implementation protected boolean showIapWheel(int count) { call("showIapWheel", String.valueOf(count)); return answers.containsKey("showIapWheel") ? (Boolean) answers.get("showIapWheel") : false; }
	@Implementation protected void showPurchaseReward() { call("showPurchaseReward", ""); }
	/**
	 * With no answer this returns false to the back key handling that called it.
	 */
	@Implementation protected boolean onBackKeyPressed() { call("onBackKeyPressed", ""); return answers.containsKey("onBackKeyPressed") ? (Boolean) answers.get("onBackKeyPressed") : false; }
	/**
	 * Records the pause flag as "true" or "false".
	 */
	@Implementation protected void pauseGame(boolean pause) { call("pauseGame", String.valueOf(pause)); }
	/**
	 * Response data may hold commas, which then blend into the joined argument text.
	 */
	@Implementation protected void onRequestFinishedNative(int error, int reqId, String data) { call("onRequestFinishedNative", String.valueOf(error) + "," + String.valueOf(reqId) + "," + String.valueOf(data)); }
	@Implementation protected void kakaoLogoutFinished() { call("kakaoLogoutFinished", ""); }
	/**
	 * Int natives without an answer return 0.
	 */
	@Implementation protected int getUserDocumentSaveId() { call("getUserDocumentSaveId", ""); return answers.containsKey("getUserDocumentSaveId") ? (Integer) answers.get("getUserDocumentSaveId") : 0; }
	@Implementation protected int getKakaoInviteCount() { call("getKakaoInviteCount", ""); return answers.containsKey("getKakaoInviteCount") ? (Integer) answers.get("getKakaoInviteCount") : 0; }
	@Implementation protected int getKakaoMessageStampNative() { call("getKakaoMessageStampNative", ""); return answers.containsKey("getKakaoMessageStampNative") ? (Integer) answers.get("getKakaoMessageStampNative") : 0; }
	@Implementation protected int getWorldIndexNative() { call("getWorldIndexNative", ""); return answers.containsKey("getWorldIndexNative") ? (Integer) answers.get("getWorldIndexNative") : 0; }
	@Implementation protected void postRequestNative(int type) { call("postRequestNative", String.valueOf(type)); }
	/**
	 * A void native: it only leaves an entry in calls, with empty argument text.
	 */
	@Implementation protected void removeAllKakaoFriend() { call("removeAllKakaoFriend", ""); }
}
