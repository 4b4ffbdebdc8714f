/*
 * Links the game to QR codes. show2DBCode builds a link carrying this app's ID and a payload, then
 * opens SNSZBarViewActivity to draw it. scan2DBCode opens the camera scanner, and onActivityResult
 * pulls the "info" payload out of the scanned link and hands it to the game on the GL thread.
 * handleOpenURL accepts an incoming link only when its appID matches the configured one.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.code.lib2DBCode.CaptureActivity;
import com.evsara.apphelper.SNSGameHelper;

public class SNSZBarHelper  extends SNSPluginBase {
	private static SNSZBarHelper mHelper;
	private String TAG = "SNSZBarHelper";
	
	public static SNSZBarHelper getHelper()
	{
		if (mHelper == null)
		{
			mHelper = new SNSZBarHelper();
		}
		return mHelper;
	}

	public void show2DBCode(String value)
	{
		// The configured app ID goes into the link so that handleOpenURL can reject links made for
		// other apps.
		String appid = SNSConfigManager.getConfigManager().getSystemInfoValue("kFlurryCallbackAppID");
		value = "http://203.0.113.10/link.php?appID=" + appid + "&info=" + value;
		// Any failure to start the view is swallowed, so the caller gets no signal.
		try
		{
			Bundle bundle = new Bundle();
			bundle.putString("code", value);
			Intent i = new Intent(SNSGameHelper.getHelper().getActivity(),SNSZBarViewActivity.class);
			i.putExtras(bundle);
			SNSGameHelper.getHelper().getActivity().startActivity(i);
		}catch(Exception ex)
		{
			
		}
	}
	
	public void scan2DBCode()
	{
		Intent openCameraIntent = new Intent(SNSGameHelper.getHelper().getActivity(),CaptureActivity.class);
		// Request code 188 marks the scan; the outcome comes back through onActivityResult, which
		// branches on the result code.
		SNSGameHelper.getHelper().getActivity().startActivityForResult(openCameraIntent, 188);
	}
	
	public void handleOpenURL(Uri url)
	{
		String info = url.getQueryParameter("info");
		// Checks run in the order info, appID, then app ID match; any failure returns without
		// showing anything.
		if (info == null || info.length() == 0)
		{
			return;
		}
		
		String appid = url.getQueryParameter("appID");
		if (appid == null || appid.length() == 0)
		{
			return;
		}
		
		if (appid.equals(SNSConfigManager.getConfigManager().getSystemInfoValue("kFlurryCallbackAppID")) == false)
		{
			return;
		}
		
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		
		String[] btnTitle=   {configManager.getLocalizedString("ok", "OK")};
		
		SNSConfigManager.getConfigManager().showAlertDialog("Handle Open Url Called", info, btnTitle, null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result codes other than RESULT_OK and RESULT_GAVE_UP produce no callback.
		if (resultCode == Activity.RESULT_OK) 
		{
			final String scanResult=data.getExtras().getString("result");                        
			
			SNSGameHelper.getHelper().runOnGLThread( new Runnable()
			{
				@Override
				public void run()
				{
					// Only a hierarchical URI has query parameters, so an opaque scan such as
					// "mailto:x" gives null, as does a link without "info".
					String info = Uri.parse(scanResult).isHierarchical() ? Uri.parse(scanResult).getQueryParameter("info") : null;
					SNSGameHelper.getHelper().zbarCallBack(info);
				}
			});
		}
		else if (resultCode == CaptureActivity.RESULT_GAVE_UP)
		{
			SNSGameHelper.getHelper().runOnGLThread( new Runnable()
			{
				@Override
				public void run()
				{
					// Giving up is reported with the same null as an unreadable scan.
					SNSGameHelper.getHelper().zbarCallBack(null);
				}
			});
		}
	}
}
