/*
 * Wraps the Umeng game analytics agents behind a lazily created singleton that the rest of the
 * program reports through. init must run first: it stores the Activity that the lifecycle, event
 * and timed-event methods need, and until it has run those methods do nothing. Revenue, item,
 * level and bonus calls pass straight to UMGameAgent without checking initialization, while custom
 * events go to MobclickAgent. SNSConfigManager.UM_DEBUG_MODE is read by several calls to switch
 * the SDK's debug mode, add trace logging, and hold back player-level reports.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSUMengHelper extends SNSPluginBase {
	
	/**
	 * Shared instance, created on the first getHelper call and returned on every later call.
	 */
	static SNSUMengHelper helper = null;

	/**
	 * Set by the first init and never cleared, so it also marks that activity has been stored.
	 */
	private boolean m_bInitialized = false;
	
	Activity activity = null;
	
	public static SNSUMengHelper getHelper()
    {
        if (SNSUMengHelper.helper == null)
        {
        	SNSUMengHelper.helper = new SNSUMengHelper();
        }
        return helper;
    }
	
	public void init(final Activity context){
		
		// Only the first call does any work, so a second init with another Activity keeps the
		// first one.
		if(this.m_bInitialized == false){
		activity = context;
		
		this.m_bInitialized = true;
		
		// Debug mode is set before UMGameAgent.init runs, so the setting is in place when the
		// agent starts.
		if(SNSConfigManager.UM_DEBUG_MODE == true){

			UMGameAgent.setDebugMode(true);
			getDeviceInfo(context);
			}
		else
			UMGameAgent.setDebugMode(false);
		
		UMGameAgent.init(activity);
		}
	}
	
	/**
	 * Builds a JSON string with "mac" and "device_id". device_id falls back from the telephony
	 * device ID to the Wi-Fi MAC and then to the secure ANDROID_ID, each used only if the one
	 * before is empty. Returns null if any step throws, such as a missing system service or a
	 * denied permission.
	 */
	public static String getDeviceInfo(Context context) {

		   try
		   {
		      org.json.JSONObject json = new org.json.JSONObject();
		      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		      String device_id = tm.getDeviceId();

		      android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		      String mac = wifi.getConnectionInfo().getMacAddress();
		      // The MAC is stored under "mac" even when it also becomes the device_id.
		      json.put("mac", mac);

		      if( TextUtils.isEmpty(device_id) )
		      {
		         device_id = mac;
		      }

		      // Checked again because the MAC can be empty too; an empty device ID plus an empty
		      // MAC leaves ANDROID_ID as the last choice.
		      if( TextUtils.isEmpty(device_id) )
		      {
		         device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		      }

		      json.put("device_id", device_id);
		      
		      return json.toString();
		   }
		   catch(Exception e)
		   {
		      e.printStackTrace();
		   }

		   return null;
		}

	/**
	 * Forwards the pause only after init has stored an Activity; before that the call does
	 * nothing.
	 */
	public void onPause(){
		
		if(this.m_bInitialized){
			if(activity !=null){
				UMGameAgent.onPause(activity);					
			}
		}
	}
	
	/**
	 * Same guard as onPause, for the resume side.
	 */
	public void onResume(){
		
		if(this.m_bInitialized){
			if(activity !=null){
				UMGameAgent.onResume(activity);					
			}
		}
	}
	
	/**
	 * Passes every field straight to UMGameAgent.pay with no initialization check.
	 */
	public void trackRevenue(double dollars,String orderID, int source, double coin,int iapSource){		
		UMGameAgent.pay(dollars,orderID,source,coin,iapSource);
	}
	
	/**
	 * Reports a payment of one coin whose source is 22 when game config parameter 5 equals
	 * "farmwar" and 21 otherwise; for any other game, 0.99 dollars sends pay(0.99, 1.0, 21).
	 */
	public void trackRevenue(double dollars)
	{
		// Calling equals on the literal means a null config value falls through to source 21
		// instead of throwing.
		if("farmwar".equals(SNSConfigManager.getConfigManager().getGameDataListener().getGameConfigParam(5)))
		{
			UMGameAgent.pay(dollars,(double) 1,22);
		}
		else
		{
			UMGameAgent.pay(dollars,(double) 1,21);
		}
		
	}
	
	public void trackRevenue(double price, int virtrualMoney, int platform){
		
		if(SNSConfigManager.UM_DEBUG_MODE)
			Log.i("trace", "trace SNSUMengHelper trackRevenue price= " +price +"virtrualMoney= "+virtrualMoney +"platform= " + platform);
		
		UMGameAgent.pay(price, virtrualMoney, platform);
		
	}
	
	public void buy(String item, int amount, double price ){
		UMGameAgent.buy(item, amount, price);
	}
	
	public void use(String item, int amount, double price ){
		UMGameAgent.use(item, amount, price);
	}
	
	public void bonus(double coin, int bonusSource){
		UMGameAgent.bonus(coin, bonusSource);
	}
	
	public void startLevel(String level){
		UMGameAgent.startLevel(level);

	}
	public void finishLevel(String level){
		UMGameAgent.finishLevel(level);

	}
	
	public void failLevel(String level){
		UMGameAgent.failLevel(level);
	}
	
	/**
	 * The level is reported only when debug mode is off, and the int is sent as text, so 7 becomes
	 * "7".
	 */
	public void setUserLevel(int level){
	    
	    if(SNSConfigManager.UM_DEBUG_MODE == false)
		    UMGameAgent.setPlayerLevel(level+"");
	}
	
	/**
	 * Parses attrStr as a flat JSON object into string attributes and sends them with eventId.
	 * Each value is read as text, so {"lvl":3} gives lvl -> "3". Malformed JSON is printed and no
	 * event is sent.
	 */
	public void eventAttributes(String eventId, String attrStr)
	{
		if(SNSConfigManager.UM_DEBUG_MODE)
			Log.i("trace", "trace eventAttributes eventId= " + eventId + " attributes " + attrStr);
		
	  try
	  {
		HashMap<String,String> attributes = new HashMap<String,String>();
		  
	    JSONObject json = new JSONObject(attrStr);
	    JSONArray names = json.names();
	    // names() is null for an empty object
	    for(int i=0;names != null && i<names.length();i++)
	    {
	    String key = names.getString(i);
	    String value = json.getString(key);
	    attributes.put(key, value);
	    }
	  MobclickAgent.onEvent(activity, eventId, attributes);
	 }
	  catch (JSONException e) {
	         e.printStackTrace();
	        }
	}
	
	/**
	 * This and the event overloads below send only after init has stored an Activity; before that
	 * they return silently.
	 */
	public void event(String eventId) {
		if(SNSConfigManager.UM_DEBUG_MODE)
			Log.i("trace","trace event(String eventId)");
		
		if (m_bInitialized && activity != null)
			MobclickAgent.onEvent(activity, eventId);
	}

	public void event(String eventId, String label) {
		if (m_bInitialized && activity != null)
		{
			if(SNSConfigManager.UM_DEBUG_MODE)
				Log.i("trace", "trace event(String eventId, String label");
			
			MobclickAgent.onEvent(activity, eventId, label);		
		}
	}

	public void event(String eventId, String event_type, int durations) {
		if (m_bInitialized && activity != null)
		{
			if(SNSConfigManager.UM_DEBUG_MODE)
				Log.i("trace", "trace event(String eventId, String label, int acc");
			
			MobclickAgent.onEvent(activity, eventId,event_type,durations);
		}
	}
	
	public void event(String eventId, int durations) {
		if (m_bInitialized && activity != null)
		{
			if(SNSConfigManager.UM_DEBUG_MODE)
				Log.i("trace", "trace event(String eventId, int acc");
			
			MobclickAgent.onEvent(activity, eventId,durations);
		}
	}

	/**
     * Collect event and number data
     * @param context context used for reporting
     * @param id Event id
     * @param m event and number data
     * @param value Event counter
     */
    public static void onEvent(Context context, String id, HashMap<String,String> m, long value)
    {
    	if(SNSConfigManager.UM_DEBUG_MODE)
    		Log.i("trace", "trace onEvent(Context context, String id, HashMap<String,String> m, long value)");
    	
        // Writes the counter into the caller's own map under "__ct__", overwriting any entry
        // already there and leaving it in place after the call; a value of 5 adds "__ct__" -> "5".
        m.put("__ct__", String.valueOf(value));
        MobclickAgent.onEvent(context, id, m);
    }
  
  /**
   * Timed-event begin and end calls use the same init guard as the plain events.
   */
  public void beginEvent(String eventId) {
      if (m_bInitialized && activity != null)
    	  MobclickAgent.onEventBegin(activity,eventId);
	}

  public void beginEvent(String eventId, String label) {
    if (m_bInitialized && activity != null)
  	  MobclickAgent.onEventBegin(activity,eventId,label);
	}
  
  public void endEvent(String eventId) {
	      if (m_bInitialized && activity != null)
	    	  MobclickAgent.onEventEnd(activity,eventId);
	}
  
  public void endEvent(String eventId, String label) {
	    if (m_bInitialized && activity != null)
	    	  MobclickAgent.onEventEnd(activity,eventId,label);
		}
  //加自定义参数
  public void attrEvent(String eventId, HashMap<String, String> attributes) {
	  if (m_bInitialized && activity != null)
    	  MobclickAgent.onEvent(activity, eventId,attributes);
}
  
  /**
   * Routes through onEvent, so the caller's attributes map gains a "__ct__" entry holding acc.
   */
  public void attrEvent(String eventId, HashMap<String, String> attributes,int acc) {
	    if (m_bInitialized && activity != null)
	    	onEvent(activity,eventId,attributes,acc);
}
}
