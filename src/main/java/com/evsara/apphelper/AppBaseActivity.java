/*
 * Hosts the Cocos2d-x game view and routes the Android lifecycle into a game helper and into
 * optional plugin helpers, which are picked by SNSConfigManager.PLATFORM_CURRENT codes and
 * PackageType. onCreate first sets the fromSplash flag from the launch intent. An instance not
 * started by the splash screen loads the native library, relaunches SplashActivity and finishes,
 * and most later callbacks return early on that same flag. Static fields set by staticInit and
 * onCreate hold the shared state: the running activity, the package name, a launch URI and the
 * main activity class. resourceId and getResourceID look up R fields by reflection against the
 * app's package. Several overlays (promo popup, text notice, cross-game image, friend picker
 * dialog) are built in code, created lazily, and hidden with GONE rather than removed.
 */
package com.evsara.apphelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.model.RequestId;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSClassCaller;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSNativeLibLoader;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSShakeHelper;
import com.evsara.snsutils.SNSUMengHelper;
import com.evsara.snsutils.SNSZBarHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.evsara.snsutils.WeiXinHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBaseActivity extends Cocos2dxActivity  implements SNSPopupWindowListener, IWXAPIEventHandler, ApplicationInterface{
	/**
	 * Points at the running game activity. It is assigned near the end of onCreate, after the
	 * splash redirect check, so it stays null for an instance that only redirects.
	 */
	public static AppBaseActivity slotsCasino = null;
	/**
	 * Layout, view and string ids used by the friend picker dialog and the shortcut code. They
	 * start at 0 and nothing in this class assigns them, so they must be filled in before those
	 * views are built.
	 */
	public static int r_string_appname = 0, r_id_fb_listView = 0, r_layout_fb_list_users = 0, R_layout_fb_list_items = 0, R_id_FB_USER_ItemImage = 0, R_id_FB_USER_ItemTitle = 0, R_id_FB_USER_ItemText = 0,
			R_id_FB_USER_CheckBox1 = 0, R_id_button_send = 0, r_id_button_close = 0, R_layout_activity_splash = 0, R_menu_activity_splash = 0;
	public static int r_drawable_close = 0, r_drawable_icon = 0;
	/**
	 * Set by exit() and cleared at the start of onCreate. While it is true, onStop skips its
	 * background hooks, because the process is about to be killed.
	 */
	public static boolean s_willExit = false;
	public static Class<?> appclass =null;
	/**
	 * Set only by staticInit. It is separate from the launch intent's data and feeds the ZBar
	 * handling and the restaurant uuid lookup in onCreate.
	 */
	static Uri mUri = null;
	static String s_packageName = null;
	static String  s_mainActivityName = null;
	static boolean isrunning = false;
	/**
	 * Time in milliseconds when the exit prompt was last shown. onBackPressed uses it to throttle
	 * repeated prompts.
	 */
	private long clickTime;
	
	/**
	 * Stores the URI and package name, then loads the class named by the MAIN_ACTIVITY_NAME
	 * meta-data entry as package + "." + name. Lookup errors are only printed, which leaves
	 * appclass null.
	 */
	public static void staticInit(Activity act, Uri pUri) {
		mUri = pUri;
		s_packageName = act.getPackageName();
		try {
		ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(
				act.getPackageName(), PackageManager.GET_META_DATA);
		s_mainActivityName = appInfo.metaData.getString("MAIN_ACTIVITY_NAME");
		appclass= Class.forName(s_packageName + "." + s_mainActivityName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Turns a dotted resource path into a nested R class name plus a field name. For
	 * "R.drawable.splash", "R." becomes "R$", the split gives ["R$drawable", "splash"], and the
	 * static field splash of <package>.R$drawable is read. It depends on s_packageName, so
	 * staticInit must have run first; onCreate treats a null result as a missing resource.
	 */
	public static Integer resourceId(String res) {
		if(res.startsWith("R.")) {
			res = res.replace("R.", "R$");
		}
		String lst[] = res.split("\\.");
		String str = lst[0];
		for (int i = 1; i < lst.length-1; i++) {
			str = str + "." + lst[i];
		}
		return (Integer)SNSClassCaller.getStaticField(s_packageName + "." + str, lst[lst.length-1]);
	}

	/**
	 * Same path parsing as the one-argument form, but against the given package. The result is
	 * unboxed to int, so a lookup that yields null throws NullPointerException instead of
	 * returning null.
	 */
	public static int resourceId(String res, String packageName) {
		if(res.startsWith("R.")) {
			res = res.replace("R.", "R$");
		}
		String lst[] = res.split("\\.");
		String str = lst[0];
		for (int i = 1; i < lst.length-1; i++) {
			str = str + "." + lst[i];
		}
		return (Integer)SNSClassCaller.getStaticField(packageName + "." + str, lst[lst.length-1]);
	}
	
	Timer timer;
	

	/**
	 * Container for the promo popup. startPopupWindow creates it once and reuses it; onKeyDown
	 * checks its visibility.
	 */
	private LinearLayout framelayout = null;
  
	/**
	 * Bundle from onCreate, later handed to SNSServerHelper.onGameSceneLoaded. It is assigned
	 * before startCheckingGameStatus runs, so the helper sees the restored state.
	 */
	private Bundle instanceState = null;
	
	/**
	 * Splash image laid over the GL view while the game loads. It is null once removeLoadingView
	 * has run.
	 */
	ImageView  loadingView = null;
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface with
        // no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * Nulls the field after removing the view, so later calls do nothing.
	 */
	public void removeLoadingView() {
		if(loadingView != null) {
        	this.mFrameLayout.removeView(loadingView);
    	    loadingView = null;
		}
	}
	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		// Cleared on every creation so that onStop of a new instance is not skipped by an exit
 		// flag left from before.
 		s_willExit = false;
 		Log.i("appdev", "appdev AppbaseActivity onCreate");
 		// Only an intent carrying fromActivity = "logo" keeps fromSplash true. Any other launch
 		// loads the native library here and is redirected below.
 		String activity = getIntent().getStringExtra("fromActivity");
 		if(activity== null || !activity.equals("logo")){
 			fromSplash = false;
 			SNSNativeLibLoader.initNativeLib(this, "game", "libgame.so");
 		}
 		// Called on both paths, because Android requires super.onCreate even when the activity
 		// finishes straight away.
 		super.onCreate(savedInstanceState);

 		// A direct launch starts SplashActivity and finishes, so the game is only built when the
 		// splash screen starts this activity.
 		if(!fromSplash){
 			Intent it = new Intent();
 			it.setClass(this, SplashActivity.class);
 			startActivity(it);
 			finish();
 			return ;
 		}
              
     isrunning = true;
     ImageView borderImage = new ImageView(this); 
     borderImage.setScaleType(ScaleType.FIT_XY);
     // Prefers the splash1 drawable and falls back to splash when resourceId returns null for it.
     Integer imageResId = resourceId("R.drawable.splash1");
     if(imageResId == null)
    	 imageResId = resourceId("R.drawable.splash");
     borderImage.setImageResource(imageResId);
	 // mFrameLayout is the Cocos2dxActivity container that holds the GL view. Adding the image to
	 // it covers the game until removeLoadingView.
	 this.mFrameLayout.addView(borderImage); 
	 loadingView = borderImage;
     
     
      
      PackageType.instance().initSession(this);
      instanceState = savedInstanceState;
      
   	 SNSGameHelper.getHelper().initSession(this);
   	 
   	 Intent intent = getIntent();
	 Uri uri = intent.getData();
	 // The launch intent's data URI carries deep-link parameters: Facebook invite request ids, an
	 // ADXID for the ad plugin, and a gift link.
	 if (uri != null){
		SNSConfigManager.getConfigManager().setContext(this);
	 	String request_ids = uri.getQueryParameter("request_ids");
	 	if(request_ids != null){
			 SNSFacebookHelper.getHelper().setInviteRequestIdParam(request_ids);
	 	}
	 	String uriScheme = uri.getScheme();
	 	String adxid = uri.getQueryParameter("ADXID");
	 	if(adxid != null && adxid.length() > 0){
	 		// The plugin gets initSession first, so it is ready when onUriScheme receives the id.
	 		SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper","initSession",this);
	 		SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper","onUriScheme", adxid);
	 	}
	 	
	 	// The URI scheme is compared with game config parameter 3. The gift and its signature are
	 	// stored only when the scheme matches and both query parameters are present.
	 	String scheme =SNSGameHelper.getHelper().getGameConfigParam(3);
	 	if(uriScheme.equals(scheme)){
	 		String gift = uri.getQueryParameter("gift");
	 		String sig = uri.getQueryParameter("sig");
	 		if(gift != null && sig !=null){
	 			String tmp = null;
				try {
					// The gift is URL-decoded as UTF-8 before it is stored; the signature is
					// stored as received.
					tmp = URLDecoder.decode(gift, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	 			SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGift", tmp);
	 			SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGiftSig", sig);
	 		}
	 	}
	 }
      
      // With shake enabled, the ZBar helper also receives the URI recorded by staticInit.
      if(PackageType.instance().getOpenShake() != 0) {
    	if (mUri != null)
    		SNSZBarHelper.getHelper().handleOpenURL(mUri);
      }
      if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("restaurant")){
	      if(mUri != null){
				String uuid = mUri.getQueryParameter("uuid");
				if(uuid != null){
					// Waits 3000 ms on the main thread, then moves the friend lookup onto the GL
					// thread, where game-side callbacks run.
					Handler handler = new Handler();
					handler.postDelayed(			
						new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
									@Override
									public void run() {
										SNSGameHelper.getHelper().getFriendWeiXinRedDataCallback(uuid);
									}
								});
							}
						},3000);
				}
			}
      }
      
      
      slotsCasino = this;
      
      
      // Calls SNSGameHelper.initSession a second time, after the call above, as part of starting
      // the server-side game scene.
      startCheckingGameStatus();
      
      

      // Logs the SHA hash of each signing certificate (the Facebook key hash)
      try {
          PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);  

          for (Signature signature : info.signatures) {  

              // "SHA" resolves to SHA-1 in standard Java providers. Base64.DEFAULT output ends
              // with a newline.
              MessageDigest md = MessageDigest.getInstance("SHA");  
              md.update(signature.toByteArray()); 
              Log.d("facebook KeyHash:", "-----face------"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
          } 


      } catch (NameNotFoundException e) {
    	  Log.d("facebook KeyHash:", "NameNotFoundException");
      } catch (NoSuchAlgorithmException e) {
    	  Log.d("facebook KeyHash:", "NoSuchAlgorithmException");
      } 
      Log.d("facebook KeyHash:", "slots oncreate()");
      
		
      if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
      {
   	   SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "initSession", this);
      }
      
      // Applies immersive mode on creation; onStart, onResume and the exit dialog's "No" button
      // reapply it.
      hideSystemUI(this.findViewById(android.R.id.content));
      
     // Each plugin is started through callPluginMethod with class and method names as strings,
     // chosen by the numeric platform code. Codes 0 and 15 share the Adjust setup.
     if(SNSConfigManager.PLATFORM_CURRENT == 0 || 
    		 SNSConfigManager.PLATFORM_CURRENT == 15){
    	 SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "init", this);
     } 
     if(SNSConfigManager.PLATFORM_CURRENT == 11) {
      	SNSConfigManager.callPluginMethod("SNSBaiduHelper","getHelper", "init", this);
      }
      if(SNSConfigManager.PLATFORM_CURRENT == 12){
      	SNSConfigManager.callPluginMethod("SNSQiHuHelper","getHelper", "init", this);
      }
      if(SNSConfigManager.PLATFORM_CURRENT == 1){
    	  SNSConfigManager.callPluginMethod("SNSAmazonHelper","getHelper", "initSession", this);
      }
      
      if(SNSConfigManager.PLATFORM_CURRENT == 13){
    	  SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper", "onCreate", this);
    	  SNSConfigManager.callPluginMethod("GameTalkingDataHelper","getHelper", "onCreate", this);
    	  SNSConfigManager.callPluginMethod("GameTalkingDataHelper","getHelper", "setAccount", "");
    	  SNSConfigManager.callPluginMethod("GpayHelper","getHelper", "onCreate", this);
    	  SNSConfigManager.callPluginMethod("MoreGameHelper", "getHelper","onCreate", this);
      }
      
      if(SNSConfigManager.PLATFORM_CURRENT == 15){
    	  SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper","onCreate", this);
      }
      
      if(SNSConfigManager.PLATFORM_CURRENT == 14){
    	  SNSConfigManager.callPluginMethod("SNSMiguBillingHelper","getHelper", "onCreate", this); 
      }
      
      if(PackageType.instance().getOpenShake() != 0){
      	SNSShakeHelper.getHelper().init(this);
      }
      
      // Runs on every platform code, after the platform-specific setup.
      SNSConfigManager.callPluginMethod("AlipayHelper","getHelper", "onCreate", this); 

      SNSFeedbackActivity.getHelper().initFeedback(this);
	}
        
    @SuppressLint("NewApi")
	private void hideSystemUI(View view) {
    	// The flags need API 19 or higher, where SYSTEM_UI_FLAG_IMMERSIVE_STICKY first exists. In
    	// sticky mode a swipe brings the bars back, which is why this is called again on several
    	// events.
    	if (Build.VERSION.SDK_INT > 18 && view !=null) {
    	    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
    	    		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
    	            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    	    view.setSystemUiVisibility(uiOptions);
    	}
    }
    
    /**
     * Registers this activity as the popup listener, which is how startPopupWindow gets called. It
     * then starts the server helper, its game scene, and passes the saved Bundle to
     * onGameSceneLoaded, in that order.
     */
    public void startCheckingGameStatus(){
    	SNSGameHelper.getHelper().initSession(this);
    	SNSConfigManager.getConfigManager().registerPopupWindowlistener(this); 
    	SNSServerHelper.getHelper().initSession(this);
        SNSServerHelper.getHelper().startGameScene();
    	SNSServerHelper.getHelper().onGameSceneLoaded(this,instanceState);
    }
    
	public void onGameSceneLoaded(){
	}
	
	/**
	 * Maps in-app purchase request ids to SKU ids. It is null until the first onStart and is
	 * replaced on every onStart, which drops earlier entries.
	 */
	public Map<RequestId, String> requestIds;
	
    @Override
    public void onStart() {
        super.onStart();
        // The redirect instance stops here, so it creates no request map and starts no plugins.
        if(!fromSplash)
        	 return;
        requestIds = new HashMap<RequestId, String>();
        if(SNSConfigManager.PLATFORM_CURRENT == 1){
        	SNSConfigManager.callPluginMethod("SNSAmazonHelper","getHelper", "onStart");
      }else if( SNSConfigManager.PLATFORM_CURRENT == 0) {
    	  SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper", "onStart");
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "onStart");
		SNSConfigManager.callPluginMethod("SNSFlurryHelper","getHelper", "onStart");
      }else if(SNSConfigManager.PLATFORM_CURRENT == 15){
    	  SNSConfigManager.callPluginMethod("AggregationHelper","getHelper", "onStart");
      }
      
      if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
      {
    	  SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStart");
      }
        
      
      hideSystemUI(this.findViewById(android.R.id.content));
      if(SNSConfigManager.PLATFORM_CURRENT == 12){
      	SNSConfigManager.callPluginMethod("SNSQiHuHelper","getHelper", "gameLogin", false);
      }
    }
    

	@Override
	protected void onStop() {
		super.onStop();
		
		if(SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("AggregationHelper","getHelper", "onStop");
		}
		if(s_willExit == true)
			return;
		// The rest runs only for the game instance when it goes to the background without exit()
		// having been called.
		if(!fromSplash)
			return;
		
		SNSConfigManager.getConfigManager().logErrorInfo("SlotsCasino onStop");
		SNSGameHelper.getHelper().onGoesBackground();
		SNSConfigManager.getConfigManager().logErrorInfo("application goes background");
		if(SNSConfigManager.PLATFORM_CURRENT == 0 ||
				SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "onStop");
			SNSConfigManager.callPluginMethod("SNSFlurryHelper","getHelper", "onStop");
		}
		
		if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
        {
     	   SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStop");
        }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!fromSplash)
			return;
		
		SNSGameHelper.getHelper().onGoesForground();
		SNSConfigManager.getConfigManager().logErrorInfo("application goes forground");
	}
	
	private String currentUser;

	public boolean initApp;

	/**
	 * True from onPause until onResume. The delayed unpause in onResume reads it on the GL thread,
	 * so a pause that comes during that delay keeps the game paused.
	 */
	boolean homeKeyDown = true;
	
	@Override
	protected void onPause() {
		
		// The shake helper is paused before super.onPause, while the activity is still resumed.
		if(PackageType.instance().getOpenShake() != 0){
			SNSShakeHelper.getHelper().onPause();
		}

		super.onPause();
		Log.i("appdev", "appdev AppbaseActivity onPause");
		Handler h = new Handler();
		// SNSConfigManager.setCheckTime runs 800 ms after the pause.
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.getConfigManager().setCheckTime();			
			}
		}, 800);
		
		// UMeng pause and resume run before the fromSplash check, so the redirect instance also
		// reports to them.
		SNSUMengHelper.getHelper().onPause();
		if(!fromSplash)
			return;
		
		homeKeyDown = true;
		
		// The game is paused on the GL thread, where the engine's own state is changed.
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("PAUSE GAME:", "game pause ...");
				SNSGameHelper.getHelper().pauseGame(true);
			}
		});
		
		if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
        {
     	   SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onPause");
        }
		if(SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onPause");
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "onPause");
		}
		if(SNSConfigManager.PLATFORM_CURRENT == 11) {
			SNSConfigManager.callPluginMethod("SNSBaiduHelper","getHelper", "bdOnPause", this);
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == 1){
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper","onPause");
		}
		// VideoAdHelper and GameTalkingDataHelper are paused for codes 13 and 15, but onResume
		// resumes them only for 13.
		if(SNSConfigManager.PLATFORM_CURRENT == 13 || SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper", "onPause");
			SNSConfigManager.callPluginMethod("GameTalkingDataHelper","getHelper", "onPause");
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("AggregationHelper","getHelper", "onPause");
		}
		
	}
	
	@Override
	protected void onResume() {
        super.onResume();
       
        Log.i("appdev", "appdev onResume");

        hideSystemUI(this.findViewById(android.R.id.content));
        SNSUMengHelper.getHelper().onResume();
		if(!fromSplash)
			return;
        
		// Example: resume at 0 ms and pause at 500 ms; at 1000 ms homeKeyDown is true again, so
		// pauseGame(false) is skipped and the game stays paused.
		homeKeyDown = false;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppBaseActivity.this.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if(!homeKeyDown) {
							Log.d("PAUSE GAME:", "game run ...");
							SNSGameHelper.getHelper().pauseGame(false);
						}
						
					}
				});
			}
		}, 1000);

		// The Facebook helper is resumed for this fixed list of platform codes only.
		if(SNSConfigManager.PLATFORM_CURRENT == 1
				|| SNSConfigManager.PLATFORM_CURRENT == 0
				|| SNSConfigManager.PLATFORM_CURRENT == 5
				|| SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 7
				|| SNSConfigManager.PLATFORM_CURRENT == 8
				|| SNSConfigManager.PLATFORM_CURRENT == 9
				|| SNSConfigManager.PLATFORM_CURRENT == 13 || SNSConfigManager.PLATFORM_CURRENT == 15) {
			Log.i("goto", "onResume");
			SNSFacebookHelper.getHelper().onResume();
		}
		if(SNSConfigManager.PLATFORM_CURRENT == 1){
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper","onResume");
		}
		
		if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
        {
     	   SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onResume");
        }
		
		if(SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onResume");
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "onResume");
			// TopNoticeHelper is resumed only when the app keyword equals "colorsweet", ignoring
			// case.
			if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet")){
				SNSConfigManager.callPluginMethod("TopNoticeHelper", "getHelper", "onResume");
			}
		}
		if(SNSConfigManager.PLATFORM_CURRENT == 11) {
			SNSConfigManager.callPluginMethod("SNSBaiduHelper","getHelper", "bdOnReuseme", this);
		}
		if(SNSConfigManager.PLATFORM_CURRENT == 13 ){
			SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper", "onResume");
			SNSConfigManager.callPluginMethod("GameTalkingDataHelper","getHelper", "onResume");
		}
		if(SNSConfigManager.PLATFORM_CURRENT == 15){
			SNSConfigManager.callPluginMethod("AggregationHelper","getHelper", "onResume");
		}
		
		if(PackageType.instance().getOpenShake() != 0){
			SNSShakeHelper.getHelper().onResume();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        if(!fromSplash)
				return;
	        // The server helper writes into the same Bundle that onCreate later passes to
	        // onGameSceneLoaded.
	        SNSServerHelper.getHelper().onSaveInstanceState(outState);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("appdev", "appdev requestCode ==" + requestCode);
		// With shake on, the ZBar helper sees every result, including code 188 and results
		// reaching the redirect instance.
		if(PackageType.instance().getOpenShake() != 0){
			SNSZBarHelper.getHelper().onActivityResult(requestCode, resultCode, data);
		}

		// Request code 188 and the redirect instance stop here, before super and the other helpers
		// see the result.
		if(requestCode == 188 || !fromSplash)
			return;
		
		super.onActivityResult(requestCode, resultCode, data);
		
		SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
		
		
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper", "onActivityResult", requestCode, resultCode, data);

		// The Kakao helper receives results only when the game's language code is "ko".
		if("ko".equals(SNSGameHelper.getHelper().getLanguageCode()))
		{
			SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "onActivityResult", requestCode, resultCode, data);
		}
		
	}
	
	  @Override
	  public void onDestroy() {
		  // Game and ad helpers are torn down only for the game instance. The Aggregation plugin
		  // is destroyed in every case.
		  if(fromSplash) {
	      SNSGameHelper.getHelper().onDestroy();
	      SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "onDestroy");
	      if(SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 15){
	    	  SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper", "onStop");
	    	  SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper", "onDestroy");
	      }
	      if( PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TH_FACEBOOK)
	      {
	   	   SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onDestroy");
	      }
		  }
	      
	      if(SNSConfigManager.PLATFORM_CURRENT == 15){
	    	  SNSConfigManager.callPluginMethod("AggregationHelper","getHelper", "onDestroy");
	      }
	      
	      super.onDestroy();
	      // The QiHu helper is destroyed after super.onDestroy.
	      if(SNSConfigManager.PLATFORM_CURRENT == 12){
			SNSConfigManager.callPluginMethod("SNSQiHuHelper","getHelper", "destroy");
	      }
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The redirect instance consumes every key without acting on it.
		if(!fromSplash)
			return true;
		
		// Only the first back event is handled; repeats from holding the key fall through to
		// super. An open in-app purchase popup is closed first.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(SNSMultiIAPBillingHelper.getHelper().isVisible()) {
				SNSMultiIAPBillingHelper.getHelper().closePopupView();
				return true;
			}
			else {
				if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
					// For the Kakao package type, a logged-in user sends native request 4 to the
					// game data listener before the usual back handling. The cast unboxes the
					// plugin result.
					boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "isKakaoLogin");
					if(islogin) {
						SNSConfigManager.getConfigManager().getGameDataListener().postRequestNative(4);
					}
				}
				
					// An open promo popup is closed instead of prompting to exit.
					if(framelayout != null && framelayout.getVisibility() == View.VISIBLE){
						this.closePopupWindow();
					}
					else {
						onBackPressed();
					}
					
					// A back press is always consumed here, so super.onKeyDown never sees it.
					return true;
					
				
			}
		} else if(keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0){
			
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed while redirecting or while the purchase popup is shown, so they do
		// not reach the game.
		if(!fromSplash || SNSMultiIAPBillingHelper.getHelper().isVisible())
			return true;
		
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 15){
			// The ChartBoost plugin may consume the back press; a null result counts as not
			// consumed.
			Boolean res = (Boolean) SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "backPressed");
			if(res != null && res) {
				return ;
			}
		}
			if(PackageType.instance().getPackageAppKeyword().equals("restaurant") && SNSGameHelper.getHelper().onBackKeyPressed()){
				return ;
			}
		
		// The exit prompt shows at most once every 3800 ms. For example, a press at 0 ms prompts,
		// one at 2000 ms is ignored, and one at 4000 ms prompts again. A negative interval, when
		// the clock moved back, also prompts. super.onBackPressed is never called, so back never
		// simply finishes the activity.
		long time = System.currentTimeMillis();	
		long useTime = time - clickTime;
		if(useTime > 3800 || useTime < 0){	
			clickTime = time;
			showExitPromptDialog();
		}
		
    }

	/**
	 * Marks the exit so onStop skips its background work, finishes the activity, then kills the
	 * process.
	 */
	public void exit() {
		s_willExit = true;
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());  
        System.exit(0);
	}
	
	protected void showExitPromptDialog() {
		// Codes 11 and 12 hand the exit flow to their plugins. Every other code shows the built-in
		// dialog.
		if(SNSConfigManager.PLATFORM_CURRENT == 11) {
			SNSConfigManager.callPluginMethod("SNSBaiduHelper","getHelper", "bdExit");
		} else if(SNSConfigManager.PLATFORM_CURRENT == 12){
			SNSConfigManager.callPluginMethod("SNSQiHuHelper","getHelper", "gameQuit", false);
		} else{
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SNSGameHelper.getHelper().sendRestaurantNotification();
					}
				});			
			// Button index 0 is the first label, "Yes": it tears down the game helper and exits.
			// Any other index keeps playing and reapplies immersive mode, which the dialog can
			// undo.
			SNSDialogListener handle = new SNSDialogListener() {
				
				@Override
				public void onButtonClick(int idx) {
					if(idx == 0) {
						SNSGameHelper.getHelper().onDestroy();
						exit();
					} else {
						hideSystemUI(AppBaseActivity.this.findViewById(android.R.id.content));
					}
				}
			};
			// Save data is uploaded on the UI thread before the dialog opens, whatever the user
			// then chooses.
			SNSGameHelper.getHelper().runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					SNSServerHelper.getHelper().uploadSaveDataToServer();
				}
			});
			Handler handler = new Handler();
			// The dialog appears 600 ms after the notification and upload steps have been posted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SNSConfigManager sns = SNSConfigManager.getConfigManager();
					SNSConfigManager.getConfigManager().showAlertDialog(sns.getLocalizedString("prompt_systemmsg", "System Message"), 
							sns.getLocalizedString("prompt_askexit", "Are you sure you want to quit?"), 
							new String[]{sns.getLocalizedString("prompt_yes", "Yes"), sns.getLocalizedString("prompt_no", "No")}, handle);
				}
			}, 600);
		}
	}
	
	/**
	 * The "addShortcut" flag is set to 1 before the check, so a shortcut is tried at most once per
	 * install, even if the broadcast has no effect. It uses the launcher's INSTALL_SHORTCUT
	 * broadcast, asks for no duplicate, and points the shortcut at SplashActivity.
	 */
	private void addShortcutToDesktop() {
		int addShortcut = SNSConfigManager.getConfigManager().getNSDefaultInt("addShortcut");
		if(addShortcut!= 1){
			SNSConfigManager.getConfigManager().setNSDefaultInt("addShortcut", 1);
			String shortcutName = getResources().getText(AppBaseActivity.r_string_appname).toString();
			if(!hasShortCut()){
					Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					shortcut.putExtra("duplicate", false);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this, AppBaseActivity.r_drawable_icon));
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), SplashActivity.class));
					sendBroadcast(shortcut);
			}
		}
	}
	
	/**
	 * Finds the launcher's settings provider through its read permission, or failing that its
	 * write permission, and queries its favorites table for a row whose title equals the app name.
	 * It returns false when no provider is found or no row matches.
	 */
	public boolean hasShortCut(){
		boolean result = false;
        String AUTHORITY = getAuthorityFromPermission(this,"com.android.launcher.permission.READ_SETTINGS");
        if(AUTHORITY == null){
        	AUTHORITY = getAuthorityFromPermission(this,"com.android.launcher.permission.WRITE_SETTINGS");
        }
        
        if(AUTHORITY == null){
        	Log.e("", "no authority");
        	return result;
        }else{
        	Log.e("", "authority:"+AUTHORITY);        	
        }
        
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        String shortcutName = getResources().getText(AppBaseActivity.r_string_appname).toString();
      
        Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{shortcutName}, null);

        if (c != null && c.moveToFirst()) {
            result = true;
        }
        if (c != null) {
            c.close();
        }

        return result;
	}
   
	/**
	 * Scans the providers of every installed package and returns the authority of the first
	 * provider whose read or write permission equals the given one. The result depends on the
	 * order the package manager lists packages in, and it returns null when nothing matches.
	 */
	static String getAuthorityFromPermission(Context context, String permission){
	    if (permission == null) 
	    	return null;

	    List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
	    if(packs == null) 
	    	return null;


	    for (PackageInfo pack : packs) {
	        ProviderInfo[] providers = pack.providers;
	        if (providers != null) {
	            for (ProviderInfo provider : providers) {
	                if (permission.equals(provider.readPermission)) return provider.authority;
                    if (permission.equals(provider.writePermission)) return provider.authority;
	            }
	        }
	    }
	    return null;
	}
	
	@Override
	public void startPopupWindow() {
		String popupImagePic = SNSConfigManager.getConfigManager().getPopupWindowImagePath();
		if(popupImagePic != null) {
			LinearLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			LinearLayout.LayoutParams lp2 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
	    	if(framelayout == null) {
	    		framelayout = new LinearLayout(this);
	    		framelayout.setGravity(Gravity.CENTER);
	    	    framelayout.setBackgroundColor(0xcc000000);
	    		this.addContentView(framelayout, lp);
	    	} else {
	    		framelayout.removeAllViews();
	    	}
	    		LinearLayout ll2 = new LinearLayout(this);
	    		ll2.setGravity(Gravity.LEFT|Gravity.TOP);
	    		framelayout.addView(ll2, lp2);
    	    	
	    		ImageView btnPop = new ImageView(this);
	    	    DisplayMetrics dm = new DisplayMetrics();
	    	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	    
	    	    // The image gets at least three quarters of the screen in each direction; on a
	    	    // 1080x1920 display that is 810x1440. The close button is at least a sixth of that
	    	    // height, 240 px square.
	    	    int width = dm.widthPixels*3/4;
	    	    int height = dm.heightPixels*3/4;
	    	    
	    	    
	    	    
	    	    btnPop.setMinimumWidth(width);
	    	    btnPop.setMinimumHeight(height);
	    	    btnPop.setImageDrawable(Drawable.createFromPath(popupImagePic));
	    	    btnPop.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the promo image starts the special in-app purchase; the
							// popup stays open.
							SNSConfigManager.getConfigManager().buySpecialIAP();
						}
					});
    	    	ll2.addView(btnPop);
    	    	
    	    	ImageView btnClose = new ImageView(this);
    	    	btnClose.setMinimumWidth(height/6);
    	    	btnClose.setMinimumHeight(height/6);
    	    	
    	    	String closeImagepath = SNSConfigManager.getConfigManager().getPopupWindowCloseImagePath();
    	    	// A configured close image takes precedence over the bundled r_drawable_close
    	    	// drawable.
    	    	if(closeImagepath != null){
    	    		btnClose.setImageDrawable(Drawable.createFromPath(closeImagepath));
    	    	}else{
	    			btnClose.setImageDrawable(this.getResources().getDrawable(AppBaseActivity.r_drawable_close));    	    		
    	    	}
    	    	
    	    	btnClose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						closePopupWindow();
					}
				});
    	    	ll2.addView(btnClose);
    	    	framelayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only hides the container, so startPopupWindow can reuse it.
	 */
	public void closePopupWindow() {
		framelayout.setVisibility(View.GONE);
	}
	
	/**
	 * Needs the map created in onStart.
	 */
	public void storeRequestId(RequestId requestId, String skuId){
	    requestIds.put(requestId, skuId);
	}
	public String getCurrentUser() {
		return currentUser;
	}
	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	/**
	 * SKU prefix: the package id followed by a dot.
	 */
	public String getIAPPrefix() {
		return SNSConfigManager.getConfigManager().getPackageID() + ".";
	}
	
	public Map<RequestId, String> getRequestIDs()
	{
		return requestIds;
	}
	/**
	 * The friend picker dialog currently built. It is kept so a second request is ignored while it
	 * is showing.
	 */
	Dialog facebookDialog = null;
	/**
	 * One entry per friend row, in list order. An empty string means unchecked; otherwise it holds
	 * that row's ItemText uid.
	 */
	ArrayList<String> chekBoxRes = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> itemsList = null;
	Handler imgHandler = new Handler();
	
	/**
	 * Builds a dialog with a checkbox list of friends from itemslist, each map holding ItemImage,
	 * ItemTitle and ItemText. When Send is pressed with at least one friend checked, it passes the
	 * chosen uids and userObj to the callback. Selection state is reset on each call.
	 */
	public void showFaceBookInviteFriendsList(String title, final ArrayList<HashMap<String, Object>> itemslist,
			final SNSFBFriendListListener callback, final Object userObj){

		if(facebookDialog != null && facebookDialog.isShowing()) {
			return;
		}
		itemsList = itemslist;
		chekBoxRes.clear();
		for(int i=0;i<itemslist.size();i++)
			chekBoxRes.add("");

		LinearLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout fb_framelayout = new LinearLayout(this);
	    fb_framelayout.setLayoutParams(lp);
    	fb_framelayout.setGravity(Gravity.LEFT|Gravity.TOP);
	
    	LayoutInflater inflater = LayoutInflater.from(this);
    	LinearLayout ll2 = (LinearLayout)inflater.inflate(r_layout_fb_list_users, null);
    	ll2.setGravity(Gravity.LEFT|Gravity.TOP);
    	if(title != null && title.length() > 0){
    		// "R$id.fb_users_title" already starts with "R$", so resourceId just splits it into
    		// class R$id and field fb_users_title.
    		TextView tview = (TextView)ll2.findViewById(resourceId("R$id.fb_users_title"));
    		tview.setText(title);
    	}
    	
    	fb_framelayout.addView(ll2);
	
		
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int width = LayoutParams.MATCH_PARENT;
	    int height = LayoutParams.MATCH_PARENT;
	    
	    
	    	TextView btnClose = (TextView)ll2.findViewById(r_id_button_close);
	    	
	    	// Closing clears the selection and the list reference without calling the callback.
	    	btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemsList = null;
					chekBoxRes.clear();
					facebookDialog.dismiss();
				}
			});
	    	
	    
		
		
    		ListView list = (ListView)ll2.findViewById(r_id_fb_listView);
    	
    		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
    				itemslist,
    				R_layout_fb_list_items,
    				new String[] {"ItemImage","ItemTitle", "ItemText"},	
    		new int[] {R_id_FB_USER_ItemImage, R_id_FB_USER_ItemTitle, R_id_FB_USER_ItemText}
    		)
    		{
    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    			    RelativeLayout layout = (RelativeLayout)super.getView(position, convertView, parent);
    			    CheckBox cb = (CheckBox)layout.findViewById(R_id_FB_USER_CheckBox1);
    			    // Rows may be recycled through convertView, so each row's checkbox gets its
    			    // position as a tag and its checked state from chekBoxRes, not from the reused
    			    // view.
    			    cb.setTag(new Integer(position));
    			    cb.setChecked((chekBoxRes.get(position).length() > 0));
    			    cb.setOnClickListener(new OnClickListener() {
    			        @Override
    			        public void onClick(View v) {
    			            CheckBox cb = (CheckBox) v;
    			            int index = (Integer)v.getTag();
    			            if(cb.isChecked()) {
    			            	String uid = (String)itemsList.get(index).get("ItemText");
    			            	chekBoxRes.set(index, uid);
    			            } else {
    			            	chekBoxRes.set(index, "");    			            	
    			            }
    			        }
    			    });
    			    return layout;
    			}

    			@Override
    			public void setViewImage(ImageView v, String value) {
    				if(v.getId() == R_id_FB_USER_ItemImage){
    					
    					String file = SNSFacebookHelper.getHelper().getFacebookIconPath(value);
    					File imgf = new File(file);
    					if(imgf.exists()){
    						Bitmap img = BitmapFactory.decodeFile(file);
    						if(img != null)
    							v.setImageBitmap(img);
    						else
    							imgf.delete();
    					}else{
                			v.setImageBitmap(null);    				
    					}

    				}
    			}
    		};
    		list.setAdapter(listItemAdapter);
    	    LinearLayout.LayoutParams lp_list = new LayoutParams(width, height);
            list.setLayoutParams(lp_list);
            
            TextView send = (TextView)ll2.findViewById(R_id_button_send);
            
            send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked uids are joined with commas, then split back into an array. For
					// example, ["", "11", "", "42"] gives "11,42" and then {"11", "42"}. With
					// nothing checked, the dialog stays open.
					String sb = "";
					for(int i=0;i<chekBoxRes.size();i++){
						String s = chekBoxRes.get(i);
						if(s.length()>0){
							if(sb.length() != 0)
								sb += ",";
							sb += chekBoxRes.get(i);
						}
					}
					if(sb.length()>0){
						facebookDialog.dismiss();
						callback.onSendButtonClicked(sb.split("\\,"), userObj);
					}
				}
			});

		    
		    Dialog dialog = new Dialog(this);
		    facebookDialog = dialog;
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(fb_framelayout);
        	Window window = dialog.getWindow();
        	WindowManager.LayoutParams params = window.getAttributes();
        	Display d = this.getWindowManager().getDefaultDisplay();
        	DisplayMetrics dm1 = new DisplayMetrics();
            d.getMetrics(dm1);
            // The dialog takes 90% of the screen height and width; on 1080x1920 that is 972x1728.
            // The sizes come from two separate DisplayMetrics reads of the same display.
            params.height = (int) (dm1.heightPixels*0.9);
            	if(params.width>params.height){
            		params.width = (int) (dm.widthPixels*0.9);
            	}else{
            		params.width = (int) (dm.widthPixels*0.9);
            	}
        	window.setAttributes(params);
        	dialog.show();
	}

    public static Bitmap returnBitMap(String uid){
    	Bitmap bitmap = null;
    	return 0 == 0? null : resizeBitmap(bitmap, 100, 100);
    }
	
    /**
     * Scales independently on each axis to exactly w by h. A 200x50 bitmap with w = h = 100 gets
     * factors 0.5 and 2.0, with filtering on.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap,float w,float h){  
        Matrix matrix = new Matrix();  
        matrix.postScale(w/bitmap.getWidth(), h/bitmap.getHeight());  
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  
    } 
	
	@Override
	public void showSelectorTemplet(String title, ArrayList<HashMap<String, Object>> itemslist) {
		
	}
	public void cancelPush(int id){
        // Cancels a notification this app posted with the given id.
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }
	
	@Override
	public String getAppScheme() {
		return null;
	}
	@Override
	public String getAppKeyword() {
		return "";
	}
	
	/**
	 * Long toast; it must be called on a thread with a Looper, normally the UI thread.
	 */
	public void showMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * WeChat SDK callbacks are logged, then handed on unchanged to WeiXinHelper.
	 */
	@Override
	public void onReq(BaseReq req) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onReq()");
		WeiXinHelper.getHelper().onReq(req);
	}
	
	@Override
	public void onResp(BaseResp resp) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onResp()");
		WeiXinHelper.getHelper().onResp(resp);
	}
	
	/**
	 * Containers for the text notice and the cross-game image popup. Each is inflated once and
	 * then toggled with setVisibility.
	 */
	private LinearLayout framelayout_notice = null;
	private LinearLayout framelayout_notice_img = null;

	public void closeNoticePopupWindow() {
		framelayout_notice.setVisibility(View.GONE);
	}
	public void closeNoticeImgPopupWindow() {
		framelayout_notice_img.setVisibility(View.GONE);
	}
	
	public void showPopupNotice()
	{
		TopNoticeHelper helper = TopNoticeHelper.helper();
		JSONObject noticeList = helper.getNoticeList();
		JSONObject objShow = null;
		// Picks the first notice, in names() order, that has not been viewed. The cross-game popup
		// is shown when there is none.
		JSONArray aryNotice = noticeList.names();
		try {
			// names() returns null for an empty notice list, which the loop condition handles.
			for(int i=0;aryNotice!=null&&i<aryNotice.length();i++){
				String name = aryNotice.getString(i);
				JSONObject obj = noticeList.optJSONObject(name);
				if(helper.isNoticeViewed(obj)){
					continue;
				}
				objShow = obj;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(objShow == null) {
			showCrossGame(null);
			return;
		}
		
		final JSONObject objShowBk = objShow;
		// Type 1 is shown as a text notice in this activity; any other type goes to the image
		// popup through showCrossGame.
		int type = Integer.parseInt(objShow.optString("type"));
		if(type!=1) {
			showCrossGame(objShow);
		} else {
			LinearLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			LayoutInflater inflater = LayoutInflater.from(this);
			if(framelayout_notice == null) {
				framelayout_notice = (LinearLayout)inflater.inflate(this.getResourceID("layout", "layout_notice_popup"), null);
				framelayout_notice.setBackgroundColor(0xcc000000);
				this.addContentView(framelayout_notice, lp);
			}
			framelayout_notice.setVisibility(View.VISIBLE);
			
			String content = objShow.optString("content");
			TextView iv_sns_promp_content = (TextView)framelayout_notice.findViewById(this.getResourceID("id", "sns_promp_content"));
			iv_sns_promp_content.setText(content);
			
			Button iv_sns_notice_ok = (Button)framelayout_notice.findViewById(this.getResourceID("id", "sns_notice_ok"));
			// Listeners are set again on every call, so they refer to the notice now shown and not
			// to one captured earlier. Only OK marks the notice as clicked; cancel and close only
			// hide it.
			iv_sns_notice_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.noticeClicked(objShowBk);
					closeNoticePopupWindow();
				}
			});
			
			Button iv_sns_notice_cancle = (Button)framelayout_notice.findViewById(this.getResourceID("id", "sns_notice_cancle"));
			iv_sns_notice_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeNoticePopupWindow();
				}
			});
			
			Button iv_sns_notice_close = (Button)framelayout_notice.findViewById(this.getResourceID("id", "sns_notice_close"));
			iv_sns_notice_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					closeNoticePopupWindow();
				}
			});
		}
	}
	
	/**
	 * With a null argument it picks the first unviewed entry of the cross-game list, in names()
	 * order, and returns early when the list is empty. The popup is shown only once the helper
	 * reports the entry's image as loaded; otherwise the call does nothing.
	 */
	public void showCrossGame(JSONObject notice) {
		TopNoticeHelper helper = TopNoticeHelper.helper();
		JSONObject objShow = notice;
		if(objShow==null) {
			JSONObject crossGameList = helper.getCrossGameList();
			if(crossGameList.length()<=0) return;
			
			JSONArray aryNotice = crossGameList.names();
			for(int i=0;i<aryNotice.length();i++){
				String name = aryNotice.optString(i);
				JSONObject obj = crossGameList.optJSONObject(name);
				if(helper.isNoticeViewed(obj)){
					continue;
				}
				objShow = obj;
				break;
			}
			// All entries viewed: pick a random one
			if(objShow == null) {
				int count = aryNotice.length();
				if(count>0) {
					// Math.random() is below 1, so the index is in 0 to count - 1.
					int index = (int)((Math.random()*count));
					String name = aryNotice.optString(index);
					JSONObject obj = crossGameList.optJSONObject(name);
					if(obj!=null) {
						objShow = obj;
					}
				}
			}
			
			if(objShow == null)return;
		}
		 
		if(objShow!=null&&helper.isNoticeImageLoaded(objShow)) {
			final JSONObject objShowBk = objShow;
			String imagePath = helper.getImageFilePath(objShowBk);
			
			LinearLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			LayoutInflater inflater = LayoutInflater.from(this);
			if(framelayout_notice_img == null) {
				framelayout_notice_img = (LinearLayout)inflater.inflate(getResourceID("layout", "layout_popup"), null);
				framelayout_notice_img.setBackgroundColor(0xcc000000);
				this.addContentView(framelayout_notice_img, lp);
			}
			framelayout_notice_img.setVisibility(View.VISIBLE);
			
			DisplayMetrics dm = new DisplayMetrics();
    	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
    	    ImageView picView = (ImageView)framelayout_notice_img.findViewById(this.getResourceID("id", "popup_pic"));
		  Drawable drawablePic = Drawable.createFromPath(imagePath);
			picView.setImageDrawable(drawablePic);
			android.view.ViewGroup.LayoutParams p = picView.getLayoutParams();
			// The image fills the screen height and keeps its aspect ratio. For a screen 1080 px
			// high and an 800x600 image, the width is 1080*800/600 = 1440.
			p.width = dm.heightPixels*drawablePic.getIntrinsicWidth()/drawablePic.getIntrinsicHeight();
			p.height = dm.heightPixels;
			picView.setLayoutParams(p);
			picView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SNSConfigManager.getConfigManager();
					helper.noticeClicked(objShowBk);
					closeNoticeImgPopupWindow();
				}
			});
			
			ImageView closeView = (ImageView)framelayout_notice_img.findViewById(this.getResourceID("id", "popup_close"));
			closeView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeNoticeImgPopupWindow();
				}
			});
		}
	}
	
	/**
	 * Caches resolved resource ids under keys such as "layout.layout_popup". Only successful
	 * lookups are stored, so a failing name is retried and alerts again each time.
	 */
	private JSONObject resIDCache = new JSONObject();
	
	/**
	 * Reads R$<nestClass>.<fieldName> from the config manager's package id, not from
	 * s_packageName. On any failure it shows the key in an alert dialog and returns 0.
	 */
	public int getResourceID(String nestClass, String fieldName) {
		String key = nestClass+"."+fieldName;
		if(resIDCache.has(key))
		{
			return resIDCache.optInt(key);
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			Class<?> cls = Class.forName(mgr.getPackageID()+".R$"+nestClass);
			int resID = cls.getDeclaredField(fieldName).getInt(null);
			resIDCache.put(key, resID);
			return resID;
		}
		catch(Exception e){
			e.printStackTrace();
			mgr.showAlertDialog("Alert", key, new String[]{"ok"}, new SNSDialogListener() {
				@Override
				public void onButtonClick(int idx) {
				}
			});
		}
		return 0;
	}
	
	/**
	 * True by default. onCreate sets it false for launches that did not come from the splash
	 * screen, and most lifecycle callbacks return early on that.
	 */
	boolean fromSplash = true;
	/**
	 * Built when the activity is constructed on the main thread, so messages run there. A message
	 * with what == 1 calls memInfo.getmem_UNUSED with this activity; every message also goes to
	 * the default handling.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
                case 1:
                  {
                    memInfo.getmem_UNUSED(AppBaseActivity.this);
                  }
            }
        	super.handleMessage(msg);
        }
  };
	
}
