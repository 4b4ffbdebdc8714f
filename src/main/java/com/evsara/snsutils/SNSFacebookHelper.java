/*
 * Wraps the Facebook Android SDK session for a game. It logs the player in, stores their Facebook
 * id and name through SNSConfigManager, and caches profile icons on disk. It also opens feed and
 * request web dialogs, trades ticket requests with game servers and keeps a token for a remote
 * ranking store. startSession must run with the host Activity before startAction or any dialog
 * method, because the action handler and every WebDialog and Toast use that stored activity. When
 * an action needs a login, it records one pending task and calls login; onSessionStateChange
 * replays that task when the session reports opened. The helper is also the HTTP handler for its
 * own account-bind request, and requestType tells its onSuccess and onFailure which request they
 * are answering.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SNSGameHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncHttpResponseHandler so startBind can pass the helper itself as the response
 * handler; the overridden onSuccess and onFailure below branch on requestType rather than on the
 * request that produced them.
 */
public class SNSFacebookHelper extends AsyncHttpResponseHandler {
	/**
	 * Set by startSession and used as the context for every WebDialog and Toast, and finished by
	 * the restart prompt; dialogs built before startSession has run have no context.
	 */
	private Activity activity = null;
	private UiLifecycleHelper uiHelper;
    /**
     * Last user returned by the me request in onSessionStateChange; until that callback has run,
     * getFacebookName returns an empty string.
     */
    private GraphUser _user = null;
    
	/**
	 * Message codes for startAction; the handler built in startSession runs publishFeedDialog for
	 * 1, sendInviteRequestDialog for 2, inviteFriendsOrPublishFeed for 3 and sendTicketRequest for
	 * the literal 5.
	 */
	public static final int ACTION_PUBLISH_FEED = 1;
	public static final int ACTION_SEND_INVITE = 2;
	public static final int ACTION_INVITE_OR_FEED = 3;
	public static final int ACTION_GET_INVITE_REQUEST = 4;
	/**
	 * Compared with the bonus type in publicFBDailyBonus to switch both the description wording to
	 * hours and the feed picture to a fixed image.
	 */
	public static final int kBooster_UnlimitLife = 103;
	
    /**
     * Passed both to UiLifecycleHelper and to Session.openActiveSession, so every session state
     * change from either path reaches onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Static and created in startSession, so it is bound to the looper of the thread that called
     * startSession; startAction needs startSession to have run first.
     */
    private static Handler actionHandler = null;
    /**
     * Holds a single task, so a second action requested before login finishes replaces the first
     * one.
     */
    private int pendingTask = PENDING_TASK_NONE;
    /**
     * Receives the request id that notificationGet could not fetch because no session was open.
     */
    private String currentRequestId = null;
    private Bundle savedBundle = null;
    /**
     * Comma-separated request ids handed in through setInviteRequestIdParam;
     * checkIncomingNotification prefers them over the launch intent and sets the field to null
     * once it starts fetching.
     */
    private String inviteRequestIdParam = null;
    
    //#Ranking Data START
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Which ranking call createRankingDataAuth resumes once its auth request succeeds: Update
     * resumes updateRankingDataLazy and Get resumes getRankingDataWithFIDs with the stored ids and
     * callback.
     */
    private static final int kRankingDataRequestTypeNone = 0;
    private static final int kRankingDataRequestTypeCreate = 1;
    private static final int kRankingDataRequestTypeUpdate = 2;
    private static final int kRankingDataRequestTypeGet = 3;
    private int _rankingDataPendingRequest = kRankingDataRequestTypeNone;
    /**
     * Ranking credentials restored from preferences by initHelper; updateRankingData and
     * getRankingDataWithFIDs send nothing until both are non-null.
     */
    private String rankingDataToken = null;
    private String rankingDataSecret = null;
    private String[] rankingDataPendingGetFids = null; //使用 _rankingDataPendingRequest = 3 的時候，需要的參數。
    private SNSFBFuncCallback rankingDataGetHandler = null; //使用 _rankingDataPendingRequest = 3 的時候，需要的參數。
    //#Ranking DATA END
    

    private static final int PENDING_TASK_NONE = 0;
	/**
	 * Values for pendingTask; onSessionStateChange matches each one to the method that set it and
	 * resets the field to none before calling that method, so the replayed call cannot loop back
	 * into another login.
	 */
	private static final int PENDING_TASK_POST_FEED = 1;
	private static final int PENDING_TASK_INVITE_FRIEND = 2;
	private static final int PENDING_TASK_GET_INVITE_REQUEST = 4;
	private static final int PENDING_TASK_SEND_TICKET_REQUEST = 5;
	
	 private String fbUserID;
	 private String fbUserName;
	 private String fbUserIcon;
	 /**
	  * Friend lists cached by the farm branch of onSessionStateChange; once set they are not
	  * fetched again on later logins until logout clears them.
	  */
	 JSONArray _installFriends;
	 JSONArray _invitableFriends;
		
	 /**
	  * Rows for the friend picker built by showSelectFriends with ItemImage, ItemTitle and
	  * ItemText keys; arrKNFriendInvited lists ids already sent a gift today and is persisted by
	  * saveSelectedFriends.
	  */
	 ArrayList<HashMap<String, Object>> arrKNFriendItems;
	 ArrayList<String> arrKNFriendInvited;

	 //begin of open graph
	 WebDialog feedDialog;
	 //end of open graph
		//Fb Apps Request
	 private static final int FB_MAX_REQUEST_RECEIPIENTS = 30;
	 /**
	  * Preference key whose presence means the account bind has finished, so loginFinished only
	  * calls startBind while it is unset.
	  */
	 private static final String BIND_UID = "kFBBindUID";
	    /**
	     * The single read permission asked for by login through openActiveSession.
	     */
	    private static final List<String> PERMISSIONS =
	        	Arrays.asList("user_friends");
	    /**
	     * Values of requestType; Bind makes onSuccess parse the bind reply, LoadIcon makes it only
	     * log, and None lets loadFacebookIconByUid start a new download.
	     */
	    private static final int kFacebookHelperRequestTypeNone = 0;
	    private static final int kFacebookHelperRequestTypeBindAccount = 1;
	    private static final int kFacebookHelperRequestTypeLoadIcon = 2;
	
	/**
	 * Shared with the runnable in loadFacebookIconByUid, which reads the field when it runs on the
	 * UI thread rather than when it was posted.
	 */
	private String link = "";
	/**
	 * When non-null, loadFacebookIconByUid downloads from this address instead of building the
	 * Graph picture address from the uid.
	 */
	private String iconURL;
	private int requestType;
	/**
	 * Created on the thread that constructs the helper; downloadUserIcon posts its rename to it so
	 * the file move runs on that thread.
	 */
	Handler iconDownloadHandle = new Handler();
	/**
	 * Static counter appended to temporary download names so two downloads of the same icon write
	 * to different files: with uid 7 the first goes to 7.jpg10~ and the next to 7.jpg11~.
	 */
	static int icon_tmp_index = 10;
	/**
	 * True while getAcessForeverToken has a server login request in flight, so repeated calls
	 * return null instead of posting another request.
	 */
	boolean isGettingToken = false;
	/**
	 * Lets the Jigsaw branch of onSessionStateChange notify the game once per process even when a
	 * Facebook id was already stored from an earlier run.
	 */
	boolean first = true;
	ProgressDialog progress = null;
	Dialog mDialog = null;
	boolean first_login = false;
	private boolean pendingPublishReauthorization = false;
		
	 private static SNSFacebookHelper _helper = null;
	 /**
	  * Creates the singleton on first use and loads the stored id, name, icon and ranking
	  * credentials into it before any caller sees it.
	  */
	 public static SNSFacebookHelper getHelper()
	 {
		 if(_helper == null)
		 {
			 _helper = new SNSFacebookHelper();
			 _helper.initHelper();
		 }
		 return _helper;
	 }
	 
	 /**
	  * Restores state saved by saveFbUserInfo and saveRankingSession, so a returning player has an
	  * id before the session reopens.
	  */
	 public void initHelper() {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			 fbUserID = mgr.getNSDefaultValue("kFBUserID");
			 fbUserName = mgr.getNSDefaultValue("kFBUserName");
			 fbUserIcon = mgr.getNSDefaultValue("kFacebookFeedIcon");
			 readRankingSession();
	 }
	 
	 public String getFBUserID()
	 {
		 return fbUserID;
	 }
	 
	 /**
	  * Null means the logged-in player's own id. A download starts only when no cached file exists
	  * at the icon path; an existing file is left as it is whatever its age.
	  */
	 public void downloadUserIcon(String fbid)
	 {
			if(fbid == null) {
				fbid = fbUserID;
			}
			int size = 200;
			// Asks the Graph picture endpoint for a 200 by 200 image; the local variable hides the
			// link field.
			String link = String.format("https://graph.facebook.com/%s/picture?width=%d&height=%d", fbid, size, size);		    	
			String icon = getFacebookIconPath(fbid);
			File fd = new File(icon);
			if(!fd.exists()) {
				// Downloads to the icon path plus the counter and a tilde, then renames on
				// iconDownloadHandle, so the final path only appears once the download callback
				// has handed back a file name; a null name leaves nothing renamed.
				SNSFileUtil.downloadFile(link, getFacebookIconPath(fbid)+icon_tmp_index++ +"~", new SNSFBFuncCallback(){
	
					@Override
					public void onFuncCompleted(final Object originObj, final Object userObj) {
						iconDownloadHandle.post(new Runnable(){
	
							@Override
							public void run() {
								String tmpfile = (String)originObj;
								if(tmpfile != null) {
									new File(tmpfile).renameTo(new File(icon));
								}
							}
							
						});
					}});
			}
	}
	 
	 /**
	  * Returns null without a session. Otherwise it prefers the server token from
	  * getAcessForeverToken and falls back to the session token while that is null, which includes
	  * the first call, since that call only starts the server exchange.
	  */
	 public String getAccessToken()
	 {
		 String ret = null;
		 if(Session.getActiveSession() == null)
			 ret = null;
		 else
		 {
			 ret = getAcessForeverToken();
			 if(ret == null)
			 {
				 ret = Session.getActiveSession().getAccessToken();
			 }
		 }
		 
		 return ret;
	 }
	 
	 /**
	  * Returns the stored kFBUserToken when present. Without one, it posts the session token to
	  * the server's login path and returns null; the reply stores the token, so a later call finds
	  * it. The caller must have an active session.
	  */
	 public String getAcessForeverToken()
	 {
		 SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		 String ret = null;
		 String srvToken = mgr.getNSDefaultValue("kFBUserToken");
		 if(srvToken == null)
		 {
			 if(isGettingToken)
			 {
				 ret = null;
			 }
			 else
			 {
				 isGettingToken = true;
				 String accessToken = Session.getActiveSession().getAccessToken();
				 String urlStr = mgr.getSystemInfoValue("kFacebookRequestLink");
				 // The login path is appended directly, so kFacebookRequestLink must already end
				 // with a path separator.
				 urlStr += "auth/loginbyfacebook";
				 mgr.logErrorInfo(urlStr);
				 RequestParams params = new RequestParams();
				 params.put("access_token", accessToken);
				 params.put("device_model", "android");
				 SNSHttpHelper.post(urlStr, params, new AsyncHttpResponseHandler(){
					 
					 public void onFailure(Throwable e, String errorResponse)
					 {
						 // Clearing the flag on failure lets the next call try the exchange again.
						 isGettingToken = false;
					 }
					 public void onSuccess(String response)
					 {
						 isGettingToken = false;
						 try {
							JSONObject dictResult = new JSONObject(response);
							// A reply without a token leaves the preference unset, so the next
							// call posts the exchange again.
							String token = dictResult.optString("token", null);
							if(token != null)
							{
								mgr.setNSDefaultValue("kFBUserToken", token);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 
					 }
						
				 });
				 ret = null;
			 }
		 }
		 else
			 ret = srvToken;
		 return ret;
	 }
	 
	public String getFacebookName() {
		if(_user != null)
		{
			return _user.getName();				
		}
		else
		{
			return "";
		}
	} 	
		
	
	public String getFacebookIcon()
	{
		return fbUserIcon == null ? "" : fbUserIcon;
	}
	
	/**
	 * Returns only the path; the file may not exist yet, and with no uid and no stored id the
	 * result is null.
	 */
	public String getFacebookIconLocal(String uid)
	{
		if(uid==null)
		{
			uid = fbUserID;
		}
		return getFacebookIconPath(uid);
	}
	
	/**
	 * Runs only when no bind or icon request is marked in progress. A cached file is kept only
	 * when its text parses as a non-empty JSON array and it is under 72 hours old; any other
	 * content, including a parse failure, falls through to a new download.
	 */
	public void loadFacebookIconByUid(String uid)
	{
		if(requestType == kFacebookHelperRequestTypeNone)
		{
			final String path = getFacebookIconPath(uid);
			File icon = new File(path);
			if(icon.exists())
			{
				boolean skipLoad = false;
				String info = SNSFileUtil.readTextFromFile(path);
				try {
					JSONArray infoArray = new JSONArray(info);
					if(infoArray != null && infoArray.length() > 0)
					{
						skipLoad = true;
					}
					// Both sides are in seconds: lastModified milliseconds are divided by 1000,
					// and 72 * 60 * 60 is 259200 seconds, so a file stamped 300000 seconds ago is
					// reloaded.
					long now = SNSConfigManager.getConfigManager().getCurrentTime();
					long updateTime = icon.lastModified() / 1000;
					if(updateTime <= now - 72 * 60 * 60)
					{
						skipLoad = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(skipLoad)
					return;
			}
			int size = 200;
			if(iconURL != null){
				link = iconURL;
			}else{
				link = "https://graph.facebook.com/"+uid+"/picture?width="+size+"&height="+size;
			}
			// Marked before the loader is posted, so a second call arriving meanwhile returns at
			// the top check; fileLoaded clears it whether or not the download succeeded.
			requestType = kFacebookHelperRequestTypeLoadIcon;
			// The loader is created and started on the UI thread through SNSGameHelper rather than
			// on the calling thread.
			SNSGameHelper.getHelper().runOnUIThread(new Runnable(){
	
				@Override
				public void run() {
					AsyncFileLoader loader = new AsyncFileLoader(link, path, new AsyncFileLoader.FileLoaderCallback(){
	
						@Override
						public void fileLoaded(AsyncFileLoader loader,
								boolean isSuccess) {			
							requestType = kFacebookHelperRequestTypeNone;
							
						}
	
						@Override
						public void fileLoadingPercent(AsyncFileLoader loader,
								int percent) {
							
						}
						
					});
					loader.setUserData(path);
					loader.load();
				}
				
			});
		}
	}
	
	public String getFacebookUid()
	{
		return fbUserID == null ? "" : fbUserID;
	}
	
	/**
	 * Call from the host Activity before any action. It stores the activity, builds the action
	 * handler on this thread and forwards creation to UiLifecycleHelper with the shared status
	 * callback.
	 */
	public void startSession(Activity act, Bundle savedInstanceState) {
		activity = act;
        savedBundle = savedInstanceState;
        
        actionHandler = new Handler(){

			@Override
			public void handleMessage(Message message) {
				if(message.what == ACTION_PUBLISH_FEED)
					publishFeedDialog();
				if(message.what == ACTION_SEND_INVITE)
					sendInviteRequestDialog();
				if(message.what == ACTION_INVITE_OR_FEED)
					inviteFriendsOrPublishFeed();
				// Code 5 sends a ticket request for the machine id stored by the last
				// sendTicketRequest call, 0 if none was made.
				if(message.what == 5)
					sendTicketRequest(machineId);
			}
        	
        };
	  	uiHelper = new UiLifecycleHelper(activity, statusCallback);
	  	uiHelper.onCreate(savedInstanceState);
		// Makes the SDK log its Graph requests.
		Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
	 }
	
	/**
	 * Posting through the handler lets a caller on any thread, such as the game's GL thread, open
	 * a dialog on the thread that ran startSession.
	 */
	public void startAction(int actionType)
	{
	  actionHandler.sendEmptyMessage(actionType);

	}
	
	/**
	 * Both methods assume an active session exists.
	 */
	public void onStart() {
        Session.getActiveSession().addCallback(statusCallback);
    }

    public void onStop() {
        Session.getActiveSession().removeCallback(statusCallback);
    }

    /**
     * Does nothing before startSession because uiHelper is still null. Otherwise it re-runs
     * onSessionStateChange for an opened or closed session, which acts only when opened, forwards
     * the resume and polls the ticket server on every resume.
     */
    public void onResume() {
    		if(uiHelper != null)
    		{
	        Session session = Session.getActiveSession();
	        if (session != null && (session.isOpened() || session.isClosed()) ) {
	            onSessionStateChange();
	        }
	
	        uiHelper.onResume();
	        
	        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
	        String appID = mgr.getResourceString("app_id", null);
	        if(SNSConfigManager.DEBUG_MODE)
	        	mgr.logErrorInfo("report install to facebook:"+appID);
	        if(appID != null)
	        {
	        	int sz = appID.length();
	        }
	        loadTicketFromServer();
    		}
    }

    public void onSaveInstanceState(Bundle outState) {
    	if(uiHelper != null)
    		uiHelper.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(uiHelper != null)
    		uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores the state passed in and reads the active session inside onSessionStateChange
     * instead; an exception is only printed.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange();
            if(exception!=null)
	            exception.printStackTrace();
        }
    }
    
    /**
     * Acts only on an opened session. It starts the asynchronous me request, then asks for the
     * player's profile and replays any pending task right away, so the replay does not wait for
     * the user data to arrive.
     */
    private void onSessionStateChange() {
        Session session = Session.getActiveSession();

        if (session.isOpened()) {
        	// Game group 1 starts the server token exchange as soon as the session opens.
        	if(SNSConfigManager.getConfigManager().getGameGroup() == 1)
        	{
        		getAccessToken();
        	}
            
            // Request user data and show the results
            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                	if(progress != null)
                		progress.dismiss();
                	if (user != null) {
                		// Must be read before saveFbUserInfo stores the new id: a null id here
                		// means no login has been saved on this install.
                		boolean isFirst = fbUserID == null? true : false;
                        saveFbUserInfo(user);
                        loginFinished(true);
                        String path = getFacebookIconPath(user.getId());
                        File fd = new File(path);
                        // 72 * 60 * 60 * 1000 is 259200000 milliseconds; downloadUserIcon itself
                        // only fetches when the file is missing.
                        if(fd.exists() == false || System.currentTimeMillis() - fd.lastModified() > 72 * 60 * 60 * 1000) { //三天下載一次圖標，或者沒有圖標下載圖標。
                        	downloadUserIcon(null);
                        }
                        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                        // Game config parameter 6 set to "1" starts a game-data sync and also
                        // makes loginFinished skip the connect prize.
                        String sychFBFlag = mgr.getGameDataListener().getGameConfigParam(6);
                        if(sychFBFlag!=null && sychFBFlag.equals("1"))
                        {
                        	SNSSynchGameDataFBRequest loader = new SNSSynchGameDataFBRequest();
                        	loader.start();
                        }
                        // Game group 1 branches on config parameter 5: the Jigsaw value notifies
                        // once, the three farm-style values notify every login and fetch both
                        // friend lists, and any other value fetches friends into
                        // SNSFriendMultiReqsHelper and notifies only on first login.
                        if(mgr.getGameGroup() == 1) {
                        	if("Jigsaw".equals(mgr.getGameDataListener().getGameConfigParam(5))) {
                        		
                        		// Clearing first here means a returning player is notified once
                        		// per process and not again on later session changes.
                        		if(isFirst || first) {
                        			first = false;
                                	mgr.getGameDataListener().runOnGLThread(new Runnable(){
    
    									@Override
    									public void run() {
    										SNSConfigManager.getConfigManager().getGameDataListener().onFacebookLoginFinished();
    										SNSConfigManager.getConfigManager().getGameDataListener().bindSNSIdNative(fbUserID,fbUserName);
    									}
                                		
                            		});
                        		}
                        		
                        	} else if("farmwar".equals(mgr.getGameDataListener().getGameConfigParam(5)) || "farmfree".equals(mgr.getGameDataListener().getGameConfigParam(5))
                        			|| "icecream".equals(mgr.getGameDataListener().getGameConfigParam(5))) {
                            	mgr.getGameDataListener().runOnGLThread(new Runnable(){

									@Override
									public void run() {
										SNSConfigManager.getConfigManager().getGameDataListener().updateWorldMapUI();
										SNSConfigManager.getConfigManager().getGameDataListener().bindSNSIdNative(fbUserID,fbUserName);
										SNSConfigManager.getConfigManager().getGameDataListener().onFacebookLoginFinished();
									}
                            		
                        		});
					        	// Only fetched while the cache is empty; the callback fills
					        	// _installFriends, so later logins skip the request.
					        	if(_installFriends==null)
					    		{
					    			getAllFriends(new SNSFacebookFriendListener(){

					    				@Override
					    				public void onFacebookGetFrds(JSONArray frds) {
					    					if(frds != null)
					    					{
					    						// Wraps the list as an object with an array key and
					    						// turns it into a string, since the GL-thread
					    						// listener takes text.
					    						JSONObject arrayObj = new JSONObject();

					    						try {
					    							arrayObj.putOpt("array", frds);
					    						} catch (JSONException e) {
					    							e.printStackTrace();
					    						}
					    						_installFriends = frds;
					    						final String string = arrayObj.toString();
					    						mgr.getGameDataListener().runOnGLThread(new Runnable(){

					    							@Override
					    							public void run() {
					    								SNSConfigManager.getConfigManager().getGameDataListener().onFacebookGetFrds(string);
					    							}

					    						});
					    						// The same array also goes to
					    						// SNSFriendMultiReqsHelper, which receives friend
					    						// lists through the same listener method.
					    						SNSFriendMultiReqsHelper.getHelper().onFacebookGetFrds(frds);
					    					}
					    				}
					    			});
					    			
					    		}
					    		//End of get FRDS
					        	
					    		if(_invitableFriends==null)
					    		{
					    			getInviteFriends(new SNSFacebookFriendListener(){
	
					    				@Override
					    				public void onFacebookGetFrds(final JSONArray frds) {
					    					if(frds != null)
					    					{
					    						JSONObject arrayObj = new JSONObject();
					    						try {
					    							arrayObj.putOpt("array", frds);
					    						} catch (JSONException e) {
					    							e.printStackTrace();
					    						}
					    						_invitableFriends = frds;
					    						SNSFriendMultiReqsHelper.getHelper().onFacebookGetFrds(frds);
					    						// For each invitable friend it reads the picture url
					    						// nested under picture.data and starts a download
					    						// into the icon cache; loadFacebookIcon skips files
					    						// younger than 72 hours.
					    						for(int i=0;i<frds.length();i++)
					    						{
					    							try {
					    								JSONObject userData = frds.getJSONObject(i);
					    								JSONObject pictureObj = userData.optJSONObject("picture");
					    								JSONObject dataObj = pictureObj.optJSONObject("data");
					    								String photoURL = dataObj.optString("url");
					    								String fuid = userData.optString("id");
					    								loadFacebookIcon(photoURL, fuid);
					    							} catch (JSONException e) {
					    								e.printStackTrace();
					    							}
					    						}

					    						final String string = arrayObj.toString();
					    						mgr.getGameDataListener().runOnGLThread(new Runnable(){

					    							@Override
					    							public void run() {
					    								SNSConfigManager.getConfigManager().getGameDataListener().onFacebookGetInviteFrds(string);
					    							}

					    						});
					    					}

					    				}
					    			});
					    			
					    		}
                        	} else if (!"farmwar".equals(mgr.getGameDataListener().getGameConfigParam(5)) && !"farmfree".equals(mgr.getGameDataListener().getGameConfigParam(5))
                        			&& !"icecream".equals(mgr.getGameDataListener().getGameConfigParam(5))) {
                        		
						    	  // SNSFriendMultiReqsHelper is passed as the listener, so it
						    	  // receives the friend list directly.
						    	  getAllFriends(SNSFriendMultiReqsHelper.getHelper());
						    	  
    					    	  if(isFirst) {
                        		  mgr.getGameDataListener().runOnGLThread(new Runnable(){
    
    								@Override
    								public void run() {
    									SNSConfigManager.getConfigManager().getGameDataListener().updateWorldMapUI();
    									SNSConfigManager.getConfigManager().getGameDataListener().bindSNSIdNative(fbUserID,fbUserName);
    									SNSConfigManager.getConfigManager().getGameDataListener().onFacebookLoginFinished();
    								}
                        		
                        	  });
                        	}
                        	}
                        }
                        // The runnable checks the callback again and clears it, so a callback set
                        // through setLoginCallback fires once, on the handler created with the
                        // helper.
                        if(loginCallback != null) {
                        	loginCallbackHandler.post(new Runnable() {
								
								@Override
								public void run() {
                                	if(loginCallback != null)
                                		loginCallback.onFuncCompleted(null, null);
                                	loginCallback = null;
								}
							});
                        }
                         SNSConfigManager.getConfigManager().logErrorInfo("FB login ok:"+user.getName()+" fbid:"+user.getId());
                    }
                }
            });
            // Asks for the player's own name, gender and locale; the reply is handled by
            // getUserProfile(String).
            getUserProfile();
            if (pendingTask == PENDING_TASK_POST_FEED) {
            	pendingTask = PENDING_TASK_NONE;
            	publishFeedDialog();
            } else if (pendingTask == PENDING_TASK_INVITE_FRIEND) {
            	pendingTask = PENDING_TASK_NONE;
            	sendInviteRequestDialog();
            } else if (pendingTask == PENDING_TASK_GET_INVITE_REQUEST) {
            	pendingTask = PENDING_TASK_NONE;
            	checkIncomingNotification();
            } else if (pendingTask == PENDING_TASK_SEND_TICKET_REQUEST) {
            	pendingTask = PENDING_TASK_NONE;
            	sendTicketRequest(machineId);
            }
        }
    }
    
    /**
     * One-shot callback fired after the next successful me request, then dropped.
     */
    private SNSFBFuncCallback loginCallback = null;
    private Handler loginCallbackHandler = new Handler();
    public void setLoginCallback(SNSFBFuncCallback callback) {
    	this.loginCallback = callback;
    }
    
    /**
     * Shows at most one non-cancelable dialog; a second call while one is open keeps the first
     * dialog and its title.
     */
    public void showLoadingDialog(String msg) {
    	if(mDialog == null) {
    		mDialog = new Dialog(activity);
        	mDialog.setCancelable(false);
        	mDialog.setTitle(msg);
        	mDialog.show();
    	}
    }
    public void dismissLoadingDialog() {
    	if(mDialog != null)
    	mDialog.dismiss();
    	
    	mDialog = null;
    }
    
    /**
     * Records whether the session was closed before this call, then opens the session with the
     * login UI allowed; the result comes back through statusCallback.
     */
    public void login()
    {
    	first_login = Session.getActiveSession().isOpened() ? false : true;
    	
    	Session.openActiveSession(activity, true, PERMISSIONS, statusCallback);
    }
    
    /**
     * Persists id and name so initHelper can restore them on the next launch, and hands the id to
     * the game as kFBID when a game listener exists.
     */
    public void saveFbUserInfo(GraphUser user)
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        fbUserID = user.getId();
        fbUserName = user.getName();
        _user = user;
        mgr.setNSDefaultValue("kFBUserID", fbUserID);
        mgr.setNSDefaultValue("kFBUserName", fbUserName);
        SNSGameDataListener dataListener = mgr.getGameDataListener();
        if(dataListener != null)
        	dataListener.setExtraInfo("kFBID", fbUserID);
    }
    
    /**
     * Does nothing when not connected. Otherwise it may grant the connect prize and, unless config
     * parameter 4 is "1", starts the account bind while no bind is stored.
     */
    public void loginFinished(boolean connected)
    {
    	if(connected)
    	{
	        // check bind
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	String sychFBFlag = mgr.getGameDataListener().getGameConfigParam(6);
	        if(sychFBFlag == null || sychFBFlag.equals("1") == false)
	        	showConnectFirstTimePrize();
	        
	        if("1".equals(mgr.getGameDataListener().getGameConfigParam(4)) == false) {
	        	String bindUID = SNSConfigManager.getConfigManager().getNSDefaultValue(BIND_UID);
		        if (bindUID == null) {
		            startBind();
		        }
	        }
	        
    	}
    }
    
    /**
     * Grants the connect prize at most once, tracked by the game's fbConnectPrize flag. The amount
     * is the first non-zero of the connect, login and daily prize settings; type 0 means coins.
     * For example a connect prize of 0, a login prize of 50 and type 0 adds 50 coins.
     */
    void showConnectFirstTimePrize()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	SNSGameDataListener data = mgr.getGameDataListener();
    	if(data != null)
    	{
    		int prizeStatus = data.getExtraInfoInt("fbConnectPrize");
    		// Already granted: only the first connect date is recorded, so an earlier date is
    		// kept.
    		if(prizeStatus == 1)
    		{
    			int conndate = mgr.getNSDefaultInt("kFBConnectDate");
    			if(conndate == 0)
    				mgr.setNSDefaultInt("kFBConnectDate", mgr.getTodayDate());
    			return;
    		}
    		else
    		{
    			// Stamped before the amount is checked, so with all three settings at zero the
    			// date still moves to today and the flag stays unset for the next login.
    			mgr.setNSDefaultInt("kFBConnectDate", mgr.getTodayDate());   			
    		}
    		int count = mgr.getSystemInfoInt("kFacebookConnectPrize");
    		if(count == 0)
    			count = mgr.getSystemInfoInt("kFacebookLoginPrize");
    		if(count == 0)
    			count = mgr.getSystemInfoInt("kFacebookDailyPrize");
    		if(count != 0)
    		{
    			data.setExtraInfoInt("fbConnectPrize", 1);
    			int type = mgr.getSystemInfoInt("kFacebookPrizeType");
    			if(type == 0)
    				type = 1;
    			data.addGameResource(type, count);
    			String coinName = mgr.getLocalizedString("CoinName1", "coin");
    			if(type == 2)
    				coinName = mgr.getLocalizedString("CoinName2", "gem");
    			if(type == 101)
    				coinName = mgr.getLocalizedString("CoinName101", "ball");
    			if(count > 1)
    				coinName = SNSStringUtil.getPluralWord(coinName, count);
    			
    			String msg = String.format("Thanks for connecting to Facebook, you've got %s %s as a bonus!", count, coinName);
        		SNSDialogListener handle = new SNSDialogListener(){

    						@Override
    						public void onButtonClick(int buttonIndex) {
    														
    						}};
    						
    			SNSConfigManager.getConfigManager().showAlertDialog("Connect Bonus", msg, new String[]{"OK"}, handle);
    		}
    	}
    }
    
    /**
     * Needs both a Facebook id and a non-empty game session key. It prefixes the id with the HMAC
     * prefix, so prefix P and id 123 give P123, and sends a GET to fbBind.php with this helper as
     * the handler.
     */
    private void startBind() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String fbid = fbUserID;
        if (fbid == null) {
            return;
        }
        String sessionKey = mgr.getSessionKey();
        if(sessionKey == null || sessionKey.equals(""))
        {
            return;
        }
        // Set so that onSuccess parses the reply as a bind result instead of treating it as an
        // icon load.
        requestType = kFacebookHelperRequestTypeBindAccount;
        String prefix = mgr.getKHMACPrefix();
        if(prefix == null)
        	prefix = "";
        fbid = String.format("%s%s", prefix, fbid);
	    String urlpath = String.format("%sfbBind.php", mgr.getGameServerURL());       
		RequestParams params = new RequestParams();
		params.put("fbid", fbid);
		params.put("sessionKey", sessionKey);
		SNSHttpHelper.get(urlpath, params, this);
		mgr.logErrorInfo(String.format("link:%s fbid:%s", urlpath, fbid));
    }
    
	/**
	 * Handles the bind reply. A success value of 1 or -1 stores the current user id as bound. A
	 * value of -2 stores the uid the server returns and asks whether to switch to it. requestType
	 * returns to none after any reply.
	 */
	public void onSuccess(String response)
	{
		if(response != null)
		{
		    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			if(requestType == kFacebookHelperRequestTypeLoadIcon) {
				mgr.logErrorInfo("load icon ok");
			} else {
				try {
					JSONObject dictResult = new JSONObject(response);	
					String ret = dictResult.optString("success");
					if(ret == null || ret.equals(""))
					{
						mgr.logErrorInfo("invalid response of sfbBind.php: \n"+response);
					}
					else {
						int val = Integer.parseInt(ret);
						if(val == 1) //绑定ID信息成功
						{
							mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
						}
						else if(val == -1) //已绑定
						{
							mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
						}
						else if(val == -2) //已绑定,bindedID
						{
							final String newUID = dictResult.optString("uid");
							mgr.setNSDefaultValue(BIND_UID, newUID);
							SNSDialogListener handle = new SNSDialogListener(){

									@Override
									public void onButtonClick(int buttonIndex) {
										if(buttonIndex == 0) //OK
										{
											// Switching replaces the current user id and clears
											// the session key, so the game has to restart to load
											// that account.
											mgr.setCurrentUserID(newUID);
											mgr.clearSessionKey();
											showExitPromptDialog();
										}
										
									}};
									
						SNSConfigManager.getConfigManager().showAlertDialog("Account Detected", String.format("You've connected to an existing account before(UID:%s), will you switch to that account now?", newUID), new String[]{
								"OK", "Cancel"}, handle);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		requestType = kFacebookHelperRequestTypeNone;
	}
	
	/**
	 * Uploads save data before showing the only button; pressing it finishes the activity and
	 * kills the process.
	 */
	public void showExitPromptDialog()
	{
		SNSDialogListener handle = new SNSDialogListener(){

			@Override
			public void onButtonClick(int buttonIndex) {
				if(buttonIndex == 0) //OK
				{
					if(activity!=null)
					{
						activity.finish();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
				
			}};
			SNSServerHelper.getHelper().uploadSaveDataToServer();
			SNSConfigManager.getConfigManager().showAlertDialog("Reload Game Required", "OK, you must restart the game to continue with the original account.", new String[]{
					"Restart"}, handle);
	}
	
	/**
	 * Resetting requestType lets the next bind or icon load start after a failed request.
	 */
	public void onFailure(java.lang.Throwable error, String content)
	{
		requestType = kFacebookHelperRequestTypeNone;
	    
	}
	
    /**
     * Closes the session and clears its token, the stored id, name and icon, and the cached friend
     * lists, so the next login counts as a first login. kFBUserToken, BIND_UID and the ranking
     * credentials stay in preferences.
     */
    public void logout()
    {
        Session session = Session.getActiveSession();

        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
        
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.setNSDefaultValue("kFBUserID", null);
        mgr.setNSDefaultValue("kFBUserName", null);
        mgr.setNSDefaultValue("kFacebookFeedIcon", null);
        fbUserID = null;
        fbUserName = null;
        fbUserIcon = null;
        _installFriends = null;
        _invitableFriends = null;
        m_facebookFriends = null;
    }

    public boolean isLoggedIn()
    {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    /**
     * Unlike publishFeedDialog, this returns without logging in when there is no session, and also
     * returns on unparsable JSON. Missing keys become empty strings, and the picture falls back to
     * a fixed image when empty.
     */
    public void publishFeed(String jsonStr)
    {
        if (!isLoggedIn()) {
        	return;
        } else {
        	JSONObject feedObj;
			try {
				feedObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

        	        	
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	String appName = feedObj.optString("name");
        	String feedTitle = feedObj.optString("caption");
        	String feedDetail = feedObj.optString("description");
        	String feedLink = feedObj.optString("link");        	
        	String imageLink = "http://game.example/item_files/general/icon-175x175.png";
        	String p = feedObj.optString("picture");
        	if(p != null && p.length() > 0)
        		imageLink = p;
        	
        	Bundle params = new Bundle();
            params.putString("name", appName);
            params.putString("caption", feedTitle);
            params.putString("description", feedDetail);
            params.putString("link", feedLink);
            params.putString("picture", imageLink);
        	
        	 mgr.logErrorInfo("feed params:"+params.toString());        	
        	
            feedDialog = (
                    new WebDialog.FeedDialogBuilder(activity,
                        Session.getActiveSession(),
                        params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                            FacebookException error) {
                            if (error == null) {
                            	// Success is read from the dialog's callback URL prefix: a match
                            	// stores today as kFBFeedDate and adds one weekly bonus time,
                            	// while any other URL counts as a cancel and adds zero.
                            	if(feedDialog.getCallBackUrl().startsWith("fbconnect://success"))
                            	{
                            		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                            		mgr.setNSDefaultInt("kFBFeedDate", mgr.getTodayDate());
                            		SNSGameHelper.getHelper().addWeeklyBonusTimes(1);
                            	}
                            	else
                            	{
                            		Toast.makeText(activity
                                            .getApplicationContext(),
                                            "Publish cancelled",
                                            Toast.LENGTH_SHORT).show();
                            		SNSGameHelper.getHelper().addWeeklyBonusTimes(0);
                            	}
                            } else if (error instanceof FacebookOperationCanceledException) {
                                // User clicked the "x" button
                                Toast.makeText(activity
                                        .getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT).show();
                                
                            } else {
                                // Generic, ex: network error
                                Toast.makeText(activity
                                        .getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                            }
                        }

                    })
                    .build();
            feedDialog.show();
        }
    }

    /**
     * Not logged in: records the post-feed task and logs in, so onSessionStateChange calls back
     * here. Otherwise it posts a feed with the game name and fans link; a JSON error there is
     * ignored.
     */
    public void publishFeedDialog()
    {
    	if (!isLoggedIn()) {
    		pendingTask = PENDING_TASK_POST_FEED;
    		login();
    		return;
    	}
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	JSONObject feed = new JSONObject();
    	try {
    		feed.put("name", mgr.getLocalizedString("GameName", "Restaurant"));
    		feed.put("link", mgr.getSystemInfoValue("kFacebookFansLink"));
    	} catch (JSONException e) {
    	}
    	publishFeed(feed.toString());
    }

	/**
	 * Allows one invite dialog per day; kFBInviteDate is only written when the invite dialog
	 * returns a request id, so cancelled invites do not use up the day.
	 */
	public void inviteFriendsOrPublishFeed() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	int date = mgr.getNSDefaultInt("kFBInviteDate");
    	if(date != mgr.getTodayDate())
			sendInviteRequestDialog();
    	else
    	{
	    	String mesg = "You've invited friends today, please try again tomorrow";
			SNSDialogListener handle = new SNSDialogListener(){

				@Override
				public void onButtonClick(int buttonIndex) {		
				}
		};
				
		SNSConfigManager.getConfigManager().showAlertDialog("Friend Invit", mesg, new String[]{"OK"}, handle);
    	}
    }
	
	/**
	 * Kept in a field so a replay after login and action code 5 reuse the machine id from the last
	 * request.
	 */
	private int machineId = 0;
	/**
	 * Marks kPendingTicketRequest before the dialog. The request data carries action ticketAsk,
	 * the level as text, the player's uid and a sender block; for machine 3 the level is "3" and
	 * the message key is ticket_request_hint_3.
	 */
	public void sendTicketRequest(int machine)
	{
		machineId = machine;
		if(isLoggedIn() == false)
		{
			pendingTask = PENDING_TASK_SEND_TICKET_REQUEST;
			login();
		}
		else
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.setNSDefaultValue("kPendingTicketRequest", "1");
			JSONObject sender = new JSONObject();
			JSONObject requestData = new JSONObject();
			try {
				sender.putOpt("uid", mgr.getCurrentUserID());
				sender.putOpt("name", fbUserName);
				sender.putOpt("fbid", fbUserID);
				requestData.putOpt("action", "ticketAsk");
				requestData.putOpt("level", ""+machineId);
				requestData.putOpt("uid", mgr.getCurrentUserID());
				requestData.putOpt("sender", sender);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			String inviteMessage = mgr.getLocalizedString(String.format("ticket_request_hint_%s", machineId), "Please help me to unlock the mermaid machine.");
			if(inviteMessage != null)
				params.putString("message", inviteMessage);
			params.putString("data", requestData.toString());
			mgr.logErrorInfo("uidlist:"+params.toString());
			WebDialog requestsDialog = (
			        new WebDialog.RequestsDialogBuilder(activity,
			            Session.getActiveSession(),
			            params))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
			                @Override
			                public void onComplete(Bundle values,FacebookException error) {
			                    if (error == null) {
			                    	
			                        Toast.makeText(activity
			                                .getApplicationContext(),
			                                "send success.",
			                                Toast.LENGTH_SHORT).show();
			                    } else if (error instanceof FacebookOperationCanceledException) {
			                        Toast.makeText(activity
			                                .getApplicationContext(),
			                                "User canceled request.",
			                                Toast.LENGTH_SHORT).show();
			                    } else {
			                        Toast.makeText(activity
			                                .getApplicationContext(),
			                                "Error sending request.",
			                                Toast.LENGTH_SHORT).show();
			                    }
			                }
			      })
			      .build();
			      requestsDialog.show();
		}
	}
	
    /**
     * Not logged in: records the invite task and logs in. On completion, a returned request id
     * grants the flat invite prize and stamps kFBInviteDate; no request id is treated as a cancel.
     */
    public void sendInviteRequestDialog()
    {
    	if(isLoggedIn() == false)
    	{
    		pendingTask = PENDING_TASK_INVITE_FRIEND;
    		login();
    	}
    	else
    	{
    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    		Bundle params = new Bundle();
    		params.putString("message", mgr.getLocalizedString("kFacebookInviteMessage", "Hi, come to play together!"));
    		mgr.logErrorInfo("invite params:"+params.toString());
    		WebDialog requestsDialog = (
    		        new WebDialog.RequestsDialogBuilder(activity,
    		            Session.getActiveSession(),
    		            params))
    		            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
    		
    		                @Override
    		                public void onComplete(Bundle values,FacebookException error) {
    		                    if (error != null) {
    		                        if (error instanceof FacebookOperationCanceledException) {
    		                            Toast.makeText(activity
    		                                    .getApplicationContext(),
    		                                    "Request cancelled",
    		                                    Toast.LENGTH_SHORT).show();
    		                        } else {
    		                            Toast.makeText(activity
    		                                    .getApplicationContext(),
    		                                    "Network Error",
    		                                    Toast.LENGTH_SHORT).show();
    		                        }
    		                    } else {
    		                        final String requestId = values.getString("request");
    		                        if (requestId != null) {
    		                        	showInviteFriendsPrize();
    		                        	
    		                            Toast.makeText(activity
    		                                    .getApplicationContext(),
    		                                    "Request sent",
    		                                    Toast.LENGTH_SHORT).show();
    		                            
    		                            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    		                            mgr.setNSDefaultInt("kFBInviteDate", mgr.getTodayDate());
    		                        } else {
    		                            Toast.makeText(activity
    		                                .getApplicationContext(),
    		                                    "Request cancelled",
    		                                    Toast.LENGTH_SHORT).show();
    		                        }
    		                    }
    		                }
    		      })
    		      .build();
    		      requestsDialog.show();
    	}
    }

    /**
     * Returns false at the first element missing from superset; an empty subset yields true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a session it only logs in and sets no pending task, so the caller must ask again. If
     * earlier rows remain unshown it shows the next batch without fetching; otherwise it fetches
     * me/friends, adding the installed field when onlyInstalled is set.
     */
    public void showSelectFriends(final boolean onlyInstalled) {
    	if(isLoggedIn() == false)
    	{
    		login();
    	}
    	else
    	{
    		if(arrKNFriendItems != null && iKNInviteCount < arrKNFriendItems.size())
    		{
    			showSelectFriendsSelector();
    		}
    		else
    		{	
	    		String reqpath = "me/friends";
	    		Bundle parameters = null;
	    		if(onlyInstalled)
	    		{
	    			parameters = new Bundle();
	        		parameters.putString("fields", "name,installed");
	    		}
	        	Request.Callback wrapper = new Request.Callback() {
	    		    public void onCompleted(Response response) {
	    		        // A response that does not convert, or has no data list, ends here without
	    		        // showing anything.
	    		        GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	    		        if (null != multiResult) {
	    		            GraphObjectList<com.facebook.model.GraphObject> data = multiResult.getData();
	    		            if (null != data) {
	    		                List<GraphUser> users = data.castToListOf(GraphUser.class);
	
	    		                // The anonymous list callback is invoked immediately with the
	    		                // converted users; on a response error it shows an alert and
	    		                // stops.
	    		                new Request.GraphUserListCallback(){
										   
										   @Override
										    public void onCompleted(List<GraphUser> users, Response response) {
												if(response.getError() != null)
										        {
											   		SNSDialogListener handle = new SNSDialogListener(){
			
															@Override
															public void onButtonClick(int buttonIndex) {
																											
															}};
															
											  		SNSConfigManager.getConfigManager().showAlertDialog("Request Failed", String.format("Failed to load friend list from facebook.%s", response.getError().toString()), new String[]{"OK"}, handle);
										        	return;
										        }
									    	  		String uid;
									    		  	// Rebuilt on every fetch, after loadSelectedFriends,
									    		  	// so friends already sent a gift today are left out
									    		  	// of the new list.
									    		  	arrKNFriendItems = new ArrayList<HashMap<String, Object>>();
									    		    loadSelectedFriends();
									            for (GraphUser user : users)
									        	  {
									        		if(onlyInstalled)
									        		{
									        			boolean ins = user.getInnerJSONObject().optBoolean("installed");
									        			if(ins == false)
									        				continue;
									        		}
									        	    uid = user.getId();
									        	    if(isFriendSelected(uid) == false)
									        	    {
									        	    	HashMap<String, Object> map = new HashMap<String, Object>();
									            		// ItemText holds the raw id, which the picker
									            		// returns as the selected ids.
									            		map.put("ItemImage", String.format("http://graph.facebook.com/%s/picture?type=square", uid));
									            		map.put("ItemTitle", user.getName());
									            		map.put("ItemText", String.format("%s", uid));
									            		arrKNFriendItems.add(map);
									        	    }
									          }
									            showSelectFriendsSelector();
										    }
	
										}.onCompleted(users, response);
	    		                
	    		                
	    		            }
	    		        }
	    		    }
	    		};
	    			             
	    		new Request(Session.getActiveSession(), reqpath, parameters,null,wrapper).executeAsync();
    		}
    	}
    }
    
    public void getUserProfile()
    {
    	getUserProfile("me");
    }
    
    /**
     * Queue of ids whose profile is still wanted, without duplicates; isRequesting lets only one
     * Graph request run at a time.
     */
    JSONArray userProfileRequestArray = new JSONArray();
    boolean isRequesting = false;
    /**
     * Ids shorter than two characters are rejected. The id is queued; if no request is running,
     * this id is fetched. A reply with a non-empty name removes the id from the queue and posts a
     * fetch of the next queued id on the UI thread; an empty name leaves the queue as it is.
     */
    public void getUserProfile(final String fbid)
    {
    	if(isLoggedIn() == false)
    	{
    		return;
    	}
    	if(fbid == null || fbid.length() <= 1)
    	{
    		return;
    	}
    	try {
        	boolean haveFbid = false;
        	for(int i = 0; i < userProfileRequestArray.length(); i++)
        	{
        		String s = userProfileRequestArray.optString(i);
        		if(s.equals(fbid))
        		{
        			haveFbid = true;
        			break;
        		}
        	}
        	if(haveFbid == false)
        	{
        		userProfileRequestArray.put(fbid);
        	}
    		if(isRequesting == false)
    		{
	    		String reqpath = fbid;
	    		Bundle parameters = new Bundle();
	    		parameters.putString("fields", "name,gender,locale,email,birthday");
	        	Request.Callback wrapper = new Request.Callback() {
	    		    public void onCompleted(Response response) {
	    		    	isRequesting = false;
	    		        GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	    		        if (null != multiResult) {
	    	                String name = (String)multiResult.getProperty("name");
	    	                String gender = (String)multiResult.getProperty("gender");
	    	                String locale = (String)multiResult.getProperty("locale");
	    	                
	    	                if(name != null && name.length() != 0) {
		    	                // The player's own profile goes to setUserProfile, another id to
		    	                // setFbPlayerInfo; both then also pass through the four-argument
		    	                // setUserProfile with the player's own id.
		    	                if(fbid.equals("me")) {
		    	                	SNSConfigManager.getConfigManager().getSNSFacebookListener().setUserProfile(name, gender, locale);
		    	                } else {
		    	                	SNSConfigManager.getConfigManager().getSNSFacebookListener().setFbPlayerInfo(fbid, name);
		    	                }
		    	                
		                        String birthday = (String)multiResult.getProperty("birthday");
		    	                
		    	                SNSConfigManager.getConfigManager().getSNSFacebookListener().setUserProfile(fbUserID, name, gender, locale);
		    			    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		    			    	if(mgr.getGameDataListener().getGameConfigParam(4).equals("1"))
		    			    	{
		    			    		// Maps the gender to one letter for the plugin call: female
		    			    		// gives f, male gives m and anything else, including null,
		    			    		// gives u.
		    			    		String g = "u";
		    			    		if(gender != null)
		    			    		{
			    			    		if(gender.equals("female"))
			    			    			g = "f";
			    			    		else if(gender.equals("male"))
			    			    			g = "m";
		    			    		}
		    			    		SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper",
		    			    				  "trackLoginFb", g, birthday);
		    			    	}
		    			    	
		    			    	JSONArray ary = new JSONArray();
		    			    	for(int i = 0; i < userProfileRequestArray.length(); i++)
		    			    	{
		    			    		String fid = userProfileRequestArray.optString(i);
		    			    		if(fid.equals(fbid))
		    			    		{
		    			    			
		    			    		}
		    			    		else
		    			    		{
		    			    			ary.put(fid);
		    			    		}
		    			    	}
		    			    	userProfileRequestArray = ary;
		    			    	
		    			    	if(userProfileRequestArray.length() > 0)
		    			    	{
		    			    		if(activity != null)
		    			    		{
		    			    			activity.runOnUiThread(new Runnable(){
		    
		    									@Override
		    									public void run() {
		    										getUserProfile(userProfileRequestArray.optString(0));
		    									}
		    			    				
		    			    			});
		    			    		}
		    			    		return;
		    			    	}
	    	                }
	    		        }
	    		    }
	    		};
	        	    
	    		new Request(Session.getActiveSession(), reqpath, parameters,null,wrapper).executeAsync();
	    		// Marked after the request is started; the reply callback clears it before
	    		// parsing.
	    		isRequesting = true;
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Restores the ids saved today; when the saved date is not today the list starts empty, so the
     * exclusion resets each day. A saved value of 11,22 gives two entries.
     */
    public void loadSelectedFriends()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	arrKNFriendInvited = new ArrayList<String>();
    	int inviteDate = mgr.getNSDefaultInt("kKNFBInviteDate");
    	int today = mgr.getTodayDate();
    	if(today == inviteDate)
    	{
    		//load ids
    		String[] arr = mgr.getNSDefaultValue("kKNFBInvitedFriends").split(",");
    		if(arr != null)
    		{
	    		for(int i = 0; i < arr.length; i++)
	    		{
	    			arrKNFriendInvited.add(arr[i]);
	    		}
    		}
    	}
    	
    }
    
    
    
    /**
     * Joins with commas and stamps today, so ids 11, 22 and 33 are stored as 11,22,33 for
     * loadSelectedFriends to split.
     */
    public void saveSelectedFriends()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	int today = mgr.getTodayDate();
    	StringBuffer items = new StringBuffer();
    	for(int i = 0; i < arrKNFriendInvited.size(); i++)
    	{
    		items.append(arrKNFriendInvited.get(i));
    		if(i < arrKNFriendInvited.size() - 1)
    			items.append(",");
    	}
    	mgr.setNSDefaultValue("kKNFBInvitedFriends", items.toString());
    	mgr.setNSDefaultInt("kKNFBInviteDate", today);
    }
    
    /**
     * Linear scan; false for a null or empty list.
     */
    public boolean isFriendSelected(String uid)
    {
    	boolean ret = false;
    	if(arrKNFriendInvited != null && arrKNFriendInvited.size() != 0)
    	{
	    	for(String u: arrKNFriendInvited)
	    	{
	    		if(u.equals(uid))
	    		{
	    			ret = true;
	    			break;
	    		}
	    	}
    	}
    	return ret;
    }
    
    /**
     * Index of the first picker row not yet shown; showSelectFriendsSelector moves it forward by
     * up to 30 rows each call.
     */
    int iKNInviteCount = 0;
    /**
     * With 75 rows and the index at 0, the first call shows rows 0 to 29, the next 30 to 59 and
     * the next 60 to 74; once the index reaches 75 it stamps kAllFBFriendInvitedDate and shows the
     * no-more-friends alert. Needs arrKNFriendItems to be set.
     */
    public void showSelectFriendsSelector()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	if(iKNInviteCount < arrKNFriendItems.size())
    	{
	        ArrayList<HashMap<String, Object>> itemslist = new ArrayList<HashMap<String, Object>>();
	        int i = iKNInviteCount;
	        for(; i < arrKNFriendItems.size(); i++)
	        {
	      	  // Stops after FB_MAX_REQUEST_RECEIPIENTS rows, 30, have been added to this batch.
	      	  if(i - iKNInviteCount == FB_MAX_REQUEST_RECEIPIENTS)
	      		  break;
	      	  itemslist.add(arrKNFriendItems.get(i));
	        }
	        iKNInviteCount = i;
	        mgr.getSNSFacebookListener().showFaceBookInviteFriendsList(null, itemslist, new SNSFBFriendListListener(){
	
				@Override
				public void onSendButtonClicked(String[] ids, Object sender) {
					sendFaceBookGift(ids);
				}}, null);
    	}
    	else
    	{
    		int today = mgr.getTodayDate();
        	mgr.setNSDefaultInt("kAllFBFriendInvitedDate", today);
    		String mesg = String.format("You've sent gifts to all of you friends today. You can send again tomorrow.");
    		SNSDialogListener handle = new SNSDialogListener(){

				@Override
				public void onButtonClick(int buttonIndex) {		
				}
				};
				
			SNSConfigManager.getConfigManager().showAlertDialog("No More Friends", mesg, new String[]{"OK"}, handle);
    	}
    
    }

	/**
	 * An empty selection moves the index back 30, not below 0, so the same batch is offered again:
	 * from 60 it returns to 30. Selected ids are saved as sent before the dialog opens, so
	 * cancelling the dialog still excludes them for today.
	 */
	public void sendFaceBookGift(String[] items) {
    	
        if(items == null || items.length == 0)
        {
              //event canceled or error
              iKNInviteCount-= FB_MAX_REQUEST_RECEIPIENTS;
              if(iKNInviteCount < 0)
                     iKNInviteCount = 0;
              return;
        }
        StringBuffer uidList = new StringBuffer();
        int count = 0;
        String uid;
        for(int i = 0; i < items.length; i++)
        {
        	  uid = items[i];
              arrKNFriendInvited.add(uid);
              if(count > 0)
                     uidList.append(",");
              uidList.append(uid);
              count++;
        }
        if(count == 0)
        {
              //event canceled or error
              iKNInviteCount-= FB_MAX_REQUEST_RECEIPIENTS;
              if(iKNInviteCount < 0)
                     iKNInviteCount = 0;
              return;
        }
        
        saveSelectedFriends();
        
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String inviteMessage = mgr.getConfigValue("kFacebookRequestMessage");
		String gift = mgr.getConfigValue("kFacebookRequestPrize");
		// The prize setting may list several gifts; with more than one, a random index picks both
		// the gift and the message key with that suffix. For a,b,c and index 1 the gift is b and
		// the message key is kFacebookRequestMessage1.
		String[] arr = gift.split(",");
		if(arr.length > 1)
		{
			int idx = (int)(arr.length * Math.random());
			gift = arr[idx];
			inviteMessage = mgr.getConfigValue(String.format("kFacebookRequestMessage%s", idx));
		}
	
	        Bundle params = new Bundle();
	        params.putString("to", uidList.toString());
	        if(inviteMessage != null && inviteMessage.length() > 0)
	        	params.putString("message", inviteMessage);
	        if(gift != null && gift.length() > 0)
	        	params.putString("data", gift);
	        
	        mgr.logErrorInfo("uidlist:"+params.toString());
	        
	        WebDialog requestsDialog = (
	                new WebDialog.RequestsDialogBuilder(activity,
	                    Session.getActiveSession(),
	                    params))
	                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
	                        @Override
	                        public void onComplete(Bundle values,
	                            FacebookException error) {
	                            if (error == null) {
	                            	// The prize is scaled by how many ids were selected, capped at
	                            	// 5 in showInviteFriendsPrize.
	                            	showInviteFriendsPrize(items.length);
	                            } else if (error instanceof FacebookOperationCanceledException) {
	                                Toast.makeText(activity
	                                        .getApplicationContext(),
	                                        "User canceled request.",
	                                        Toast.LENGTH_SHORT).show();
	                            } else {
	                                Toast.makeText(activity
	                                        .getApplicationContext(),
	                                        "Error sending request.",
	                                        Toast.LENGTH_SHORT).show();
	                            }
	                        }
	      
	                    })
	                    .build();
	        requestsDialog.show();
           }
	
	
	
	 /**
	  * Sends to the given ids without touching the daily invited list. The callback receives the
	  * result bundle on success, or null after a cancel or error.
	  */
	 public void sendGift(String[] items, String gift_data, String msg, final SNSFBFuncCallback callback)
	  {
	        if(items == null || items.length == 0)
	        {
	              return;
	        }
	        StringBuffer uidList = new StringBuffer();
	        int count = 0;
	        String uid;
	        for(int i = 0; i < items.length; i++)
	        {
	              uid = items[i];
	              if(count > 0)
	                     uidList.append(",");
	              uidList.append(uid);
	              count++;
	        }
	        if(count == 0)
	        {
	        	return;
	        }
		
	        Bundle params = new Bundle();
	        params.putString("to", uidList.toString());
	        
	        
	    		
	        params.putString("message", msg);

	        params.putString("data", gift_data);
	        
	
	        WebDialog requestsDialog = (
	                new WebDialog.RequestsDialogBuilder(activity,
	                    Session.getActiveSession(),
	                    params))
	                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
	                        @Override
	                        public void onComplete(Bundle values,
	                            FacebookException error) {
	                            if (error == null) {
	                            	final String requestId = values.getString("request");
	                            } else if (error instanceof FacebookOperationCanceledException) {
	                                Toast.makeText(activity
	                                        .getApplicationContext(),
	                                        "User canceled request.",
	                                        Toast.LENGTH_SHORT).show();
	                            } else {
	                                Toast.makeText(activity
	                                        .getApplicationContext(),
	                                        "Error sending request.",
	                                        Toast.LENGTH_SHORT).show();
	                            }
	                            if(callback != null)
	                            	callback.onFuncCompleted(error == null ? values : null, null);
	                        }
	                       
	      
	                    })
	                    .build();
	        requestsDialog.show();
	  }
	 
		/**
		 * The per-friend amount is kFacebookDailyPrize, or half of kFacebookConnectPrize when that
		 * is zero, and the friend count is capped at 5. A connect prize of 30 and 8 friends gives
		 * 15 times 5, which is 75, and the message says 5 friends. The bonus date is stamped even
		 * when the amount is zero.
		 */
		public void showInviteFriendsPrize(int friendCount)
		{
	    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
	    	setBonusDate();
			int count = mgr.getConfigInt("kFacebookDailyPrize");
			if(count == 0)
				count = mgr.getConfigInt("kFacebookConnectPrize") / 2;
			if(count != 0)
			{
				if(friendCount > 5)
					friendCount = 5;
				count = count * friendCount;
				int type = mgr.getConfigInt("kFacebookPrizeType");
				if(type == 0)
					type = 1;
				mgr.getGameDataListener().addGameResource(type, count);
				String coinName = mgr.getLocalizedString("CoinName1", "coins");
				if(type == 2)
					coinName = mgr.getLocalizedString("CoinName2", "gem");
				else if(type == 101)
					coinName = mgr.getLocalizedString("CoinName101", "ball");
				else if(type != 1)
				{
					// Any other type uses a key built from its number, so type 7 reads CoinName7
					// and falls back to prize.
					coinName = mgr.getLocalizedString(String.format("CoinName%s",type), "prize");
				}
				if(count > 1)
					coinName = SNSStringUtil.getPluralWord(coinName, count);
				String friend = "friend";
				if(friendCount > 1)
					friend = "friends";
				String mesg = String.format("Thanks for inviting %s %s, you've got %s %s as a bonus!", friendCount, friend, count, coinName);
	    		SNSDialogListener handle = new SNSDialogListener(){
	
	    						@Override
	    						public void onButtonClick(int buttonIndex) {														
	    						}};
	    			SNSConfigManager.getConfigManager().showAlertDialog("Invite Bonus", mesg, new String[]{"OK"}, handle);
			}
		}
	
	
	/**
	 * Flat prize read from the system info settings with no friend multiplier; used after an
	 * invite request and after a daily bonus post.
	 */
	public void showInviteFriendsPrize()
	{
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	setBonusDate();
		int count = mgr.getSystemInfoInt("kFacebookDailyPrize");
		if(count != 0)
		{
			int type = mgr.getSystemInfoInt("kFacebookPrizeType");
			if(type == 0)
				type = 1;
			mgr.getGameDataListener().addGameResource(type, count);
			String coinName = mgr.getLocalizedString("CoinName1", "coins");
			if(type == 2)
				coinName = mgr.getLocalizedString("CoinName2", "gem");
			else if(type == 101)
				coinName = mgr.getLocalizedString("CoinName101", "ball");
			else if(type != 1)
			{
				coinName = mgr.getLocalizedString(String.format("CoinName%s", type), "prize");
			}
			if(count > 1)
				coinName = SNSStringUtil.getPluralWord(coinName, count);
			String mesg = String.format("Thanks for inviting friend, you've got %s %s as a bonus!", count, coinName);
    		SNSDialogListener handle = new SNSDialogListener(){

    						@Override
    						public void onButtonClick(int buttonIndex) {														
    						}};
    			SNSConfigManager.getConfigManager().showAlertDialog("Invite Bonus", mesg, new String[]{"OK"}, handle);
		}
	}
	
	/**
	 * Stores the same day in preferences and in the game's extra info.
	 */
	public void setBonusDate() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	int today = mgr.getTodayDate();
    	mgr.setNSDefaultInt("kFBBonusDate", today);
    	mgr.getGameDataListener().setExtraInfo("kFBBonusDate", today);
	}
          
	/**
	 * Same rollback as an empty selection in sendFaceBookGift: the index moves back 30, not below
	 * 0, so the closed batch is offered again.
	 */
	public void closeFaceBookInviteFriendsList()
    {
    	      iKNInviteCount-= FB_MAX_REQUEST_RECEIPIENTS;
              if(iKNInviteCount < 0)
                     iKNInviteCount = 0;
    }
	
	/**
	 * Does nothing without a session. Outside debug mode it also stops when disabled or when today
	 * matches the all-sent, first-connect or last-prompt date; it stamps today before opening the
	 * picker, so the automatic prompt opens at most once a day.
	 */
	public void sendGiftToFriendsDaily()
	{
		if(isLoggedIn() == false)
    	{
			return;
    	}
		else
    	{
	    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			int today = mgr.getTodayDate();
			if(SNSConfigManager.DEBUG_MODE == false)
			{
		    	int disable = mgr.getConfigInt("kDisableFBDailyGiftHint");
		    	if(disable == 1)
		    		return;               		    	
		    	int inviteDate = mgr.getNSDefaultInt("kAllFBFriendInvitedDate");
		    	if(today == inviteDate)
		    		return;
		    	inviteDate = mgr.getNSDefaultInt("kFBConnectDate");
		    	if(today == inviteDate)
		    		return;
		    	inviteDate = mgr.getNSDefaultInt("kFBFriendSendGiftDate");
		    	if(today == inviteDate)
		    		return;
			}
			mgr.setNSDefaultInt("kFBFriendSendGiftDate", today);
	    	showSelectFriends(true);
    	}
	}
	
	/*************************************************OPEN-GRAPH**********************************************/
	
	public void publicFBPassLevel(String nstr, String s)
	{
		// Returns silently without a session; unlike the daily bonus post, it does not start a
		// login.
		if(isLoggedIn() == false)
			return;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		// Uses a fixed app link and a picture under kFacebookRequestLink, then delegates to the
		// four-argument form.
		String link = "https://apps.facebook.com/jellymania";
		String picture = mgr.getSystemInfoValue("kFacebookRequestLink")+"swf/feedjellys/jelly1.png";
		publicFBPassLevel(nstr,s,link,picture);
		
	}		
	
	public void publicFBPassLevel(String nstr, String s,String link,String picture)
	{
		if(isLoggedIn() == false)
			return;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		String description = "";
		// For that package keyword only the first argument is shown; otherwise level 12 with score
		// 3400 reads "Completed level 12 with a score of 3400!".
		if ("colorsweet".equals(PackageType.instance().getPackageAppKeyword())) {
			description = String.format("Completed with a score of %s!", nstr);
		}
		else{
			description = String.format("Completed level %s with a score of %s!", nstr, s);
		}
		String name = "Level Completed";
		String caption = mgr.getLocalizedString("GameName", "Jelly Mania");
		
		Bundle params = new Bundle();
		params.putString("description", description);
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("link", link);
		params.putString("picture", picture);
		
		WebDialog requestsDialog = (
                new WebDialog.FeedDialogBuilder(activity,
                    Session.getActiveSession(),
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                            FacebookException error) {
                            if (error == null) {
                            	Toast.makeText(activity
                            			.getApplicationContext(),
                            			"send success.",
                            			Toast.LENGTH_SHORT).show();
                            } else if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(activity
                                        .getApplicationContext(),
                                        "User canceled request.",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity
                                        .getApplicationContext(),
                                        "Error sending request.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                       
      
                    })
                    .build();
        requestsDialog.show();
	}
	
	/**
	 * Logs in without a pending task when there is no session, so the caller must post again. The
	 * picture is chosen by type and amount, so type 2 with amount 5 uses bonus2_5.jpg; a post id
	 * in the result grants the flat invite prize.
	 */
	public void publicFBDailyBonus(String nstr, int type, int amount)
	{
		if(isLoggedIn() == false)
		{
			login();
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String description = String.format("%s got %s x%d from Jelly Mania Daily Bonus!", getFacebookName(),nstr,amount);
		if(type == kBooster_UnlimitLife)
			description = String.format("%s got %s hours %d from Jelly Mania Daily Bonus!", getFacebookName(),nstr,amount);
		
		String name = "Jelly Mania Daily Bonus!";
		String caption = "Jelly Mania";
		String link = "https://apps.facebook.com/jellymania";	
		String picture = mgr.getSystemInfoValue("kFacebookRequestLink");
		if(type == kBooster_UnlimitLife)
		{
			picture += "swf/feedjellys/ios2/unlimitlife.jpg";
		}
		else
		{
			picture += String.format("swf/feedjellys/ios2/bonus%d_%d.jpg",type,amount);
		}
		
		Bundle params = new Bundle();
		params.putString("description", description);
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("link", link);
		params.putString("picture", picture);
		
		WebDialog requestsDialog = (
                new WebDialog.FeedDialogBuilder(activity,
                    Session.getActiveSession(),
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                            FacebookException error) {
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(activity
                                            .getApplicationContext(),
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity
                                            .getApplicationContext(),
                                            "Network Error",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                final String postId = values.getString("post_id");
                                if (postId != null) {
                                	showInviteFriendsPrize();
                                	
                                    Toast.makeText(activity
                                            .getApplicationContext(),
                                            "Request sent",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity
                                        .getApplicationContext(),
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                       
      
                    })
                    .build();
        requestsDialog.show();
	}
	
	/**
	 * Stores the ids for the next checkIncomingNotification call.
	 */
	public void setInviteRequestIdParam(String param)
	{
		inviteRequestIdParam = param;
	}
	
	/**
	 * Ids given through setInviteRequestIdParam take precedence over the request_ids query of the
	 * launch intent. Without a session the stored ids stay in place and the task is replayed after
	 * login; otherwise the field is cleared and each id is fetched, so 11,22 starts two Graph
	 * requests.
	 */
	public void checkIncomingNotification()
	{
		if(activity != null)
		{
			if(inviteRequestIdParam != null)
			{
				if(isLoggedIn() == false)
				{
					pendingTask = PENDING_TASK_GET_INVITE_REQUEST;
					login();
					return;
				}
		        String[] array = inviteRequestIdParam.split(",");
		        inviteRequestIdParam = null;
		        String theOne = array[0];
		        for (int i=0; i<array.length; i++) {
		        	notificationGet(array[i]);
		        }	
			}
			else
			{		
				Intent intent = activity.getIntent();
				Uri intentUri = intent.getData();
				if (intentUri != null) {
		
					
		            String requestIdParam = intentUri.getQueryParameter("request_ids");
		            if (requestIdParam != null) {
		                String array[] = requestIdParam.split(",");
		                String requestId = array[0];
		    
		                for (int i=0; i<array.length; i++) {
		    	        	notificationGet(array[i]);

		                }	
					}
				}
			}
		}
	}
	
	/**
	 * Without a session it remembers the id, marks the notification task and logs in. Otherwise it
	 * fetches the request object, parses it and shows any queued ticket asks; errors are only
	 * logged.
	 */
	public void notificationGet(String requestid)
	{

    	if(isLoggedIn() == false)
    	{
    		currentRequestId = requestid;
    		pendingTask = PENDING_TASK_GET_INVITE_REQUEST;
    		login();
    	}
    	else
    	{
    			Request.executeGraphPathRequestAsync(Session.getActiveSession(), requestid, new Request.Callback() {
    		        @Override
    		        public void onCompleted(Response response) {
    		            if (response.getError() == null) {
    		                GraphObject graphObject = response.getGraphObject();
    		                parseInviteRequest(graphObject);
    		                showTicketRequestReplyAlert();
    		            } else {
    		            	SNSConfigManager.getConfigManager().logErrorInfo("FacebookError notificationGet"+response.getError().toString());
    		            }
    		        }
    		    });
    	}
	}
	
	/**
	 * Queued ticket asks and their dedup keys of the form uid-level; both are set to null after
	 * the player accepts, and handleRequestAction creates them again when needed.
	 */
	JSONArray arrPendingTicketRequests = new JSONArray();
	JSONObject dictPendingTicketID = new JSONObject();
	/**
	 * Joins the senders' names with commas, so two asks read A, B. OK replies to every queued ask
	 * and empties the queue; Cancel leaves it, so those asks appear again the next time this alert
	 * is shown.
	 */
	public void showTicketRequestReplyAlert() {
		if(arrPendingTicketRequests != null && arrPendingTicketRequests.length() != 0) {
    		StringBuffer friendNames = new StringBuffer();
    		int count = 0;
      	  for(int i = 0; i < arrPendingTicketRequests.length(); i++)
      	  {
      		  JSONObject dictObj = arrPendingTicketRequests.optJSONObject(i);
      		  JSONObject fromObj = dictObj.optJSONObject("from");
      		  if(count > 0)
      			  friendNames.append(", ");
      		  friendNames.append(fromObj.optString("name"));
      		  count++;
      	  }
      	  
      	  SNSConfigManager mgr = SNSConfigManager.getConfigManager();
      	  String title = mgr.getLocalizedString("Ticket Request", "Ticket Request");
      	  String str = mgr.getLocalizedString("Your friends(%s) ask for your help. Will you help them?", "Your friends(%s) ask for your help. Will you help them?");
      	  String message = String.format(str, friendNames);
      	  
      	  SNSDialogListener handle = new SNSDialogListener(){

  			@Override
  			public void onButtonClick(int buttonIndex) {
  				if(buttonIndex == 0)
                {
                	if(arrPendingTicketRequests != null)
                	{
	                	for(int i = 0; i < arrPendingTicketRequests.length(); i++)
	              	  	{
	              		  	JSONObject pendingRequest = arrPendingTicketRequests.optJSONObject(i);
	              		  	JSONObject friend = pendingRequest.optJSONObject("from");
	              		  	JSONObject request = pendingRequest.optJSONObject("request");
	              		  	sendTicketReply(request,friend);	              		  	
	              	  	}
                	}
    				arrPendingTicketRequests = null;
    				dictPendingTicketID = null;
                }
  			}
  			};
  					
     		SNSConfigManager.getConfigManager().showAlertDialog(title, message, new String[]{
  					"OK"
  					,"Cancel"
  					}, handle);
        }
	}
	
	/**
	 * Adds the ticketReply action and a replier block to the received request object itself, sends
	 * that object to the ticket server first, then opens a request dialog addressed to the asker's
	 * fbid.
	 */
	public void sendTicketReply(final JSONObject gift, final JSONObject friend)
	{
		if(isLoggedIn() == false)
		{
			login();
		}
		else
		{	
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			Bundle params = new Bundle();
			JSONObject sndObj = new JSONObject();
			try{
				params.putString("to", friend.getString("fbid"));

				gift.putOpt("action", "ticketReply");
				sndObj.putOpt("uid", mgr.getCurrentUserID());
				sndObj.putOpt("fbid", fbUserID);
				sndObj.putOpt("name", fbUserName);
				gift.putOpt("replier", sndObj);
			
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
			sendTicketReplyToServer(gift);
			String giftText = gift.toString();
		
			// The message key follows the requested level, so level 3 reads ticket_reply_hint_3.
			String inviteMessage = mgr.getLocalizedString(String.format("ticket_reply_hint_%s", gift.optString("level")), "Here's ticket for unlocking the mermaid machine.");
			if(inviteMessage != null)
				params.putString("message", inviteMessage);
			params.putString("data", giftText);
			WebDialog requestsDialog = (
					new WebDialog.RequestsDialogBuilder(activity,
							Session.getActiveSession(),
							params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
								@Override
								public void onComplete(Bundle values,FacebookException error) {
									if (error == null) {								
										Toast.makeText(activity
												.getApplicationContext(),
												"Request sent sccess.",
												Toast.LENGTH_SHORT).show();
									} else if (error instanceof FacebookOperationCanceledException) {
										Toast.makeText(activity
												.getApplicationContext(),
												"User canceled request.",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(activity
												.getApplicationContext(),
												"Error sending request.",
												Toast.LENGTH_SHORT).show();
									}
								}
					})
					.build();
					requestsDialog.show();
				}   

	}
	
	/**
	 * Signs with the MD5 of the gift text's MD5 joined to the add salt and the time, and sends the
	 * uid and country read from the gift object, which for a ticketAsk reply is the asker's uid.
	 */
	public void sendTicketReplyToServer(final JSONObject gift)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String giftText = gift.toString();
		String uid = gift.optString("uid");
		String country = gift.optString("country");
		String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
		String time = "" + mgr.getCurrentTime();
		String text = String.format("%s-TICKET_ADD_SALT-%s", MD5Util.getMD5String(giftText), time);
		String sig = MD5Util.getMD5String(text);
		String urlpath = mgr.getTopgameServiceRoot() + "ticketAdd.php";
		RequestParams params = new RequestParams();		
		params.put("gift", giftText);
		params.put("time", time);
		params.put("sig", sig);
		params.put("uid", uid);
		params.put("country", country);
		params.put("appID", appID);
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler(){
			public void onSuccess(String response)
			{
				SNSConfigManager.getConfigManager().logErrorInfo("sendTicketReplyToServer success, response:"+response);
			}
			public void onFailure(Throwable e, String errorResponse)
			{
				SNSConfigManager.getConfigManager().logErrorInfo("sendTicketReplyToServer failed, response:"+errorResponse);
			}
			public void onReceiveHeaders(Header[] headers) {
			}
		});
	}
	
	/**
	 * Signs with the MD5 of the player's uid joined to the get salt and the current time. A
	 * non-empty tickets array goes to handleRequestsFromServer, and kForceCheckTicket is cleared
	 * after any successful reply if it read 1 when the request started.
	 */
	public void loadTicketFromServer()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		long now = mgr.getCurrentTime();
		int force = mgr.getNSDefaultInt("kForceCheckTicket");
		String time = "" + now;
		String uid = mgr.getCurrentUserID();
		String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
		String text = String.format("%s-TICKET_GET_SALT-%s",uid, time);
		String sig = MD5Util.getMD5String(text);
		String urlpath = mgr.getTopgameServiceRoot() + "ticketGet.php";
		RequestParams params = new RequestParams();		
		params.put("time", time);
		params.put("sig", sig);
		params.put("uid", uid);
		params.put("country", mgr.getUserCountryCode());
		params.put("appID", appID);
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler(){
			public void onSuccess(String response)
			{
				JSONArray ticketArray = null;
				try {
					JSONObject dicObj = new JSONObject(response);
					ticketArray = dicObj.optJSONArray("tickets");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(ticketArray != null)
				{
					if(ticketArray.length() > 0)
					{
						handleRequestsFromServer(ticketArray);
					}
				}
				if(force == 1)
					mgr.setNSDefaultInt("kForceCheckTicket", 0);
				SNSConfigManager.getConfigManager().logErrorInfo("loadTicketFromServer success, response:"+response);
			}
			public void onFailure(Throwable e, String errorResponse)
			{
				SNSConfigManager.getConfigManager().logErrorInfo("loadTicketFromServer failed, response:"+errorResponse);
			}
			public void onReceiveHeaders(Header[] headers) {
			}
		});
	}
	
	/**
	 * optString returns an empty string, not null, for a missing key, so every entry reaches
	 * handleRequestAction, with no Graph sender attached.
	 */
	public void handleRequestsFromServer(JSONArray requestArray)
	{
        for(int i = 0; i < requestArray.length(); i++)
        {
       		JSONObject ticketobj = requestArray.optJSONObject(i);
			String action = ticketobj.optString("action");
			if(action != null)
			{
				handleRequestAction(ticketobj, null);
			}
        }

	}
	
	/**
	 * The data of a Graph request is read three ways: JSON with an action goes to
	 * handleRequestAction; other JSON gives type and count keys; plain text such as 2:50 gives 50
	 * of type 2, and text without a colon grants 0 of type 1. The request is then deleted by id.
	 */
	public void parseInviteRequest(GraphObject graphObject) {
		Object data = null;
		String name = "";
		if (graphObject == null) {
        	return;
        } else {
        	data = graphObject.getProperty("data");
        	try {
				name = ((JSONObject)graphObject.getProperty("from")).getString("name");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        }
		int type = 1, count = 0;
		if (data != null) {
			String content = (String)data;
			JSONObject dictObj = null;
			try {
				dictObj = new JSONObject(content);
			} catch (JSONException e) {
				dictObj = null;
				e.printStackTrace();
			}
			if(dictObj != null) {
				if(dictObj.has("action")) {
					JSONObject incomingFriend = (JSONObject)graphObject.getProperty("from");
					handleRequestAction(dictObj, incomingFriend);
				} else {
					String typeStr = dictObj.optString("type");
					String countStr = dictObj.optString("count");
					type = Integer.parseInt(typeStr);
					count = Integer.parseInt(countStr);
					showFacebookNotificationGift(count, type, name);
				}
			} else {
				String[] items = content.split(":");
				if(items.length>= 2) {
					type = Integer.parseInt(items[0]);
					count = Integer.parseInt(items[1]);
				}
				showFacebookNotificationGift(count, type, name);
			}
		}
		notificationClear((String)graphObject.getProperty("id"));
	}
	
	/**
	 * A ticketAsk replaces the Graph sender with the sender block from the data, filling its name
	 * from the Graph sender when missing, and queues it once per uid-level key, so uid 900 and
	 * level 3 give 900-3. A ticketReply adds the replier as a friend and posts a notification with
	 * what 0 carrying the data as text.
	 */
	public void handleRequestAction(JSONObject dictObj, JSONObject incomingFriend)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String action = dictObj.optString("action");
		if(action.equals("ticketAsk"))
		{
			if(dictObj.has("sender"))
			{
				JSONObject sndObj = dictObj.optJSONObject("sender");
				if(sndObj.has("name") == false && incomingFriend.has("name"))
				{
					try {
						sndObj.put("name", incomingFriend.opt("name"));
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
				}
				incomingFriend = sndObj;
			}
			String ticketID = String.format("%s-%s", incomingFriend.optString("uid"), dictObj.optString("level"));
			if(dictPendingTicketID == null)
			{
				dictPendingTicketID = new JSONObject();
			} 

			if(dictPendingTicketID.has(ticketID) == false)
			{
				if(arrPendingTicketRequests == null)
				{
					arrPendingTicketRequests = new JSONArray();
				}
				JSONObject pendingRequest = new JSONObject();
				try {
					dictPendingTicketID.putOpt(ticketID, "1");
					pendingRequest.putOpt("request", dictObj);
					pendingRequest.putOpt("from", incomingFriend);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				arrPendingTicketRequests.put(pendingRequest);	
				mgr.addFriend(incomingFriend);
			}
		}
		else if(action.equals("ticketReply"))
		{
			if(dictObj.has("replier"))
			{
				incomingFriend = dictObj.optJSONObject("replier");

			}
			if(incomingFriend == null)
			{
				mgr.logErrorInfo("friend is null.");
			}
			else
			{
				mgr.addFriend(incomingFriend);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("userInfo", dictObj.toString());
				msg.setData(data);
				msg.what = 0;
				mgr.sendNotification(msg);
			}
		}
	}
	
	/**
	 * Downloads from the given url unless the cached file is less than 72 hours old; unlike the
	 * uid form, it does not touch requestType.
	 */
	public void loadFacebookIcon(final String url, final String uid)
	{
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("loading icon of "+uid);
		final String path = getFacebookIconPath(uid);
		if(path != null)
		{
			File icon = new File(path);
			if(icon.exists())
			{
				boolean skipLoad = true;
				long now = SNSConfigManager.getConfigManager().getCurrentTime();
				long updateTime = icon.lastModified() / 1000;
				if(updateTime < now - 72 * 60 * 60)
				{
					skipLoad = false;
				}
					
				if(skipLoad)
				{
					mgr.logErrorInfo("no need to reload icon of #"+uid);
					return;
				}
			}
			AsyncFileLoader loader = new AsyncFileLoader(url, path, new AsyncFileLoader.FileLoaderCallback(){

				@Override
				public void fileLoaded(AsyncFileLoader loader,
						boolean isSuccess) {
					mgr.logErrorInfo("load fb icon: "+loader.getFilePath()+"success!");
				}

				@Override
				public void fileLoadingPercent(AsyncFileLoader loader,
						int percent) {
					mgr.logErrorInfo("load fb icon percent: "+percent);
				}
				
			});
			loader.setUserData(path);
			loader.load();
		}
	}
	
	/**
	 * Builds the 200 by 200 Graph picture address from the uid and marks an icon load in progress;
	 * fileLoaded clears the mark. It does not check requestType before starting.
	 */
	public void loadFacebookIcon(final String uid) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("loading icon of "+uid);
		final String path = getFacebookIconPath(uid);
		if(path != null)
		{
			File icon = new File(path);
			if(icon.exists())
			{
				boolean skipLoad = true;
				long now = SNSConfigManager.getConfigManager().getCurrentTime();
				long updateTime = icon.lastModified() / 1000;
				if(updateTime < now - 72 * 60 * 60)
				{
					skipLoad = false;
				}
					
				if(skipLoad)
				{
					mgr.logErrorInfo("no need to reload icon of #"+uid);
					return;
				}
			}
			requestType = kFacebookHelperRequestTypeLoadIcon;
			String link = String.format("https://graph.facebook.com/%s/picture?width=%s&height=%s",uid, 200, 200);
			AsyncFileLoader loader = new AsyncFileLoader(link, path, new AsyncFileLoader.FileLoaderCallback(){

				@Override
				public void fileLoaded(AsyncFileLoader loader,
						boolean isSuccess) {
					requestType = kFacebookHelperRequestTypeNone;
					mgr.logErrorInfo("load fb icon: "+loader.getFilePath()+"success!");
				}

				@Override
				public void fileLoadingPercent(AsyncFileLoader loader,
						int percent) {
					mgr.logErrorInfo("load fb icon percent: "+percent);
				}
				
			});
			loader.setUserData(path);
			loader.load();
		}
	}
	
	/**
	 * A null uid means the stored own id, and an empty one gives a null path. Otherwise it ensures
	 * an fbicon folder under the item image path and returns, for uid 123, fbicon/123.jpg in that
	 * folder; mkdir only creates that last folder.
	 */
	public String getFacebookIconPath(String uid)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if(uid == null)
		{
    		uid = mgr.getNSDefaultValue("kFBUserID");
		}
    	String path = null;
    	if(uid != null && uid.length() != 0)
    	{
			path = mgr.getItemImagePath() + "/fbicon";
	        File iconDir = new File(path);
	        if (!iconDir.exists()) {
	            iconDir.mkdir();
	        }
	        path = String.format("%s/%s.jpg", path, uid);
    	}
        return path;
	}
	    
	/**
	 * Adds the resource before the alert appears; type 2 reads gems and any other type except 1,
	 * including 101, uses a CoinName key with its number.
	 */
	public void showFacebookNotificationGift(final int count, final int type, String friend) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getGameDataListener().addGameResource(type, count);
		String coinName = mgr.getLocalizedString("CoinName1", "coins");
		if(type == 2)
			coinName = mgr.getLocalizedString("CoinName2", "gems");
		else if(type != 1)
		{
			coinName = mgr.getLocalizedString(String.format("CoinName%s",type), "prize");
		}
		if(count > 1)
			coinName = SNSStringUtil.getPluralWord(coinName, count);
		String mesg = String.format("You just received %s %s from %s!", count, coinName, friend);
		SNSDialogListener handle = new SNSDialogListener(){

				@Override
				public void onButtonClick(int buttonIndex) {
													
				}};
				
		SNSConfigManager.getConfigManager().showAlertDialog("Friend Gift", mesg, new String[]{"OK"}, handle);

	}
	
	/**
	 * Deletes the app request by id through a batch call; the outcome is only logged.
	 */
	public void notificationClear(String requestid) {
		 /* make the API call */
        Request request = new Request(Session.getActiveSession(), requestid, null, HttpMethod.DELETE, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    SNSConfigManager.getConfigManager().logErrorInfo("Request deleted");
                } else {
                    SNSConfigManager.getConfigManager().logErrorInfo(String.format("FacebookError notificationClear : %s", response.getError().toString()));
                }
            }
        });
        Request.executeBatchAsync(request);
	}

	/**
	 * True only when the flag is a number equal to 1, which is what showConnectFirstTimePrize
	 * stores.
	 */
	public boolean ifGotFacebookConnectPrize()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Object prize = mgr.getGameDataListener().getExtraInfo("fbConnectPrize");
		if(prize != null && prize instanceof Number)
		{
			if(((Number)prize).intValue() == 1)
				return true;
		}
		return false;
	}
	/***********************************************************************************/
	JSONArray m_facebookFriends = null;
	public JSONArray getFacebookFriends() {
		return m_facebookFriends;
	}
	
	/**
	 * Returns the first name of the matching id in the cached friend list, or null when no list is
	 * cached or no id matches.
	 */
	public String getFBNameWithId(String uid)
	{
		String name = null;
		if(m_facebookFriends != null)
		{
			for(int i = 0; i < m_facebookFriends.length(); i++)
			{
				JSONObject userData = null;
				try {
					userData = m_facebookFriends.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					String tuid = (String)userData.get("id");
					if(tuid.equals(uid))
					{
						name = userData.optString("first_name");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return name;
	}
	
    JSONArray m_facebookInviteFriends = null;
	/**
	 * In-flight flags for getAllFriends, getInviteFriends and getAppMessage; each is cleared in
	 * its request's callback.
	 */
	boolean isGetAllFriends = false;
	boolean isGettingInviteFriends = false;
	boolean isGetAppMessage = false;
    /**
     * While a fetch is running it shows a toast and returns without calling the listener. A cached
     * list is handed over at once. Otherwise it fetches me/friends, tags each entry with type
     * facebook and starts each friend's icon download; with no graph object the listener gets null
     * and the cache stays empty for a retry.
     */
    public void getAllFriends(final SNSFacebookFriendListener listener) {
    	if(isGetAllFriends)
    	{
    		Toast.makeText(SNSConfigManager.getConfigManager().getContext(), "Is loading friends list ...", Toast.LENGTH_LONG).show();
    		return;
    	}
    		
		if(m_facebookFriends == null)
		{
		    	
	        	Bundle parameters = new Bundle();
	        	parameters.putString("fields", "installed,name,first_name");	
	    		Request.Callback wrapper = new Request.Callback() {
	    		    public void onCompleted(Response response) {
	    		    	GraphObject graph = response.getGraphObject();
	    		    	JSONArray arr = null;
	    		        if (graph != null) {
	    				      arr = graph.getInnerJSONObject().optJSONArray("data");
				        	  for(int i=0;i< arr.length();i++)
				        	  {
				        		  try {
									JSONObject userData = arr.getJSONObject(i);
									arr.getJSONObject(i).put("type","facebook");
					        	    String uid = (String)userData.get("id");
					        	    downloadUserIcon(uid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
				        	  }
				        	  m_facebookFriends = arr;
	    			      }
	    		        listener.onFacebookGetFrds(arr);
						isGetAllFriends = false;
	    		    }
	    		};
	    		
	            isGetAllFriends = true;
	            Session.getActiveSession().getAccessToken();	    
	    		new Request(Session.getActiveSession(), "me/friends", parameters,null,wrapper).executeAsync();
    	}
		else
			listener.onFacebookGetFrds(m_facebookFriends);
    }
    
    /**
     * Always fetches me/invitable_friends with no cache check; the result is stored in
     * m_facebookInviteFriends and passed to the listener when one is given.
     */
    public void getInviteFriends(final SNSFacebookFriendListener listener) {
		if(isGettingInviteFriends)
		{
			Toast.makeText(SNSConfigManager.getConfigManager().getContext(), "Is loading friends list ...", Toast.LENGTH_LONG).show();						
			return;
		}
			
	        	Bundle parameters = new Bundle();
	        	parameters.putString("fields", "installed,name,first_name");			
	
	        	
	    		Request.Callback wrapper = new Request.Callback() {
	    		    public void onCompleted(Response response) {
	    		    	GraphObject graph = response.getGraphObject();
	    		    	JSONArray arr = null;
	    		        if (graph != null) {
	    				      arr = graph.getInnerJSONObject().optJSONArray("data");
	    				      
				        	  for(int i=0;i< arr.length();i++)
				        	  {
				        		  try {
									JSONObject userData = arr.getJSONObject(i);
									
					        	    String uid = (String)userData.get("id");					        	    
					        	    
								} catch (JSONException e) {
									e.printStackTrace();
								}
				        	  }
				        	  m_facebookInviteFriends = arr;
	    			      }
	
	    		        if(listener!=null)
							listener.onFacebookGetFrds(arr);
						isGettingInviteFriends = false;
	    		    }
	    		};
	            isGettingInviteFriends = true;
	    		new Request(Session.getActiveSession(), "me/invitable_friends", null,null,wrapper).executeAsync();
    }
  /***********************************************************************************/
    public void getAppMessage(final SNSFBFuncCallback callback) {
    	// A second call while a request is running returns without ever calling its callback.
    	if(isGetAppMessage)
    		return;
    	isGetAppMessage = true;
    	Request.Callback wrapper = new Request.Callback() {
		    public void onCompleted(Response response) {
		    	if(callback != null)
		    	{
			    	GraphObject graph = response.getGraphObject();
			    	if(graph != null)
			    	{ 
			    		// The callback receives the data array of app requests, or null when the
			    		// response has no graph object.
			    		JSONArray msgs = graph.getInnerJSONObject().optJSONArray("data");
			    		callback.onFuncCompleted(msgs, null);
			    	}
			    	else
			    	{
			    		callback.onFuncCompleted(null, null);
			    	}
		    	}
				isGetAppMessage = false;
		    }
		};
		Bundle params = new Bundle();
		params.putString("fields", "id,from,to,message,data");
		new Request(Session.getActiveSession(), "me/apprequests", params,HttpMethod.GET,wrapper).executeAsync();
	}
       
    /**
     * Loads and stores the ranking token and secret under fixed preference keys;
     * clearRankingSession writes nulls to both.
     */
    private void readRankingSession()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	rankingDataToken = mgr.getNSDefaultValue("kFBRankingToken");
    	rankingDataSecret = mgr.getNSDefaultValue("kFBRankingSecret");
    }

    private void saveRankingSession()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
    	mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
    }
    
    private void clearRankingSession()
    {
    	rankingDataToken = null;
    	rankingDataSecret = null;
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
    	mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
    }
    
    /**
     * Needs a Facebook id and a session. When both credentials already exist it clears them and
     * returns without a request. On a reply with ret 0 it stores the new pair and resumes the
     * pending update or get.
     */
    private void createRankingDataAuth()
    {
    	if(fbUserID == null)
    		return;
    	
    	if(isLoggedIn() == false)
    		return;
    	
    	if(rankingDataToken != null && rankingDataSecret != null)
    	{
    		//session exist
    		clearRankingSession();
    		return;
    	}
		
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String arg0) {
				try {
		    		JSONObject json = new JSONObject(arg0);
		    		int ret = json.optInt("ret");
		    		if(ret == 0)
		    		{		    			
		    			rankingDataToken = json.optString("token");
		    			rankingDataSecret = json.optString("secret");
		    			saveRankingSession();

		    			if(_rankingDataPendingRequest == kRankingDataRequestTypeUpdate) {
		    				updateRankingDataLazy();
		    			} else if(_rankingDataPendingRequest == kRankingDataRequestTypeGet) {
		    				getRankingDataWithFIDs(rankingDataPendingGetFids, rankingDataGetHandler);
		    			}
		    		}
		    		else
		    		{
		    			Log.d("Facebook Ranking", "createRemoteDataAuth failed = " + arg0);
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}

			@Override
			public void onFailure(Throwable e, String arg1) {
				SNSConfigManager.getConfigManager().logErrorInfo("content:"+arg1);
			}
        };
        try {        	
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
        	assert(url != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
        	// Passes the game's save-data key for type 2 to the remote data service with the
        	// Facebook id.
        	String saveDataKey = mgr.getGameDataListener().getSavedDataKeyForType(2);
        	SNSRemoteDataHelper.getHelper().createRemoteDataAuth(fbUserID, "facebook", null, "default key", saveDataKey, url, false, handler);
        } catch(Exception e) {
        	e.printStackTrace();
		}
    }
    
	/**
	 * Outside debug mode, an upload is skipped within 12 hours of the last one, 43200 seconds: a
	 * last update at 100000 and now 140000 gives 100000 greater than 96800, so nothing is sent.
	 */
	public void updateRankingDataLazy() {
		if(SNSConfigManager.DEBUG_MODE == false) {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			long now = mgr.getCurrentTime();
			if(mgr.getContext() == null)
				return;
        	int lastUpdate = mgr.getNSDefaultInt("kLastUpdateFBRankingData");
        	if(lastUpdate > now - 12 * 60 * 60)
        		return;
		}
		updateRankingData();
	}

    /**
     * Needs a session and a started game. Without credentials it records a pending update and
     * requests auth, which calls back after success. It then uploads experience, level, leaf and
     * gold from resources 3, 4, 2 and 1 with the time, device info and any custom block.
     */
    public void updateRankingData()
    {
    	if(isLoggedIn() == false)
    		return;

        if(SNSServerHelper.getHelper().getIsGameStarted() == false)
        	return;
        
    	if(rankingDataToken == null || rankingDataSecret == null) {
    		if(fbUserID!=null){
    			_rankingDataPendingRequest = kRankingDataRequestTypeUpdate;
    			createRankingDataAuth();
    		}
    		return;
    	}
    	if(fbUserID == null) {
    		return;
    	}
        
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	SNSGameDataListener data = mgr.getGameDataListener();
    	if(data == null) {
    		return;
    	}
		int exp = data.getGameResource(3);
		int level = data.getGameResource(4);
		int leaf = data.getGameResource(2);
		int gold = data.getGameResource(1);
		long saveTime = mgr.getCurrentTime();
		String userID = mgr.getCurrentUserID();
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("UID", userID);
			userInfo.put("Exp", exp);
			userInfo.put("Level", level);
			userInfo.put("Leaf", leaf);
			userInfo.put("Gold", gold);
			userInfo.put("SaveTime", saveTime);
			userInfo.put("deviceInfo", mgr.getDeviceInfo());
			JSONObject customInfo = mgr.getGameDataListener().getCustomInfoForFacebookRanking();
			if(customInfo != null) {
				userInfo.put("custom", customInfo);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String rankingStr = userInfo.toString();
		
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String arg0) {
				try {
		    		JSONObject json = new JSONObject(arg0);
		    		int ret = json.optInt("ret");		    		
		    		// A ret of 0 or 1002 both stamp the upload time, so updateRankingDataLazy
		    		// waits another 12 hours; other values are only logged.
		    		if(ret == 0) {
		    			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		    			int now = (int)mgr.getCurrentTime();
		    			mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
		    		} else if(ret == 1002) {
		    			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		    			int now = (int)mgr.getCurrentTime();
		    			mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
		    		} else {
		    			Log.d("Facebook Ranking", "updateData failed = " + arg0);
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
			@Override
			public void onFailure(Throwable e, String arg1) {
			}
        };
        
		try {
			String cas = mgr.getGameDataListener().getSavedDataCasValueForType(2);
        	String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
        	assert(url != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
			SNSRemoteDataHelper.getHelper().updateRemoteData(rankingDataToken, rankingStr, rankingDataSecret, cas, "fb_ranking", url, handler);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Reports 1 with no data when there is no Facebook id or no ids, and 0 with an array on
     * success. Without credentials it stores the ids and callback for the auth success to retry.
     * Ids 1 and 2 become 1,2 with keys fb_ranking,fb_ranking.
     */
    public void getRankingDataWithFIDs(String[] fids, final SNSFBFuncCallback callback)
    {
    	if(rankingDataToken == null || rankingDataSecret == null) {
    		if(fbUserID!=null) {
    			rankingDataPendingGetFids = fids;
    			rankingDataGetHandler = callback;
    			_rankingDataPendingRequest = kRankingDataRequestTypeGet;
    			createRankingDataAuth();
    		}
    		else if(callback != null)
    			callback.onFuncCompleted(1, null);
    		return;
    	}
    	
    	if(fbUserID == null) {
    		if(callback != null)
    			callback.onFuncCompleted(1, null);
    		return;
    	}
    	
    	if(fids == null || fids.length == 0) {
    		if(callback != null)
    			callback.onFuncCompleted(1, null);
    		return;
    	}        
    	
    	String[] keys = new String[fids.length];
    	for(int i=0;i<fids.length;i++){
    		keys[i] = "fb_ranking";
    	}
    	String _fids = TextUtils.join(",", fids);
    	String _keys = TextUtils.join(",", keys);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String arg0) {
				if(arg0 != null) {
					try {
			    		JSONObject json = new JSONObject(arg0);
			    		int ret = json.optInt("ret");
			    		if(ret == 0) {
				    		JSONArray rankingArray = new JSONArray();
				    		JSONArray entitiesAry = json.getJSONArray("entities");
				    		for(int i=0;i<entitiesAry.length();i++){
				    			JSONObject curEntity = entitiesAry.getJSONObject(i);
				    			String uuid = curEntity.optString("uuid");
				                String type = curEntity.optString("type");
				                // Only facebook entities are read; the first non-empty fb_ranking
				                // value of each is parsed as JSON and tagged with the entity's
				                // uuid as FbID.
				                if(uuid!=null&&type!=null&&type.equals("facebook")){
				                	JSONArray dataAry = curEntity.optJSONArray("data");
				                	if(dataAry!=null){
				                		for(int j=0;j<dataAry.length();j++){
				        					JSONObject curData = dataAry.getJSONObject(j);
				        					String key = curData.optString("key");
				        					if(key!=null&&key.equals("fb_ranking")){
				        						String val = curData.optString("val");
				        						if(val !=null && val.length()>0){
				        			    			JSONObject userDic = new JSONObject(val);
				        			    			userDic.put("FbID", uuid);
				        			    			rankingArray.put(userDic);	
				        			    			break;
				        						}
				        					}    				        					
				        				}
				                	}
				                }
				    		}
				    		if(callback != null)
				    			callback.onFuncCompleted(0, rankingArray);
			    		}
			    		else
			    		{
			    			Log.d("Facebook Ranking", "getRankingDataWithFIDs failed = " + arg0);
			    		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    	}
			@Override
			public void onFailure(Throwable e, String arg1) {
	    		if(callback != null)
	    			callback.onFuncCompleted(1, null);
	    	}				
        };
		try {
    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
        	assert(url != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
			SNSRemoteDataHelper.getHelper().getRemoteData(rankingDataToken, "facebook", rankingDataSecret, _fids, null,_keys, url, handler);
		} catch(Exception e) {
			e.printStackTrace();
		}
    	        
    }


}
