/*
 * Reports sessions and revenue to Adjust through a lazily created singleton. init configures the
 * SDK once with the app token from the config, falling back to a placeholder when that token is
 * empty, and selects the production environment with verbose logging. onPause and onResume forward
 * to Adjust only after that.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class SNSAdjustHelper extends SNSPluginBase {

	static SNSAdjustHelper helper = null;
	public static SNSAdjustHelper getHelper() {
		if(helper == null)
			helper = new SNSAdjustHelper();
		
		return helper;
	}
	private boolean m_bInitialized = false;
	Activity activity = null;
	private SNSConfigManager mgr = null;
	public void init(Activity context) {
		if(m_bInitialized)
			return;
		activity = context;
		mgr = SNSConfigManager.getConfigManager();
		String appToken = mgr.getSystemInfoValue("kAdjustAppToken");
		if( appToken == null || appToken.length() == 0 )
			appToken = "YOUR_ADJUST_APP_TOKEN";
		Log.i("SNSAdjustHelper","appToken"+appToken);
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		
		AdjustConfig config = new AdjustConfig(context, appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		m_bInitialized = true;
	}
	public void onPause() {
		if(!m_bInitialized || activity == null)
			return;
		Adjust.onPause();
	}
	public void onResume() {
		if(!m_bInitialized || activity == null)
			return;
		Adjust.onResume();
	}
	
	
	/**
	 * Divides by 100 before sending in USD, so 199 becomes 1.99; the event token is read from the
	 * config on each call, and mgr is only set by init, which must run first.
	 */
	public void trackRevenue(String eventName, int value){
		// value is in cents
		float price = value/100.0f;
		String eventToken = mgr.getSystemInfoValue("kAdjustEvent");
		if( eventToken == null || eventToken.length() == 0)
			eventToken = "YOUR_ADJUST_EVENT_TOKEN";
		Log.i("SNSAdjustHelper","eventToken"+eventToken);

		AdjustEvent event = new AdjustEvent(eventToken);
		event.setRevenue(price, "USD");
		
		Adjust.trackEvent(event);
	}
	
	
}
