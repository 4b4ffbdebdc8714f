/*
 * Wraps the WeChat SDK for a game, covering feed sharing, share and invite rewards, and in-app
 * payment. initSession registers the configured app ID, hands the launching intent to the SDK,
 * loads the "kWeixinInfo" config dictionary and schedules a delayed retry of unfinished payment
 * orders. The share methods build a webpage or image message and pick the timeline or chat scene
 * by feed type. When the user qualifies, they add a signed gift parameter, then send the message
 * through the shared IWXAPI. onResp later reads currentRequestType, set at send time, to grant
 * daily rewards. The payment methods call a remote endpoint to create, query and mark orders, and
 * keep unresolved order IDs with their SKU and nonce in persisted settings.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evsara.apphelper.SNSGameHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the SDK handle, the config dictionary and the state of the last share
 * and purchase, so every caller must go through getHelper.
 */
public class WeiXinHelper {
    private String 				TAG = "WeiXinHelper";
    private static final 	int THUMB_SIZE = 150;
    /**
     * Created lazily by getHelper on the first call and reused by every caller afterwards.
     */
    private static 			WeiXinHelper helperInstance = null;
    private IWXAPI 			wxapi;
    private Activity 		activity=null;
    private WeiXinListener 	wxlistener=null;
    /**
     * The "kWeixinInfo" dictionary loaded by initSession; publishAppLink, getGiftInfo and onResp
     * dereference it, so they need a successful initSession first.
     */
    JSONObject 				weixinInfo=null;
    /**
     * Set only after a non-empty app ID is found and registered; while it stays false, a later
     * initSession call runs the whole setup again.
     */
    private boolean 		isInitialized=false;
    /**
     * Feed type of the last send; onResp treats 0 as a timeline share and every other value (1, 4,
     * 5 or 100) as an invite.
     */
    private int 			currentRequestType=0;
    
    /**
     * Order id from the last create response, exposed through getMid.
     */
    private String 	mId;
    /**
     * SKU of the purchase started in this session; addMoney uses it to tell a live purchase from
     * one recovered from storage, and addWXpayList saves it next to a pending order.
     */
    private String 	mSku;
    private String 	mPrepayid;
    /**
     * Nonce of the latest IWXQuery, later persisted by addWXpayList under the order id plus
     * "nonce".
     */
    private String nonce;
    
    /**
     * Guard checked by IWXBilling before it starts a create-order request.
     */
    private boolean wxbiling=true;
    
    public static WeiXinHelper getHelper(){
        if(helperInstance==null){
        	helperInstance = new WeiXinHelper();
        }
        return helperInstance;
    }
   
    
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    public void initSession(Activity act){
    	
    	if (!isInitialized) {
			
    		// The pending-order query is posted before the app-ID check, so it still runs 1800 ms
    		// later when no app ID is configured.
    		Handler mHandler = new Handler();
    		// 延时查询本地未完成的微信支付订单
    		mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					queryWXpayList();
				}
			}, 1800);
    		
    		activity = act;
    		String APP_ID= SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
            // With no app ID, wxapi stays null and isInitialized stays false, so
            // checkWeixinInstalled returns false and the share methods do nothing.
            if(APP_ID==null || APP_ID.length()==0){
                return;
            }
            wxapi = WXAPIFactory.createWXAPI(act, APP_ID, true);
            wxapi.registerApp(APP_ID);

            // The cast needs the activity to implement IWXAPIEventHandler; otherwise it throws
            // ClassCastException.
            wxapi.handleIntent(activity.getIntent(), (IWXAPIEventHandler) activity);
            //获取系统信息中的weixinInfo 节点字典
            weixinInfo=SNSConfigManager.getConfigManager().getSystemInfoDict("kWeixinInfo");

            isInitialized=true;
    	}
    }

    public void setWXlistener(WeiXinListener listener){
    	wxlistener=listener;
    }

    /**
     * Needs wxapi from a successful initSession.
     */
    public void launchWeiXin(){
        wxapi.openWXApp();
    }

    /**
     * Returns false without a dialog when not initialized. When WeChat is missing it shows a
     * two-button alert, where index 0 opens the WeChat download page in the browser.
     */
    public boolean checkWeixinInstalled(){
        if(!isInitialized)
            return false;
        if(!wxapi.isWXAppInstalled() ){
            SNSDialogListener handle = new SNSDialogListener(){
                @Override
                public void onButtonClick(int idx) {
                    if(idx==0){
                        SNSConfigManager.getConfigManager().openURLByBrowser("http://weixin.qq.com");
                    }
                }
            };

            String content=String.format("需要先安装微信才能使用微信分享功能，要现在安装吗？");

            SNSConfigManager.getConfigManager().showAlertDialog("尚未安装微信", content, new String []{"现在安装","取消"},handle);
            return false;
        }
        return true;
    }

    /**
     * The day counter is reset only on read and not written back here; for example, a stored count
     * of 3 from an earlier day reads as 0. onResp persists the reset on the next rewarded invite.
     */
    public int getTodayInviteCount(){
        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        int today=mgr.getTodayDate();
        int lastDate=mgr.getGameDataListener().getExtraInfoInt("kWeixinInviteDate");
        int todayTimes=mgr.getNSDefaultInt("kWeixinTodayInviteTimes");
        if(lastDate<today){
            todayTimes=0;
        }
        return todayTimes;
    }

    /**
     * Same rule as getTodayPublishCount's invite twin, using the timeline-share date and counter
     * that onResp writes.
     */
    public int getTodayPublishCount(){
        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        int today=mgr.getTodayDate();
        int lastDate=mgr.getGameDataListener().getExtraInfoInt("kWeixinDate");
        int todayTimes=mgr.getNSDefaultInt("kWeixinTodayTimes");
        if(lastDate<today){
            todayTimes=0;
        }
        return todayTimes;
    }

    public void weixinOpen(){
        wxapi.openWXApp();
    }

    public void publishFeedToFriendCircle(){
        // The isInitialized check after checkWeixinInstalled cannot fail, because
        // checkWeixinInstalled already returns false when uninitialized; type 3 is resolved inside
        // publishAppLink.
        if(checkWeixinInstalled()){
            if(!isInitialized)
                return;
            publishAppLink(3,null);
        }
    }

    public void publishNote(String pContent){
        if(checkWeixinInstalled()){
            if(!isInitialized)
                return;
            publishAppLink(0,pContent);
        }
    }

    public void inviteFriend(){
        if(checkWeixinInstalled()){
            if(!isInitialized)
                return;
            publishAppLink(1,null);
        }
    }
    
    /**
     * Types 4 and 5 share the same thumbnail, scene and "unlimitLife" config node in
     * publishAppLink and differ only in the value left in currentRequestType.
     */
    public void unlimitLife(){
        if(checkWeixinInstalled()){
            if(!isInitialized)
                return;
            publishAppLink(5,null);
        }
    }

    public void addFriend(){
        if(checkWeixinInstalled()){
            if(!isInitialized)
                return;
            publishAppLink(4, null);
        }
    }

    public void weixinOpenHomeByBroswer(){
        if(!isInitialized)
            return;

		String link="http://mp.weixin.qq.com/s?__biz=MzAxOTc4ODk1Mw==&mid=401702357&idx=1&sn=c11bca9d5ab502c4c5d15196d45b90c4#rd";
        SNSConfigManager.getConfigManager().openURLByBrowser(link);
    }

    /**
     * Type 0 selects the timeline-share gift and any other value selects the invite gift. The
     * method returns the source gift object, not giftInfo, with a URL-ready "params" string added
     * to it.
     */
    public JSONObject getGiftInfo(int type){

        SNSConfigManager mgr=SNSConfigManager.getConfigManager();

        JSONObject info=null;
        String txt=null;

        if(type==0){
            txt = mgr.getNSDefaultValue("kWeixinCircleGift");
        }else{
            txt = mgr.getNSDefaultValue("kWeixinInviteGift");
        }

        // A stored override is used only when longer than 3 characters and valid JSON; otherwise
        // the gift comes from the config dictionary.
        if(txt!=null && txt.length()>3){
            try {
                info=new JSONObject(txt);
            } catch (JSONException e) {
                info=null;
                e.printStackTrace();
            }
        }

        if(info==null){
            if(type==0){
                info=weixinInfo.optJSONObject("publishGift");
            }else{
                info=weixinInfo.optJSONObject("inviteGift");
            }
        }

        // No gift configured or stored means no gift parameter is added to the link.
        if(info==null)
            return null;

        JSONObject giftInfo=new JSONObject();
        try {
            giftInfo.put("from_uid", mgr.getCurrentUserID());
            giftInfo.put("type",info.optInt("type"));
            giftInfo.put("count", info.optInt("count"));
            giftInfo.put("hint",info.optString("hint"));
            int today=mgr.getTodayDate();
            // The gift id is today's integer date followed by the gift type, so the same type on
            // the same day always yields the same gid, for example date D and type 2 give "D2".
            String gid=String.format("%s%s", today,info.optInt("type"));
            giftInfo.put("gid",gid);

            String giftTxt=giftInfo.toString();
            // The signature is MD5 of the MD5 of the unencoded gift JSON followed by a fixed salt,
            // so it must be computed before URL encoding changes the text.
            String sig=MD5Util.getMD5String(String.format("%s%s", MD5Util.getMD5String(giftTxt),"YOUR_GIFT_SIGN_SALT"));
            try {
                giftTxt=URLEncoder.encode(giftTxt,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String params=String.format("gift=%s&sig=%s&ver=%s",giftTxt,sig,mgr.getPackageVersion());
            // When the gift came from the config dictionary, this writes "params" into that shared
            // object and replaces any earlier value.
            info.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return info;
    }

    /*
     type
     0   发朋友圈
     1   邀请好友
     3   自动选择（0或1）
     4   加为好友
     5   无限生命
     */
    public void publishAppLink(int feedType,String pContent){
        // Defaults to the timeline scene with the feed thumbnail; type 1 and types 4 and 5 switch
        // to the chat scene below.
        int 	scene=SendMessageToWX.Req.WXSceneTimeline;
        String 	thumbFileName="weixin-feed-thumb.jpg";
        String  passlevelFileName="weixin-passlevel.jpg";
        // Type 3 becomes an invite once the user has ever had a rewarded timeline share
        // (kWeixinDate above 0), otherwise a timeline share. This happens before
        // currentRequestType is stored, so onResp sees the resolved type.
        if(feedType==3){
            if(hasConnected())
                feedType=1;
            else
                feedType=0;
        }

        currentRequestType=feedType;

        if(feedType==1){
            thumbFileName="weixin-invite-icon.jpg";
            scene=SendMessageToWX.Req.WXSceneSession;
        }
        else if(feedType==4 || feedType==5){
            thumbFileName="weixin-addfrd-icon.jpg";
            scene=SendMessageToWX.Req.WXSceneSession;
        }


        // Title, description and link come from "feedInfo", or from "unlimitLife" for types 4 and
        // 5; a missing node makes the optString calls below fail.
        JSONObject feedInfo = weixinInfo.optJSONObject("feedInfo");
        if(feedType==4 || feedType==5){
            feedInfo=weixinInfo.optJSONObject("unlimitLife");
        }
        
        String nsText=feedInfo.optString("title");
        String nsDesc=feedInfo.optString("desc");
        feedInfo.optString("titleCircle");
        boolean	publishImageFeed=false;

        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        String remotePath=mgr.getItemImagePath();



        // The downloaded thumbnail is item image path plus file name, and it is used only when
        // both the directory and the file exist.
        String remoteThumb=String.format("%s%s",remotePath,thumbFileName);
        String.format("%s%s",remotePath,passlevelFileName);



        boolean useRemote=false;
        File p=new File(remotePath);
        File f=new File(remoteThumb);
        if(p.exists() && f.exists()){
            useRemote=true;
        }

        Bitmap thumbImage=null;
        
        if(useRemote)
        	thumbImage=BitmapFactory.decodeFile(remoteThumb);
        // decodeFile returns null for an unreadable file, so a missing or broken download falls
        // back to the image bundled with the app through the listener.
        if(thumbImage==null){

            if(wxlistener==null){
                mgr.logErrorInfo("WeiXinListener is null");
                return ;
            }

            //读取本地预埋的图片
            thumbImage=wxlistener.getNativeThumbBitmap(thumbFileName);
        }

        // Without a thumbnail nothing is sent and currentRequestType keeps the value just set.
        if(thumbImage==null){
            return;
        }

        JSONObject giftInfo=null;
        // A gift is added only for users who have shared before, and only for timeline shares or
        // for invites on any day other than the first connection day.
        if(hasConnected() && ((feedType==1 && !isConnectedFirstDay())|| feedType==0)){
            giftInfo=getGiftInfo(feedType);
        }

        if(giftInfo!=null){
            if(feedType==1){
                // For invites the gift's own message title and detail replace the configured text.
                nsText=giftInfo.optString("msgTitle");
                nsDesc=giftInfo.optString("msgDetail");
            }else{
                giftInfo.optString("noteTitle");
            }
        }

        // With a gift the link becomes link + "&" + params, for example "L?a=1" gives
        // "L?a=1&gift=...&sig=...&ver=...".
        String feedLink=feedInfo.optString("link");
        if(giftInfo!=null)	
            feedLink=String.format("%s&%s",feedLink,giftInfo.optString("params"));
        //加好友和无限生命时，链接带上当前用户ID
        if(feedType==4 || feedType==5){
        	// For types 4 and 5 the link is rebuilt from the configured link with the user id
        	// appended and no separator added, so any "?" or "&" must already end the configured
        	// link; this also drops any gift params.
        	feedLink=String.format("%sfrom_uid=%s",feedInfo.optString("link"),mgr.getCurrentUserID());
        }

        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);

        WXMediaMessage imgmsg=new WXMediaMessage();


        // Only chat-scene types get a description; timeline shares use pContent as the title,
        // which is null when called from publishFeedToFriendCircle.
        if(feedType==1 || feedType==4 || feedType==5){
          	//邀请时用图文消息
        	  msg.title = nsText;
            msg.title=nsText;
            
          msg.description = nsDesc;
          msg.description=nsDesc;
      }else{
              msg.title=pContent;
      }

        if(!publishImageFeed){
            msg.setThumbImage(thumbImage);
            webpage.webpageUrl=feedLink;
        }
												
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        if(!publishImageFeed){
            // The transaction string lets a response be matched to its request; see
            // buildTransaction.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
        }else{
            req.transaction = buildTransaction("img");
            req.message = imgmsg;
        }

        req.scene = scene;


        Log.i("wxdbg", "wxdbg weixinhelper ready sent");
		// sendReq only hands the message to WeChat; the outcome arrives later through onResp.
		wxapi.sendReq(req);
        SNSConfigManager.getConfigManager().logErrorInfo("publishAppLink :"+req.toString());
    }

    /**
     * Same flow as publishAppLink but gated only by checkWeixinInstalled, and the uuid is appended
     * to the link when non-null.
     */
    public void publishAppLinkNew(int feedType,String pContent,String uuid){
        if(!checkWeixinInstalled()){

            return ;
        }

        int 	scene=SendMessageToWX.Req.WXSceneTimeline;

        String 	thumbFileName="weixin-feed-thumb.jpg";
        String  passlevelFileName="weixin-passlevel.jpg";

        if(feedType==3){
            if(hasConnected())
                feedType=1;
            else
                feedType=0;
        }

        currentRequestType=feedType;

        if(feedType==1){
            thumbFileName="weixin-invite-icon.jpg";
            scene=SendMessageToWX.Req.WXSceneSession;
        }
        else if(feedType==4 || feedType==5){
            thumbFileName="weixin-addfrd-icon.jpg";
            scene=SendMessageToWX.Req.WXSceneSession;
        }


        JSONObject feedInfo = weixinInfo.optJSONObject("feedInfo");
        if(feedType==4 || feedType==5){
            feedInfo=weixinInfo.optJSONObject("unlimitLife");
        }
        
        String nsText=feedInfo.optString("title");
        String nsDesc=feedInfo.optString("desc");
        feedInfo.optString("titleCircle");
        boolean	publishImageFeed=false;

        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        String remotePath=mgr.getItemImagePath();



        String remoteThumb=String.format("%s%s",remotePath,thumbFileName);
        String.format("%s%s",remotePath,passlevelFileName);



        boolean useRemote=false;
        File p=new File(remotePath);
        File f=new File(remoteThumb);
        if(p.exists() && f.exists()){
            useRemote=true;
        }

        Bitmap thumbImage=null;
        
        if(useRemote)
        	thumbImage=BitmapFactory.decodeFile(remoteThumb);
        if(thumbImage==null){

            if(wxlistener==null){
                mgr.logErrorInfo("WeiXinListener is null");
                return ;
            }

            //读取本地预埋的图片
            thumbImage=wxlistener.getNativeThumbBitmap(thumbFileName);
        }

        if(thumbImage==null){
            return;
        }

        JSONObject giftInfo=null;
        if(hasConnected() && ((feedType==1 && !isConnectedFirstDay())|| feedType==0)){
            giftInfo=getGiftInfo(feedType);
        }

        if(giftInfo!=null){
            if(feedType==1){
                nsText=giftInfo.optString("msgTitle");
                nsDesc=giftInfo.optString("msgDetail");
            }else{
                giftInfo.optString("noteTitle");
            }
        }

        String feedLink=feedInfo.optString("link");
        if(giftInfo!=null)	
            feedLink=String.format("%s&%s",feedLink,giftInfo.optString("params"));
        //加好友和无限生命时，链接带上当前用户ID
        if(feedType==4 || feedType==5){
        	feedLink=String.format("%sfrom_uid=%s",feedInfo.optString("link"),mgr.getCurrentUserID());
        }

        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);

        WXMediaMessage imgmsg=new WXMediaMessage();


        if(feedType==1 || feedType==4 || feedType==5){
          	//邀请时用图文消息
        	  msg.title = nsText;
            msg.title=nsText;
            
          msg.description = nsDesc;
          msg.description=nsDesc;
      }else{
              msg.title=pContent;
      }

     
      //链接带上uuid参数
        
        if(uuid != null){
            // The uuid is appended directly to the link with no separator, and platform 16 also
            // adds "&fr=weixin"; for example "L?" with uuid "abc" gives "L?uuid=abc&fr=weixin".
            if(com.evsara.snsutils.SNSConfigManager.PLATFORM_CURRENT == 16){
                feedLink += "uuid="+uuid+"&fr=weixin";
            }else{
                feedLink += "uuid="+uuid;
            }           
        }


        if(!publishImageFeed){
            msg.setThumbImage(thumbImage);
            webpage.webpageUrl=feedLink;
        }
												
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        if(!publishImageFeed){
            req.transaction = buildTransaction("webpage");
            req.message = msg;
        }else{
            req.transaction = buildTransaction("img");
            req.message = imgmsg;
        }

        req.scene = scene;


        Log.i("wxdbg", "wxdbg weixinhelper ready sent");
		wxapi.sendReq(req);
        SNSConfigManager.getConfigManager().logErrorInfo("publishAppLink :"+req.toString());
    }


    /**
     * kWeixinDate is written only by a rewarded timeline share in onResp, so any positive value
     * means at least one such share.
     */
    public boolean hasConnected(){
        int lastDate=SNSConfigManager.getConfigManager().getGameDataListener().getExtraInfoInt("kWeixinDate");
        return lastDate>0;
    }

    /**
     * kWeixinConnectDate is written once, on the first rewarded timeline share, so this is true
     * only on that day.
     */
    public boolean isConnectedFirstDay(){
        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        int lastDate=mgr.getGameDataListener().getExtraInfoInt("kWeixinConnectDate");
        return lastDate==mgr.getTodayDate();
    }


    private String buildTransaction(final String type) {
        // Appends current milliseconds to the type, for example "webpage" at 1000 ms gives
        // "webpage1000"; a null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Rewards depend on currentRequestType, so the response must follow the send that set it;
     * cancelled requests only log, denied ones show a failure alert, and other codes are ignored.
     */
    public void onResp(BaseResp resp) {
    	Log.i(TAG,"wxdbg WeiXinHelper onResp"+resp.toString());

        SNSConfigManager mgr=SNSConfigManager.getConfigManager();
        SNSGameDataListener data=mgr.getGameDataListener();

        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:

            String 	title="分享成功";
            String 	hint=null;
            int 	prizeType=0;
            int 	prizeCount=0;
            JSONObject info=null;

            int lastDate=data.getExtraInfoInt("kWeixinDate");
            int today=mgr.getTodayDate();
            int todayTimes=mgr.getNSDefaultInt("kWeixinTodayTimes");

            if(currentRequestType==0){
                // The weekly reward is added on every successful timeline share, before and
                // regardless of the daily cap below.
                data.addWeekGameReward();
                // Timeline shares are rewarded once a day; for example, a second share today with
                // todayTimes 1 goes to the else branch and only shows the "hintAgain" text.
                if(lastDate<today || (lastDate==today && todayTimes<1)){
                    if(lastDate<today)
                        todayTimes=1;
                    else
                        todayTimes++;

                    prizeCount=0;
                    prizeType=0;
                    // A stored date of 0 means no earlier rewarded share, so the one-time connect
                    // prize is used and the connect date is recorded below.
                    if(lastDate==0){
                    	 //	首次分享朋友圈
                        info=weixinInfo.optJSONObject("connectPrize");
                        if(info!=null){
                            prizeCount=info.optInt("amount");
                            prizeType=info.optInt("type");
                            hint=info.optString("hint");
                        }
                    }else{
                        info=weixinInfo.optJSONObject("dailyPrize");
                        if(info!=null){
                            prizeCount=info.optInt("amount");
                            prizeType=info.optInt("type");
                            hint=info.optString("hint");
                        }
                    }
                    // Counter and date are saved together so getTodayPublishCount and the next
                    // onResp see the same day.
                    mgr.setNSDefaultInt("kWeixinTodayTimes", todayTimes);
                    data.setExtraInfoInt("kWeixinDate",today);
                    if(lastDate==0){
                        data.setExtraInfoInt("kWeixinConnectDate", today);
                    }

                    // A prize is granted only when both type and amount are positive, so an entry
                    // with either value missing grants nothing but can still show its hint.
                    if(prizeType>0 && prizeCount>0){
                        data.addGameResource(prizeType, prizeCount);
                    }
                }else{
                    info=weixinInfo.optJSONObject("dailyPrize");
                    if(info!=null)
                        hint=info.optString("hintAgain");
                }

            }else{
                // Every non-zero request type lands here, including types 4, 5 and 100, so they
                // share the invite counter and its cap of 5 rewarded sends a day.
                lastDate=data.getExtraInfoInt("kWeixinInviteDate");
                todayTimes=mgr.getNSDefaultInt("kWeixinTodayInviteTimes");

                if(lastDate<today ||(lastDate==today && todayTimes<5)){   				
                	//	今日邀请奖励次数未满
                	if(lastDate<today)
                        todayTimes=1;
                	else
                		todayTimes++;

                    prizeCount=0;
                    prizeType=0;
                    info=weixinInfo.optJSONObject("dailyInvitePrize");
                    if(info!=null){
                        prizeCount=info.optInt("amount");
                        prizeType=info.optInt("type");
                        hint=info.optString("hint");

                        // The hint is a format string filled with today's count; with todayTimes 2
                        // the "hintMore" text is filled with 5 - 2 = 3 and appended.
                        hint=String.format(hint, todayTimes);

                        //今天还可以邀请几次
                        if(todayTimes<5){
                            String tmp=info.optString("hintMore");
                            // optString returns an empty string rather than null for a missing
                            // key, so a missing "hintMore" appends nothing.
                            if(tmp!=null){
                                tmp=String.format(tmp,5-todayTimes);
                                hint=String.format("%s%s",hint,tmp);
                            }
                        }
                    }
                    mgr.setNSDefaultInt("kWeixinTodayInviteTimes", todayTimes);
                    data.setExtraInfoInt("kWeixinInviteDate",today);

                    if(prizeType>0 && prizeCount>0){
                        data.addGameResource(prizeType, prizeCount);
                    }
                }else{
                	// 今日邀请奖励次数已满
                    info=weixinInfo.optJSONObject("dailyPrize");
                    if(info!=null)
                        hint=info.optString("hintAgain");
                }
            }

            // The alert is shown only when some prize node existed to supply a hint; its single
            // button does nothing extra.
            if(hint!=null){

                SNSDialogListener handle = new SNSDialogListener(){
                    @Override
                    public void onButtonClick(int idx) {
                    }
                };
                SNSConfigManager.getConfigManager().showAlertDialog(title, hint, new String []{"确定"},handle);
            }
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() sccess!");

            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() cancel!");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        {
            SNSDialogListener handle = new SNSDialogListener(){
                @Override
                public void onButtonClick(int idx) {
                }
            };
            // Only an auth-denied response shows this alert.
            SNSConfigManager.getConfigManager().showAlertDialog("分享失败", "微信分享失败", new String []{"返回"},handle);
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() failed!");
        }
            break;
        default:
            break;
        }
    }

    public void onReq(BaseReq req) {
    	Log.i(TAG,"wxdbg WeiXinHelper onReq"+req.toString());
    }

   @SuppressWarnings("unused")
private String getTransaction() {
       // Rebuilds the incoming WeChat message from the activity's intent extras to read its
       // transaction string.
       final GetMessageFromWX.Req req = new GetMessageFromWX.Req(activity.getIntent().getExtras());
       return req.transaction;
   }

   /**
    * The bitmap is fully written before any recycle, so recycling is safe for the result, but the
    * caller must not use the bitmap afterwards when needRecycle is true; PNG ignores the quality
    * value.
    */
   public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	      ByteArrayOutputStream output = new ByteArrayOutputStream();
	      bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	      if (needRecycle) {
	          bmp.recycle();
	      }

	      byte[] result = output.toByteArray();
	      try {
	          output.close();
	      } catch (Exception e) {
	          e.printStackTrace();
	      }

	      return result;
	  }

	  public void publishCustomerFeed(String imagePath){
	  	// Set before the checks, so it stays 100 even when the method returns early; onResp treats
	  	// 100 as an invite.
	  	currentRequestType = 100;
	  	if(!checkWeixinInstalled()){
	  		return;
	  	}
	  	if(!isInitialized){
	  		return ;
	  	}
	  	int 	scene=SendMessageToWX.Req.WXSceneTimeline;
	  	// A path that does not decode to a bitmap ends the call without sending anything.
	  	Bitmap imgData = BitmapFactory.decodeFile(imagePath);
	  	if(imgData == null){
	  		return;
	  	}	   
	  	WXMediaMessage message = new WXMediaMessage();

	      WXImageObject imgObj=new WXImageObject(imgData);
	   message.mediaObject = imgObj;
	  	
	  	
	  	SendMessageToWX.Req req = new SendMessageToWX.Req();
	  	req.transaction = buildTransaction("img");
	  	req.message = message;
	  	req.scene = scene;
	  	wxapi.sendReq(req);
	  	// The bitmap is released right after sendReq, so it is not reused later.
	  	imgData.recycle();
	  }
	  
	  public IWXAPI getWXapi(){
		  return wxapi;
	  }
	  
	  /**
	   * Sends a create-order request with the app ID, user id, description and fee for the SKU. On
	   * HTTP 200 it keeps the returned order id and prepay id and forwards the payment fields to
	   * WeChat. A network failure shows an alert instead.
	   */
	  public void IWXBilling(String sku){
		  Log.i("wxdbg","wxdbg IWXBilling");
		  
		  checkWeixinInstalled();
		  if (wxbiling) {
			  
			
		  // mSku must be set here because addMoney credits this SKU when a later query reports
		  // success.
		  mSku = sku;
		  wxbiling =false;
		  String appId = SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
		  String uid = SNSGameHelper.getHelper().getCurrentUserID();
		  String body = "姐妹餐厅游戏-"+ getSkuDiscription(sku);
		  String total_fee = getSkuFee(sku);
		  String attatch = "姐妹餐厅游戏-"+ getSkuDiscription(sku);
		  String url  = "http://pay.example//api/payWechat.php/?action=create"+"&appid="+appId+"&uid="+uid+"&body="+body+"&total_fee="+total_fee+"&attach="+attatch;
		  SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if(statusCode == 200){
					try {
						JSONObject obj = new JSONObject(content);
						mId = obj.getString("id");
						String resultStr = obj.getString("result");
						// The "result" field holds a JSON object encoded as a string, so it is
						// parsed a second time; any missing field throws, and then no payment
						// request is sent.
						JSONObject reslut = new JSONObject(resultStr);
						mPrepayid = reslut.getString("prepayid");
						
						
						PayReq req = new PayReq();
						
						req.appId			= reslut.getString("appid");
						req.partnerId		= reslut.getString("partnerid");
						req.prepayId		= reslut.getString("prepayid");
						req.nonceStr		= reslut.getString("noncestr");
						req.timeStamp		= reslut.getString("timestamp");
						req.packageValue	= reslut.getString("package");
						req.sign			= reslut.getString("sign");
						
						wxapi.sendReq(req);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
		        	  String [] btns={"OK"};
		        	  SNSConfigManager.getConfigManager().showAlertDialog("网络错误","请检查一下您的网络环境是否正常", btns , null);
			}
		     
		  });
		  
		  // The HTTP call returns before its callbacks run, so the flag is true again as soon as
		  // the request is queued.
		  wxbiling = true;
		  }
	  }
	  
	  /**
	   * An SKU not in the table falls back to the first entry's text.
	   */
	  private String getSkuDiscription(String sku) {
			String des = "5宝石充值";
			if(sku.equals("diamonds3")){
				des = "5宝石充值";
			}else if(sku.equals("diamonds10")){
				des = "70宝石充值";
			}else if(sku.equals("diamonds100")){
				des = "180宝石充值";
			}else if(sku.equals("diamonds1")){
				des = "33宝石充值";
			}else if(sku.equals("diamonds19")){
				des = "400宝石充值";
			}else if(sku.equals("diamonds30")){
				des = "650宝石充值";
			}else if(sku.equals("diamonds60")){
				des = "1125宝石充值";
			}
			return des;
		}	  
	  
	    
	    /**
	     * An SKU not in the table gets the same fee as "diamonds100".
	     */
	    private String getSkuFee(String sku) {

			String fee = "2800";
			if(sku.equals("diamonds3")){
				fee="100";
			}else if(sku.equals("diamonds10")){
				fee = "1200";
			}else if(sku.equals("diamonds100")){
				fee = "2800";
			}else if(sku.equals("diamonds1")){
				fee = "600";
			}else if(sku.equals("diamonds19")){
				fee = "12800";
			}else if(sku.equals("diamonds30")){
				fee = "19800";
			}else if(sku.equals("diamonds60")){
				fee =  "38800";
			}
			return fee;

			}  
	    
	    
	    /**
	     * IDs of 2 characters or fewer are ignored. A nonce saved for the order is reused;
	     * otherwise a fresh one comes from SNSGameHelper. Success credits the order, MARKED drops
	     * it from the pending list, and any other HTTP status or a network failure keeps it queued
	     * for the next start.
	     */
	    public void IWXQuery(final String pId){
	        if (pId==null|| pId.length()<=2){
	        	return;
	        }
	        
	        String tem = SNSConfigManager.getConfigManager().getNSDefaultValue(pId+"nonce");
	        if(tem != null && tem.length() > 0){
	        	nonce = SNSConfigManager.getConfigManager().getNSDefaultValue(pId+"nonce");
	        	Log.i("wxdbg","wxdbg getNSDefaultValue nonce = "+nonce);
	        }else{
	        	long nonceKey = SNSGameHelper.getHelper().getNonceKey();
	        	Log.i("wxdbg","wxdbg snspaymentSendrequest nonceKey = "+nonceKey);
	            nonce = nonceKey + "";
	          
	        }
	        
	        String url  = "http://pay.example//api/payWechat.php/?action=query&id="+pId+"&nonce="+nonce;
	        SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){
	           
	          
	          @Override
	          public void onSuccess(int statusCode, String content) {
	          	super.onSuccess(statusCode, content);
	              if(statusCode == 200){
	                  
	              	try {
	                        JSONObject obj = new JSONObject(content);
	                        String nonceResp = obj.optString("nonce");
	                        Log.i("wxdbg","wxdbg nonceResp 2= "+nonceResp);
	                        // A result of -2 from the nonce comparison skips all state handling,
	                        // so the order stays in whatever list state it had.
	                        int relsut = SNSGameHelper.getHelper().getCorrentNonceKey(nonceResp, nonce);
	                        Log.i("wxdbg","wxdbg snspaymentsendrequest relsut = "+relsut);
	                        if(relsut != -2){
	                        	// These reads throw JSONException when a field is missing, which
	                        	// also skips the state check.
	                        	obj.getString("total_fee");
	                        	obj.getString("attach");
	                            String state = obj.getString("state");
	                            // States other than SUCCESS and MARKED leave the pending list
	                            // unchanged.
	                            if(state.equals("SUCCESS")){
	                                addMoney(pId);
	                            }else if(state.equals("MARKED")){
	                                removeWXpayList(pId);
	                            }
	                        }
	                        
						} catch (JSONException e) {
							e.printStackTrace();
						}
	              }else{
	              	
	                  addWXpayList(pId);
	              }
	          }

	          @Override
	          public void onFailure(Throwable error, String content) {
	          	super.onFailure(error, content);
	              addWXpayList(pId);
	          }
	       });
	    }
	    
	    /**
	     * Tells the server the order has been handled; the response is not examined.
	     */
	    public void IWXMark(final String pId){
	        if (pId==null|| pId.length()<=2){
	        	return;
	        }
	        
	        String url  = "http://pay.example//api/payWechat.php/?action=mark&id="+pId;
	        SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){
	           
	          
	          @Override
	          public void onSuccess(int statusCode, String content) {
	          	super.onSuccess(statusCode, content);    
	          }

	          @Override
	          public void onFailure(Throwable error, String content) {
	          	super.onFailure(error, content);
	         
	          }
	       });
	    }
	    
	    public void IWXClean(){
	        
	        // Sends the server's clean action and ignores the result.
	        String url  = "http://pay.example//api/payWechat.php/?action=clean";
	        SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){
	           
	          
	          @Override
	          public void onSuccess(int statusCode, String content) {
	          	super.onSuccess(statusCode, content);    
	          }

	          @Override
	          public void onFailure(Throwable error, String content) {
	          	super.onFailure(error, content);
	         
	          }
	       });
	    }
	    
	    /**
	     * Number of gems credited per SKU, matching the text in getSkuDiscription; unknown SKUs
	     * get 5.
	     */
	    private int getAmount(String sku) {
			int fee = 5;
			if(sku.equals("diamonds3")){
				fee = 5;
			}else if(sku.equals("diamonds10")){
				fee = 70;
			}else if(sku.equals("diamonds100")){
				fee = 180;
			}else if(sku.equals("diamonds1")){
				fee = 33;
			}else if(sku.equals("diamonds19")){
				fee = 400;
			}else if(sku.equals("diamonds30")){
				fee = 650;
			}else if(sku.equals("diamonds60")){
				fee = 1125;
			}
			return fee;
		}
	    
	    /**
	     * Same gem table keyed by the "local" prefix that addMoney adds to SKUs restored from
	     * storage.
	     */
	    private int getLocalAmount(String sku) {
			int fee = 5;
			
			if(sku.equals("localdiamonds3")){
				fee = 5;
			}else if(sku.equals("localdiamonds10")){
				fee = 70;
			}else if(sku.equals("localdiamonds100")){
				fee = 180;
			}else if(sku.equals("localdiamonds1")){
				fee = 33;
			}else if(sku.equals("localdiamonds19")){
				fee = 400;
			}else if(sku.equals("localdiamonds30")){
				fee = 650;
			}else if(sku.equals("localdiamonds60")){
				fee = 1125;
			}
			return fee;
		}
	    
	    /**
	     * Credits a successful order. With a live session SKU it credits mSku with the prepay id;
	     * otherwise it reads the SKU saved under the order id when the order was queued.
	     */
	    public void addMoney(String orderId){
	    	
	    	SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
	    	if (mSku != null && mSku.length() > 0) {
	    		data.onBuyIAPItem(mSku, getAmount(mSku), mPrepayid);
		    	IWXMark(orderId);
			}else{
				String idSku = SNSConfigManager.getConfigManager().getNSDefaultValue(orderId);
				Log.i("wxdbg","wxdbg idSku = "+idSku + "orderId = "+orderId);
				// For example, a stored "diamonds10" becomes "localdiamonds10", which
				// getLocalAmount maps to 70.
				idSku = "local" +idSku;
				data.onBuyIAPItem(idSku, getLocalAmount(idSku), orderId);
				removeWXpayList(orderId);
		    	IWXMark(orderId);
			}
	    }   
	    
	    /**
	     * Pending orders are stored as a JSON array string under "wxPayId"; a stored value of 2
	     * characters or fewer, such as "[]", starts a new array.
	     */
	    private void addWXpayList(String addId){
	        String content=SNSConfigManager.getConfigManager().getNSDefaultValue("wxPayId");
	        JSONArray arr=null;
	        if(content!=null && content.length()>2){
	        	
	            try {
					arr = new JSONArray(content);
					boolean isAdd= true;
					for(int i=0;i<arr.length();i++){
		
						if (arr.get(i).equals(addId)) {
							isAdd = false;
							// Setting i to the length ends the loop at the first match, so a
							// duplicate id is not added twice.
							i=arr.length();
						}
					}
					if(isAdd){
						arr.put(addId);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}        
				
	        }else{
	        	arr=new JSONArray();
	        	arr.put(addId);
	        }        
	        SNSConfigManager.getConfigManager().setNSDefaultValue("wxPayId",  arr.toString());
	        // The SKU and nonce are written only when absent, so the values from the first failed
	        // query survive later retries.
	        if (SNSConfigManager.getConfigManager().getNSDefaultValue(addId)==null||
	        		SNSConfigManager.getConfigManager().getNSDefaultValue(addId).length()<=0) {
				SNSConfigManager.getConfigManager().setNSDefaultValue(addId,  mSku);
			}
	        if (SNSConfigManager.getConfigManager().getNSDefaultValue(addId+"nonce")==null||
	        		SNSConfigManager.getConfigManager().getNSDefaultValue(addId+"nonce").length()<=0) {
	        	
	        	
	        	Log.i("wxdbg","wxdbg setNSDefaultValue nonce 1= "+nonce);
				SNSConfigManager.getConfigManager().setNSDefaultValue(addId+"nonce",  nonce);
			}
	    }
	    

	    
	    /**
	     * Copies each entry into a list, removing the list entry at the current index when it
	     * equals removeId, then reparses that list's text as the new array and saves it.
	     */
	    private void removeWXpayList(String removeId){
	        String content=SNSConfigManager.getConfigManager().getNSDefaultValue("wxPayId");
	        JSONArray arr=null;
	        if(content!=null && content.length()>0){
	        	
				try {
					List arrList = new ArrayList();
					arr = new JSONArray(content.toString());
					for (int i = 0; i < arr.length(); i++) {

						arrList.add(arr.getString(i));
						if (arr.getString(i).equals(removeId)) {
							arrList.remove(i);
						}

					}
					arr=new JSONArray(arrList.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}			
	            
	        }
	     
	        SNSConfigManager.getConfigManager().setNSDefaultValue("wxPayId",  arr.toString());
	    }
	    
	    /**
	     * Runs once, 1800 ms after the first initSession, and starts an IWXQuery for each stored
	     * order id; an empty or "[]" value means nothing to check.
	     */
	    private void queryWXpayList(){
	        String idContent=SNSConfigManager.getConfigManager().getNSDefaultValue("wxPayId");
	     
	        try {
	        	JSONArray idArray;
			
				if(idContent==null || idContent.length()<=2)
					return ;
				
            	
				
            	idArray=new JSONArray(idContent);
				if(idArray==null || idArray.length()<=0)
					return ;
				
				for (int i = 0; i < idArray.length(); i++) {
					String id = idArray.getString(i);
					IWXQuery(id);
				}
				
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Null until a create-order response has been parsed in this session.
	     */
	    public String getMid(){
	    	return mId;
	    }
    
}
