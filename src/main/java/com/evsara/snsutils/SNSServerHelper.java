/*
 * Runs the app's startup and session flow against a game server, and sends activity lifecycle
 * events on to platform, billing, ad and analytics helpers through one shared, lazily created
 * instance. startGame sets m_iHelperState and starts a status request. Each later call to
 * loadFinished, made directly or through the handler built in init, moves the state from status to
 * save data to items, and the last step asks the application listener to start the main activity.
 * Which helpers receive the scene-loaded, background, foreground, save-state and activity-result
 * calls depends on SNSConfigManager.PLATFORM_CURRENT and PackageType. The class also redeems
 * signed gift links, launches cross-promotion apps, blocks play behind a forced update and rotates
 * popup offers.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.growmobile.GrowMobileSDK;
import com.evsara.apphelper.AlarmReceiver;
import com.evsara.apphelper.SNSGameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSServerHelper {

    /**
     * Steps of the load flow, stored in m_iHelperState. loadFinished has branches only for
     * STATE_LOAD_STATUS, STATE_LOAD_SAVE_DATA, STATE_LOAD_ITEMS and STATE_RELOAD_STATUS, so a call
     * made in any other state only logs the state.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOAD_STATUS = 1;
    public static final int STATE_LOAD_SAVE_DATA = 2;
    public static final int STATE_LOAD_ITEMS = 3;
    public static final int STATE_LOAD_LANGUAGE = 4;
    public static final int STATE_SYNC_TIME = 5;
    public static final int STATE_RELOAD_STATUS = 6;

    /**
     * Shared instance, built on the first call to getHelper.
     */
    static SNSServerHelper gServerHelper = null;
    /**
     * Activity used by openApp to launch other apps, and passed to the analytics and notification
     * calls when the app moves between background and foreground; setActivity and initSession
     * replace it.
     */
    private Activity mainActivity = null;
    private SNSConfigManager mgr = null;
    private SNSApplicationListener appDelegate = null;
    /**
     * Set once by startGameScene. onApplicationGoesForground does nothing until it is true, so the
     * foreground work cannot run before the first scene starts.
     */
    Boolean m_bStarted = false;
    /**
     * Current step of the load flow. startGame sets it to STATE_LOAD_STATUS,
     * onApplicationGoesForground sets it to STATE_RELOAD_STATUS, and loadFinished moves it
     * forward.
     */
    private int m_iHelperState = STATE_NONE;
    /**
     * Time from getCurrentTime when the app last went to the background;
     * onApplicationGoesForground compares against it to skip reloads after short absences.
     */
    private long sleepTime = 0;
    /**
     * Salt added to the MD5 of the gift JSON before hashing again, so showEmailLinkPrize can check
     * the stored gift signature.
     */
    private final static String sigstr = "GIFT_LINK_SALT_PLACEHOLDER";

    /**
     * Handler made in init. A message sent through sendServerHandler runs loadFinished on the
     * thread that created it.
     */
    private Handler serverHandler = null;

    /**
     * Lazily creates the shared instance and runs init on it. init builds an android.os.Handler
     * with the no-argument constructor, so the first call must come from a thread that has a
     * Looper, normally the main thread.
     */
    public static SNSServerHelper getHelper() {
        if (gServerHelper == null) {
            gServerHelper = new SNSServerHelper();
            gServerHelper.init();
        }
        return gServerHelper;
    }

    /**
     * Reports whether startGameScene has run its one-time start.
     */
    boolean getIsGameStarted()
    {
        return m_bStarted;
    }
    
    public void setAppDelegate(SNSApplicationListener app) {
        appDelegate = app;
    }

    /**
     * Stores the activity and gives it to the config manager as its context. Later calls such as
     * showEmailLinkPrize use the mgr field, so one of setActivity or initSession has to run before
     * them.
     */
    public void setActivity(Activity act) {
        mainActivity = act;
        mgr = SNSConfigManager.getConfigManager();
        mgr.setContext(act);
    }

    /**
     * Same setup as setActivity, plus per-launch bookkeeping: it counts launches in the playTimes
     * default, resets the kForceQuitOnBgMode flag to 0 if it was 1, and shows the corrupt-config
     * notice when the config manager's file check fails.
     */
    public void initSession(Activity act) {
        mainActivity = act;
        mgr = SNSConfigManager.getConfigManager();
        mgr.setContext(act);

        // Launch counter kept in the config manager's defaults. For example, a stored 4 becomes 5
        // on this launch.
        int playTimes = mgr.getNSDefaultInt("playTimes");
        playTimes++;
        mgr.setNSDefaultInt("playTimes", playTimes);
        if (mgr.getNSDefaultInt("kForceQuitOnBgMode") == 1) {
            mgr.setNSDefaultInt("kForceQuitOnBgMode", 0);
        }

        if (!mgr.verifyAllConfigFiles()) {
            mgr.showConfigFileCorrupt();
        }
    }

    // async work flow: load configs 2. load savedata 3. sync with server 4.
    // start
    public void startGame() {
        // The state is set before the request starts, so the first loadFinished call, however it
        // arrives, goes to the status branch. The crash report request is started next to it and
        // is not part of the state chain.
        m_iHelperState = STATE_LOAD_STATUS;
        SNSServerStatusRequest loader = new SNSServerStatusRequest();
        loader.start();

        SNSCrashReportRequest crashLoader = new SNSCrashReportRequest();
        crashLoader.start();
    }

    /**
     * Creates the server handler only once, so repeated init calls keep the same handler.
     */
    private void init() {
        if (serverHandler == null) {
            serverHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    loadFinished();
                }

            };
        }
    }

    /**
     * Queues an empty message on serverHandler. Its handleMessage calls loadFinished, which lets
     * code on another thread continue the load flow on the handler's own thread.
     */
    public void sendServerHandler() {
        serverHandler.sendEmptyMessage(0);
    }

    /**
     * Moves the load flow forward one step each time it is called. Some steps finish at once by
     * calling themselves again, and others start an asynchronous request and return. Only the
     * STATE_LOAD_ITEMS branch sets start, which makes the listener launch the main activity. The
     * mgr field is reloaded from the config manager first, so this works even if setActivity has
     * not run.
     */
    public void loadFinished() {
        mgr = SNSConfigManager.getConfigManager();
        mgr.logErrorInfo("loadFinished:status=" + m_iHelperState);
        Boolean start = false;
        if (m_iHelperState == STATE_LOAD_STATUS) {
            // The state advances before any request starts, so the next loadFinished call runs the
            // save-data branch.
            m_iHelperState = STATE_LOAD_SAVE_DATA;
            if (PackageType.SNS_DISABLE_GAME_LOADSAVE == 0) {
                int loadRemote = mgr.getConfigInt("loadSave");
                int remoteSaveID = mgr.getConfigInt("saveID");
                int localSaveID = mgr.getSaveID();
                int isUsingRecover = mgr.getConfigInt("kIsRecoveredSaveFile");
                // Skips the remote load unless the server forces it (loadSave > 0) or the remote
                // save is newer and no recovered save is in use. For example, loadSave 0, local ID
                // 12 and remote ID 10 skip the load; remote ID 15 with kIsRecoveredSaveFile 0
                // loads it.
                if (loadRemote <= 0
                        && (localSaveID >= remoteSaveID || isUsingRecover != 0)) {
                    mgr.logErrorInfo("loadFinished:no need to load remote savedata");
                    // Calls itself again right away, so the flow goes straight on to the items
                    // step without a network request.
                    loadFinished();
                } else {
                    SNSLoadGameRequest loader = new SNSLoadGameRequest();
                    loader.start();
                }
            } else {
                // When game load/save is turned off for the package type, the save-data step is
                // skipped entirely.
                loadFinished();
            }
        } else if (m_iHelperState == STATE_LOAD_SAVE_DATA) {
            // Games whose config parameter 5 is "Jigsaw" or "restaurant" skip the item sync and go
            // straight to the final step. The others renew the bubble service helper and start its
            // server sync.
            m_iHelperState = STATE_LOAD_ITEMS;
            if ("Jigsaw".equals(mgr.getGameDataListener().getGameConfigParam(5))
                    || "restaurant".equals(mgr.getGameDataListener().getGameConfigParam(5))) {
                loadFinished();
                return;
            }
            
                BubbleServiceHelper.renewHelper();
                BubbleServiceHelper.getBubbleServiceHelper().startSyncWithServer();
            
        } else if (m_iHelperState == STATE_LOAD_ITEMS) {
            // Final step: the state returns to STATE_NONE and start is set, so the listener
            // launches the main activity after the if-chain.
            m_iHelperState = STATE_NONE;
            start = true;
        } else if (m_iHelperState == STATE_RELOAD_STATUS) {
            // Resume path started by onApplicationGoesForground. It returns to STATE_NONE, checks
            // again for a forced update, shows any in-game notice, and on platform codes 0 and 15
            // asks the billing helper to query inventory. The billing helper's exceptions are
            // caught and printed so they cannot stop the rest.
            m_iHelperState = STATE_NONE;
            checkForceUpdateOrBlock();
            SNSConfigManager.getConfigManager().showInGameNotice();

            if ((SNSConfigManager.PLATFORM_CURRENT == 0)
                    || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
                try {
                    SNSGoogleBillingHelper.getHelper().queryInventory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (start) {
            appDelegate.startMainActivity();
        }
    }

    /**
     * Starts the game scene at most once for the life of this instance. If checkForceUpdateOrBlock
     * shows the update dialog, config files, save data and the scene are not loaded, and
     * m_bStarted stays true, so a later call does not try again.
     */
    public void startGameScene() {
        if (m_bStarted == false) {
            m_bStarted = true;
            SNSConfigManager.getConfigManager().logErrorInfo("startGameScene");
            if (checkForceUpdateOrBlock()) {
                // do not load scene since force update shown
            } else {
                appDelegate.loadConfigFiles();
                appDelegate.loadSaveData();
                appDelegate.startGameScene();
            }

        }
    }

    /**
     * Called once the game scene is loaded. It stores the activity and then starts the helpers for
     * the current platform code. Platform codes 0, 13 and 15 get billing, Flurry, a social
     * session, game-service, ad and locale-specific plugins. Codes 1, 3, 4, 5, 6, 7, 8 and 9 each
     * get their own billing or ad helper, plus the social session on all of them except 3 and 6.
     * After that it may upload save data and reports app open to GrowMobile and activity start to
     * EasyTracker.
     */
    public void onGameSceneLoaded(Activity act, final Bundle savedInstanceState) {
    	Log.i("devlog","devlog onGameSceneLoaded");
        setActivity(act);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            public void run() {
            }
      },8000);
    	
        // Plugins are reached by class name through SNSConfigManager.callPluginMethod, so a plugin
        // can be left out of a build without a compile-time reference to it.
        SNSConfigManager.callPluginMethod("TopNoticeHelper", "helper","initSession");
        if ((SNSConfigManager.PLATFORM_CURRENT == 0)
        		|| (SNSConfigManager.PLATFORM_CURRENT == 13)
                || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
            try {
                // Billing setup errors are caught and printed so the rest of the session setup
                // still runs.
                SNSGoogleBillingHelper.getHelper().startGoogleBillingService(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SNSFlurryHelper.getHelper().initSession(act);
            if (mgr.getGameDataListener().getLanguageCode().equals("zh")) {
                SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper", "initialize", act);
            }
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            if (PackageType.instance().getPackageAppKeyword().equals("jellymania")) {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper","initSession", act);
            }
          
            // The game-service plugin starts for every language except "ko" and "th".
            if (!"ko".equals(SNSGameHelper.getHelper().getLanguageCode())
                    && !"th".equals(SNSGameHelper.getHelper().getLanguageCode())) {
                SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "initSession", act);
            }

            SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "initSession", act);
            SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "initSession", act);
            SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "trackLaunch");

            // The three listed package types show the free-spin note only when the showMiniGame
            // default is 1. Every other package type except PT_GOOGLE_KR_KAKAO shows it every
            // time.
            if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK || 
                    PackageType.instance().getPackageType() == PackageType.PT_UC_EN_FACEBOOK_GPAY || 
                    PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK_GOOGLE_UC) {
                if (mgr.getNSDefaultInt("showMiniGame") == 1) {
                    SNSGameHelper.getHelper().freeSpinNote();
                }
            } else if (PackageType.instance().getPackageType() != PackageType.PT_GOOGLE_KR_KAKAO) {
            		SNSGameHelper.getHelper().freeSpinNote();
            }
            
            if ("ko".equals(mgr.getGameDataListener().getLanguageCode()))
            {
            	SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "initSession", act);

            	SNSGameHelper.getHelper().clockRewardNote();
            }
        } else if (SNSConfigManager.PLATFORM_CURRENT == 3) {
            SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "init", act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
            SNSAmazonAdsHelper.getHelper().init(act);
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
        } else if(SNSConfigManager.PLATFORM_CURRENT == 6){
            // Builds two payment choices, each a map with a display title and a platform_type (3
            // and 2), for the multi-billing helper to offer.
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            final HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("title", "中国移动手机支付"); // 显示的文字
            item.put("platform_type", 3);
            data.add(item);
            HashMap<String, Object> item1 = new HashMap<String, Object>();
            item1.put("title", "支付宝支付"); // 显示的文字
            item1.put("platform_type", 2);
            data.add(item1);
            SNSMultiIAPBillingHelper.getHelper().init(act, data);
            SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "init", act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "init", act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            SNSMaxisBillingHelper.getHelper().init(act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "init", act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper","init",act);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
            SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
            SNSFacebookHelper.getHelper().checkIncomingNotification();
            SNSParbatThaiBillingHelper.getHelper().init(act);
        }
       
        // The friend-request helper is only fetched, not called, so its shared instance exists
        // from this point.
        SNSFriendMultiReqsHelper.getHelper();
        WeiXinHelper.getHelper().initSession(act);
        mgr.showInGameNotice();
        
        // Uploads the save at most once per newer save and once per day. Example: last uploaded ID
        // 40, local ID 42, last upload date 5 and today 6 start an upload; if today is still 5,
        // nothing is sent until a later day.
        if (PackageType.SNS_DISABLE_GAME_LOADSAVE == 0)
        {
            if (0 == mgr.getConfigInt("kDisableUploadSave"))
            {
                int localSaveID = mgr.getGameDataListener().getGameResource(3);
                
                int uploadSaveID = mgr.getConfigInt("kLastUploadSaveID");
                int todayDate = mgr.getTodayDate();
                
                int lastUploadDate = mgr.getConfigInt("kLastUploadSaveDate");
                if (uploadSaveID < localSaveID && todayDate > lastUploadDate) {
                    SNSSaveGameRequest saveGameLoader = new SNSSaveGameRequest();
                    saveGameLoader.start();
                }
            }
        }
        
        if (mgr.isGrowMobileEnabled()) {
            GrowMobileSDK.reportOpen();
        }

        // Starts EasyTracker for the activity; onApplicationGoesBackground stops it again.
        EasyTracker.getInstance().activityStart(act);
    }

    /**
     * Redeems a gift link whose JSON and signature were stored in the config manager's defaults.
     * The gift counts only if the signature equals MD5(MD5(json) + sigstr). Gifts with a from_uid
     * are rebuilt into a prize object; other gifts must match the current user ID or the local MAC
     * address. Each kind records used IDs in its own extra-info list, so one gift is shown only
     * once. Both stored values are cleared after a matching signature, whether the gift was shown
     * or not.
     */
    public void showEmailLinkPrize() {
        String giftInfo = mgr.getNSDefaultValue("gmLinkGift");
        String sig = mgr.getNSDefaultValue("gmLinkGiftSig");
        if ((giftInfo != null && giftInfo.length() > 0)
                && (sig != null && sig.length() > 0)) {
            String sig2 = MD5Util.getMD5String(MD5Util.getMD5String(giftInfo)
                    + sigstr);
            if (sig.equals(sig2)) {
                JSONObject giftInfoObj = null;
                try {
                    giftInfoObj = new JSONObject(giftInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A non-empty from_uid marks a gift sent by another player. The sender cannot
                // redeem their own gift, and in that case the stored link is kept, because the
                // method returns before the clearing at the end.
                String fromUid = giftInfoObj.optString("from_uid");
                if (fromUid != null && fromUid.length() > 0) {
                    if (fromUid.equals(mgr.getCurrentUserID())) {
                        mgr.logErrorInfo("You can't accept gift from yourself.");
                        return;
                    }
                    // Every prize field starts at zero or empty, and the gift type then fills in
                    // one of them.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("hint", giftInfoObj.optString("hint"));
                        obj.put("coin", 0);
                        obj.put("leaf", 0);
                        obj.put("exp", 0);
                        obj.put("items", "");
                        obj.put("gid", giftInfoObj.optString("gid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int type = giftInfoObj.optInt("type");
                    String count = giftInfoObj.optString("count");
                    // Type 1 puts the count string in coin, type 2 adds nothing, and type 3 puts
                    // the count in exp. Any other type becomes an item entry "type:count" with
                    // coin set to 1. For example, type 7 with count "5" gives items "7:5".
                    if (type == 1) {
                        try {
                            obj.put("coin", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 2) {

                    } else if (type == 3) {
                        try {
                            obj.put("exp", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String items = String.format("%d:%s", type, count);
                        try {
                            obj.put("items", items);
                            obj.put("coin", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // From here on the rebuilt prize object stands in for the raw gift, so gmPrize
                    // receives the converted fields.
                    giftInfoObj = obj;

                    String gift_id = giftInfoObj.optString("gid");

                    boolean sendFlag = true;// is this gift used ?
                    SNSGameDataListener data = mgr.getGameDataListener();
                    // Gifts sent by players are tracked under gmLinkGiftIdArray2, separate from
                    // the gmLinkGiftIdArray list used by the other branch, so IDs in one list do
                    // not block gifts in the other.
                    Object idArrayObj = data
                            .getExtraInfo("gmLinkGiftIdArray2");
                    JSONArray gmLinkGiftIdArray = null;
                    if (idArrayObj != null) {
                        gmLinkGiftIdArray = (JSONArray) idArrayObj;
                        for (int i = 0; i < gmLinkGiftIdArray.length(); i++) {
                            String giftid = gmLinkGiftIdArray.optString(i);
                            if (giftid.equals(gift_id)) {// this gift has been
                                                         // used => do not show
                                                         // again
                                sendFlag = false;
                                break;
                            }
                        }
                    } else {
                        gmLinkGiftIdArray = new JSONArray();
                    }

                    // A new gift is stored as gmPrize, shown through the in-game notice, and its
                    // ID is added to the used list, so the next call skips it.
                    if (sendFlag) {
                        mgr.setConfigValue("gmPrize", giftInfoObj);
                        SNSConfigManager.getConfigManager().showInGameNotice();
                        gmLinkGiftIdArray.put(gift_id);
                        data.setExtraInfo("gmLinkGiftIdArray2",
                                gmLinkGiftIdArray);
                    }
                } else {
                    String uid = mgr.getCurrentUserID();
                    String uid1 = giftInfoObj.optString("uid");
                    String udid = mgr.getLocalMacAddress();
                    String udid1 = giftInfoObj.optString("udid");
                    // Accepts the gift when the user ID matches and is neither empty nor "0", or
                    // when the device's MAC address equals the gift's udid. Otherwise nothing is
                    // shown, but the stored link is still cleared below.
                    if (((uid1 != null && uid != null && uid1.equals(uid) && uid1
                            .length() > 0) && !uid1.equals("0"))
                            || (udid1 != null && udid != null && udid1
                                    .equals(udid))) {
                        String gift_id = giftInfoObj.optString("gift_id");
                        boolean sendFlag = true;// is this gift used ?
                        SNSGameDataListener data = mgr.getGameDataListener();
                        Object obj = data
                                .getExtraInfo("gmLinkGiftIdArray");
                        JSONArray gmLinkGiftIdArray = null;
                        if (obj != null) {
                            gmLinkGiftIdArray = (JSONArray) obj;
                            for (int i = 0; i < gmLinkGiftIdArray.length(); i++) {
                                String giftid = gmLinkGiftIdArray.optString(i);
                                if (giftid.equals(gift_id)) {// this gift has
                                                             // been used => do
                                                             // not show again
                                    sendFlag = false;
                                    break;
                                }
                            }
                        } else {
                            gmLinkGiftIdArray = new JSONArray();
                        }

                        if (sendFlag) {
                            mgr.setConfigValue("gmPrize", giftInfoObj);
                            SNSConfigManager.getConfigManager()
                                    .showInGameNotice();
                            gmLinkGiftIdArray.put(gift_id);
                            data.setExtraInfo("gmLinkGiftIdArray",
                                    gmLinkGiftIdArray);
                        }
                    }
                }
                // Runs only after the signature matched. A link whose signature does not match
                // stays stored and is checked again on every call.
                mgr.setNSDefaultValue("gmLinkGift", null);
                mgr.setNSDefaultValue("gmLinkGiftSig", null);
            }

        }
    }

    /**
     * Work done when the app goes to the background. It stops analytics and records sleepTime, and
     * because uploadSaveDataToServer comes first, the save is stored and uploaded before
     * notifications are scheduled. It then sends the Kakao native request when logged in, ends the
     * Flurry session, and schedules local notifications.
     */
    public void onApplicationGoesBackground() {
        EasyTracker.getInstance().activityStop(mainActivity);

        sleepTime = SNSConfigManager.getConfigManager().getCurrentTime();
        
        uploadSaveDataToServer();
        if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
        {
            // The plugin call's result is cast to Boolean, so the plugin is expected to return a
            // boolean for isKakaoLogin.
            boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
            if (islogin) {
                mgr.getGameDataListener().postRequestNative(4);
            }
        }

        if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            SNSGameHelper.getHelper().clockRewardNote();
        }
        
        if (mainActivity != null)
            FlurryAgent.onEndSession(mainActivity);
        if ("icecream".equals(PackageType.instance().getPackageAppKeyword())){
        	SNSConfigManager.getConfigManager().getGameDataListener().sendLimitPropNotification();
        }
        
        if ("restaurant".equals(PackageType.instance().getPackageAppKeyword())){
        	SNSConfigManager.getConfigManager().getGameDataListener().sendRestaurantNotification();
        }
        // Each entry in the game's notification list becomes a local alarm, with infoTip as the
        // text, infoSeconds as the delay and infoType as the type. A missing number reads as 0.
        ArrayList<JSONObject> list = SNSConfigManager.getConfigManager()
                .getGameDataListener().getNotificationList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = list.get(i);
            String content = obj.optString("infoTip");
            int seconds = obj.optInt("infoSeconds");
            int type = obj.optInt("infoType");
            if (content != null) {
                AlarmReceiver.pushNotificationAfterSeconds(mainActivity,
                        content, seconds, type);
            }
        }

    }

    /**
     * Writes the config info locally first and then, unless load/save is turned off for the
     * package type, starts an asynchronous save upload.
     */
    public void uploadSaveDataToServer() {
        mgr.saveConfigInfo();
        if (PackageType.SNS_DISABLE_GAME_LOADSAVE == 0) {
            SNSSaveGameRequest loader = new SNSSaveGameRequest();
            loader.start();
        }
    }

    /**
     * Syncs game data only when the social helper reports a logged-in user; otherwise it does
     * nothing.
     */
    public void updateSaveDataToFacebookServer() {
    	if (SNSFacebookHelper.getHelper().isLoggedIn()) {
    		SNSSynchGameDataFBRequest loader = new SNSSynchGameDataFBRequest();
    		loader.start();
    	}
    }

    /**
     * Does nothing until startGameScene has run. Outside debug mode it also returns early when
     * getCurrentTime has moved fewer than 30 units since sleepTime, so quick app switches do not
     * reload the status. Otherwise it sets STATE_RELOAD_STATUS, starts a status request, reports
     * to analytics and rewards, checks incoming notifications, and schedules a gift-link check.
     */
    public void onApplicationGoesForground() {
        if (m_bStarted == true) {
            if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
            {
                boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
                if (islogin) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getUserInfo");
                }
            }
            
            EasyTracker.getInstance().activityStart(mainActivity);

            if (!SNSConfigManager.DEBUG_MODE) {
                long now = SNSConfigManager.getConfigManager().getCurrentTime();

                if (now - sleepTime < 30) {
                    return;
                }
            }
            // The state is set before the request starts, so the next loadFinished call goes to
            // the reload branch rather than the startup chain.
            m_iHelperState = STATE_RELOAD_STATUS;
            SNSServerStatusRequest loader = new SNSServerStatusRequest();
            loader.start();

            if (mgr.isGrowMobileEnabled()) {
                GrowMobileSDK.reportOpen();
            }
            
            SNSFlurryHelper.getHelper().getRewards();

            if ((SNSConfigManager.PLATFORM_CURRENT == 1)
                    || (SNSConfigManager.PLATFORM_CURRENT == 0)
                    || (SNSConfigManager.PLATFORM_CURRENT == 5)
                    || (SNSConfigManager.PLATFORM_CURRENT == 4)
                    || (SNSConfigManager.PLATFORM_CURRENT == 7)
                    || (SNSConfigManager.PLATFORM_CURRENT == 8)
                    || (SNSConfigManager.PLATFORM_CURRENT == 9)
                    || (SNSConfigManager.PLATFORM_CURRENT == 13)
                    || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
                SNSFacebookHelper.getHelper().checkIncomingNotification();
            }

            // The gift-link check runs 5000 ms later on this thread's Looper, and goes through
            // getHelper instead of capturing this instance.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    SNSServerHelper.getHelper().showEmailLinkPrize();
                }
            }, 5000);
        }
    }

    /**
     * Passes saved state only to the social helper, and only on the platform codes that start its
     * session.
     */
    public void onSaveInstanceState(Bundle outState) {
        if ((SNSConfigManager.PLATFORM_CURRENT == 1)
                || (SNSConfigManager.PLATFORM_CURRENT == 0)
                || (SNSConfigManager.PLATFORM_CURRENT == 5)
                || (SNSConfigManager.PLATFORM_CURRENT == 4)
                || (SNSConfigManager.PLATFORM_CURRENT == 7)
                || (SNSConfigManager.PLATFORM_CURRENT == 8)
                || (SNSConfigManager.PLATFORM_CURRENT == 9)
                || (SNSConfigManager.PLATFORM_CURRENT == 13)
                || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
            SNSFacebookHelper.getHelper().onSaveInstanceState(outState);
        }
    }

    /**
     * Returns true and shows the force-update dialog when the server's required version for this
     * platform is equal to or newer than the installed one, and the update link is longer than 10
     * characters. Platform codes with no key pair leave both values null and always return false.
     */
    public boolean checkForceUpdateOrBlock() {
        boolean forceUpdateShown = true;

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        String updateVer = null;
        String updateLink = null;
        if (SNSConfigManager.PLATFORM_CURRENT == 1) {
            updateVer = mgr.getConfigValue("kForceUpdateVersionAmazon");
            updateLink = mgr.getConfigValue("kForceUpdateLinkAmazon");
        } else if ((SNSConfigManager.PLATFORM_CURRENT == 3)
                || (SNSConfigManager.PLATFORM_CURRENT == 6)) {
            updateVer = mgr.getConfigValue("kForceUpdateVersionMM");
            updateLink = mgr.getConfigValue("kForceUpdateLinkMM");
        } else if ((SNSConfigManager.PLATFORM_CURRENT == 0)
                || (SNSConfigManager.PLATFORM_CURRENT == 13)
                || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
            updateVer = mgr.getConfigValue("kForceUpdateVersionGoogle");
            updateLink = mgr.getConfigValue("kForceUpdateLinkGoogle");
        } else if (SNSConfigManager.PLATFORM_CURRENT == 16) {
            updateVer = mgr.getConfigValue("kForceUpdateVersionQimiao");
            updateLink = mgr.getConfigValue("kForceUpdateLinkQimiao");
        }

        String localVer = mgr.getPackageVersion();
        // part by part as numbers: of two parts the one with more digits is the bigger
        String[] need = (updateVer == null ? "" : updateVer).split("\\."), have = localVer.split("\\.");
        // Compares the versions one part at a time. Missing parts count as "0", a part with more
        // digits counts as larger, and parts of the same length compare as text. Example: required
        // "1.10.2" against installed "1.9" finds "10" longer than "9", so order is 1 and the
        // update is forced. Equal versions leave order at 0, which also forces it.
        int order = 0;
        for (int i = 0; order == 0 && i < Math.max(need.length, have.length); i++) {
            String n = i < need.length ? need[i] : "0", h = i < have.length ? have[i] : "0";
            order = n.length() != h.length() ? n.length() - h.length() : n.compareTo(h);
        }

        if (updateVer != null && order >= 0
                && updateLink != null && updateLink.length() > 10) {
            mgr.logErrorInfo("showForceUpdate");

            mgr.showForceUpdateDialog();
        } else {
            forceUpdateShown = false;
        }

        return forceUpdateShown;
    }

    /**
     * Hashes the parameters as MD5(MD5(param) + fixed salt), the same double-hash pattern the gift
     * signature uses.
     */
    private String hashCrossPromoParams(String param) {
        return MD5Util.getMD5String(MD5Util.getMD5String(param)
                + "CROSS_PROMO_SALT_PLACEHOLDER");
    }

    /**
     * Records a cross-promotion task and launches the promoted app with signed details. The
     * signature covers "appID-noticeID-userID-prizeCond", and the pending-task default gains
     * "noticeID-userID", comma-separated. Example: a stored "12-u1" with notice 15 becomes
     * "12-u1,15-u1".
     */
    public void startCrossPromoTask(JSONObject notice) {
        String urlScheme = notice.optString("urlScheme");
        if (urlScheme != null) {
            String appID = mgr
                    .getSystemInfoValue("kFlurryCallbackAppID");
            String noticeID = notice.optString("id");
            String userID = mgr.getCurrentUserID();
            String prizeCond = notice.optString("prizeCond");
            String sig = hashCrossPromoParams(String.format("%s-%s-%s-%s",
                    appID, noticeID, userID, prizeCond));

            String pendingTask = mgr.getNSDefaultValue("kCrossPromoTask");
            if (pendingTask == null || pendingTask.length() == 0) {
                pendingTask = noticeID + "-" + userID;
            } else {
                pendingTask = new StringBuilder(pendingTask).append(",")
                        .append(noticeID).append("-").append(userID).toString();
            }

            mgr.setNSDefaultValue("kCrossPromoTask", pendingTask);

            Bundle bundle = new Bundle();
            bundle.putString("type", "crossPromo");
            bundle.putString("appID", appID);
            bundle.putString("noticeID", noticeID);
            bundle.putString("userID", userID);
            bundle.putString("sig", sig);
            bundle.putString("prizeCond", prizeCond);
            openApp(urlScheme, bundle);
        }
    }

    /**
     * Launches the first launcher activity of the given package with the bundle as extras. If the
     * package is not installed or has no launcher activity, the lookup failure is printed and
     * nothing is started.
     */
    private void openApp(String packageName, Bundle bundle) {
        PackageManager pm = mainActivity.getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            // Only the first matching launcher activity is used when a package declares more than
            // one.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                intent.putExtras(bundle);
                mainActivity.startActivity(intent);
            }
        }

    }

    /**
     * Passes the destroy call on to the config manager.
     */
    public void onDestroy() {
        SNSConfigManager.getConfigManager().onDestroy();
    }

    /**
     * Sends activity results to the billing helper on platform codes 0 and 15, and to the social
     * helper on its platform codes. Both can receive the same result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((SNSConfigManager.PLATFORM_CURRENT == 0)
                || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
            SNSGoogleBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
        }

        if ((SNSConfigManager.PLATFORM_CURRENT == 1)
                || (SNSConfigManager.PLATFORM_CURRENT == 0)
                || (SNSConfigManager.PLATFORM_CURRENT == 5)
                || (SNSConfigManager.PLATFORM_CURRENT == 4)
                || (SNSConfigManager.PLATFORM_CURRENT == 7)
                || (SNSConfigManager.PLATFORM_CURRENT == 8)
                || (SNSConfigManager.PLATFORM_CURRENT == 9)
                || (SNSConfigManager.PLATFORM_CURRENT == 13)
                || (SNSConfigManager.PLATFORM_CURRENT == 15)) {
            SNSFacebookHelper.getHelper().onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    /**
     * Index into the popup offer list where showPopupOffer will try next. It goes back to 0 after
     * the last entry.
     */
    int m_popupShown = 0;
    
    
    Handler appLovineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Shows one popup offer from the comma-separated kPopupOfferList, or from kPopupOfferList2
     * when the first is empty. Only modes 1 and 2 show anything. Mode 1 returns at once whenever
     * the index is above 0. Each try moves the index forward and wraps it, and the loop stops at
     * the first vendor that reports shown or after one full pass. Example with "a,b,c" starting at
     * 0: a fails, b fails, c fails and the index wraps to 0, then three skips end the loop.
     */
    public void showPopupOffer() {
        int mode = mgr.getConfigInt("kPopupOfferMode");

        // 1 ==> show one dsp per time
        // 2 ==> show all setting dsp's one by one

        if (!((mode == 1) || (mode == 2)))
            return;

        if (mode == 1 && m_popupShown > 0)
            return;

        String venderStr = mgr.getConfigValue("kPopupOfferList");

        if (venderStr == null || venderStr.length() == 0) {
            venderStr = mgr.getConfigValue("kPopupOfferList2");
            if (venderStr == null || venderStr.length() == 0) {
                return;
            }
        }

        String[] venderArr = venderStr.split(",");
        int skipCount = 0;
        while (true) {
            // If the list got shorter and the index is now past its end, nothing is shown this
            // time and the index stays where it is.
            if (m_popupShown < venderArr.length) {
                String vender = venderArr[m_popupShown];
                m_popupShown++;
                if (m_popupShown >= venderArr.length)
                    m_popupShown = 0;

                if (showPopupOfferOfType(vender))
                    return;
                skipCount++;
                if (skipCount >= venderArr.length)
                    break;
            } else {
                break;
            }
        }
    }

    /**
     * Starts the offer for one vendor name and returns whether it counts as shown. Nothing runs on
     * platform code 1. The "metaps" and "chartboost" branches call their plugins but still return
     * false, so showPopupOffer moves on to the next entry. For the "colorsweet" app keyword, every
     * name is replaced by "chartboost".
     */
    public boolean showPopupOfferOfType(String type) {
        boolean shown = false;

        if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet")){
        	type = "chartboost";
        }
        Log.i("devlog","devlog type ="+type);
        if (SNSConfigManager.PLATFORM_CURRENT != 1) {
            if (type.equals("flurry")) {
                Thread flurryThread = new Thread("flurryThread") {
                    public void run() {
                        
                    }
                };
                flurryThread.start();
                
                shown = true;
            } else if (type.equals("sponsorpayWall") || type.equals("sponsorpay")) {
                // The offer-wall plugin call runs on its own thread, and the offer is counted as
                // shown as soon as that thread starts, before the plugin call finishes.
                Thread sponsorpayThread = new Thread("sponsorpayThread") {
                    public void run() {
                        SNSConfigManager.getPlugin("SNSSponsorpayObserver","getSNSSponsorpayObserver").callObjectMethod("showOfferWall");
                    }
                };
                sponsorpayThread.start();
                shown = true;
            } else if (type.equals("aarkiWall") || type.equals("aarki")) {
                Thread aarkiThread = new Thread("aarkiThread") {
                    public void run() {
                        SNSConfigManager.getPlugin("AarkiObserver","getAarkiObserver").callObjectMethod("showOfferWall");
                    }
                };
                aarkiThread.start();
                shown = true;
            } else if (type.equals("getjarWall")) {

            } else if (type.equals("applovin")) {
                // The applovin entry only posts an empty message to appLovineHandler and then
                // counts the offer as shown.
                appLovineHandler.sendEmptyMessage(0);
                shown = true;
            } else if (type.equals("playhavenOffer")) {

                shown = true;
            } else if (type.equals("playhaven")) {

                shown = true;
            } else if (type.equals("domod")) {
                Thread domodThread = new Thread("domodThread") {
                    public void run() {
                    }
                };
                domodThread.start();
                shown = true;
            } else if (type.equals("limei")) {
                Thread limeiThread = new Thread("limeiThread") {
                    public void run() {
                    }
                };
                limeiThread.start();
                shown = true;
            } else if (type.equals("metaps")) {
                SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper","showAd");
            } else if (type.equals("chartboost")) {
                SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
            }
        }

        return shown;
    }

}
