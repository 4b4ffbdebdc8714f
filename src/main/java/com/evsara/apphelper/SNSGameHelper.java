/*
 * Bridges the native game layer and Android-side services through the single instance that
 * getHelper returns. Native code calls the public methods here, and results go back to it through
 * the many native methods, mostly queued with runOnGLThread, while UI and SDK work is queued with
 * runOnUIThread. The constructor derives SNSConfigManager.PLATFORM_CURRENT from the package type,
 * and that number then chooses the billing route, shop ID and tracking calls. Save data moves from
 * save.dat through loadSaveData and loadedGameData into setGameData, and back through
 * exportToString and saveToLocalFile. extraInfo travels beside the game string and holds purchase
 * records, totals and the save counter.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsara.snsutils.AlipayHelper;
import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSActivityOparationsHelper;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookFriendListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSFriendMultiListenner;
import com.evsara.snsutils.SNSFriendMultiReqsHelper;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGetGiftRequest;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSMaxisBillingHelper;
import com.evsara.snsutils.SNSMiscUtil;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.SNSUMengHelper;
import com.evsara.snsutils.SNSZBarHelper;
import com.evsara.snsutils.SNSZBarViewActivity;
import com.evsara.snsutils.SNSlocaitonHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.evsara.snsutils.WeiXinHelper;
import com.evsara.snsutils.WeiXinListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces that SNSConfigManager, SNSServerHelper, the Facebook listener
 * registry and WeiXinHelper call back through; initSession registers this one instance with each
 * of them, so callbacks reach the helper only after that call.
 */
public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener,WeiXinListener,SNSApplicationListener
{
	
    /**
     * Assigned in initSession; it stays null until then, so the methods that use this field
     * directly (getConfigString, getLocalizedString, showAlert, the time getters and others) need
     * initSession to have run first.
     */
    private SNSConfigManager configManager = null;
                                                                                                                     
    public static final int RESOURCE_TYPE_BOOSTER_X3    = 101;
    public static final int RESOURCE_TYPE_BOOSTER_X5    = 102;
    public static final int RESOURCE_TYPE_BOOSTER_X10   = 103;
    public static final int RESOURCE_TYPE_COLLECTION_ITEM   = 104;
    public static final int RESOURCE_TYPE_MACHINE_KEY   = 105;
    
    /**
     * Lazily created by getHelper and shared by every caller; the constructor's platform selection
     * therefore runs once, on the first getHelper call.
     */
    private static SNSGameHelper gHelper = null;
        
    public static boolean s_first    = false;
    /**
     * Static time in milliseconds of the last non-local purchase accepted by onBuyIAPItem; a
     * second non-local callback within 1000 ms of it is dropped.
     */
    static long prevTime1 = 0;
        
    private SnsLoadingActivity loadingActivity = null;
    /**
     * Main activity, kept from the first initSession call. runOnGLThread, runOnUIThread, the
     * dialogs, the notifications and the display metrics all go through it, so they need
     * initSession first.
     */
    private AppBaseActivity slotsCasino = null;
    /**
     * Set by setSplashActivity; startMainActivity and getServerKey use it, and readManifestMeta
     * and getApkPath fall back to it when the main activity is absent.
     */
    private SplashActivity splashActivity = null;
        
    /**
     * The "extInfo" block saved beside the game string. Keys written here include cnt, iapList,
     * pendingIAP, totalPay, iapSkipCount and kSlotDailyBonusDate; loadSaveData replaces the whole
     * object with the one read from save.dat.
     */
    private JSONObject extraInfo = null;
    /**
     * Item records keyed by item ID, each a JSONObject of CSV columns such as Price, Quantity,
     * kakaoQuantity, ItemName and ID; null until loadIapItemList succeeds.
     */
    private JSONObject iapItemList = null;
    /**
     * The same CSV read as an ordered array; getIAPItemIDText is its only reader here.
     */
    private JSONArray iapItemListArray = null;
    /**
     * Remote file entries keyed by their "ID" column, filled by loadRemoteFiles and read by
     * isRemoteMachineFileLoaded.
     */
    private JSONObject m_remoteMachines = null;
    
    /**
     * Substituted for the item ID when a purchase callback reports the test SKU
     * "android.test.purchased".
     */
    public String curItemID = null;
    
    
    /**
     * Game string staged between reading save.dat and handing it to native code;
     * setGameDataStr(null) and onGameSceneLoaded consume it and reset it to null.
     */
    public String loadedGameData = null;
    
    /**
     * A Handler built without a Looper argument binds to the looper of the constructing thread, so
     * getHelper must first run on a thread with a looper; closeKakaoLoadingDialog posts through
     * this one.
     */
    Handler handler = new Handler();
    /**
     * Checked by postRequest after a type 4 request to decide whether to save, rename save.dat and
     * exit.
     */
    boolean shouldExit = false;
    boolean popupStatus = true;
    /**
     * Cached by getKakaoIAPOffer and read by isKakaoIAPOffer, which makes purchases use the
     * kakaoQuantity column instead of Quantity.
     */
    private boolean kakaoIAPOffer = false;
    
    /**
     * Creates the instance on first call and returns the same one afterwards; nothing here resets
     * gHelper.
     */
    public static SNSGameHelper getHelper()
    {
    	if (gHelper == null)
    	{
    		gHelper = new SNSGameHelper();
    	}
    	
    	return gHelper;
    }
    
    /**
     * extraInfo and m_remoteMachines start as empty objects, so the getters and setters work
     * before any save is loaded.
     */
    public SNSGameHelper()
    {
    	extraInfo = new JSONObject();
    	
    	m_remoteMachines = new JSONObject();
    	
    	// Each listed package type maps to one platform number, and several types share 0. A
    	// package type not listed leaves the static PLATFORM_CURRENT at whatever value it already
    	// had.
    	if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 3;
    	}
    	else if(PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 2;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 0;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_AMAZON_EN_FACEBOOK ||
    			PackageType.instance().getPackageType() == PackageType.PT_AMAZON_HD_EN_FACEBOOK)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 1;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 6;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_MAXIS_EN_FACEBOOK_MAXIS)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 4;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_CY_EN_FACEBOOK_CY)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 5;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 10;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 0;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_MOL_EN_FACEBOOK_MOL)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 7;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 0;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_PARBATFMT_EH_FACEBOOK)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 8;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_PARBATTHAI_EH_FACEBOOK)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 9;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_BAIDU_CN_WEIXIN_MM)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 11;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_UC_EN_FACEBOOK_GPAY)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 13;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_MIGU_CN_WEIXIN_MIGU)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 14;
    	}
    	else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK_GOOGLE_UC)
    	{
    		SNSConfigManager.PLATFORM_CURRENT = 15;
    	}
    	else if(PackageType.instance().getPackageType() == PackageType.PT_QIMIAO_CN_WEIXINPAY_ALIPAY)
    	{
    	    SNSConfigManager.PLATFORM_CURRENT = 16;
    	}
    	

    }
    
    /**
     * Returns the main activity, which is null until initSession.
     */
    public Activity getActivity()
    {
    	return slotsCasino;
    }
    
    /**
     * Wires the session: it keeps the activity, makes this helper the app delegate and game data
     * listener, registers it for Facebook and WeiXin callbacks, and initializes the UMeng helper
     * with the activity.
     */
    public void initSession(AppBaseActivity act)
    {
    	// Only the first activity is kept; later calls with another activity change nothing, and
    	// the listeners are not registered again.
    	if(slotsCasino == null)
    	{
    		slotsCasino = act;
    		
    		SNSServerHelper.getHelper().setAppDelegate(this);
    		
    		configManager = SNSConfigManager.getConfigManager();
    		
    		SNSConfigManager.getConfigManager().setGameDataListener(this);
    		configManager.registerSNSFacebookListener(this);
    		WeiXinHelper.getHelper().setWXlistener(this);
    		
    		SNSUMengHelper.getHelper().init(act);
    	}

    }

    // shows an alert message requested by native code
    @Override
    public void showDialog(String title,String content)
    {
    	// Delegates to the main activity, so it needs initSession first.
    	slotsCasino.showDialog(title, content);
    }
    
	/**
	 * Loads the IAP CSV from raw resources once; when iapItemList is already set it does nothing,
	 * so later calls to loadConfigFiles do not reread it.
	 */
	private void loadIapItemList()
	{
		if (iapItemList == null)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			// The file name depends on the platform: platform 2 reads iapitemlist1, platform 3
			// reads iapitemlist2, and every other platform reads iapitemlist.
			String iapfilename = "iapitemlist";
			
			if(SNSConfigManager.PLATFORM_CURRENT == 2)
	    	{
				iapfilename="iapitemlist1";
	    	}
			else if(SNSConfigManager.PLATFORM_CURRENT == 3)
	    	{
				iapfilename="iapitemlist2";
	    	}
			
			//load iap ItemList csv file
			int resID = mgr.getResourceID(iapfilename, "raw");
			InputStream in = mgr.getContext().getResources().openRawResource(resID);
			try
			{
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				// The dictionary form is the one that every item-ID lookup in this class uses.
				iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',');
				
				mgr.logErrorInfo("fileHash:"+iapItemList.toString());
				reader.close();
				
				//load iap ItemList as array
				in = mgr.getContext().getResources().openRawResource(resID);
				reader = new InputStreamReader(in, "UTF-8");
				iapItemListArray= CSVReader.readCSVFileIntoArray(reader, ',');
				
				reader.close();
				in.close();
			}catch (Exception e)
			{}
			
			// The native setGoldsAmount runs only after the dictionary loaded.
			if (iapItemList != null){setGoldsAmount();}
		}
	}


	/**
	 * Returns the integer Price column of the item's record, loading the list on demand; it
	 * returns 0 when the list cannot be loaded or a JSON lookup throws JSONException.
	 */
	public int getIapItemDollar(String ID) 
	{
		int gold = 0;
		if (iapItemList == null) 
		{
			loadIapItemList();
		}
		if (iapItemList != null) 
		{
			try 
			{
				JSONObject dict = iapItemList.getJSONObject(ID);
				if (dict == null) 
				{
					String[] arr = ID.split(".");
					if (arr.length > 1) 
					{
						int arrLength = Integer.parseInt(arr[arr.length]);
						dict = iapItemList.getJSONObject(String.valueOf(arrLength - 1));
					}
				}
				Object mPrice = dict.getString("Price");
				if(dict != null && mPrice !=null)
				{
					String q = dict.getString("Price");
					gold = Integer.parseInt(q);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return gold;
	}

    /**
     * Reads the task list JSON array saved under the config path and, for each task that applies
     * to this sub-app and is currently running, reports the task ID and the end of its current
     * window to native code through severToSetMissionByTag.
     */
    private void loadTaskList()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath()+"/item_tasklist_new";
        // When no hashed data is available (null text), the method does nothing.
        String text = mgr.readHashedSaveData(remoteFilePath);
        
        if (text != null)
        {
        	try 
        	{
        		InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
            	
            	if (in != null)
            	{
            		// The sub-app ID must be numeric; a parse failure lands in the catch and no
            		// task is processed.
            		int subAppID = Integer.parseInt(mgr.getSubAppID());
            		
            		JSONArray taskArray = new JSONArray(text);
            		for(int i=0; i < taskArray.length(); i++)
            		{
            			JSONObject taskobj = taskArray.optJSONObject(i);
            			
            			String taskID = taskobj.optString("ID");
            			String endTime = taskobj.optString("endTime");
            			String startTime = taskobj.optString("startTime");
            			String subID = taskobj.optString("subID");
            			
            			String periodType = taskobj.optString("periodType");
            			// durationHour must be a numeric string in every task; one bad value
            			// throws and ends the loop for the remaining tasks.
            			int durationHour = Integer.parseInt(taskobj.optString("durationHour"));
            			// isSubApp accepts tasks with an empty subID, the word "all", or a comma
            			// list containing this sub-app's number.
            			if (isSubApp(subAppID,subID))
            			{
            				// Dates are parsed as yyyy-MM-dd in the device's default time zone and
            				// turned into seconds, matching the seconds returned by
            				// mgr.getCurrentTime().
            				DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            				Date dt = format.parse(endTime);
            				long etime = 0;
            				if (dt != null)
            				{
            					etime = dt.getTime()/1000;
            				}
            				long stime = 0;
            				dt = format.parse(startTime);
            				if (dt != null)
            				{
            					stime = dt.getTime()/1000;
            				}
            				long now = mgr.getCurrentTime();
            				
            				// Only tasks strictly inside their start and end dates are reported;
            				// etime2 starts at the overall end date for tasks without a period
            				// type.
            				if (now > stime && now < etime)
            				{
            					long etime2 = etime;
            					// A weekly task restarts every 7 days from its start. For example,
            					// 10 days after the start gap is 1, so the window opens on day 7;
            					// with durationHour 48 it closes on day 9, now is past it, and the
            					// task is skipped.
            					if (periodType != null && periodType.equals("week"))
            					{
            						long gap = (now - stime)/(3600*24*7);
            						etime2 = stime + gap*3600*24*7;
            						
            						if(durationHour >0)
            						{
            							etime2 = etime2 + durationHour*3600;
            						}
            						else
            						{
            							etime2 = etime2 + 3600*24*7;
            						}
            						
            						if (now > etime2)
            						{
            							continue;
            						}
            					}
            					// Months are fixed 30-day periods counted from the start date,
            					// with the same optional durationHour cut-off as weeks.
            					if (periodType != null &&periodType.equals("month"))
            					{
            						long gap = (now - stime) / (3600*24*30);
            						etime2 = stime + gap * 3600*24*30;
            						if(durationHour > 0)
            						{
            							etime2 = etime2 + durationHour*3600;
            						}
            						else
            						{
            							etime2 = etime2 + 3600*24*30;
            						}
            						
            						if (now > etime2)
            						{
            							continue;
            						}
            					}
            					// The end time is narrowed to int seconds for the native call.
            					this.severToSetMissionByTag(Integer.parseInt(taskID), (int)etime2);
                			}
            			}
            		}

            		mgr.logErrorInfo("loadTaskList run");
            		
            		in.close();
            	}
        	}
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * Matches the sub-app number against a comma list of integers; for example "3,7" with subID 7
     * returns true. A null, empty or "all" list matches every sub-app, and a non-numeric entry
     * throws NumberFormatException.
     */
    private boolean isSubApp(int subID,String idList)
	{
    	if (idList == null || idList.length() == 0 || idList.equals("all"))
		{
			return true;
		}
    	
		String[] ob = idList.split(",");
	
		for(String sid : ob)
		{
			if(Integer.parseInt(sid) == subID)
			{
				return true;
			}
		}
		
		return false;
	}

    /**
     * Reads the remote file list saved under the config path and indexes each entry of its
     * "item_remotefiles" array by ID in m_remoteMachines.
     */
    private void loadRemoteFiles()
    {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath()+"/item_remotefiles";
        String text = mgr.readHashedSaveData(remoteFilePath);
        
        if (text != null)
        {
        	try 
        	{
        		InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
            	
            	if (in != null)
            	{
            		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            		JSONObject data = new JSONObject(text);
            		
            		JSONArray machinesArray = data.optJSONArray("item_remotefiles");
            		for(int i = 0; i < machinesArray.length(); i++)
            		{
            			JSONObject obj = machinesArray.optJSONObject(i);
            			
            			// Entries accumulate across calls, since m_remoteMachines is never
            			// cleared; a later entry with the same ID replaces the earlier one.
            			m_remoteMachines.putOpt(obj.optString("ID"), obj);
            		}
            		
            		mgr.logErrorInfo("loadRemoteFiles run");
            		
            		reader.close();
            		in.close();
            	}
        	}
        	catch (Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
    }
    
    /**
     * Returns the item IDs in the dictionary's key order, or null while the list has not loaded;
     * it never triggers a load itself.
     */
    @Override
    public ArrayList<String> getIAPItemIDList() {
    	
    	ArrayList<String> list = null;
		
		if (iapItemList == null) 
		{
			list = null;
		}
		else
        {
            list = new ArrayList<String>();
            
            Iterator<String> it = iapItemList.keys();
            while(it.hasNext()){
            	list.add(it.next());
            }
        }

        return list;
    }
    
    /**
     * Wraps the array form under "iapitemlist"; if the array never loaded, org.json's put with a
     * null value stores nothing and the result is "{}".
     */
    public String getIAPItemIDText()
    {
    	JSONObject iapObj = new JSONObject();
		
		try
		{
			iapObj.put("iapitemlist", iapItemListArray);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	return iapObj.toString();
    }
    
    /**
     * Maps an item's ItemName to the resource type used by onBuyIAPItem: a positive value is added
     * through addGameResource, while 0 marks a special item handed to purchaseSucceedNative.
     */
    @Override
    public int getIAPItemType(String itemName)
	{
    	// On platform 2 only the two listed names give type 1, and every other name gives 0.
    	if(SNSConfigManager.PLATFORM_CURRENT == 2)
    	{
    		if(itemName.equals("超级星星") || itemName.equals("宝石"))
    		{
    			return 1;
    		}
    	}
    	else if(SNSConfigManager.PLATFORM_CURRENT == 3
    			|| SNSConfigManager.PLATFORM_CURRENT == 6 
    			|| SNSConfigManager.PLATFORM_CURRENT == 10)
    	{
    		if(itemName.equals("金币"))
    		{
    			return 1;
    		}
    		return 1;
    	}
    	else
    	{
    		// Other platforms map beans, diamond, the listed Chinese name and gem to 2, gold to 1,
    		// and anything else to 0.
    		if(itemName.equals("beans") || itemName.equals("diamond") || itemName.equals("钻石"))
    		{
    			return 2;
    		}
    		else if(itemName.equals("gold"))
    		{
    			return 1;
    		}
    		else if(itemName.equals("gem"))
    		{
    			return 2;
    		}
    	}
		return 0;
	}
    
    /**
     * Accepts any save string; the hash checks are done through SNSConfigManager in the loading
     * paths instead.
     */
    @Override
    public boolean verifySaveData(String data)
    {
    	return true;
    }

    
    /**
     * Runs the three loaders in order; only the IAP list is cached, while the task and remote file
     * lists are read again on every call, including from onGoesForground.
     */
    @Override
    public void loadConfigFiles()
    {
    	loadIapItemList();
    	loadTaskList();
    	loadRemoteFiles();
    }
    
    /**
     * A null argument means "use the staged save": the staged string is taken and cleared before
     * native code receives it, so a second null call passes null.
     */
    @Override
    public boolean setGameDataStr(String data)
    {
    	if (data == null)
    	{
    		data = loadedGameData;
    		loadedGameData = null;
    	}
    	
       	return setGameData(data);
    }
    
    /**
     * Decides whether the save string given should replace the local save.dat, by comparing the
     * "cnt" value inside their game data fields.
     */
    @Override
    public boolean isGameDataCNTBigThenSaveData(String saveData)
    {
        JSONObject obj = null;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        int str_cnt = 0;
        try
        {
        	// The incoming string must pass its hash check and parse first; any failure returns
        	// false, keeping the local file.
        	if (!mgr.verifySaveDataWithHash(saveData))
        	{
        		return false;
        	}
        	
        	String saveGameData = mgr.stripHashFromSaveData(saveData);
            obj = new JSONObject(saveGameData);
            String gameStr = obj.optString(gameDataFieldStr());
            JSONObject master = new JSONObject(gameStr);
            str_cnt = master.optInt("cnt");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return false;
        }
        
        //正常读取存档
        JSONObject master = null;
        
        boolean gotCloudData = false;
        // Starts at Integer.MAX_VALUE so no incoming count can exceed it unless the local file is
        // actually read.
        int file_cnt = Integer.MAX_VALUE;
        String fileName = "save.dat";
        // A missing local file means the incoming data is taken.
        if (!mgr.isUserFileExists(fileName))
        {
        	gotCloudData = true;
        }
        else
        {
            try
            {
                InputStream in = mgr.getContext().openFileInput(fileName);
                String text = SNSFileUtil.readTextFromInputStream(in);
                in.close();
                
               if (!mgr.verifySaveDataWithHash(text))
               {
                   gotCloudData = true;
               }
               else
               {
	                String saveGameData = mgr.stripHashFromSaveData(text);
	
	                JSONObject data = new JSONObject(saveGameData);
	                String gameStr = data.optString(gameDataFieldStr());
	                master = new JSONObject(gameStr);
	                
	                file_cnt = master.optInt("cnt");
	                
	                // For example, incoming cnt 12 against local cnt 10 returns true; equal counts
	                // return false.
	                if (str_cnt > file_cnt)
	                {
	                	gotCloudData = true;
	                }
					else 
					{
	            		gotCloudData = false;
					}
               }
            }
            catch (Exception e)
            {
                mgr.logException(e);
                
                gotCloudData = true;
            }
        }
        
        return gotCloudData;
    }
    
    /**
     * Reads save.dat, checks its hash, restores extraInfo and stages the game string in
     * loadedGameData; native setGameData receives null in every path here, so the staged string
     * reaches native code later.
     */
    @Override
    public void loadSaveData()
    {
    	loadedGameData = null;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        
        String fileName = "save.dat";
        if (!mgr.isUserFileExists(fileName))
        {
	    	setGameData(null);
        }
        else
        {
            try
            {
                InputStream in = mgr.getContext().openFileInput(fileName);
                String text = SNSFileUtil.readTextFromInputStream(in);
                in.close();
                
                // A file that fails the hash check is not read at all; extraInfo keeps its
                // previous contents.
                if (!mgr.verifySaveDataWithHash(text))
                {
                    mgr.logErrorInfo(fileName + " is corrupt, refuse to read it.");
                    setGameData(null);
                    return;
                }

                String gameData = mgr.stripHashFromSaveData(text);
                Log.i("devtrace", "devtrace SNSGameHelper gameData = "+gameData);
                JSONObject data = new JSONObject(gameData);

                // The saved extInfo replaces the in-memory object, or an empty object when the key
                // is missing.
                extraInfo = data.optJSONObject("extInfo");
                Log.i("devtrace", "devtrace SNSGameHelper extraInfo = "+extraInfo);
                if (extraInfo == null)
                {
                	extraInfo = new JSONObject();
                }
                
                // The field name must match the one exportToString wrote, which gameDataFieldStr
                // keeps consistent per game keyword.
                String gameStr = data.optString(gameDataFieldStr());
                Log.i("devtrace", "devtrace SNSGameHelper gameStr = "+gameStr);
                loadedGameData = gameStr;
                
                // The staged string stays in loadedGameData for onGameSceneLoaded or
                // setGameDataStr(null) to deliver.
                setGameData(null);
                
                mgr.logErrorInfo("load game data ok:" + gameData);
            }
            catch (Exception e)
            {
                setGameData(null);
                mgr.logException(e);
            }
        }
    }
    
    public void setSplashActivity(SplashActivity activity)
    {
    	splashActivity = activity;
    }
    
    /**
     * Needs setSplashActivity to have been called; the splash activity starts the game scene.
     */
    @Override
    public void startMainActivity()
	{
		splashActivity.startGameScene();
	}
    
    /**
     * Delivers the staged save on the GL thread and then clears it; with nothing staged it does
     * nothing.
     */
    public void onGameSceneLoaded()
    {
    	if (loadedGameData != null)
    	{
    		runOnGLThread(new Runnable()
    		{
    			public void run()
    			{
		        	setGameData(loadedGameData);		        	
		        	loadedGameData = null;
    			}
    		});
    	}
    }
    
    /**
     * After queueing the save delivery, stores the current time in seconds under kLastExitTime,
     * which getLastExitTime reads back.
     */
    @Override
    public void startGameScene()
    {
    	onGameSceneLoaded();

    	this.configManager.setNSDefaultInt("kLastExitTime", this.getCurrentTime());
    }
    
    public void onGoesBackground()
    {
    	SNSServerHelper.getHelper().onApplicationGoesBackground();
    }
    
    /**
     * Notifies the server helper first, then reruns the config loaders so task and remote file
     * data are refreshed.
     */
    public void onGoesForground()
    {
    	SNSServerHelper.getHelper().onApplicationGoesForground();
    	
    	loadConfigFiles();
    }
    
    // extra Info API
    
    @Override
    public Object getExtraInfo(String key)
    {
    	// Returns the raw stored value, which may be a String, a number or JSON, or null when the
    	// key is missing.
    	if (extraInfo == null || key == null)
    	{
    		return null;
    	}
    	
    	return extraInfo.opt(key);
    }
    
    @Override
    public int getExtraInfoInt(String key)
    {
    	// optInt gives 0 for a missing key and also converts numeric strings, so the "cnt" string
    	// written by saveGame reads back as a number.
    	if (extraInfo == null || key == null)
    	{
    		return 0;
    	}
    	
    	return extraInfo.optInt(key);
    }
    
    @Override
    public void setExtraInfo(String key, Object val)
    {
    	if (key == null)
    	{
    		return;
    	}
    	
    	// Recreates the object when it is null so that a value set before any load is not lost.
    	if (extraInfo == null)
    	{
    		extraInfo = new JSONObject();
    	}
    	
    	// org.json throws for values such as NaN; those are dropped without notice.
    	try {
			extraInfo.put(key, val);
		} catch (Exception ex) {}
    }
    
    @Override
    public void setExtraInfoInt(String key, int val)
    {
    	if (key == null)
    	{
    		return;
    	}
    	
    	if (extraInfo == null)
    	{
    		extraInfo = new JSONObject();
    	}
    	
    	try {
			extraInfo.put(key, val);
		} catch (Exception ex) {}
    }
    
    //-----------------------------------------------------------------------------------------------------------------------

	@Override
	public void addGameResource(final int type, final int count)
	{
		// Queued on the GL thread so the native resource change runs on the engine thread; the
		// caller returns before the amount is applied.
		slotsCasino.runOnGLThread(new Runnable() {
			public void run()
			{
				addGameResourceNative(type, count);
			}
		});

	}
	
    private native int addGameResourceNative(int type, int count);
	

	/**
	 * Forwards a purchase record to native code on the GL thread; onBuyIAPItem uses it for the
	 * listed diamond item IDs.
	 */
	public void sendIapDataRecord(final String tip,final String itemId)
	{
		 slotsCasino.runOnGLThread(new Runnable()
			{
				public void run()
				{
					addIapDataNative(tip, itemId);
				}
			});
	}
    public native void addIapDataNative(String tip,String itemId);

	@Override
	public void addWeekGameReward()
	{
		// Queued on the GL thread like the other calls that change game state.
		slotsCasino.runOnGLThread(new Runnable()
		{
			public void run()
			{
	    		addWeekGameRewardNative();
			}	
		});
        
	} 
    public native void addWeekGameRewardNative();
    
    /**
     * Unlike addGameResource, this calls native code directly on the caller's thread and returns
     * the value at once.
     */
    @Override
    public int getGameResource(int type)
    {
    	return getGameResourceNative(type);
    }
    
    private native int getGameResourceNative(int type);
    
	/**
	 * Both IAP count lookups return 0 for every amount; counts come from the CSV through
	 * getIAPItemCount.
	 */
	@Override
	public int getIAPCoinCount(int money) 
	{
		return 0;
	}

	@Override
	public int getIAPLeafCount(int money) 
	{
		return 0;
	}

	/**
	 * Credits free coins as resource type 1 through the GL-thread path.
	 */
	@Override
	public void onAddFreeCoins(int coins)
	{
		addGameResource(1, coins);
	}
	
	/**
	 * Handles a completed purchase: it records the transaction, credits the item, reports tracking
	 * and revenue, shows a confirmation, and finally tells native code through
	 * onBuyIapItemCompleted. An unknown item ID is stored in extraInfo's pendingIAP list instead.
	 */
	@Override
	public void onBuyIAPItem(String itemID,int amount, String tid)
	{
		boolean isLocal = false;
		// Local purchases carry a "local" prefix that is cut off, so "localgold100" becomes
		// "gold100"; they bypass the one-second throttle and get a simpler dialog at the end.
		if(itemID.contains("local"))
		{
			Log.i("devtrace", "devtrace onBuyIAPItem amount"+amount);
			isLocal = true;
			itemID=itemID.substring(5);
		}
		else if(System.currentTimeMillis() - prevTime1 < 1000)
		{
			return;
		}

		prevTime1 = System.currentTimeMillis();
		
		// Package type 10 also shows the native purchase reward on the GL thread, before the item
		// is even looked up.
		if (PackageType.instance().getPackageType() == 10)
		{
			runOnGLThread(new Runnable()
			{
				public void run()
				{
					showPurchaseReward();
				}
			});
		}
			
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		
		
		if (iapItemList == null)
		{
			loadIapItemList();
		}
		
		// The test SKU is replaced by curItemID so the lookup uses the item the game actually
		// requested.
		if (itemID.equals("android.test.purchased"))
		{
			itemID = curItemID;
		}

		JSONObject record = iapItemList.optJSONObject(itemID);
		
		// 不管用户收没收到货，保存支付记录
		JSONObject rec = new JSONObject();
		// The record pairs the item ID with the store transaction ID and is kept whether or not
		// the item is credited.
		try {
			rec.put("itemID", itemID);
			rec.put("tid", tid);
			
		} catch (Exception e2) {}
		
		String[] btns = {"OK"};
		
		// Package type 10 uses a Korean button label instead of "OK".
		if (PackageType.instance().getPackageType() == 10)
		{
			btns = new String[] {"확인"};
		}

	
		// Unknown item IDs are appended to extraInfo's pendingIAP list, and an alert naming the ID
		// is shown; nothing is credited.
		if (record == null)// item of SKU not valid, save the payment record
		{
			JSONArray arr = null;
			
			if (extraInfo != null)
			{
				arr = extraInfo.optJSONArray("pendingIAP");
			}
			
			if (arr == null)
			{
				arr = new JSONArray();
			}
					
			try {
				arr.put(rec);
				extraInfo.put("pendingIAP",arr);
			} catch (Exception ex){}
			
		    mgr.showAlertDialog("Invalid SKU"+itemID, "No item found:"+itemID, btns, null);
		}
		else
		{
			int price = record.optInt("Price");
			int quantity = record.optInt("Quantity");
	
			//read transaction list from extra info
			JSONArray tids = extraInfo.optJSONArray("iapList");
			if (tids == null)
			{
				tids = new JSONArray();
			}
			
			mgr.logErrorInfo("transactionList:"+tids.toString());
			
			boolean isDuplicate = false;
			
			// In DEBUG_MODE the duplicate check and the recording are skipped, so iapList and
			// totalPay do not change.
			if (!SNSConfigManager.DEBUG_MODE)
			{
				//check if having same tid
				try {
					int count = tids.length();
					
					if (count > 0)
					{
						// Scans newest first; an empty tid never counts as a duplicate.
						for(int i=count-1; i >= 0; i--)
						{
							JSONObject t = tids.optJSONObject(i);
							String lastTid = t.optString("tid");
							if (lastTid.equals(tid) && tid.length() > 0)
					        {
					        	 mgr.logErrorInfo("duplicate tid:"+tid);
					        	 isDuplicate = true;
					        	 break;
					        }
						}
					}
					
					// A duplicate tid ends the handling with nothing credited and no message
					// shown.
					if (isDuplicate)
					{
						return; // is duplicate,not handle record
					}
					
					// record the transaction flow in total payment
					
					tids.put(rec);
					
					extraInfo.put("iapList",tids);

					int totalPayment = getExtraInfoInt("totalPay");
					
					// totalPay grows by price*100 - 1 per purchase, so a Price of 5 adds 499;
					// checkDailyBonus reads this total for its bonus tiers.
					setExtraInfoInt("totalPay", totalPayment + price*100 - 1);
				}
				catch (Exception e2) {
				}
			}
			
			// add the quantity to my account
			
			int itemCount = record.optInt(isKakaoIAPOffer() ? "kakaoQuantity" : "Quantity");
	
			// itemCount, read just above, takes the kakaoQuantity column while the Kakao offer is
			// active. Platforms 0, 13 and 15 report the price to the tracking plugins as price-1
			// followed by .99, so a Price of 5 becomes "4.99".
			if(SNSConfigManager.PLATFORM_CURRENT == 0 
					|| SNSConfigManager.PLATFORM_CURRENT == 13
					|| SNSConfigManager.PLATFORM_CURRENT == 15)
			{
					String p = String.valueOf(price-1);
					p += ".99";
					SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "trackPurchase", p,"USD","");
					SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase",itemID, p);
					
					if (PackageType.instance().getPackageType() == 10)
					{
						int currentGoldNum =  mgr.getGameDataListener().getGameResource(2);						
						SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBIPurchase", itemID,(tid == null?"":tid),currentGoldNum,itemCount);
					}
			}
			// Platform 13 reports the same .99 figure as a double to UMeng; other platforms report
			// the raw price and quantity.
			if(SNSConfigManager.PLATFORM_CURRENT == 13)
			{
				double result = price - 1;
				result += 0.99;
				
				SNSUMengHelper.getHelper().trackRevenue(result);// umeng payment track
			}
			else
			{
				SNSUMengHelper.getHelper().trackRevenue(price,quantity,2);// umeng payment track
			}
			
			
			// A zero-priced purchase on package types 4, 16 or 6 sets iapSkipCount to 1, which
			// getSkipIAPCount returns.
			if ((PackageType.instance().getPackageType() == 4|| PackageType.instance().getPackageType() == 16
					|| PackageType.instance().getPackageType() == 6) && price == 0)
			{
				try {
					extraInfo.put("iapSkipCount", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The config manager may add a bonus on top of the record's count for this item.
			int addup = mgr.getSpecialIapBonusAmount(itemID,itemCount );
			itemCount += addup;
			Log.i("devtrace", "devtrace itemCount += addup = "+itemCount);
			
			String itemName = record.optString("ItemName");
			
			int itemType = getIAPItemType(itemName);
			
			if (itemType > 0) // add the resources
			{
				// A positive amount from the billing callback overrides the count from the CSV and
				// the bonus.
				if (amount > 0)
				{
					itemCount = amount;
				}
				Log.i("devtrace", "devtrace itemCount = amount = "+itemCount);
				// For the icecream and farmfree keywords, the count is shown on the native IAP
				// wheel. If the wheel is already showing, the method returns here without adding
				// the resource, showing a message or calling onBuyIapItemCompleted.
				if ("icecream".equals(PackageType.instance().getPackageAppKeyword()) 
						|| "farmfree".equals(PackageType.instance().getPackageAppKeyword()))
				{
					if(isIapWheelShown())
					{
						final int ic = itemCount;
				        runOnGLThread(new Runnable(){
				        	public void run() {
								 showIapWheel(ic);
				        	}
				        });
						Log.i("devtrace", "devtrace isIapWheelShown");
						return;
					}
					final int ic = itemCount;
					runOnGLThread(new Runnable(){
			        	public void run() {
							 showIapWheel(ic);
			        	}
					 });
				}
				Log.i("devtrace", "devtrace SNSGameHelper addGameResource itemType = "+itemType+" itemCount = "+itemCount);
				// Credits the resource through the GL thread, using the type from getIAPItemType.
				addGameResource(itemType, itemCount);

				// These four diamond IDs also send a purchase record to native code, built from
				// the item name.
				if (itemID.equalsIgnoreCase("diamonds1") || itemID.equalsIgnoreCase("diamonds19") ||
						itemID.equalsIgnoreCase("diamonds30") || itemID.equalsIgnoreCase("diamonds60"))
				{
					sendIapDataRecord("com.cymelin.restaurant."+itemName,itemName);
				}
			} 
			else // special item, notify the game
			{
				// Type 0 items are not counted as resources; native code receives only the item
				// ID.
				purchaseSucceedNative(itemID);
			}
		
			// The display name is swapped for a localized coin name in the Jigsaw and farmwar
			// games before the plural form is built.
			if("Jigsaw".equals(mgr.getGameDataListener().getGameConfigParam(5))&& "gem".equals(itemName))
			{
				itemName = configManager.getLocalizedString("CoinName2", " diamond");
			}	
			if("farmwar".equals(mgr.getGameDataListener().getGameConfigParam(5))&& "gold".equals(itemName))
			{
				itemName = configManager.getLocalizedString("CoinName1", " gem");
			}
			//add plural words
			String itemNamePlural = SNSStringUtil.getPluralWord(itemName,itemCount);
			
			Log.i("devtrace", "devtrace itemNamePlural = "+itemNamePlural+"itemName "+itemName+"itemCount = "+itemCount+"itemID ="+itemID);
			// The default message fills in the count and the plural name; the branches below
			// replace it for specific item IDs or names.
			String msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS", "You just bought %s %s successfully!"), itemCount+"", itemNamePlural+"");
			if (itemID.equals("upgradelife30")||itemID.equals("升级到8个体力"))
			{
				 msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30", "You have successfully upgraded max lives to 8 with all lives remaining.");
			}
			else if (itemID.equals("upgradelives30")||itemID.equals("升级到8个体力"))
			{
				 msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30", "You have successfully upgraded max lives to 8 with all lives remaining.");
			}
			else if (itemID.equals("superpower1")||itemID.equals("钥匙1"))
			{
				 msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_superpower1", "Level unlocked. You have also received 3 QUEST levels.");
			}
			else if (itemName.equals("beans")||itemName.equals("超级星星"))
			{
				 msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS", "You just bought %s %s successfully!"), itemCount, configManager.getLocalizedString("CoinName1", " beans"));
			}
			else if(itemName.equals("move")||itemName.equals("额外的移动步数"))
			{
				 msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS2", "Your purchase is successful!"));
			}
			
			// Local purchases get the plain tip dialog; store purchases get the localized
			// thank-you alert with the buttons chosen above.
			if (isLocal)
			{
				mgr.showDialog("小贴士", msg, "OK", null, null);
			}
			else
			{
				mgr.showAlertDialog(configManager.getLocalizedString("prompt_thank", "Thank You"), msg, btns, null);
			}
			SNSMultiIAPBillingHelper.getHelper().closePopupView();
			
			// A final copy is needed because itemID was reassigned above and the runnable captures
			// it.
			final String boughtItemID = itemID;
			runOnGLThread(new Runnable(){
				public void run() {
					onBuyIapItemCompleted(boughtItemID);
				}
			});
		}
	}

	@Override
	public int getIAPItemCount(String itemID)
	{
		// Loads the list on demand, then looks up the lowercased ID and returns 0 for an unknown
		// item.
		if (iapItemList == null)
		{
			loadIapItemList();
		}
		
		itemID = convertAndroidItemID(itemID);
		
		JSONObject record = iapItemList.optJSONObject(itemID);
		if (record == null)
		{
			return 0;
		}
	
		// The column depends on whether the Kakao offer is active, matching what onBuyIAPItem
		// credits.
		return record.optInt(isKakaoIAPOffer() ? "kakaoQuantity" : "Quantity");
	}
	
	/**
	 * Lowercases with Locale.US and renames the special_gems prefix, so "Special_Gems10" becomes
	 * "gem10"; CSV keys must therefore be lowercase.
	 */
	public String convertAndroidItemID(String itemID)
	{
		String id = itemID.toLowerCase(Locale.US);
		
		if (id.startsWith("special_gems"))
		{
			id = id.replace("special_gems", "gem");
		}
		
		return id;
	}
	
	/**
	 * Holds the item ID or URL for runnables and dialog listeners that run later; openURL writes
	 * the same field, and readers see its value at run time, not at the time of the call.
	 */
	private String pendingParam = null;
    private HandlerThread pendingThread = null;
	/**
	 * Set on the UI thread by onGameLoadCompleted and returned by isGameLoaded.
	 */
	private boolean isGameLoaded = false;
    
	/**
	 * 通过android系统，购买商品
	 * 
	 * @param itemID
	 */
	long prevtime = 0;
	/**
	 * Starts a store purchase: it throttles repeats, normalizes the item ID, then hands it to the
	 * billing route for the current platform. The result comes back later through onBuyIAPItem.
	 * prevtime, declared just above, is separate from the static prevTime1 that onBuyIAPItem uses.
	 */
	@Override
	public void buyIAPItem(String itemID)
	{
		Log.i("devtrace", "devtrace itemID = "+itemID);
		
		// A second request within 1000 ms of the last accepted one is ignored.
		if(System.currentTimeMillis() - prevtime < 1000)
		{
			return;
		}
		
		// Only the part after the last dot is kept, so "com.game.gold100" becomes "gold100"; an ID
		// without dots is unchanged.
		String[] splitString = itemID.split("\\.");
		
		if (splitString.length > 0)
		{
			itemID = splitString[splitString.length -1];
		}
		
		prevtime = System.currentTimeMillis();
		
		// Stops any pending worker thread from an earlier purchase before starting a new one.
		onBuyIAPItemFinished();
		
		// Platform 13 keeps the ID's original case; every other platform lowercases it and renames
		// special_gems.
		if (SNSConfigManager.PLATFORM_CURRENT != 13)
		{
			itemID = convertAndroidItemID(itemID);
		}
		pendingParam = itemID;
		// Google billing runs on the UI thread and reads pendingParam there; an
		// IllegalStateException from the billing helper is printed, not rethrown.
		if ((SNSConfigManager.PLATFORM_CURRENT == 0) ||
				(SNSConfigManager.PLATFORM_CURRENT == 15))
		{
			runOnUIThread(new Runnable() {
				public void run(){
					try {
						SNSGoogleBillingHelper.getHelper().buyItem(pendingParam);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 1)
		{
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 3)
		{
			// Platform 3 looks up the CSV record and buys by its ID column, one unit at a time.
			if (iapItemList == null)
			{
				loadIapItemList();
			}

			final JSONObject rec = iapItemList.optJSONObject(itemID);
			
			slotsCasino.runOnUiThread(new Runnable() {
				public void run(){
					String productID = rec.optString("ID");
					int itemCount =1;
					SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct",productID,itemCount);
				}
			});
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 2)
		{
			purchaseAlipay(itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 6
				|| SNSConfigManager.PLATFORM_CURRENT == 10)
		{
			if (iapItemList == null)
			{
				loadIapItemList();
			}

			final JSONObject rec = iapItemList.optJSONObject(itemID);
			slotsCasino.runOnUiThread(new Runnable() {
				public void run(){
					
					int itemCount =1;
					
					if(SNSConfigManager.PLATFORM_CURRENT == 10)
					{
						SNSMultiIAPBillingHelper.getHelper().purchaseProductByMultiIAPId(rec.optString("ID"),itemCount);
					}
					else
					{
						SNSMultiIAPBillingHelper.getHelper().purchaseProductAuto(rec.optString("ID"),itemCount);
					}
				}
			});
		}
		else if(SNSConfigManager.PLATFORM_CURRENT == 4)
		{
			SNSMaxisBillingHelper.getHelper().buyItem(itemID);
		}
		else if(SNSConfigManager.PLATFORM_CURRENT == 5)
		{
			SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 7)
		{
			SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 8)
		{
			SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 9)
		{
			SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 13)
		{
			SNSConfigManager.callPluginMethod("GpayHelper", "getHelper", "buyItem", itemID);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 14)
		{
			SNSConfigManager.callPluginMethod("SNSMiguBillingHelper", "getHelper", "buyItem", itemID);
		}
		// 判断中国渠道计费方式
		else if (SNSConfigManager.PLATFORM_CURRENT == 16)
		{
			// Platform 16 asks the player to choose: button 0 starts WeiXin billing and button 1
			// starts Alipay, both using pendingParam when the button is pressed.
			SNSDialogListener handle = new SNSDialogListener() {
				public void onButtonClick(int idx) {
					if (idx == 0) {
						WeiXinHelper.getHelper().IWXBilling(pendingParam);
					} else if (idx == 1) {
						AlipayHelper.getHelper().AliBilling(pendingParam);
					}
				}
			};
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.showAlertDialog("支付", "请选择支付方式",
					new String[] { mgr.getLocalizedString("cn_pay1", "微信支付"),mgr.getLocalizedString("cn_pay2", "支付宝支付") }, handle);
		}
		
	}
	
	/**
	 * Stops and clears pendingThread if one exists; called before each purchase and from
	 * onDestroy.
	 */
	public void onBuyIAPItemFinished()
	{
		if (pendingThread != null)
		{
			pendingThread.quit();
			pendingThread = null;
		}
	}
	
	/**
	 * Returns the integer Price column for an exact item ID, or 0 when it is unknown, with no case
	 * conversion.
	 */
	@Override
	public int getIAPItemPriceInt(String itemID) {
		
		if (iapItemList == null){
			loadIapItemList();
		}
		
		JSONObject rec = iapItemList.optJSONObject(itemID);
		
		if (rec == null){
			return 0;
		}else{
			return rec.optInt("Price");
		}
		
	}
	
	/**
	 * Builds a display price string from the CSV. An unknown item shows "6", and platform 2
	 * multiplies the price by 6.
	 */
	public String getIAPItemPriceString(String itemID) {
		
		if (iapItemList == null){
			loadIapItemList();
		}
		
		JSONObject rec = iapItemList.optJSONObject(itemID);
		String p;
		if (rec == null)
		{
			p = "6";
		} else
		{
			double price = rec.optDouble("Price");
			
			if (SNSConfigManager.PLATFORM_CURRENT == 2)
			{
				price = price * 6;
			}

		    // The Korean Kakao package multiplies the whole price by 1100 and inserts a thousands
		    // comma, so a Price of 4 becomes 4400 and shows "4,400".
		    if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
		    {
		    	String priceText = "" + ((int)price)*1100;
		    	p = priceText.substring(0,priceText.length() - 3) + "," + priceText.substring(priceText.length() - 3);
             }
		       else
		    	   p = String.valueOf(price);
	    }
		return p;
	    	
	}
	
	/**
	 * Maps ItemName to a localized label for the five known names and to "" for others; it reads
	 * iapItemList without loading it, so the list must already be loaded.
	 */
	@Override
	public String getIAPItemName(String itemID)
	{
		JSONObject rec = iapItemList.optJSONObject(itemID);
		String itemName = rec.optString("ItemName");
		
		return itemName.equals("gold")?configManager.getLocalizedString("CoinName1", "gold"):(itemName.equals("beans")?configManager.getLocalizedString("CoinName2", "beans"):(itemName.equals("lives")?configManager.getLocalizedString("lives", "lives"):(itemName.equals("superpower")?configManager.getLocalizedString("superpower", "superpower"):(itemName.equals("move")?configManager.getLocalizedString("move", "move"):""))));
	}
	
	/**
	 * Builds a Chinese label for the specific item IDs and item names it recognizes, filling in
	 * the count from getIAPItemCount; other items give "".
	 */
	public String getIAPItemShowName(String itemID)
	{
		if (iapItemList == null){
			loadIapItemList();
		}
		String s = "";
		if (itemID.equals("升级到8个体力"))
		{
			s = "升级到8个体力";
		}
		else if (itemID.equals("钥匙1"))
		{
			s = String.format("%s把钥匙",getIAPItemCount(itemID));
		}
		else if (itemID.equals("额外的移动步数1"))
		{
			s = String.format("%s步额外的移动步数",getIAPItemCount(itemID));
		}
		else{
			JSONObject rec = iapItemList.optJSONObject(itemID);
			String itemName = rec.optString("ItemName");
			if(itemName.equals("宝石"))
			{
				s = String.format("%s个金币",getIAPItemCount(itemID));
			}
			else if(itemName.equals("超级星星"))
			{
				s = String.format("%s个超级星星",getIAPItemCount(itemID));
			}
				
		}
		return s;
	}
	
	/**
	 * Returns a fixed Chinese description per recognized ItemName, and "" for others.
	 */
	public String getIAPItemDes(String itemID)
	{
		if (iapItemList == null){
			loadIapItemList();
		}
		JSONObject rec = iapItemList.optJSONObject(itemID);
		String itemName = rec.optString("ItemName");
		String str="";
		if(itemName.equals("超级星星"))
		{
			str = "超级星星可以购买收获加成和水壶道具";
		}
		else if(itemName.equals("宝石"))
		{
			str = "宝石可以购买道具";
		}
		else if(itemName.equals("体力"))
		{
			str = "体力从5个升级到8个";
		}
		else if(itemName.equals("钥匙"))
		{
			str = "购买钥匙可以立即解锁新章节";
		}
		else if(itemName.equals("额外的移动步数"))
		{
			str = "5步额外的移动步数";
		}
		
		return str;
	}

	/**
	 * Prefers the price string from the Google billing helper. Otherwise it formats the CSV Price
	 * as dollars ending in .99, so 5 becomes "$4.99"; it returns null when the item is unknown.
	 */
	@Override
	public String getIAPItemPrice(String itemID)
	{
		if (iapItemList == null){
			loadIapItemList();
		}
		
		String price = SNSGoogleBillingHelper.getHelper().getItemPrice(itemID);
		configManager.logErrorInfo("getIAPItemPrice("+itemID+"):"+price);

		if (price == null)
		{
			JSONObject rec = iapItemList.optJSONObject(itemID);
			
			if (rec == null)
			{
				price = null;
			} else
			{
				int p = rec.optInt("Price");
				price = "$" + String.valueOf(p-1) + ".99";
			}
		}
		return price;
	}
	
	/**
	 * Collects the tid of each recorded purchase in iapList order, or returns null when no
	 * purchase was ever recorded.
	 */
	@Override
	public ArrayList<String> getStoredTransactionIDList() {
		JSONArray arr = extraInfo.optJSONArray("iapList");
		
		ArrayList<String> list = null;
		
		if (arr == null){
			list = null;
		}
		else{
            list = new ArrayList<String>();
            
            for(int i = 0; i < arr.length(); i++){
                JSONObject rec = arr.optJSONObject(i);
                if (rec != null)
                	{list.add(rec.optString("tid"));}
            }
        }
    
		return list;
	}

	@Override
	public void onAddItem(String itemID, int count)
	{
	}
	
	/**
	 * Increments the save counter in extraInfo, then exports and writes the whole save.
	 */
	@Override
	public void saveGame()
 	{
		if (extraInfo != null){
			//1. read count			
			int cnt =0;
			// The counter is stored as a string, and setCnt may store it as a number; optString
			// reads either as text.
			String str = extraInfo.optString("cnt");
			
			if (str != null && str.length() > 0)
			{
				cnt = Integer.parseInt(str);
			}

			// A missing or zero counter is treated as 1, so the first save stores "2", and a
			// counter of "5" becomes "6".
			if (cnt == 0) // empty save file
			{
				cnt = 1;
			}
			//2. increase cnt
			try{ 
				extraInfo.put("cnt",""+(cnt+1));
			 } catch (JSONException e) {
					e.printStackTrace();
				}
			//3. save game
		    saveGame(null);
		}
	}
	
	/**
	 * Writes the given save string, or a fresh export when data is null.
	 */
	public void saveGame(String data)
	{
		// Data whose first or third character is '|' is written unchanged; other non-null data
		// gets a hash added by addHashToSaveData first.
		if (data != null && data.charAt(0) != '|' && data.charAt(2) != '|'){
			data = configManager.addHashToSaveData(data);
		}
		configManager.logErrorInfo("save game now");
		String saveStr = data;
        // With null data the string comes from exportToString, which returns null for invalid game
        // data; in that case nothing is written.
        if (data == null)
        {
        	saveStr = exportToString();
        }
                
        if (saveStr != null && saveStr.length() > 0)
        {
        	saveToLocalFile(saveStr);
        }
	}
	
	/**
	 * The Facebook and WeiXin methods from here on forward directly to their helpers on the
	 * caller's thread.
	 */
	public void facebookLogin()
	{
		SNSFacebookHelper.getHelper().login();
	}
	
	public void facebookPublishFeed()
	{
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_PUBLISH_FEED);
	}
	
	public void facebookLogout()
	{	
		SNSFacebookHelper.getHelper().logout();
	}
	
	public void facebookInviteFriend()
	{	
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_SEND_INVITE);
	}
	
	public void facebookInviteOrFeed()
	{
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_INVITE_OR_FEED);
	}
	
	public void publishFeedToFriendCircle()
	{
		WeiXinHelper.getHelper().publishFeedToFriendCircle();
	}
	
	public boolean isWeixinConnected()
	{
		return WeiXinHelper.getHelper().hasConnected();
	}
	
	public int getWeixinInviteCount()
	{
		return WeiXinHelper.getHelper().getTodayInviteCount();
	}
	public int getWeixinPublishNoteStatus()
	{
		return WeiXinHelper.getHelper().getTodayPublishCount();
	}
	
		
	public void weixinOpen()
	{		
		WeiXinHelper.getHelper().weixinOpen();
	}
	
	// 邀请好友
	public void weixinInviteFriends()
	{
		WeiXinHelper.getHelper().inviteFriend();
	}
	
	// 添加好友
	public void weixinAddFriend()
	{
		Log.i("devtrace", "devtrace weixinAddFriend");
		WeiXinHelper.getHelper().addFriend();
	}
	
	// 直接发布到留言板
	public void weixinPublishNote()
	{
		WeiXinHelper.getHelper().publishNote(null);
	}

	public void weixinPublishNoteFeed(String pContent)
	{
		Log.i("devtrace", "devtrace weixinPublishNoteFeed = "+pContent);
		WeiXinHelper.getHelper().publishNote(pContent);
	}
	
	private void setSaveId(int saveId) 
	{
		String saveIdStr = saveId+"";
		configManager.setCurrentSaveId(saveIdStr);
	}
	
	public void weixinUnlimitLife()
	{
		WeiXinHelper.getHelper().unlimitLife();
	}
	
	public void weixinPublishNoteFeed()
	{
		WeiXinHelper.getHelper().weixinOpen();
	}
	
	// Facebook interface
	@Override
	public native void onFacebookLoginFinished();
    
	@Override
    public native void onReceivedFrdRequest(String fid, String name);

    public boolean ifGotFacebookConnectPrize()
    {
    	return SNSFacebookHelper.getHelper().ifGotFacebookConnectPrize();
    }
    
    /**
     * Login state depends on the language code: "ko" asks the Kakao plugin, "zh" always reports
     * false, and the others ask the Facebook helper.
     */
    public boolean isFacebookLoggedIn()
    {	
    	if ("ko".equals(getLanguageCode()))
    	{
			return (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
    	}
    	
    	if ("zh".equals(getLanguageCode()))
    		return false;
    	
		return SNSFacebookHelper.getHelper().isLoggedIn();
	}

	/**
	 * Names the JSON key that holds the game string. It is "gameData" for the farmwar, icecream
	 * and farmfree keywords and "data" otherwise, and both loading and saving use it so the two
	 * agree.
	 */
	public String gameDataFieldStr()
	{
		String ret = "data";
		
		if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())
				|| "icecream".equals(PackageType.instance().getPackageAppKeyword())
				|| "farmfree".equals(PackageType.instance().getPackageAppKeyword()))
		{
			ret = "gameData";
		}
		
		return ret;
	}
	
	/**
	 * Builds the hashed save string: native game data plus extraInfo under "extInfo", serialized
	 * and hashed by the config manager.
	 */
	@Override
	public String exportToString()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String gameStr = null;
		try{
			// An exception from native code is reported, when the 12-hour limit allows it, and the
			// empty result is then rejected below.
			gameStr = getGameData();
		}catch(Exception e){
			if(whetherSendErrorMessage())
			{
				setErrorFileRecord("SNSGameHelper_line_1317"+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage(e.toString()+"SNSGameHelper_line_1318="+gameStr);
			}
		}
		
        // Data that is empty, shorter than 50 characters or not a JSON object is not exported; the
        // null return makes saveGame skip the write, so the existing file survives.
        if (gameStr == null || gameStr.length() == 0 || !isGameDataValid(gameStr))
        {
        	if(whetherSendErrorMessage())
			{
				setErrorFileRecord("SNSGameHelper_line_1320");
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1320");
			}
            return null;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("extInfo", extraInfo);
            data.put(gameDataFieldStr(), gameStr);
        }
        catch (Exception e){
        	if(whetherSendErrorMessage())
    		{
    			setErrorFileRecord("SNSGameHelper_line_1330"+e.toString());
    			SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1330"+e.toString());
    		}
        	
            mgr.logException(e);
        }
		
        String str = data.toString();
		// The hash is added last so that verifySaveDataWithHash can check the whole serialized
		// object when loading.
		String s = mgr.addHashToSaveData(str);
		return s;
	}
	
	/**
	 * An export variant that always uses the "gameData" key and does not validate the game data.
	 */
	@Override
	public String exportToString1()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String gameStr = getGameData();
        
        if (gameStr == null || gameStr.length() == 0)
        {
            return null;
        }

        // When the kFacebookLoginFlag default is 0, the exported copy gets goldbar set to -1; the
        // game state itself is not changed.
        if (mgr.getNSDefaultInt("kFacebookLoginFlag") == 0)
        {        	
            try
            {
            	JSONObject tmp = new JSONObject(gameStr);
            	tmp.put("goldbar", -1);
            	gameStr = tmp.toString();        	
            }
            catch (JSONException e){
				e.printStackTrace();
			}     
        }
        
        JSONObject data = new JSONObject();
        try
        {
            data.put("gameData", gameStr);
            data.put("extInfo", extraInfo);
        }
        catch (Exception e){
            mgr.logException(e);
        }
        
        String str = data.toString();
		String s = mgr.addHashToSaveData(str);
        return s;
	}

    /**
     * Writes the given string straight to save.dat with no hash or count check here; the result
     * tells whether the write succeeded.
     */
    @Override
    public boolean importFromString(String data)
    {
    	return saveToLocalFile(data);
    }
    
    /**
     * Writes to the named private file, replacing earlier contents, and returns false after
     * logging any failure.
     */
    public boolean saveToLocalFile(String saveStr, String fileName){
    	boolean ret = false;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try
        {        	
            OutputStream out = mgr.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            SNSFileUtil.writeTextToOutputStream(out, saveStr);
            out.close();
            
            ret = true;
        }
        catch (Exception e)
        {
            mgr.logException(e);
        }
    	return ret;
    }
    
    /**
     * Same write as the two-argument form but fixed to save.dat, and a failure is also reported
     * with the save string when the 12-hour limit allows.
     */
    @Override
    public boolean saveToLocalFile(String saveStr)
    {
    	boolean ret = false;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try
        {        	
            String fileName = "save.dat";
            OutputStream out = mgr.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            SNSFileUtil.writeTextToOutputStream(out, saveStr);
            out.close();
            
            ret = true;
        }
        catch (Exception e)
        {
        	if(whetherSendErrorMessage())
			{
				setErrorFileRecord(e.toString()+"saveStr="+saveStr);
				SNSFeedbackActivity.getHelper().sendErrorMessage(e.toString()+"SNSGameHelper_line_1398="+saveStr);
			}
            mgr.logException(e);
        }
        
        return ret;
    }
    
    /**
     * Returns the raw text of save.dat, hash included, or null when it cannot be read.
     */
    @Override
    public String loadSaveFileData()
    {
        String content = null;
        
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try
        {
            String fileName = "save.dat";
            FileInputStream in = mgr.getContext().openFileInput(fileName);
            content = SNSFileUtil.readTextFromInputStream(in);
            in.close();
        }
        catch (Exception e)
        {
            mgr.logException(e);
        }

        return content;
    }
    /**
     * Returns the last stored error record, or null when none was written or it cannot be read.
     */
    public String getErrorFileRecord()
    {
    	String errorRecord = null;
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String errorfile = "errorrecord.dat";
    	try{
    		FileInputStream in = mgr.getContext().openFileInput(errorfile);
            errorRecord = SNSFileUtil.readTextFromInputStream(in);
            in.close();
    	}catch(Exception e){
    		mgr.logException(e);
    	}
    	return errorRecord;
    }
    /**
     * Each call replaces errorrecord.dat, so only the latest record is kept for sendErrorMessage.
     */
    public void setErrorFileRecord(String errorRecord){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String recordFile = "errorrecord.dat";
    	OutputStream recordout;
		try {
			recordout = mgr.getContext().openFileOutput(recordFile, Context.MODE_PRIVATE);
			 SNSFileUtil.writeTextToOutputStream(recordout, errorRecord);
			 recordout.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }	

	/**
	 * These getters call native code synchronously on the caller's thread.
	 */
	@Override
	public int getUserIcon()
    {
        return getUserIconNative();
    }
    
    public native int getUserIconNative();
    
    @Override
    public String getUID()
    {
        return getUIDNative();
    
    }
    
    public native String getUIDNative();
    
    @Override
    public String getUserName()
    {
        return getUserNameNative();
    }
    
    public native String getUserNameNative();
    
    @Override
    public String getResolutionDir()
    {
        return getResolutionDirNative();
    }
    
    public native long getNonceKey();
    
    public native int getCorrentNonceKey(String name, String icon);
    
    public native String getResolutionDirNative();
    
    @Override
    public void purchaseAlipay(String itemID)
    {	
    	// Purchase handling for platform 2 is done in native code; buyIAPItem reaches it through
    	// this method.
    	purchaseAlipayNative(itemID);
    }
    
    public native void purchaseAlipayNative(String itemID);
    
    private native void purchaseSucceedNative(String itemID);
    
    private native void setGoldsAmount();
    
	public native void gameFeedCallBack(int isGetGame);
    
	@Override
	public native void bindSNSIdNative(String name, String type);
	
    //--------------------------------------------------------------------------------------------------
    // kakao interface
	@Override
    public native void addFBMessage(
    		String fid, String name, String message, String type,String data);

	@Override
	public native void clearFBMessage();
	
	@Override
	public native void onGameCenterSignIn(String uid);
	
	@Override
	public native void updateGooglePlayButtons(int flag);
	
	public native void onBuyIapItemCompleted(String itemID);
    
	//update function for world map
	@Override
	public native void updateConfigUI();
	
	
	public native void updateWorldMapUINative();
	
	/**
	 * Calls native code on the caller's thread, while updateWorldMapNodeUI below queues its call
	 * on the GL thread.
	 */
	@Override
	public void updateWorldMapUI()
	{
		updateWorldMapUINative();
	}
	
	public native void updateWorldMapNodeUINative(String filename);
	
	@Override
	public void updateWorldMapNodeUI(String filename)
	{
		slotsCasino.runOnGLThread(new Runnable() {
			public void run()
			{
				updateWorldMapNodeUINative(filename);
			}
		});
	}

	/**
	 * Forwards activity results to the server helper, which routes them to its SDKs.
	 */
	public void handleActivityResult(int requestCode,int resultCode, Intent data)
	{
		SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cleans up in a fixed order: the pending purchase thread, then the server helper, then native
	 * state.
	 */
	public void onDestroy()
	{

		onBuyIAPItemFinished();
		SNSServerHelper.getHelper().onDestroy();
		onDestroyNative();
	}
	
	private native void onDestroyNative();

	@Override
	public int getServerKey()
	{
		// Passes the splash activity as the context, so setSplashActivity must have been called.
		return getServerKey(splashActivity);
	}
	
	public native int getServerKey(Context context);

	/**
	 * The download link is opened from a background thread so the caller is not blocked.
	 */
	public void openDownloadLink()
	{
		new Thread("openDownloadLink")
		{
			public void run()
			{
				configManager.openDownloadLink();
			}
		}.start();
	}

	public void buyGooglePlayItem(String itemID)
	{
		SNSGoogleBillingHelper.getHelper().buyItem(itemID);
	}

	public int getConfigInt(String key) {
		return SNSConfigManager.getConfigManager().getConfigInt(key);
	}
	
	public String getConfigString(String key)
	{
		return configManager.getConfigValue(key);
	}

	public void setConfigInt(String key,int value) {
		SNSConfigManager.getConfigManager().setConfigInt(key, value);
	}

	public String getCurrentUserID()
    {
		return SNSConfigManager.getConfigManager().getCurrentUserID();
	}
	public int getCurrentUserID2() {
	    // The current user ID must be numeric; any other value makes Integer.valueOf throw
	    // NumberFormatException.
	    return Integer.valueOf(SNSConfigManager.getConfigManager().getCurrentUserID());
	}
	
	public String getLocalizedString(String str) {
		// The key itself is the fallback text when no localization exists.
		return configManager.getLocalizedString(str,str);
	}
	
	public String getLocalMacAddress() {
		return configManager.getLocalMacAddress();
	}

	@Override
	public native void addKakaoFriend(String fname, String fid, int sid, int siconno);
	
	@Override
	public void onWeixinFeedSucceed()
	{
	}
	
	public native void onWeixinFeedSucceedNative();

	
	public boolean isAdVisible() {
		return false;
	}




	public void showRatingHint() {
		SNSConfigManager.getConfigManager().showRatingHint();
	}

	
	/**
	 * Kakao packages open a help page in the browser, with the user's Kakao ID, device model,
	 * nickname and game resources 2 and 4 as query parameters. Other packages compose the support
	 * email on a background thread.
	 */
	public void writeEmailToSupport()
	{
	    if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
	    {
	    	this.runOnUIThread(new Runnable(){
				public void run() {
					String uid = configManager.getNSDefaultValue("kakaouid");
					String nickname = configManager.getNSDefaultValue("kakaoname");
					int gold = configManager.getGameDataListener().getGameResource(2);
					int level = configManager.getGameDataListener().getGameResource(4);
				    String params = "?kakao_id="+uid+"&device="+SNSMiscUtil.getDeviceModel()+"&nickname="+nickname+"&gold="+gold+"&level="+level;
				    String link = "http://help.example/jellymania/html/faq.php" + params;
				    configManager.openURLByBrowser(link);
				}
	    		
	    	});
	    }
	    else
	    {
		    new Thread(){
		    	public void run()
		    	{
		    		SNSConfigManager.getConfigManager().writeEmailToSupport();
		    	}
		    }.start();
	    }
    }
	
    
	public int getLastExitTime()
	{
		return configManager.getNSDefaultInt("kLastExitTime");
	}
	
	public String getClientVersion()
	{
		return configManager.getPackageVersion();
	}
	
	public int getCurrentTime()
	{
		// The seconds value from the config manager is narrowed to int for native callers.
		return (int) configManager.getCurrentTime();
	}
	
	public int getCurrentHour()
	{
		return configManager.getCurrentHour();
	}

    public int getCurrentHour(int pminute)
    {
        return configManager.getCurrentHour(pminute);
    }
	
	public int getCurrentMinute()
	{
		return configManager.getCurrentMinute();
	}

    public int getCurrentMinute(int pminute)
    {
        return configManager.getCurrentMinute(pminute);
    }
	
	public int getCurrentSecond()
	{
		return configManager.getCurrentSecond();
	}
	
	public int getTodayDate()
	{
		return configManager.getTodayDate();
	}

    public  int getCurDayUseTime(int time)
    {
        // Returns the day value getTodayDate gives for the given time.
        return configManager.getTodayDate(time)   ;
    }
	
	public int getTodayYear()
	{
		return configManager.getTodayYear();
	}
	
	public int getTodayDay()
	{
		return configManager.getTodayDay();
	}

    public int getTodayDay(int time)
	{
		return configManager.getTodayDay(time);
	}
	public int getTodayMonth()
	{
		return configManager.getTodayMonth();
	}
	
	public int getCurrentWeekDay()
	{
		return configManager.getCurrentWeekDay();
	}
	
	/**
	 * Returns the platform number chosen in the constructor.
	 */
	public int getPlatformType()
	{
		return SNSConfigManager.PLATFORM_CURRENT;
	}
	
	/**
	 * Picks the localization folder by package type; the Taiwan package gets zh-Hant here, while
	 * getLanguageCode reports "zh" for it.
	 */
	public String getLanguagePath() {
		if(PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM
				||PackageType.instance().getPackageType() == PackageType.PT_BAIDU_CN_WEIXIN_MM
				||PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY
				||PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY
				||PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO
				||PackageType.instance().getPackageType() == PackageType.PT_MIGU_CN_WEIXIN_MIGU)
		{
			return "zh-Hans";
		}
		else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK)
		{
			return "zh-Hant";
		}
		else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
		{
			return "ko";
		}
		else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
		{
			return "th";
		}
		else
		{
			return "en"; //other,English by default
		}
	
	}
	
	/**
	 * Many branches in this class depend on this code, for example "ko" routes social calls to
	 * Kakao and "zh" disables Facebook login checks.
	 */
	@Override
	public String getLanguageCode()
	{
		if(PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM
				||PackageType.instance().getPackageType() == PackageType.PT_BAIDU_CN_WEIXIN_MM
				||PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY
				||PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK
				||PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY
				||PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO)
		{
			return "zh";
		}
		else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
		{
			return "ko";
		}
		else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
		{
			return "th";
		}
		else
		{
			return "en"; //other,English by default
		}

	}
	
	public String getDeviceModel()
	{
		return Cocos2dxHelper.getDeviceModel();
	}
	
	/**
	 * Reads the current metrics of the main activity's default display, so it needs initSession.
	 */
	public int getDeviceWidth()
	{
		 DisplayMetrics dm = new DisplayMetrics();
		 slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 return dm.widthPixels;
	} 

	public int getDeviceHeight()
	{
		 DisplayMetrics dm = new DisplayMetrics();
		 slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);

		 return dm.heightPixels;
	} 
	
	/**
	 * Returns the accumulated totalPay counter that onBuyIAPItem maintains.
	 */
	public int getTotalPayment()
	{
		return getExtraInfoInt("totalPay");
	}

	public void showEmailLinkPrize()
	{
		// Shows the prize two seconds later through prizeHandler, on the looper of the thread that
		// created the helper.
		prizeHandler.postDelayed(new Runnable() {
			public void run()
			{
				SNSServerHelper.getHelper().showEmailLinkPrize();
			}
		}, 2000);
	}
	
	@Override
	public int recordPurchaseEvents(String ipaId, String price, String tid)
	{
		return 0;
	}
	
	/**
	 * Although declared after showEmailLinkPrize, instance field initializers run during
	 * construction, so the handler exists before any method can use it.
	 */
	Handler prizeHandler = new Handler();

	
	public boolean showPopupOfferOfType(String type)
	{	
		return SNSServerHelper.getHelper().showPopupOfferOfType(type);
	}
	
	public void showFreeGamesOffer()
	{
		Log.d("","SNSServerHelper.getHelper().showPopupOfferOfType");
		SNSServerHelper.getHelper().showPopupOfferOfType("metaps");
	}
	
	/**
	 * Outside DEBUG_MODE the popup appears at most once per day: kChartboostPopTime stores the
	 * date of the last showing, and the date check runs on the UI thread.
	 */
	public void showRandomPopupOffer()
	{
		runOnUIThread(new Runnable()
		{
			public void run()
			{
				if (SNSConfigManager.DEBUG_MODE)
				{
					SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "showPopupOffer");
				}
				else
				{
					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					int prev = mgr.getNSDefaultInt("kChartboostPopTime");
					int date = mgr.getTodayDate();
					if (date != prev)
					{
						SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "showPopupOffer");
						mgr.setNSDefaultInt("kChartboostPopTime", date);
					}
				}
			}	
		});
    }
	
	/**
	 * Uses the spin-5 vendor list, or the general list when that is empty, and shows one vendor
	 * picked at random; for a list of three, idx is 0, 1 or 2.
	 */
	public void showSpin5PopupOffer()
    {
		String venderStr = configManager.getConfigValue("kPopupOfferSpin5List");
		
		if (venderStr == null || venderStr.length() == 0)
		{
			venderStr = configManager.getConfigValue("kPopupOfferList");
		}
		
        if (venderStr == null || venderStr.length() == 0)
        {
        	return;
        }
        
        String[] venderArr = venderStr.split(",");
        int count = venderArr.length;
        int idx = (int)(count * Math.random());
        
        showPopupOfferOfType(venderArr[idx]);
    }

	/**
	 * Round-robin position in the vendor list; it persists across calls so each showPopupOffer
	 * starts after the last vendor tried.
	 */
	int m_popupShown = 0;
	
	/**
	 * Shows the cross-game notice if any are pending, then tries vendors from kPopupOfferList in
	 * rotation until one popup shows or every vendor has been tried once.
	 */
	public void showPopupOffer()
	{
		PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet");
		
		TopNoticeHelper notice = TopNoticeHelper.helper();
		int cnt = notice.getCrossGameCount();
		if (cnt > 0)
		{
			slotsCasino.runOnUiThread(new Runnable()
			{
				public void run()
				{
					slotsCasino.showPopupNotice();
				}	
			});
		}
			
		String venderStr = configManager.getConfigValue("kPopupOfferList");
		
        if (venderStr == null || venderStr.length() == 0)
        {
        	return;
        }
        
        int skipCount = 0;
        String[] venderArr = venderStr.split(",");
        
        // With "a,b,c" and m_popupShown at 2, it tries c, wraps the index to 0, then tries a and
        // b, stopping after three failures.
        while(true)
        {
        	if (m_popupShown >= venderArr.length)
        	{
        		break;
        	}
        	
        	String vender = venderArr[m_popupShown];
        	m_popupShown++;
        	
			if (m_popupShown >= venderArr.length)
	        {
	        	m_popupShown = 0;
	        }
        	
        	boolean result = showPopupOfferOfType(vender);
			
	        if (result)
	        {
	        	return; // show any one of the vender
	        }
	        
	        skipCount++;
	        if (skipCount >= venderArr.length)
	        {
	        	break;
	        }
        }
	}
	
	/**
	 * Shows the notice popup when either cross-game items or plain notices are pending.
	 */
	public void showNotices()
	{
		TopNoticeHelper notice = TopNoticeHelper.helper();
		
		int cnt = notice.getCrossGameCount();
		
		int cnt2 = TopNoticeHelper.helper().getNoticeCount();
		
		if (cnt > 0 || cnt2 > 0)
		{
			slotsCasino.runOnUiThread(new Runnable()
			{
				public void run()
				{
					slotsCasino.showPopupNotice();
				}
			});
		}
	}
	
	public String getReportPath()
	{
		return configManager.getReportPath();
	}
	
	public String getRemoteFolderPath()
	{
		return configManager.getItemImagePath();
	}
	
	public String getRemoteFilePath(String file)
	{
		return getRemoteFolderPath()+"/"+file;
	}

	public String getRemoteSubFolderFilePath(String subFile, String file)
	{
		return getRemoteFolderPath()+"/"+subFile + "/" + file;
	}
	
	/**
	 * Paths starting with /data/ are checked on the file system. Other paths are checked in the
	 * APK assets after cutting everything up to and including "assets/", so "x/assets/img/a.png"
	 * opens "img/a.png".
	 */
	public boolean isAssetsFileExist(String file)
	{
		configManager.logErrorInfo("-------file=-----"+file);
		
		if (file == null || file.length() == 0)
		{
			return false;
		}

		boolean result = false;
		
		if (file.startsWith("/data/"))
		{
			File f = new File(file);
			result = f.exists();
		}
		else
		{
			int idx = file.indexOf("assets/");
			String s = file;
			if (idx > -1)
			{
				s = file.substring(idx + 7);
			}

			try
			{
				slotsCasino.getAssets().open(s).close();
				result = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * A relative name is resolved against the remote folder; an absolute path is checked as given
	 * and then reduced to its file name for the lookup in isRemoteFileLoaded.
	 */
	public boolean isRemoteFileExists(String file)
	{
		File f = null;
		
		if (file.charAt(0) != '/')
		{
			f = new File(this.getRemoteFilePath(file));
		}
		else
		{
			f = new File(file);
		}
		configManager.logErrorInfo(file+":"+(f.exists()?"exist!":"no exist!"));
		if (!f.exists())
		{
			return false;
		}
		
		String fileName = file;
		
		if (file.charAt(0) == '/')
		{
			fileName = file.substring(file.lastIndexOf('/') + 1);
		}
		
		return isRemoteFileLoaded(fileName);
	}
	
	/**
	 * True when the machine has an entry with a RemoteFile name of at least three characters, that
	 * file exists in the remote folder, and its FormatVer meets minFormatVer; a minFormatVer of 0
	 * or less skips the version check.
	 */
	boolean isRemoteMachineFileLoaded(String machineID, int minFormatVer)
	{
		if (m_remoteMachines == null || machineID == null)
		{
			return false;
		}
		
		if(!m_remoteMachines.has(machineID))
		{
			return false;
		}
		
		JSONObject info = m_remoteMachines.optJSONObject(machineID);
		
		if(info == null)
		{
			return false;
		}
		
		String fileName = info.optString("RemoteFile");
		
		if (fileName == null || fileName.length() < 3)
		{
			return false;
		}
		
		String remoteFile = this.getRemoteFilePath(fileName);
		File f = new File(remoteFile);
		
		if (f.exists())
		{
			if (minFormatVer <= 0)
			{
				return true;
			}
			// FormatVer must be numeric when a minimum is requested; otherwise parseInt throws.
			int fmtVer = Integer.parseInt(info.optString("FormatVer"));
			
			if (fmtVer >= minFormatVer)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Rereads the remotefilenames CSV on every call, maps the file name to a MachineID and
	 * minFormatVer, and delegates to isRemoteMachineFileLoaded; any failure returns false.
	 */
	boolean isRemoteFileLoaded(String fileName)
	{
		try {
            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
            
            int resID = mgr.getResourceID("remotefilenames", "raw");
            
            InputStream in = mgr.getContext().getResources().openRawResource(resID);
            
            if (in != null)
            {
            	InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            	
                JSONObject remoteFileDict = CSVReader.readCSVFileIntoDictionary(reader, ',');
                reader.close();
                	JSONObject info = remoteFileDict.optJSONObject(fileName);

                	if (info != null)
                	{
                		String machineID = info.optString("MachineID");
                		int minFormatVer = Integer.parseInt(info.optString("minFormatVer"));
                		
                		return isRemoteMachineFileLoaded(machineID, minFormatVer);
                	}
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
		
		return false;
	}
	
	/**
	 * Grants the daily buyer bonus at most once per date, stored as kSlotDailyBonusDate in
	 * extraInfo. The date is recorded before the dialog, so a day is used even if the bonus is not
	 * taken.
	 */
	public boolean checkDailyBonus()
	{
		int date = getExtraInfoInt("kSlotDailyBonusDate");
		
		int today = configManager.getTodayDate();
		
		if (date != today)
		{
			setExtraInfoInt("kSlotDailyBonusDate", today);
			
			int payment = getTotalPayment();
			
			// The bonus rises with totalPay through the thresholds below, and the last threshold
			// reached wins; for example a total of 5000 meets 4900 but not 9900, giving 3000.
			int bonus = 500;
			
			if(payment >= 900)
			{
				bonus = 1000;
			}
			if(payment >= 4900)
			{
				bonus = 3000;
			}
			
			if(payment >= 9900)
			{
				bonus = 5000;
			}
			
			if(payment >= 29000)
			{
				bonus = 10000;
			}
			
			if(payment >= 49000)
			{
				bonus = 15000;
			}
			
			if(payment >= 99000)
			{
				bonus = 20000;
			}
			
			if(payment >= 149000)
			{
				bonus = 25000;
			}
			
			if(payment >= 199000)
			{
				bonus = 30000;
			}
			
			if(payment >= 249000)
			{
				bonus = 35000;
			}
			
			if(payment >= 299000)
			{
				bonus = 40000;
			}
			
			// Packages whose ID contains "slotsvegas" multiply the bonus by resource 4 divided by
			// 5, plus 1; a value of 12 gives a factor of 3.
			if(configManager.getPackageID().indexOf("slotsvegas") >= 0)
			{
				int level = getGameResource(4)/5 + 1;
				bonus = bonus*level;
			}
			
			final int coins = bonus;
			
			// Coins are added only when button 0 is pressed.
			SNSDialogListener handle = new SNSDialogListener()
			{
				public void onButtonClick(int idx)
				{
					if (idx == 0)
					{
						onAddFreeCoins(coins);
					}
				}
			};
			
			
			SNSConfigManager.getConfigManager().showAlertDialog("System Message", String.format("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be.", bonus), new String[] {"ok"}, handle);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the URL from a background thread that reads the shared pendingParam, so another caller
	 * that writes pendingParam first changes which URL opens.
	 */
	public void openURL(String url)
	{
		pendingParam = url;
		new Thread()
		{
			public void run()
			{
				configManager.openURLByBrowser(pendingParam);
			}
		}.start();
	}
	
	public void showTinyMobi()
	{
		new Thread()
		{
			public void run()
			{
			}
		}.start();
	}
	
	/**
	 * Forwards to the main activity's back handling, and does nothing before initSession.
	 */
	public void onBackPressed()
	{
		if (slotsCasino != null)
		{
			slotsCasino.onBackPressed();
		}
	}


	/**
	 * Maps five known thumbnail file names to drawables and returns null for any other name.
	 */
	@Override
	public Bitmap getNativeThumbBitmap(String picName)
	{	
		Bitmap tempBitmap=null;
		
      	Log.i("devtrace", "devtrace getNativeThumbBitmap = "+picName);

	   	if(picName.equals("weixin-feed-thumb.jpg"))
		{
	   		tempBitmap = BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_feed_thumb"));
		}
		else if(picName.equals("weixin-invite-icon.jpg"))
		{
			tempBitmap = BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_invite_icon"));
		}
		else if(picName.equals("weixin-passlevel-thumb.jpg"))
		{
			tempBitmap = BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel_thumb"));
		}
		else if(picName.equals("weixin-passlevel.jpg"))
		{
			tempBitmap = BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel"));
		}
		else if(picName.equals("weixin-addfrd-icon.jpg"))
		{
			tempBitmap = BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_addfrd_icon"));
		}
		
       	return tempBitmap;
	}

	/**
	 * Answers native queries by parameter type. Type 2 returns a shop ID chosen first by package
	 * type, then by platform, with "20" as the fallback. Types 3 and 5 read manifest metadata,
	 * types 4 and 7 return fixed values, and unknown types return null.
	 */
	@Override
	public String getGameConfigParam(int paramType)
	{
		if (paramType == 1)
		{
			return "GPA"; // default
		}
		else if(paramType == 2)
		{
			// 商店Id shop ID
			if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
			{
				return "80";
			}

			if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
			{
				return "65";
			}
			
			if(PackageType.instance().getPackageType() == PackageType.PT_UC_EN_FACEBOOK_GPAY)
			{
				return "66";
			}
			
			if(PackageType.instance().getPackageType() == PackageType.PT_MIGU_CN_WEIXIN_MIGU)
			{
				return "67";
			}
			
			if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK_GOOGLE_UC)
			{
				return "68";
			}

            if (SNSConfigManager.PLATFORM_CURRENT == 1)
            {
            	return "30";
            }
            else if(SNSConfigManager.PLATFORM_CURRENT == 2)
            {
                return "41";
            }
            else if(SNSConfigManager.PLATFORM_CURRENT == 4)
            {
            	return "60";
            }
            else if(SNSConfigManager.PLATFORM_CURRENT == 7)
            {
            	return "62";
            }
            else if(SNSConfigManager.PLATFORM_CURRENT == 8)
            {
            	return "63";
            }
            else if(SNSConfigManager.PLATFORM_CURRENT == 9)
            {
            	return "64";
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 3 || SNSConfigManager.PLATFORM_CURRENT == 6)
            {
            	// Platforms 3 and 6 ask the billing plugin for the ID instead of using a fixed
            	// one.
            	return (String)SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper","getSubAppIDByChannelId");
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 10)
            {
            	return "52";
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 0)
            {
            	if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK)
            	{
            		 return "1";
            	}
            	
            	return "20";
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 5)
            {
            	return "61";
            }
			
			return "20";
		}
		else if(paramType == 3)
		{
			// url Scheme
			return (String) this.readManifestMeta("APP_APPSCHEME");
		}
		else if(paramType == 6)
		{
			// Returns "1" only when the APP_KEYWORD metadata equals "jellymania"; missing metadata
			// would make the equals call fail.
			return ((String)this.readManifestMeta("APP_KEYWORD")).equals("jellymania")?"1":"0";
		}
		else if(paramType == 5)
		{
			// Game ID
			return (String) this.readManifestMeta("APP_KEYWORD");
		}		
		else if(paramType == 4){
			return "1";
		}
		else if( paramType == 7)
		{
			return "jigsaw_journey_us";
		}
		
		return null;
	}
	
	/**
	 * Chooses a key index from the app keyword first, and from the package type when no keyword
	 * matches, then returns the key that SNSGLKey holds for that index.
	 */
	@Override
	public String getGoogleLicenseKey()
	{
		int type = 1;
		 
		if ("fruitsplash".equals(PackageType.instance().getPackageAppKeyword())) {
			type = 3;
		} else if ("Jigsaw".equals(PackageType.instance().getPackageAppKeyword())) {
            type = 6;
        } else if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())) {
            type = 7;
        }else if ("icecream".equals(PackageType.instance().getPackageAppKeyword()))
        {
			if(PackageType.instance().getPackageType() == 22)
			{
				type = 10;
			}
			else
			{
				type = 8;
			}
        }else if ("restaurant".equals(PackageType.instance().getPackageAppKeyword())) {
			type = 11;
		} else if ("farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
		    type = 9;
		} else {
			if (PackageType.instance().getPackageType() == 3) {
				type = 2;
			} else if (PackageType.instance().getPackageType() == 10) {
				type = 4;
			} else if (PackageType.instance().getPackageType() == 12) {
				type = 5;
			}
		}
		
		return SNSGLKey.getInstance().getGoogleLicenseKey(type);
	}
	
	public int getPackageType()
	{
		return PackageType.instance().getPackageType(); 
	}
	
	/**
	 * Returns the iapSkipCount that onBuyIAPItem sets for zero-priced purchases on some package
	 * types, or 0.
	 */
	public int getSkipIAPCount()
	{
		int skipCount = extraInfo.optInt("iapSkipCount");
		
		return skipCount;
	}

	public native void getFacebookAppMessageCompleted(String data);

	public native void getFacebookAllFriendsCompleted(String data);

	
	/**
	 * Korean packages take the name from the stored Kakao profile; others ask the Facebook helper.
	 */
	public String getFacebookUsername()
	{
		if ("ko".equals(getLanguageCode())) {
			return configManager.getNSDefaultValue("kakaoname");
		}
		return SNSFacebookHelper.getHelper().getFacebookName();
	}
	
	/**
	 * For Korean packages a null uid means the player's own Kakao ID.
	 */
	public String getFacebookIcon(String uid)
	{
		if ("ko".equals(getLanguageCode())) {
			if (uid == null) {
				uid = configManager.getNSDefaultValue("kakaouid");
			}
			return (String) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getKakaoIconPath", uid);
		}
		return SNSFacebookHelper.getHelper().getFacebookIconLocal(uid);
	}
	
	public void loadFacebookIconByUid(String uid)
	{
		SNSFacebookHelper.getHelper().loadFacebookIconByUid(uid);
	}
	
	/**
	 * Korean packages return the stored Kakao ID, or "" when none is stored.
	 */
	public String getFacebookUid()
	{
		if ("ko".equals(getLanguageCode())) {
			String uid = configManager.getNSDefaultValue("kakaouid");
			
			if (uid == null || uid.length() == 0) {
				uid = "";
			}
			
			return uid;
		}
		return SNSFacebookHelper.getHelper().getFacebookUid();
	}
	
	/**
	 * Reads a value from the application's manifest meta-data, using whichever activity is
	 * available; it returns null when the package lookup fails.
	 */
	public Object readManifestMeta(String metaName){
		Context context = null;
		if (slotsCasino != null)
		{
			context = slotsCasino;
		}
		else if(splashActivity != null)
		{
			context = splashActivity;
		}
		try
        {
            ApplicationInfo appInfo =context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            
            return appInfo.metaData.get(metaName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
	}
	
	@Override
	public int getTopFarmCurAPIVersion() {
		// The meta-data value is cast to Integer, so it must be declared as an integer in the
		// manifest.
		return (Integer) this.readManifestMeta("TOPFARM_CURRENT_APIVER");
	}

	@Override
	public void setUserProfile(String fid, String name, String gender,
			String locale) 
	{
	}

	@Override
	public void setFbPlayerInfo(String fid, String name) 
	{
	}

	@Override
	public native void onFacebookGetInviteFrds(String friends);
	
	@Override
	public native void onFacebookGetFrds(String friends);

	@Override
	public void onReceiveFBTicket(Message message) 
	{
	}

	/**
	 * Runs the post-load steps on the UI thread: it marks the game as loaded, starts item loading,
	 * fetches social messages and removes the loading view.
	 */
	public void onGameLoadCompleted()
	{
		TopNoticeHelper.helper().addRestaurantNotice();
		slotsCasino.runOnUiThread(new Runnable()
		{
			public void run()
			{
				isGameLoaded = true;
				SNSLoadItemsRequest.getSNSLoadItemsRequest().start(SNSGameHelper.this);
				getFacebookMessages(true);
				slotsCasino.removeLoadingView();
			}
		});
	}

	@Override
	public boolean isGameLoaded()
	{
		return isGameLoaded;
	}

	@Override
	public JSONObject getIAPItems()
	{
		// Returns the live dictionary, not a copy; it is null until loaded.
		return iapItemList;
	}

	@Override
	public void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist,
			SNSFBFriendListListener callback, Object userObj) {
		slotsCasino.showFaceBookInviteFriendsList(title, itemslist, callback, userObj);
	}

	public native void updateDownLoadPercent(String fileName, int percent);


	@Override
	public void onJoinVoiChannel(boolean result) {
	}

	@Override
	public void onVoiMuteStateChanged(boolean result) {
	}

	@Override
	public void onExitChannel(boolean result) {
	}

	@Override
	public String getSavedDataKeyForType(int ksavedatatypefacebook) {
		// The save-data key is the fixed value of config parameter 7, whatever type is passed.
		return getGameConfigParam(7);
	}

	@Override
	public String getSavedDataCasValueForType(int ksavedatatypefacebook) {
		return null;
	}

	/**
	 * Parses the native ranking JSON, returning null when it does not parse.
	 */
	@Override
	public JSONObject getCustomInfoForFacebookRanking() {
		String json = GetFacebookRankingData();
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public native String GetFacebookRankingData();

	/**
	 * Fetches app requests on the UI thread, then on the GL thread copies each request's "data"
	 * field into "type" and passes the array as a string to native code.
	 */
	public void getFacebookAppMessage() { // requests
		runOnUIThread(new Runnable() {
			public void run() {
				SNSFacebookHelper.getHelper().getAppMessage(
						new SNSFBFuncCallback() {
							public void onFuncCompleted(Object result, Object userObj) {	
								if (result != null) {
									runOnGLThread(new Runnable() {
										public void run() {
											JSONArray array = (JSONArray) result;
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.optJSONObject(i);
												String data = obj
														.optString("data");
												try {
													obj.put("type", data);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											getFacebookAppMessageCompleted(array
													.toString());
										}
									});
								}
							}
						});
			}
		});
	}

	/**
	 * Fetches the friend list on the UI thread and delivers it to native code on the GL thread; a
	 * null list is not delivered.
	 */
	public void getFacebookAllFriends() {
		runOnUIThread(new Runnable() {
			public void run() {
				SNSFacebookHelper.getHelper().getAllFriends(
						new SNSFacebookFriendListener() {
							public void onFacebookGetFrds(
									final JSONArray friends) {
								runOnGLThread(new Runnable() {
									public void run() {
										if (friends != null) {
											getFacebookAllFriendsCompleted(friends
													.toString());
										}
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Turns the JSON friend array into list rows of id and name and shows the invite list;
	 * pressing send sends an energy request to the chosen IDs.
	 */
	public void askForGift(final String json, final String type) { 
		runOnUIThread(new Runnable() {
			public void run() {

				ArrayList<HashMap<String, Object>> itemslist = new ArrayList<HashMap<String, Object>>();
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemImage", item.optString("id"));
						map.put("ItemTitle", item.optString("name"));
						map
								.put("ItemText", String.format("%s", item
										.optString("id")));
						itemslist.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				showFaceBookInviteFriendsList("Ask For Energy", itemslist,
						new SNSFBFriendListListener() {

							@Override
							public void onSendButtonClicked(final String ids[],
									Object userObj) {
								SNSFacebookHelper.getHelper().sendGift(ids,
										"ask_for_energy", "Please give me energy", null);
							}

						}, null);

			}
		});
	}

	/**
	 * Guards sendGifts so that only one gift send runs at a time; it is set and cleared on the UI
	 * thread and in the send callback.
	 */
	boolean isSendingGifts = false;
	/**
	 * Sends energy back to the friends whose messages have type "energy"; after a successful send,
	 * the matching message IDs go to native code so it can clear them.
	 */
	public void sendGifts(final String json) {
		runOnUIThread(new Runnable() {
			public void run() {
				if (isSendingGifts == true)
				{
					return;
				}
				
				isSendingGifts = true;
				
				JSONArray array_gifts;
				JSONArray idArray = new JSONArray();
				final JSONArray msgArray = new JSONArray();
				try {
					array_gifts = new JSONArray(json);
					for (int i = 0; i < array_gifts.length(); i++)
					{
						JSONObject gift = array_gifts.optJSONObject(i);
						String msg_id = gift.optString("message_id");
						String friend_id = gift.optString("id");
						String type = gift.optString("type");
						if ("energy".equals(type))
						{
							msgArray.put(msg_id);
							idArray.put(friend_id);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isSendingGifts = false;
					return;
				}
				// The guard is released on every early exit, so a bad payload does not block later
				// sends.
				if (msgArray.length()==0) {
					isSendingGifts = false;
					return;
				}
				String[] ids = new String[idArray.length()];
				for (int i = 0; i < idArray.length(); i++)
				{
					ids[i] = idArray.optString(i);
				}
			
				SNSFacebookHelper.getHelper().sendGift(ids, "send_energy", "This is your energy", new SNSFBFuncCallback() {
					
					@Override
					public void onFuncCompleted(Object result, Object userObj) {
						isSendingGifts = false;
						if (result != null) {
							runOnGLThread(new Runnable() {
								public void run() {
									sendGiftCompleted(msgArray.toString());
								}
							});
						}
					}
				});
			}
		});
	}
	
	public native void sendGiftCompleted(String data);

	public void updateRankingData() {
		runOnUIThread(new Runnable() {
			public void run() {
				SNSFacebookHelper.getHelper().updateRankingData();
			}
		});
	}

	/**
	 * Requests ranking data for the friend IDs in the JSON array; a result of 0 means the data
	 * arrived in userObj, and it reaches native code wrapped as {"result": [...]}.
	 */
	public void getFriendsRandkingData(final String json) {  
		runOnUIThread(new Runnable() {
			public void run() {
				JSONArray array = null;
				try {
					array = new JSONArray(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (array != null && array.length() > 0) {
					String[] fids = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						fids[i] = array.optString(i);
					}
					SNSFacebookHelper.getHelper().getRankingDataWithFIDs(fids,
							new SNSFBFuncCallback() {
								public void onFuncCompleted(Object result,
										Object userObj) {
									Integer res = (Integer) result;
									if (res == 0) {
										final JSONArray array = (JSONArray) userObj;
										JSONObject dic = new JSONObject();
										try {
											dic.put("result", array);
											runOnGLThread(new Runnable() {
												public void run() {
													getFriendsRandkingDataCompleted(dic
															.toString());
												}
											});
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
				
			}
		});
	}
    
	public native void getFriendsRandkingDataCompleted(String data);

	/**
	 * Korean packages post the description, picture and location fields to Kakao Story; the others
	 * pass the JSON to the Facebook helper.
	 */
	public void publishFeed(final String json) {  //publis feed
		runOnUIThread(new Runnable() {
			public void run() {
				if ("ko".equals(getLanguageCode())) {
					try {
						JSONObject obj = new JSONObject(json);
						String msg = obj.getString("description");
						String pic = obj.getString("picture");
						String loc = obj.getString("location");
						String pluginName = "SNSKakaoHelper";
						String functionName = "postToKakaoStory";
						SNSConfigManager.callPluginMethod(pluginName, "getHelper", functionName, msg, pic, loc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				SNSFacebookHelper.getHelper().publishFeed(json);
			}
		});
	}

	@Override
	public native void updateUnlimitlifDataAndUI(int time, int end, String msg,
			String uid);
	
	public native void processCallbackFunc0(int requestID);

	@Override
	public native void requestFriendDataFromMainScene();

	public boolean isKakaoIAPOffer()
	{
		return kakaoIAPOffer;
	}

	/**
	 * Checks whether the Kakao IAP offer window in config kKakaoIAPOffer covers the current time,
	 * which applies only to package type 10. The kakaoIAPOffer field is updated only when the
	 * offer JSON parses; otherwise it keeps its previous value.
	 */
	@Override
	public boolean getKakaoIAPOffer() {
		boolean v = false;
		if(PackageType.instance().getPackageType() != 10)
		{
			return false;
		}
		if (configManager == null)
		{
			return false;
		}
		String info = configManager.getConfigValue("kKakaoIAPOffer");
		
		if (info == null || info.length() == 0)
		{
			v =  false;
		}
		else
		{
			JSONObject offerInfo=null;
			try {
				offerInfo = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (offerInfo == null)
			{
				v =  false;
			}
			else
			{
				int now = getCurrentTime();
				
				String startStr = offerInfo.optString("start");
		    	String endStr = offerInfo.optString("end");
		    	Date stDate = SNSStringUtil.convertStringToDate(startStr);
				Date edDate = SNSStringUtil.convertStringToDate(endStr);
				
				long startTime = stDate.getTime()/1000;
				long endTime = edDate.getTime()/1000;
				
				v = true;
				
				// The offer is active only when start <= now <= end, all in seconds.
				if (startTime > now || endTime < now)
				{
					v = false;
				}
				
				kakaoIAPOffer = v;
			}
		}
		return v;
	}
	
	/**
	 * Reads save.dat and then hands the staged game string to native code in one step, leaving
	 * loadedGameData set.
	 */
	public void loadGameData()
	{
		this.loadSaveData();
		setGameData(loadedGameData);
	}

	/**
	 * The mail is composed on a background thread so the caller is not blocked.
	 */
	public void sendEmail(final String email, final String title, final String body)
	{
		new Thread()
		{
			public void run()
			{
				configManager.sendEmail(email, title, body);
			}
		}.start();
	}

	// HMAC-MD5 over the values of the JSON object, ordered by sorted key
	public String httpParametersEncode(String secret, String json)
	{
		// Only values enter the MAC, concatenated in key order, so {"b":"2","a":"1"} signs "12".
		// Strings use the platform default charset. It returns null for an object with no fields
		// or on any failure.
		String s = null;
		try
		{
			JSONObject obj = new JSONObject(json);
			JSONArray names = obj.names();
			if (names != null)
			{
				ArrayList<String> sortedKeys = new ArrayList<String>();
				for (int i = 0; i < names.length(); i++)
				{
					sortedKeys.add(names.optString(i));
				}
				Collections.sort(sortedKeys);
				SecretKey hmackey = new SecretKeySpec(secret.getBytes(), "HmacMD5");
				Mac mac = Mac.getInstance(hmackey.getAlgorithm());
				mac.init(hmackey);
				for (String key : sortedKeys)
				{
					String val = obj.optString(key);
					mac.update(val.getBytes());
				}
				byte[] bsig = mac.doFinal();
				return MD5Util.bufferToHex(bsig);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return s;
	}

	/**
	 * Reads the save counter from the local save, returning 1 when there is no save, no counter or
	 * a read failure.
	 */
	public int getUserDataCnt()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int cnt = 1;
		try
		{
			String text = mgr.getSaveDataFromLocalFile();
			if (text != null)
			{
				String gameData = mgr.stripHashFromSaveData(text);
				JSONObject extInfo = new JSONObject(gameData).optJSONObject("extInfo");
				if (extInfo != null)
				{
					String str = extInfo.optString("cnt");
					if (str != null && str.length() > 0)
					{
						cnt = Integer.parseInt(str);
					}
				}
			}
		}
		catch (Exception e)
		{
			mgr.logException(e);
			cnt = 1;
		}
		return cnt;
	}

	/**
	 * Returns the local save text, or "" instead of null.
	 */
	public String getGameDataString()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String content;
		try
		{
			content = mgr.getSaveDataFromLocalFile();
			if (content == null)
			{
				content = "";
			}
		}
		catch (Exception e)
		{
			mgr.logException(e);
			content = "";
		}
		return content;
	}

	/**
	 * The NSDefault methods wrap the config manager's persisted key-value store.
	 */
	public void setNSDefaultInt(String key, int val)
	{
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, val);
	}

	public int getNSDefaultInt(String key)
	{
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}

	public void setNSDefaultString(String key, String val)
	{
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, val);
	}

	public String getNSDefaultString(String key)
	{
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}

	/**
	 * Binds the social ID on the GL thread.
	 */
	public void bindSNSId(final String snsid, final String name)
	{
		runOnGLThread(new Runnable()
		{
			public void run()
			{
				bindSNSIdNative(snsid, name);
			}
		});
	}

	@Override
	public int[] getKeyValuesFromSaveData(String saveStr)
	{
		// Returns a one-element array holding 0 for any input.
		return new int[1];
	}

	public void setExtraInfoString(String key, String val)
	{
		setExtraInfo(key, val);
	}

	public String getExtraInfoString(String key)
	{
		// The cast fails if the stored value is not a String.
		return (String) getExtraInfo(key);
	}

	/**
	 * Stores the counter as a number and saves at once; saveGame then raises it by one before
	 * writing.
	 */
	public void setCnt(int cnt)
	{
		setExtraInfo("cnt", cnt);
		saveGame();
	}

	public String parseSaveStringFromData(String data)
	{
		return configManager.parseSaveStringFromData(data);
	}

	/**
	 * Platforms 11 and 14 let their SDK handle the exit. Other platforms run onDestroy on the UI
	 * thread and then end the process.
	 */
	public void exitGame()
	{
		if (SNSConfigManager.PLATFORM_CURRENT == 11)
		{
			SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdExit", slotsCasino);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 14)
		{
			SNSConfigManager.callPluginMethod("SNSMiguBillingHelper", "getHelper", "exitGame");
		}
		else
		{
			runOnUIThread(new Runnable()
			{
				public void run()
				{
					onDestroy();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	public void showPromotion()
	{
		runOnUIThread(new Runnable()
		{
			public void run()
			{
				SNSConfigManager mngr = SNSConfigManager.getConfigManager();
				mngr.showInGameNotice();
			}
		});
	}

	public int getPromotionUnreadCount()
	{
		SNSConfigManager mngr = SNSConfigManager.getConfigManager();
		return mngr.getPromotionNoticeUnreadCount();
	}

	@Override
	public void setUserProfile(String name, String gender, String locale)
	{
	}
	
	/**
	 * Dismissal is posted through handler, on the looper of the thread that created the helper.
	 */
	private void closeKakaoLoadingDialog() {
		handler.post(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "dismissLoadingDialog");
			}
		});
	}
	
	public native void onKakaoLogoutSeccess();
	
	public native void onKakaoInviteSend(String fid, boolean result);
	
	@Override
	public native void addSendedFacebookName(String name);
	
	Handler postHandle = new Handler();
	/**
	 * On platform 5 it asks the payment plugin to refresh its config one second later; the return
	 * value is always 0.
	 */
	public int onAppstoreEnter()
	{
		if (SNSConfigManager.PLATFORM_CURRENT == 5)
		{
			postHandle.postDelayed(new Runnable() {
				public void run() {
					SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "requestConfig");
				}
			}, 1000);
		}
		
		return 0;
	}
	
	/**
	 * Both thread helpers need the main activity and so need initSession.
	 */
	@Override
	public void runOnGLThread(Runnable obj)
	{
		slotsCasino.runOnGLThread(obj);
	}
	
	@Override
    public void runOnUIThread(Runnable obj)
	{
		slotsCasino.runOnUiThread(obj);
	}
	
	/**
	 * Amazon packages always show the mini game; others need a nonzero showMiniGame default.
	 */
	public boolean showMinigame()
	{
		if (PackageType.instance().getPackageType() == PackageType.PT_AMAZON_EN_FACEBOOK || PackageType.instance().getPackageType() == PackageType.PT_AMAZON_HD_EN_FACEBOOK)
		{
			return true;
		}
		
		int v = configManager.getNSDefaultInt("showMiniGame");
		
		if (v == 0)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns Date.getTime(), which is milliseconds since 1970, or 0 when the string does not
	 * parse.
	 */
	public long convertStringDateTo1970Sec(String timeStr)
	{
		Date d = SNSStringUtil.convertStringToDate(timeStr);
		
		if (d != null)
		{
			return d.getTime();
		}
		
		return 0;
	}
	
	/**
	 * Works exactly like convertStringDateTo1970Sec; no time zone adjustment is applied here.
	 */
	public long convertStringDateTo1970SecWithGMT(String timeStr)
	{
		Date d = SNSStringUtil.convertStringToDate(timeStr);
		
		if (d != null)
		{
			return d.getTime();
		}
		
		return 0;
	}
	
	/**
	 * Korean packages look the name up among Kakao friends, others among Facebook friends.
	 */
	public String getFBNameWithId(String uid)
	{
		if ("ko".equals(getLanguageCode())) {
			return SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(uid);
		}
		return SNSFacebookHelper.getHelper().getFBNameWithId(uid);
	}
	
	/**
	 * Starts a friend request through SNSFriendMultiReqsHelper. Before the result reaches native
	 * code on the GL thread, a few request types get extra handling in the callback.
	 */
	public boolean postRequest(
			final int reqId,
			final int type,
			final String ud,
			final int branch_cn
			)
	{
		
		SNSConfigManager.getConfigManager().logErrorInfo("postRequest will be called, type is "+type);
		
		return SNSFriendMultiReqsHelper.getHelper().start(reqId, type, ud, branch_cn, new SNSFriendMultiListenner()
		{
			@Override
			public void onRequestFinished(final int e, final int r, final String decDataStr)
			{

				// Type 15 clears the Kakao local data and exits without reporting to native code.
				if (type == 15) {
					SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", 
							"clearLocalData");
					
					exit();
					return;
				}
				else if (type == 4) {
					closeKakaoLoadingDialog();
					if (shouldExit) {
						String uid = getFacebookUid();
						SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
						
						saveGame();
						File fp = new File(slotsCasino.getFilesDir(), "save.dat");
						File nfp = new File(slotsCasino.getFilesDir(), "save.dat" + uid);
						fp.renameTo(nfp);
						exit();
						return;
					}
				}
				else if (type == 14) {
					closeKakaoLoadingDialog();
				}
				
				slotsCasino.runOnGLThread(new Runnable()
				{
					public void run()
					{	
                        Log.d("onRequestFinished","type:"+type+" reqId:"+r+" decDataStr:"+decDataStr);
						
						onRequestFinishedNative(e, r, decDataStr);
					}
				});
			}
		});

	}

	/**
	 * 新手引导统计
	 * @param step
	 */
	public void trackTutorial(final int step){
		// The tracking methods that follow all queue their plugin calls on the UI thread.
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackTutorial", step);
			}
		});
	}
	/**
	 * 道具购买统计
	 */
	public void trackBuyBooster(final String name, final int cost, final String location, final int count, final int totalCount){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Korean packages send the full booster details to one tracker; the others send
				// only the name and cost to another.
				if ("ko".equals(getLanguageCode())) {
					SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBuyBooster", name, cost, location, count, totalCount);
				} else {
					SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackBuyBooster", name, cost);
				}
			}
		});
	}
	
	/**
	 * 关卡ID,是否通关,分数,通关等级
	 */
	public void trackLevelFinish(final String level, final boolean complete, final int score, final int star){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper"	, 
							"trackLevelFinish", level, complete);
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", 
						"trackGameOver",level, complete, score, star);
			}
		});
	}
	
	
	public void trackLoginFb(final String gender , final String dob){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper"	, 
							"trackLoginFb", gender, dob);
			}
		});
		
	}
	
	//Iomniata iap
	public void trackPurchase(final String str , final double price){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				// The price is truncated to an int string, so 4.99 is sent as "4".
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper"	, 
							"trackPurchase", str, String.valueOf((int)price));
			}
		});
		
	}
	
	public void trackLoginSuccess(){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper"	, 
							"trackLoginSuccess");
			}
		});
		
	}
	
	/**
	 * 用户截屏发送到微信朋友圈
	 */
	public void publishWeiXinCustomerFeed(final String imgPath){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				WeiXinHelper.getHelper().publishCustomerFeed(imgPath);
			}
		});
		
	}

    /**
     * Korean packages post a fixed message to Kakao Story with a picture named from type and
     * amount, such as "bonus101_3.jpg"; type 103 uses unlimitlife.jpg instead.
     */
    public void publicFBDailyBonus(final String nstr,final int type,final int amount){
        runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(("ko".equals(getLanguageCode()))){
	                String desc = "와우! 럭키 보너스로 엄청난 보상을 받았어요~";
	                String picture;
	                if(type == 103){
	                	picture = "unlimitlife.jpg";
	                }
	                else{
	                	picture = "bonus" + type + "_" + amount + ".jpg";
	                }
	                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", desc, picture, "spin bonus");
	            }else{
	            	SNSFacebookHelper.getHelper().publicFBDailyBonus(nstr, type, amount);
	            }
			}
		});

    }

	/**
	 * Schedules the time-event notification for the next 12:00 or 18:00 boundary, with different
	 * text for each.
	 */
	public void clockRewardNote(){
		int h = configManager.getCurrentHour();
		int m = configManager.getCurrentMinute();
		int s = configManager.getCurrentSecond();
		int t;
		String string;
		// Between 12:00 and 18:00 it counts to 18:00; at 14:30:00 t is 60 + 29*60 + 3*3600 = 12600
		// seconds. Before 12:00 it counts to 12:00, and from 18:00 on to 12:00 the next day.
		if(h >= 12 && h < 18){
			t = (60 - s) + (59 - m) * 60 + (17 - h) * 60 * 60;
			 string = configManager.getLocalizedString("time_attack2", "젤리매니아 타임 이벤트! 지금부터 2시간 동안 5번 플레이 하면 럭키 보너스 티켓 100% 지급!");
		}else{
			if(h < 12){
				t = (60 - s) + (59 - m) * 60 + (11 - h) * 60 * 60;
			}
			else{
				t = (60 - s) + (59 - m) * 60 + (35 - h) * 60 * 60;
			}
			 string = configManager.getLocalizedString("time_attack1", "지금부터 2시간! 젤리매니아 타임 이벤트~~  2시간 동안 5번 플레이 하면 아이템 100% 지급!");
		}
			AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, string, t, AlarmReceiver.TYPE_CLOCK_REWARD);
	}
	
	/**
	 * daily spin notification at 8:00
	 */
	public void freeSpinNote(){
		// Schedules the daily spin notification for the next 08:00 local time; at 10:00 the gap is
		// -7200, so 86400 is added to give 79200 seconds.
		Date d = new Date(System.currentTimeMillis());
		String content = SNSConfigManager.getConfigManager().getLocalizedString("daily_bonus", "Your daily spin is ready! Try your luck now!");
		int timeDot = 8 * 60 * 60;
		int timeSpace = timeDot - (d.getHours() * 60 * 60 + d.getMinutes() * 60 + d.getSeconds());
		int i = 0;
		if (timeSpace < 0) {
			i = timeSpace + 24 * 60 * 60;
		} else {
			i = timeSpace;
		}
		AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, content, i, AlarmReceiver.TYPE_FREESPIN);
	}
	
	/**
	 * Schedules the lives notification t seconds ahead, only once the main activity exists.
	 */
	public void livesRefillNote(final int t){
		if(slotsCasino != null)
		{
			runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					String content = configManager.getLocalizedString("lives_refilled", "Lives have been refilled. Come on! Let's play! ");
					AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, content, t, AlarmReceiver.TYPE_REFILL_LIVES);
				}
			});
			
		}
		
	}
	/**
	 * facebook 登陆 主界面facebook button 点击
	 */
	public void connectToFacebook(){
		
		// Korean packages log in through Kakao and call onFacebookLoginFinished on success; others
		// start Facebook login.
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
	            if("ko".equals(getLanguageCode())){
	                String pluginName = "SNSKakaoHelper";
	                String functionName = "loginKakao";
	                
	                SNSConfigManager.callPluginMethod(pluginName, "getHelper", functionName, new SNSFBFuncCallback() {
						
						@Override
						public void onFuncCompleted(final Object result, Object userData) {
							if (result != null) {
								onFacebookLoginFinished();
							}
						}
					});
	            }else{
	            	SNSFacebookHelper.getHelper().login();
	            }
			}
		});
	}
	
	/**
	 * facebook邀请朋友 点击button
	 */
	public void fbInvite(){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFriendMultiReqsHelper.getHelper().fbInvite();
			}
		});
	}
	
	/**
	 * facebook邀请朋友发送 点击button 选中uid
	 */
	public void fbInvitewithuid(final String uid){
		// After a successful invite, native code is told on the GL thread.
		runOnUIThread(new Runnable() {

			@Override
			public void run() {

				SNSFriendMultiReqsHelper.getHelper().fbInviteWithUid(uid,
						new SNSFBFuncCallback() {

							@Override
							public void onFuncCompleted(final Object result, Object userData) {
								if (result != null) {									
									String[] uidList = uid.split(",");
									if (uidList != null) {								
										runOnGLThread(new Runnable() {												
											@Override
											public void run() {
												processFacebookInviteCallback();
											}
										});
									}
								}
								
							}
						});
			}
		});
	}
	
	public native void processFacebookInviteCallback();
	
	/**
	 * facebook 请求生命 点击button
	 */
	public void fbAskForLife()
	{
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFriendMultiReqsHelper.getHelper().fbAskForLife();
			}
		});
	}
	
	/**
	 * facebook send life to friend 后台发生请求,发送好友成功后更新显示
	 */
	public void sendLifeToFriend(final int reqId,final String uid)
	{
		// After a successful send, each friend in the comma list gets a send interval through
		// setSendMsgInterval, then native code is notified. farmfree reports through
		// processCallbackFunc0 with the request ID, and other games through
		// processSendLifeCallback.
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				SNSFriendMultiReqsHelper.getHelper().fbSendLife(uid,
						new SNSFBFuncCallback() {
							public void onFuncCompleted(final Object result,Object userData) {
								
								if (result != null) {
									String[] uidList = uid.split(",");
									if (uidList != null) {
										for (int i = 0; i < uidList.length; i++) {
											SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(uidList[i], 1);
										}
										
										runOnGLThread(new Runnable() {												
											@Override
											public void run() {
												if ("farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
													processCallbackFunc0(reqId);
												} else {
													processSendLifeCallback();
												}
											}
										});
									}
								}
							}
						});
			}
		});
	}
	
	public native void processSendLifeCallback();
	
	/**
	 * 刷新消息
	 */
	public boolean getFacebookMessages(boolean autoFlag)
	{
		// Korean packages fetch Kakao messages; others first stop or keep automatic polling,
		// stopping it when autoFlag is false, then fetch Facebook messages.
		if ("ko".equals(getLanguageCode())) {
			return SNSFriendMultiReqsHelper.getHelper().getKakaoMsgs();
		}
		SNSFriendMultiReqsHelper.getHelper().stopGetMsgs(!autoFlag);
		return SNSFriendMultiReqsHelper.getHelper().getFBMsgs();
	}
	
	/**
	 * facebook 有多少好友
	 */
	public int facebookFrdCount()
	{
		return SNSFriendMultiReqsHelper.getHelper().getFBFrdCount();
	}
	
	/**
	 * 删除请求
	 */
	public void deleteAppRequest(final String rid)
	{
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFacebookHelper.getHelper().notificationClear(rid);
			}
		});
	}
	
	/**
	 * 将当前等级与分数发送到facebook首页feed
	 */
	public void publicFBPassLevel(final String level, final String score,final int star)
	{
		// Shares a level result. Korean packages log in to Kakao if needed and post to Kakao
		// Story. The others prompt for Facebook login when logged out, posting after login, or
		// post right away with a link and picture chosen by game keyword.
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String languaage = mgr.getGameDataListener().getLanguageCode();
        if(("ko".equals(languaage))){
            
            runOnUIThread(new Runnable(){
                public void run() {
                    boolean islogin =  (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
                    if (!islogin) {
                        String functionName = "loginKakao";
                        String pluginName = "SNSKakaoHelper";
                        SNSConfigManager.callPluginMethod(pluginName, "getHelper", functionName, new SNSFBFuncCallback() {
							
							@Override
							public void onFuncCompleted(Object result, Object userData) {
								String str = String.format("앗싸~~ %s레벨에서 %s점 획득! %d 스타 달성!!!", level, score,star);
					            String pluginName = "SNSKakaoHelper";
					            String functionName = "postToKakaoStory";
					            SNSConfigManager.callPluginMethod(pluginName, "getHelper", functionName, str, "kakao_levelpass.jpg", "game complete");
							}
						});
                    }else{
                        String str = String.format("앗싸~~ %s레벨에서 %s점 획득! %d 스타 달성!!!", level, score,star);
                        String functionName = "postToKakaoStory";
                        String pluginName = "SNSKakaoHelper";
                        SNSConfigManager.callPluginMethod(pluginName, "getHelper", functionName, str, "kakao_levelpass.jpg", "game complete");
                    }


                }
            });

        }else{
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				boolean islogin =SNSFacebookHelper.getHelper().isLoggedIn();
				if (!islogin) {
					SNSConfigManager.getConfigManager().showAlertDialog("Facebook",
							"You need to login Facebook to share this level!",
							new String[] { "No", "Yes" }, new SNSDialogListener() {
								
								@Override
								public void onButtonClick(int idx) {
									if (idx == 0) {										
									}else if (idx == 1) {
										SNSFacebookHelper.getHelper().setLoginCallback(new SNSFBFuncCallback() {
											
											@Override
											public void onFuncCompleted(Object result, Object userData) {
												SNSFacebookHelper.getHelper().publicFBPassLevel(level,
														score);
											}
										});
										SNSFacebookHelper.getHelper().login();
									}
								}
							});
				}else {
					// The defaults are replaced for the farmwar, farmfree and colorsweet keywords.
					String link = "https://apps.facebook.com/jellymania";
					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					String picture = mgr.getSystemInfoValue("kFacebookRequestLink")+"swf/feedjellys/jelly1.png";
					
					if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())) {
                        link = "https://apps.facebook.com/farmfreedom";
                        picture = "http://feed.example/master/swf/feedfarmwar/facebook600.png";
                    }
					if ("farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
                        link = "https://apps.facebook.com/farmfreedom";
                        picture = "http://share.example/feedImage/LevelWinFreedom.png";
                    }else if ("colorsweet".equals(PackageType.instance().getPackageAppKeyword())) {
                        link = "https://apps.facebook.com/farmfreedom";
                        picture = "http://share.example/feedImage/LevelWinFreedom.png";
                    }
					SNSFacebookHelper.getHelper().publicFBPassLevel(level, score,link,picture);
				}
				
			}
		});
        }
	}

	/**
	 * 根据任务ID设置任务结束时间
	 * @param reqId	任务ID
	 * @param endTime 时间戳
	 */
	public native void severToSetMissionByTag(int reqId, int endTime);
	
	@Override
	public native String getSerialNumberOfSaveFile();
	
	public boolean showUnlimitLife() 
	{
	    Log.d("showUnlimitLife", "showUnlimitLife called");
	    return SNSFriendMultiReqsHelper.getHelper().showUnlimitLife();
	}
	
	public int getChristmasEndTime()
	{
	    return SNSFriendMultiReqsHelper.getHelper().getChristmasEndTime();
	}
	
	public boolean isInChristmas()
	{
	    return SNSFriendMultiReqsHelper.getHelper().isInChristmas();
	}
	/**
	 * Records a message check for the given friends on the UI thread.
	 */
	public void addFBMsgCheckTimes(final String uidstr,final String msgtag) 
	{
		runOnUIThread(new Runnable() {
		public void run()
		{				
		SNSFriendMultiReqsHelper.getHelper().addFBMsgCheckTimes(uidstr,msgtag);
		}
		});
	}
	
	/**
	 * 跟返回键一样
	 */
	public void keyBackClickedInRootLayer()
	{
		// Behaves like the device back key, run on the UI thread.
		runOnUIThread(new Runnable() {
		public void run()
		{				
			slotsCasino.onBackPressed();
		}
		});
	}
	
	public void onEnterInvite() {

		runOnUIThread(new Runnable(){

			public void run() {
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", SNSFriendMultiReqsHelper.getHelper());
			}});
	}

	/**
	 * The track methods below forward game events to a tracking plugin on the UI thread.
	 */
	public void trackReceiveSystemItem(final String type, final String info, final String item, final int count, final int totalCount)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveSystemItem", type, info, item, count, totalCount);
			}
		});
	}

	public void trackLevelStart(final String stage)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackStartGameStage", stage);
			}
		});
	}

	public void trackUseItem(final String name)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUseItem", name);
			}
		});
	}

	public void trackSendItem(final String uid, final String itemName)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackSendItem", uid, itemName);
			}
		});
	}

	public void trackReceiveItem(final String uid, final String itemName, final int count)
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveItem", uid, itemName, count);
			}
		});
	}

	public void openKakaoNotice()
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showANotice");
			}
		});
	}

	public void onEnterWorldMapNode()
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showABanner");
			}
		});
	}

	public int getCurrentYear()
	{
		return getTodayYear();
	}

	public int getCurrentMonth()
	{
		return getTodayMonth();
	}

	public void setPopupStatus(boolean status)
	{
		popupStatus = status;
	}

	public native void onPhoneShaked();

	public native String getLimitPropsChar();
  
	/**
	 * Prefers the main activity and falls back to the splash activity; it returns the APK path, or
	 * "" when that file does not exist.
	 */
	public String getApkPath()
	{
		String result = "";
		Activity act = null;

		if (splashActivity != null) {
			act = splashActivity;
		}

		if (slotsCasino != null) {
			act = slotsCasino;
		}

		final String path;
		ApplicationInfo appInfo = act.getApplicationInfo();
		path = appInfo.sourceDir;

		if (new File(path).exists()) {
			result = path;
		}

		return result;
	}

	/**
	 * Treats game data as valid only when it is at least 50 characters long and parses as a JSON
	 * object; each failure is reported, subject to the 12-hour limit.
	 */
	@Override
	public boolean isGameDataValid(String gameData)
	{
		boolean result = false;

		if (gameData.length() < 50) {
			if(whetherSendErrorMessage())
			{
				setErrorFileRecord("SNSGameHelper_line_2956_gameData.length()<50");
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_2956_gameData.length()<50");
			}
			return result;
		}

		try {
			new JSONObject(gameData);
			
			result = true;
		} catch (JSONException e) {
			if(whetherSendErrorMessage())
			{
				setErrorFileRecord("SNSGameHelper_line_2969="+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage(e.toString()+"SNSGameHelper_line_2969");
			}
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Achievements are handled only on platform 0; other platforms do nothing.
	 */
	public void openAchievement()
	{
		SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
			public void run() {
				if(SNSConfigManager.PLATFORM_CURRENT == 0)
				{
					SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "loginOrOpenAchievement");
				}
			}
		});

	}
	public void unlockAchievement(final int level)
	{
		SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
			public void run() {
				if(SNSConfigManager.PLATFORM_CURRENT == 0)
				{
					SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "unlockAchievement", level);
				}
			}
		});
	}
	
	//管理中心 google logout
	public void googlePlayLogout()
	{
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "logout");
	}
	
	//管理中心 google login
	public boolean isGooglePlayLogin()
	{
		return (Boolean)SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "isLogin");
	}

	public native void onPhoneUpdateLocation(double longitude, double latitude);

	/**
	 * Stores the rating time in seconds on the UI thread, so getLastRateTime may read the old
	 * value until the runnable runs.
	 */
	public void setlastRateTime() 
	{
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				int currentTime = (int) configManager.getCurrentTime();
				configManager.setNSDefaultInt("kLastRateTime", currentTime);
				
			}
		});
		
	}

	/**
	 * The Maxis, MOL and CY packages always return the current time; others return the stored
	 * kLastRateTime.
	 */
	public int getLastRateTime() {
		if (PackageType.instance().getPackageType() == PackageType.PT_MAXIS_EN_FACEBOOK_MAXIS
				|| PackageType.instance().getPackageType() == PackageType.PT_MOL_EN_FACEBOOK_MOL
				|| PackageType.instance().getPackageType() == PackageType.PT_CY_EN_FACEBOOK_CY
			)
		{
			return (int) configManager.getCurrentTime();
		}
		return configManager.getNSDefaultInt("kLastRateTime");
	}

	/**
	 * Opens the rating link only when the config manager provides a non-empty one.
	 */
	public void toRateIt() {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				String link = configManager.getAppRateLink();
				if (link != null && link.length() != 0)
				{
					configManager.openURLByBrowser(link);
				}
			}
		});
	}

	public void recommendApp() {		
		

		runOnUIThread(new Runnable(){
			public void run()
			{
				String link = configManager.getAppRecommendLink();
				
				if (link != null && link.length() != 0)
				{
					configManager.openURLByBrowser(link);
				}
			}
		});
	}

	/**
	 * Type 1 sends a fixed message with its own picture and template; other types send the
	 * caller's message with the ask-for-life picture and template.
	 */
	public void sendMsgtoKakaoFriend(final String fid,final String amsg, final int type)
	{
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
	            String msg="";
	            String pic="";
	            String templateID="";  
	            if (type == 1) {
	                msg = "사랑의 하트를 보냅니다~ 어서 게임에 접속해서 귀여운 젤리 친구들을 만나보세요~";
	                pic = "kakao_sendlife.jpg";
	                templateID = "3472";
	            }else{
	                msg = amsg;
	                pic = "kakao_askforlife.jpg";
	                templateID = "3473";
	            }
	            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postMsgToKakaoFriend", fid, msg, pic, type, templateID);
			}
		});
	}

	/**
	 * URLs containing jelly_invite_event.php open through a plugin web view; the others open in
	 * the dialog built by showWebInner.
	 */
	public void showWeb(final String url) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				if (url.contains("jelly_invite_event.php")) {
					SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showAWebview", url);
				}else{
					showWebInner(url);
				}
			}
		});
	}
	
	/**
	 * Builds a dialog with a close button on top of a JavaScript-enabled zoomable WebView; it must
	 * run on the UI thread.
	 */
	public void showWebInner(String url) {
		LinearLayout frameLayout = new LinearLayout(slotsCasino);
		frameLayout.setGravity(Gravity.TOP);
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		
		DisplayMetrics metric = new DisplayMetrics();
        slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density  = metric.density;
		
		Button btn = new Button(slotsCasino);
		btn.setBackgroundResource(AppBaseActivity.resourceId("R.drawable.pageheader_more"));
		final Dialog dialog = new Dialog(slotsCasino);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				dialog.dismiss();
			}
		});
		// The button height follows the screen width: (screenW - 20) / 15.8, so a 1080-pixel-wide
		// screen gives 67 pixels.
		float imgWHRate = 15.8f;
		int screenW = metric.widthPixels;
		int heightPixels = metric.heightPixels;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) ((screenW-20)/imgWHRate));
		frameLayout.addView(btn,lp);
		WebView view = new WebView(slotsCasino);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		frameLayout.addView(view,lp1);
		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		view.getSettings().setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		view.loadUrl(url);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(frameLayout);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Display d = slotsCasino.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();  
		d.getMetrics(dm);
		// The dialog takes 90 percent of the screen height and the full width.
		params.height = (int) (dm.heightPixels*0.9);
        params.width = (int) (dm.widthPixels*1.0); //宽度设置为屏幕
		window.setAttributes(params);
		dialog.show();
	}
	/**
	 * native code learns whether the negative button was pressed, on the GL thread, along with its
	 * tag.
	 */
	public void showAlert(final int tag,final String title, final String des,final String ok, final String cancel) {
		runOnUIThread(new Runnable(){
			@Override
			public void run() {
				configManager.showDialog(title, des, ok, cancel, new DialogInterface.OnClickListener() {    
			        public void onClick(DialogInterface dialog, final int item) {
			        	runOnGLThread(new Runnable() {	
							public void run() {
								alertCallback(item == DialogInterface.BUTTON_NEGATIVE,tag);
						    }
						});
			        }
			    });
			}
		});
		
	}
	
	/**
	 * The pressed button and the dialog's edit text go back to native code on the GL thread: the
	 * neutral button gives index 1 and any other button index 0.
	 */
	public void showAlert(final String msg, final String title, final String ok, final String cancel, final boolean ifEditMode) {

		runOnUIThread(new Runnable(){
			public void run() {
				DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// The edit text is read on the UI thread before switching threads.
						final String value = configManager.getShowDialogEditTextValue();
						runOnGLThread(new Runnable() 
						{		
							public void run() {
								int idx = 0;
								if (arg1 == DialogInterface.BUTTON_NEUTRAL)
								{
									idx = 1;
								}
								else if (arg1 == DialogInterface.BUTTON_NEGATIVE)
								{
									idx = 0;
								}
								try {
									  alertCallBackNative(idx,value);
									} catch (Exception ex) {
									  ex.printStackTrace();
									}
						    }
						});
					}
				};
				configManager.showDialog(title, msg, cancel, ok, ifEditMode, lsn);
			}
		});
	}
	
    public native void alertCallBackNative(int idx, String strContent);
	
	public native void alertCallback(boolean cancelled,int tag);
	
	public boolean isKakaoBlocked() {
		if (this.configManager.getNSDefaultInt("kakaomsgblocked") == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isKakaoBlockedInGame() {
		if (this.configManager.getNSDefaultInt("kakaoblockedingame") == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only the first time; the flag is stored at once, so later calls return false.
	 */
	public boolean isNeedShowKakaoDialog()
	{
		boolean show = true;
		
		if (this.configManager.getNSDefaultInt("showkakaodialog") == 1)
		{
			show = false;
		}
		
		if (show)
		{
			this.configManager.setNSDefaultInt("showkakaodialog", 1);
		}
		
		return show;
	}

	/**
	 * Sends a type 4 request to the server first and logs out of Kakao only when it succeeds,
	 * closing the loading dialog in every outcome.
	 */
	public void logoutKakao() {
		runOnUIThread(new Runnable()
		{
			public void run()
			{				
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");
		
				int reqId = 0;
				
				SNSFriendMultiReqsHelper.getHelper().start(reqId, 4, null, 2, new SNSFriendMultiListenner()
				{
					@Override
					public void onRequestFinished(int error, int reqId, String decDataStr)
					{
						if (error == 0)
						{
							SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", 
									"logoutKakao", new SNSFBFuncCallback() {
										
										@Override
										public void onFuncCompleted(final Object result, Object userObj) {
											if (result != null) {
												closeKakaoLoadingDialog();
												getFacebookUid();
												SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
												runOnGLThread(new Runnable() {
													
													@Override
													public void run() {
														onKakaoLogoutSeccess();
													}
												});
											}else {
												closeKakaoLoadingDialog();
											}
										}
									});
						}
						else
						{
							closeKakaoLoadingDialog();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Sends a type 15 request, then unregisters from Kakao, clears local data and exits on
	 * success; the loading dialog closes in every outcome.
	 */
	public void RegLogoutKakao() {
		runOnUIThread(new Runnable()
		{
			public void run()
			{				
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");
		
				int reqId = 0;
				SNSFriendMultiReqsHelper.getHelper().start(reqId, 15, null, 2, new SNSFriendMultiListenner()
				{
					@Override
					public void onRequestFinished(int error, int reqId, String decDataStr)
					{
						if (error == 0)
						{
							SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", 
									"unregisterKakao", new SNSFBFuncCallback() {
										
										@Override
										public void onFuncCompleted(final Object result, Object userObj) {
											if (result != null) {
												closeKakaoLoadingDialog();
												SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUnregist");
												SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
												exit();
											}else {
												closeKakaoLoadingDialog();
											}
										}
									});
						}
						else
						{
							closeKakaoLoadingDialog();
						}
					}
				});
			}
		});
	}

	public int getSendMsgInterval(String fid, final int type) {
		return SNSFriendMultiReqsHelper.getHelper().getSendMsgInterval(fid, type);
	}

	/**
	 * A true flag shows the blocked-user message instead of inviting.
	 */
	public void inviteKakaoFriend(final String fid,final boolean flag) {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (flag) {
					showDialog("","카카오톡 메시지 수신을 거부한 유저입니다.");
				}else {
					String name = SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(fid);
					
					SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "InviteFriend", fid, name, new SNSFBFuncCallback() {
						
						@Override
						public void onFuncCompleted(final Object result, Object userObj) {
							if (userObj != null) {
								// A successful invite blocks another invite to this friend for
								// 2592000 seconds, which is 30 days.
								SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(fid, 3, 2592000);
							}
							
							runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									onKakaoInviteSend(fid, result != null);
								}
							});
						}
					}, "3474");
				}
			}
		});
	}
	
	
	/**
	 * Exits through the main activity on the UI thread.
	 */
	public void exit() {
		runOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				slotsCasino.exit();
			}
		});
	}

	@Override
	public void kakaoLogoutFinishedFile() {
		kakaoLogoutFinished();
	}

	@Override
	public native void updateMessageUI(boolean show);

	// schedules a local notification two hours before each temporary item expires
	@Override
	public void sendLimitPropNotification() {
		
		// The native side supplies a JSON string whose "content" array lists timed items; each
		// item expires 24 hours after its "time".
		runOnGLThread(new Runnable()
		{
			public void run()
			{
				try
	            {
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					
					String content = getLimitPropsChar();
					
					if (content != null && content.length() > 0)
					{
						JSONObject master = new JSONObject(content);
	
						JSONArray limitArray = (JSONArray)master.get("content");
						
						if (limitArray != null && limitArray.length() > 0)
						{
							for (int i=0; i < limitArray.length(); i++)
							{
								JSONObject tlData = limitArray.getJSONObject(i);
								
								final JSONObject resultObj = new JSONObject();
								
								final int endTime	= tlData.getInt("time") + 24*3600;
								// For an item obtained 10 hours ago, leftTime is 14 hours and the
								// notification is scheduled 12 hours from now.
								final int leftTime 	= endTime - getCurrentTime();
								
								final int sendTime = leftTime - 2 * 3600;// send notification two hour before the prop expired.
								
								runOnUIThread(new Runnable()
								{
									public void run()
									{
										if (SNSConfigManager.PLATFORM_CURRENT == 14)
										{
											AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, "您有一个限时道具，将在2小时后过期，别忘了用掉它哦~", sendTime, AlarmReceiver.TYPE_CLOCK_LIMIT_TIME);
										}
										else
										{
											AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, "One of your temporary items will expire in two hours, don't forget to use it!", sendTime, AlarmReceiver.TYPE_CLOCK_LIMIT_TIME);
										}
										
									}
								});			
								
							}
						}
					}
					
	 			 }catch (JSONException e){
					e.printStackTrace();
				 }
			}
		});
	}

	/**
	 * Schedules one notification per entry of the native "arr" list, after infoDate seconds with
	 * infoTip as its text.
	 */
	@Override
	public void sendRestaurantNotification() {

		runOnGLThread(new Runnable()
		{
			public void run()
			{
				try
	            {
					String content = getRestaurantNotice();
					if (content != null && content.length() > 0)
					{
						JSONObject master = new JSONObject(content);
						
						JSONArray limitArray = (JSONArray)master.get("arr");
						if (limitArray != null && limitArray.length() > 0)
						{
							for (int i=0; i < limitArray.length(); i++)
							{
								JSONObject tlData = limitArray.getJSONObject(i);
								int sendTime = tlData.getInt("infoDate");
								String tipContent = tlData.getString("infoTip");
								
								// Notification types start at 8 and rise with each entry's index,
								// so each entry gets its own type.
								AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, tipContent, sendTime, i+8);
							}
						}
					}

	 			 }catch (JSONException e){
	 				  e.printStackTrace();
	 			 }
		    }
		});
	}
	
	public native String getRestaurantNotice();
	
	public native void restaurantNoticeCallback(String content1,String content2,String content3,String content4, String codeTag);

	@Override
	public ArrayList<JSONObject> getNotificationList() {
		
		// Always returns an empty list.
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		
		return list;
	}
	
	/**
	 * The um methods forward analytics events to the UMeng helper on the UI thread.
	 */
	public void umBuy(final String item, final int amount, final double price) {

		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().buy(item, amount, price);
			}
		});
	}
	
	public void umUse(final String item, final int amount, final double price) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().use(item, amount, price);
			}
		});
	}

	public void umEvent(final String event) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().event(event);
			}
		});
	}
	
	public void umEvent(final String event, final String label) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().event(event, label);
			}
		});
	}
	
	public void umBonus(final double amount, final int source) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().bonus(amount, source);
			}
		});
	}
	
	public void umEvent(final String eventId, final int accumulation){
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().event(eventId, accumulation);
			}
		});
	}

	public void umEvent(final String eventId, final String label ,final int accumulation){
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().event(eventId, label, accumulation);
			}
		});
	}
	
	public void umBeginEvent(final String eventId) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().beginEvent(eventId);
			}
		});
	}
	
	public void umEndEvent(final String eventId) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().endEvent(eventId);
			}
		});
	}
	
	public void umBeginEvent(final String eventId, final String label) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().beginEvent(eventId, label);
			}
		});
	}
	
	public void umEndEvent(final String eventId, final String label) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().endEvent(eventId, label);
			}
		});
	}
	
	public void umStartLevel(final String levelId) {
		
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().startLevel(levelId);
			}
		});
	}
	
	public void umFinishLevel(final String levelId) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().finishLevel(levelId);
			}
		});
	}
	
	public void umFailLevel(final String levelId) {
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().failLevel(levelId);
			}
		});
	}

	public void setUserLevel(final int level) {
		
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().setUserLevel(level);
			}
		});
	}
	
	public void umEventWithAttributes(final String levelId, final String attributes)
	{
		runOnUIThread(new Runnable(){
			public void run()
			{
				SNSUMengHelper.getHelper().eventAttributes(levelId, attributes);
			}
		});
	}
	
	public void promptForGiftCode()
	{
		runOnUIThread(new Runnable() {
			public void run() {
				SNSGetGiftRequest.promptForGiftCode();
			}
		});
	}

	public void fblike() {
        Log.i("devtrace", "devtrace fblike");
		runOnUIThread(new Runnable() {
			public void run() {
                Log.i("devtrace", "devtrace runOnUIThread");

				String link = configManager.getSystemInfoValue("kFacebookFansLink");
				int today = configManager.getTodayDate();
				configManager.setNSDefaultValue(today+"", "kFacebookLikeDate");

				String fbPageID = configManager.getSystemInfoValue("kFacebookPageID");
				String fburl = null;
				if (fbPageID != null && fbPageID.length() > 3) {
					fburl = "fb://profile/"+fbPageID;
				}

                if (fbPageID != null && fbPageID.length() > 3)
                {
                    Log.i("devtrace", "devtrace fburl ==" + fburl);
					openURL(fburl);
                }
				else
                {
                    Log.i("devtrace", "devtrace link ==" + link);
                    openURL(link);
                }
			}
		});
	}

	/**
	 * Inserts the image into the media gallery, only when external storage is mounted and the file
	 * exists.
	 */
	@SuppressWarnings("deprecation")
	public void saveImgToPhoto(final String outputPath)
	{
		runOnUIThread(new Runnable() {
			@SuppressWarnings({"deprecation" })
			public void run()
			{
				File outputFile=new File(outputPath);
	 			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
                if (sdCardExist && outputFile.exists()) 
                { 
                	Bitmap mBitmap = BitmapFactory.decodeFile(outputPath);
                	MediaStore.Images.Media.insertImage(slotsCasino.getContentResolver(), mBitmap, "screenshot", "screenshot"); 
                }
			}
		});
	}
	
	 public long getUsedMemory()
	    {
	    	return memInfo.getmem_USED();
	    }
	 
	 /**
	  * Passes the result to native code on the GL thread.
	  */
	 public void addWeeklyBonusTimes(final int pSuccess)
		{
			runOnGLThread(new Runnable()
			{
				public void run()
				{
					WeeklyBonusTimes(pSuccess);
				}
			});
		} 
	    public native void WeeklyBonusTimes(int pSuccess);

	    public native int  getGameLevel();
	    
	    public void commitScore(final int pScore)
	    {
	    	runOnUIThread(new Runnable() {
				public void run()
				{
					 SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "commitScore", pScore);
				}
			});
	    }
	    
	    public void showLeaderBoard()
	    {
	    	runOnUIThread(new Runnable() {
				public void run()
				{
					 SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "showLeaderBoard");
				}
			});
	    }

		public void reportScore() {
			
			runOnUIThread(new Runnable() {
				public void run()
				{
				   SNSConfigManager.callPluginMethod("SNSLeaderboard", "getHelper", "commitScore");
				}
			});
		}
		
		public native void addGMEmail(String from, String content, int time);
		
		/**
		 * Platform 15 uses the aggregation plugin; others use the video ad plugin.
		 */
		public void showVideoAd(final int pType)
	   	{
			Log.i("devtrace", "devtrace showVideoAd");

	   		runOnUIThread(new Runnable() {
				public void run()
				{
				   if (SNSConfigManager.PLATFORM_CURRENT == 15)
				   {
					   SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "showVideoAd",pType);
				   }
				   else
				   {
					   SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "showVideoAd",pType);
				   }
				}
			});
	   	}
		
		public void showChaPingAd()
		{
			Log.i("devtrace", "devtrace showChaPingAd");

			runOnUIThread(new Runnable() {
				public void run()
				{
					if (SNSConfigManager.PLATFORM_CURRENT == 15)
					{
						SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "showChaPingAd");
					}
					else
					{
						SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "showChaPingAd");
					}
				}
			});
		}
		
		public void showMoreGames()
		{
			runOnUIThread(new Runnable() {
				public void run()
				{
					SNSConfigManager.callPluginMethod("MoreGameHelper", "getHelper", "showMoreGame");
				}
			});
		}

		/**
		 * Platform 14 never shows the video button; other platforms ask their ad plugin.
		 */
		public boolean videoBtnCanShow()
		{
			boolean show = true;

			if (SNSConfigManager.PLATFORM_CURRENT == 15)
			{
				show = (Boolean) SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "videoBtnCanShow");
			}
			else if( SNSConfigManager.PLATFORM_CURRENT == 14 )
			{
				show = false;
			}
			else
			{
				show = (Boolean) SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "videoBtnCanShow");
			}
			return show;
		}
		
		native public void videoAdReward();
		
		/**
		 * Relays the cross-game count change to native code on the GL thread.
		 */
		@Override
		public void postNewCrossGameCountChangedNotification()
		{
			this.runOnGLThread(new Runnable()
			{
				public void run()
				{
					postNewCrossGameCountChangedNotificationNative();
				}
			});
		}
		
		public native void postNewCrossGameCountChangedNotificationNative();

		public void show2DBCode(final String pContent)
		{
			runOnUIThread(new Runnable(){
				public void run()
				{
					SNSZBarHelper.getHelper().show2DBCode(pContent);
				}
			});


		}

		public void scan2DBCode() {
			runOnUIThread(new Runnable(){
				public void run()
				{
					SNSZBarHelper.getHelper().scan2DBCode();
				}
			});

		}
		
		public String get2DBSprite(final String pcode)
		{
		    return SNSZBarViewActivity.getZbPath(pcode);
		}
		
		/**
		 * Opens the feedback screen from the main activity on the UI thread.
		 */
		public void sendFeedback()
		{
			runOnUIThread(new Runnable(){
				public void run()
				{
					Intent zbIntent = new Intent(getActivity(), SNSFeedbackActivity.class);
					SNSGameHelper.getHelper().getActivity().startActivity(zbIntent);
				}
			});
		}

		public void sendFeedback(final String text) {
			runOnUIThread(new Runnable() {
				public void run() {
					SNSFeedbackActivity.getHelper().sendFeedbackHttp(text);
				}
			});
			
		}
		
		public void updateLocation(){
			SNSlocaitonHelper.getHelper().updateLocation();
		}

		public void stopUpdateLocation(){
			SNSlocaitonHelper.getHelper().stopUpdateLocation();
		}

		public String getCurrentLanguage()
		{
			return SNSConfigManager.getConfigManager().getCurrentLanguage();
		}
		
		/**
		 * The feedback helper calls below run on the UI thread; their results come back through
		 * the native callbacks declared near the end.
		 */
		public void queryFeedback(final String adviseId) {
		    runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSFeedbackActivity.getHelper().queryFeedback(adviseId);
                }
            });
		}

		public void getActivityList() {
		    runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSActivityOparationsHelper.getHelper().activityListCallback();
                }
            });
		}

		public void getSystemMessageData(final int reg, final int login, final int level, final int cursor, final int pay) {
		    runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSFeedbackActivity.getHelper().querySystemMsg(reg, login, level, cursor, pay);
                }
            });
			
		}

		public void syncSmashRewards(final int itemID, final int itemNum, final int isBestReward, final String data) {
			Log.i("devtrace", "devtrace snsgmaehhelper syncSmashReward");
		    runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSFeedbackActivity.getHelper().syncSmashReward(itemID, itemNum, data, isBestReward);
                }
            });
		}
		
		public void querySmashRewards()
		{
			runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSFeedbackActivity.getHelper().querySmashRewards();
                }
            });
		}

		public String getOriginCountryCode() {
			return SNSConfigManager.getConfigManager().getOriginalCountryCode();
		}

		/**
		 * Matches any device model containing the uppercase letters "MI".
		 */
		public boolean whetherXiaoMi() {
			if(Build.MODEL.contains("MI"))
			{
				return true;
			}
			return false;
		}

		public void getMyWeiXinRedData( final int piece, final int expire,final int saveId)
		{
			runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSActivityOparationsHelper.getHelper().queryRedBoxExpireSaveId(piece,expire,saveId);
                }
            });
		}
		
		public void weixinPublishUuid(final String pContent,final String uuid)
		 {
			runOnUIThread(new Runnable(){
	                public void run()
	                {
	                	WeiXinHelper.getHelper().publishAppLinkNew(0,pContent,uuid);
	                }
	            });
		 }
		
		public void getFriendWeiXinRedData(final String weixinId,final int saveId)
		{
			runOnUIThread(new Runnable(){
                public void run()
                {
                    SNSActivityOparationsHelper.getHelper().receiveRedBoxSaveIdCallback(weixinId,saveId);
                }
            });
		}
		
		/**
		 * Sends the stored error record when it is longer than two characters; the file is not
		 * cleared afterwards.
		 */
		public void sendErrorMessage()
		{
			String errorMessage = getHelper().getErrorFileRecord();
			if(errorMessage != null && errorMessage.length() > 2)
			{
				SNSFeedbackActivity.getHelper().sendErrorMessage(errorMessage);
			}
		}
		
		public void saveDocumentJson(String saveStr)
		{
			SNSConfigManager.getConfigManager().saveDocumentJson(saveStr);
		}
		public String readDocumentJson()
		{
			return SNSConfigManager.getConfigManager().readDocumentJson();
		};
		
		// allows at most one error report every 12 hours
		private boolean whetherSendErrorMessage()
		{
			// The last send time is stored in seconds as a string; a missing or unparsable value
			// counts as 0, so the first check passes. Each true result resets the window, so a
			// second check in the same path returns false.
			SNSConfigManager manager = SNSConfigManager.getConfigManager();
			String timeStr = manager.getNSDefaultValue("sendErrorTime");
			if(timeStr == null || timeStr.length() == 0)
			{
				timeStr = "0";
			}
			long sendErrorTime = 0;
			try
			{
				sendErrorTime = Long.parseLong(timeStr);
			}catch(Exception e)
			{
				
			}
			long currentTime = manager.getCurrentTime();
			if((currentTime - sendErrorTime) > (12*60*60))
			{
				manager.setNSDefaultValue("sendErrorTime",currentTime+"");
				return true;
			}
			return false;
		}

		public void hideSystemUI()
		{
		}
		
		/**
		 * Asks the config manager about network availability for the main activity.
		 */
		public boolean isNetworkEnabled()
	    {
	        return SNSConfigManager.getConfigManager().isNetworkAvailable(slotsCasino);
	    }
		
		/**
		 * Unlike most wrappers, the order-car and group purchase calls run on the caller's thread.
		 */
		public void requestHelpOrderCar(final int helpIndex,final int itemID, final int itemCount,final int endTime,final int saveID)
		{
			SNSFeedbackActivity.getHelper().requestHelpOrderCar(helpIndex, itemID, itemCount, endTime, saveID);
		}
		
		public void helpOrderCar(final int curSaveID,final int tarSaveID, final int helpIndex,final int itemID, final int amount, final int iconID,final String name)
		{
			Log.i("devtrace", "devtrace helpOrderCar tarSaveID 1= "+tarSaveID);
			SNSFeedbackActivity.getHelper().helpOrderCar(curSaveID,tarSaveID, helpIndex, itemID, amount, iconID, name);
		}
		
		public void queryHelpsOrderCar(final String helpIndex,final int saveID)
		{
			SNSFeedbackActivity.getHelper().queryHelpsOrderCar(helpIndex, saveID);
		}
		
		public void syncGGLReward(int itemID, int itemNum, String data,int isBestReward)
		{
			SNSFeedbackActivity.getHelper().syncGGLReward(itemID, itemNum, data, isBestReward);
		}

		public void queryGGLList()
		{
			SNSFeedbackActivity.getHelper().queryGGLList();
		}

		public void queryGroupPurchaseList(String indexs)
		{
			SNSFeedbackActivity.getHelper().queryGroupPurchaseList(indexs);
		}

		public void buyGroupPruchaseItem(int index, int itemCount)
		{
			SNSFeedbackActivity.getHelper().buyGroupPruchaseItem(index, itemCount);
		}

		/**
		 * Native callbacks that receive the feedback helper's results.
		 */
		public native void queryFeedbackCallback(int amount, String message);
		
	//native function
		public native void queryGroupPurchaseListCallback(int amount, String message);
	    public native void buyGroupPruchaseItemCallback(int amount, String message);
	    public native void querySmashRewardsCallback(int amount, String message);
		public native void syncSmashRewardCallback(int amount, String message);
		public native void getFriendWeiXinRedDataCallback(String message);
		public native void queryRedBoxExpireSaveIdCallback(int amount, String message);
		public native void getActivityListCallback(int amount, String message);
		public native void sendEmailReslut(int amount,int createtime);
		public native void getSystemMessageCallback(int amount, String message);
		public native void helpOrderCarCarCallBack(int amount, String message);
		public native void queryHelpsOrderCarCallBack(int amount, String message);
		public native void  gameReliveReward();
		public native void syncGGLRewardCallback(int amount, String message);
		public native void queryGGLListCallback(int amount, String message);
		public native void requestHelpOrderCarCallBack(int amount, String message);
		public native void receiveRedBoxSaveIdCallbackN(int amount, String message);

    public native void zbarCallBack(String message);

    private native void setLoadingDoneNative();
    /**
     * Returns the engine's current game state string, which exportToString wraps and hashes.
     */
    public native String getGameData();
    /**
     * Hands a game string to the engine; loadSaveData passes null, so the string staged in
     * loadedGameData reaches the engine later through onGameSceneLoaded or setGameDataStr.
     */
    public native boolean setGameData(String data);
    @Override
    public native void setGameDataFB(String data);
    public native void initGame();
    /**
     * onBuyIAPItem uses these two to show the purchase wheel for the icecream and farmfree
     * keywords.
     */
    public native boolean isIapWheelShown();
    public native boolean showIapWheel(int count);
    public native void showPurchaseReward();
    public native boolean onBackKeyPressed();
    public native void pauseGame(boolean pause);
    public native void onRequestFinishedNative(int error, int reqId, String data);
    public native void kakaoLogoutFinished();
    public native int getUserDocumentSaveId();
    @Override
    public native int getKakaoInviteCount();
    @Override
    public native int getKakaoMessageStampNative();
    @Override
    public native int getWorldIndexNative();
    @Override
    public native void postRequestNative(int type);
    @Override
    public native void removeAllKakaoFriend();
}
