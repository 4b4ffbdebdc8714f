/*
 * Hosts a feedback screen and a set of HTTP calls between the game and its backend. When launched
 * as an activity, the screen takes typed text, posts it with device and save details, and shows a
 * success or retry dialog. The same post, an error report, feedback-reply and mail queries, reward
 * lists, help requests and group purchase calls are also public methods on a lazily created shared
 * instance. Every request goes through SNSHttpHelper with RequestParams. Most response handlers
 * rebuild the server JSON into a new JSON string and pass a status flag (1 for success, 0 for
 * failure) plus that string to an SNSGameHelper callback through runOnGLThread.
 */
package com.evsara.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.toplib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSFeedbackActivity extends Activity{
	
	/**
	 * Log tag; sendFeedbackHttp uses it to log the mail id the server returns.
	 */
	private String TAG = SNSFeedbackActivity.class.getSimpleName();
	/**
	 * Text box the user types into. The Retry and Send By Email buttons in processFailed read it
	 * again, so init must have set it before any of those dialogs can appear.
	 */
	private EditText feedback;
	/**
	 * Holds the optional "text" extra from the launching intent and keeps its empty default when
	 * the intent carries no extras.
	 */
	private String mText = "";
	/**
	 * One listener serves both the cancel and send buttons, which it tells apart by view id.
	 * initClickListener builds it before init attaches it.
	 */
	private View.OnClickListener mClickListener;
	private Button send;
	/**
	 * sendFeedback checks isShowing on this dialog and starts a new post only when it is not
	 * showing.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Shared instance handed out by getHelper. It is made with new rather than launched, so
	 * onCreate never runs on it and its view fields stay null. For that reason, sendFeedbackHttp
	 * builds its dialog on mActivity instead of on this object.
	 */
	private static SNSFeedbackActivity mFeedbackActivity;
	/**
	 * Activity stored by initFeedback. sendFeedbackHttp builds its success dialog on it, so
	 * initFeedback must run on the shared instance before that call.
	 */
	private Activity mActivity;
	
	/**
	 * Returns the one shared instance and creates it on the first call. Later calls return the
	 * same object, so an activity set once through initFeedback stays in place for later network
	 * calls.
	 */
	public static SNSFeedbackActivity getHelper() {
		if(mFeedbackActivity == null) {
			mFeedbackActivity = new SNSFeedbackActivity();
		}
		return mFeedbackActivity;
	}
	
	/**
	 * Stores the dialog context that sendFeedbackHttp needs. Call this on the instance from
	 * getHelper before sending feedback through it.
	 */
	public void initFeedback(Activity pActivity) {
		mActivity = pActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before init looks up buttons and the text box by id; otherwise
		// findViewById would return null.
		this.setContentView(R.layout.layout_feedback);
		
		final Bundle extras = this.getIntent().getExtras(); 
		// getExtras returns null when the intent has no extras, and this guard then keeps mText at
		// its empty default. If extras exist but have no "text" key, mText becomes null.
		if (extras != null) mText = extras.getString("text");

		// The listener must exist first, because init hands mClickListener to both buttons;
		// reversing these two calls would attach a null listener.
		initClickListener();
		init();
	}

	/**
	 * Caches the views and the loading dialog that the send path and the failure dialog read
	 * later, and connects both buttons to the one shared listener.
	 */
	private void init() {
		Button cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(mClickListener);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(mClickListener);

		feedback = (EditText) findViewById(R.id.feedback);

		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * Builds the single click handler. Cancel closes the screen. Send reads the text box and
	 * either warns about empty input or passes the text to sendFeedback.
	 */
	private void initClickListener() {
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancle) {
					finish();
				} else if (v.getId() == R.id.send) {
					final String content = feedback.getText().toString();
					// Only a zero-length string is rejected; text made only of spaces passes this
					// check and is sent.
					if (content.length() == 0) {
						
						// Title and message come from localized strings, with the English
						// fallbacks used when no translation is found.
						SNSConfigManager mgr = SNSConfigManager.getConfigManager();
						AlertDialog alertDialog = new AlertDialog.Builder(SNSFeedbackActivity.this)
								.setTitle(mgr.getLocalizedString("Failed","Failed"))
							    .setMessage(mgr.getLocalizedString("feedback_content","Please type more words."))
							    .setNegativeButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
								}).create();
								alertDialog.show();
						// Returning here keeps empty text from reaching sendFeedback; the user
						// stays on the screen with the warning dialog showing.
						return;
					}
					sendFeedback(content);
				}
			}
		};
	}
	
	/**
	 * Posts the typed feedback together with device, save and game details. The answer is reported
	 * to the game through gameFeedCallBack: 1 plus a thank-you dialog that closes this screen, or
	 * processFailed on any failure.
	 */
	private void sendFeedback(final String content) {
		// The whole request is skipped while the loading dialog is showing, so a second tap does
		// not start a parallel post through this path.
		if(!loadingDialog.isShowing()){
			beginWait();
		
		String nurl = "http://notice.studio.example/postAdvise.php";
		// A device language of "zh" switches the post to a second host; every other language goes
		// to the default one.
		if(SNSMiscUtil.getDeviceLanguage().equals("zh")) {
			Log.i("mira", "mira getDeviceLanguage = " + SNSMiscUtil.getDeviceLanguage());
			nurl = "http://notice.studio-cn.example/postAdvise.php";
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String bundleId = mgr.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String version = mgr.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		// The payment count is fixed at 0 here, so the server always receives "0" for paymentCount
		// from this method.
		int payCount = 0;
		String serialStr = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		
		RequestParams params = new RequestParams();
		params.put("gameID", mgr.getTopAppID());
		    	
    	params.put("userID", mgr.getCurrentUserID());
    	
    	params.put("packageID", bundleId);
    	// osType and brand are fixed values. Number fields become text by appending an empty
    	// string, so a game level of 12 is sent as "12".
    	params.put("osType", "2");
    	params.put("osVersion", osVersion);
    	params.put("deviceModel", SNSMiscUtil.getDeviceModel());
    	params.put("brand", "");
    	params.put("saveID", mgr.getCurrentSaveID());
    	params.put("country", SNSMiscUtil.getDeviceCountry());
    	params.put("language", SNSMiscUtil.getDeviceLanguage());
    	params.put("message", content);
    	params.put("clientVer", version);
    	params.put("gamelevel", level + "");
    	params.put("paymentCount",  payCount + "");
    	params.put("serialNum", serialStr);
    	
    	
    	// The post is asynchronous: this method returns at once, and exactly one of the two
    	// handlers below runs later with the outcome.
    	SNSHttpHelper.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	// The wait ends before any branch so that every exit path, including the early
            	// returns, clears it.
            	endWait();
            	// A null or empty body counts as a failure even though the HTTP call itself
            	// succeeded.
            	if(content == null || content.length() == 0) {
            		processFailed();
            		return;
            	}
            	int  success = 0;
        		try {
        			// optInt gives 0 when "success" is missing, and a body that is not JSON leaves
        			// success at 0 through the catch. Both cases end in processFailed. Only
        			// exactly 1 is accepted, so {"success":2} also fails.
        			JSONObject respDict = new JSONObject(content);
        			success = respDict.optInt("success");
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		
        		if(success != 1) {
        			processFailed();
        			return;
        		}
        		
        		// The game is told about success before the dialog appears, so the callback does
        		// not wait for the user to press OK.
        		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().gameFeedCallBack(1);
						
					}
				});
        		AlertDialog alertDialog = new AlertDialog.Builder(SNSFeedbackActivity.this)
						.setTitle(SNSConfigManager.getConfigManager().getLocalizedString("Success","Success"))
					    .setMessage(SNSConfigManager.getConfigManager().getLocalizedString("feedback_success","Thank you very much for your recommendation, we will keep working to improve our game!"))
					    .setNegativeButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Pressing OK both dismisses the dialog and closes the
									// feedback screen, returning the user to the previous
									// activity.
									SNSFeedbackActivity.this.finish();
								}
						}).create();
						alertDialog.show();
    		}
            
            @Override
            public void onFailure(Throwable error) {
            	// A network error takes the same route as a bad body: callback 0 plus the retry
            	// dialog.
            	endWait();
            	processFailed();
            }
    	});
		}
	}
	
	/**
	 * Sends the same fields as sendFeedback without needing the feedback screen. It reports
	 * through sendEmailReslut instead of gameFeedCallBack: (1, server id) on success, and (0, -1)
	 * for an empty body, a success flag other than 1, or a network failure. It does not check the
	 * loading dialog, so repeated calls each send a request.
	 */
	public void sendFeedbackHttp(final String content) {
    	String nurl = "http://notice.studio.example/postAdvise.php";
		if(SNSMiscUtil.getDeviceLanguage().equals("zh")) {
			Log.i("mira", "mira getDeviceLanguage = " + SNSMiscUtil.getDeviceLanguage());
			nurl = "http://notice.studio-cn.example/postAdvise.php";
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String bundleId = mgr.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String version = mgr.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		int payCount = 0;
		String serialStr = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		
		RequestParams params = new RequestParams();
		params.put("gameID", mgr.getTopAppID());
		    	
    	params.put("userID", mgr.getCurrentUserID());
    	
    	params.put("packageID", bundleId);
    	params.put("osType", "2");
    	params.put("osVersion", osVersion);
    	params.put("deviceModel", SNSMiscUtil.getDeviceModel());
    	params.put("brand", "");
    	params.put("saveID", mgr.getCurrentSaveID());
    	params.put("country", SNSMiscUtil.getDeviceCountry());
    	params.put("language", SNSMiscUtil.getDeviceLanguage());
    	params.put("message", content);
    	params.put("clientVer", version);
    	params.put("gamelevel", level + "");
    	params.put("paymentCount",  payCount + "");
    	params.put("serialNum", serialStr);	
		
    	SNSHttpHelper.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	if(content == null || content.length() == 0) {
            		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
        				@Override
        				public void run() {
        					SNSGameHelper.getHelper().sendEmailReslut(0, -1);					
        				}
        			});
            		return;
            	}
            	int  success = 0;
            	int id = -1;
        		try {
        			JSONObject respDict = new JSONObject(content);
        			success = respDict.optInt("success");
        			// id falls back to -1 when absent, the same value the failure paths send. If
        			// parsing throws, both success and id keep their defaults, which leads to (0,
        			// -1).
        			id = respDict.optInt("id", -1);
        			Log.i(TAG,"mira mailid = " + id);
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		
        		if(success == 1) {       		
        				// Copied into a final local so the runnable can capture it.
        				final int mailId = id;
	            		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
		        			@Override
		        			public void run() {
		        				SNSGameHelper.getHelper().sendEmailReslut(1, mailId);					
		        			}
	            		});
	            		
	            		// The success dialog is built on mActivity, since this object may be the
	            		// shared instance, which has no window of its own.
	            		AlertDialog alertDialog = new AlertDialog.Builder(SNSFeedbackActivity.this.mActivity)
								.setTitle(SNSConfigManager.getConfigManager().getLocalizedString("Success","Success"))
							    .setMessage(SNSConfigManager.getConfigManager().getLocalizedString("feedback_success","Thank you very much for your recommendation, we will keep working to improve our game!"))
							    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// After OK, full-screen flags are reapplied to the
											// game activity's content view so that the game view
											// is put back into immersive mode once the dialog is
											// gone.
											hideSystemUI(SNSGameHelper.getHelper().getActivity().findViewById(android.R.id.content));
										}
								}).create();
					// Touching outside does not dismiss the dialog; only the OK button closes it.
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
	            		
        		} else {
        			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
        				@Override
        				public void run() {
        					SNSGameHelper.getHelper().sendEmailReslut(0, -1);					
        				}
        			});
        		}			
    		}
            
            @Override
            public void onFailure(Throwable error) {
            	SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
    				@Override
    				public void run() {
    					SNSGameHelper.getHelper().sendEmailReslut(0, -1);					
    				}
    			});
            }
    	});
	}
	
	/**
	 * Posts an error text to the error endpoint with the same device and save fields as feedback.
	 * It has no language-based host switch and does nothing on failure.
	 */
	public void sendErrorMessage(String content) {
		String nurl = "http://notice.studio.example/postError.php";
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String bundleId = mgr.getPackageID();
		String osVersion = SNSMiscUtil.getOSVersion();
		String version = mgr.getPackageVersion();
		int level = SNSGameHelper.getHelper().getGameLevel();
		int payCount = 0;
		String serialStr = SNSGameHelper.getHelper().getSerialNumberOfSaveFile();
		String utfContent = "";
		try {
			// The text is URL-encoded as UTF-8 before it is put in the params, so "a b" is sent as
			// "a+b". If the encoding throws, the message goes out as an empty string.
			utfContent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.put("gameID", mgr.getTopAppID());
		    	
    	params.put("userID", mgr.getCurrentUserID());
    	
    	params.put("packageID", bundleId);
    	params.put("osType", "2");
    	params.put("osVersion", osVersion);
    	params.put("deviceModel", SNSMiscUtil.getDeviceModel());
    	params.put("brand", "");
    	params.put("saveID", mgr.getCurrentSaveID());
    	params.put("country", SNSMiscUtil.getDeviceCountry());
    	params.put("language", SNSMiscUtil.getDeviceLanguage());
    	params.put("message", utfContent);
    	params.put("clientVer", version);
    	params.put("gamelevel", level + "");
    	params.put("paymentCount",  payCount + "");
    	params.put("serialNum", serialStr);
    	
    	
    	SNSHttpHelper.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	// On success, the error record is cleared by setting it to an empty string. On
            	// failure, it is left untouched.
            	SNSGameHelper.getHelper().setErrorFileRecord("");
            }
            @Override
            public void onFailure(Throwable error) {
            }
    	});
		
	}
	
	
	/**
	 * Fetches the replies to earlier feedback for the current game and user, keeping only id,
	 * message and any gold, gem and text in each reply. The result goes to queryFeedbackCallback
	 * as (1, JSON) or (0, null).
	 */
	public void queryFeedback(final String adviseId) {
		String nurl = "http://notice.studio.example/queryAdvise.php";
		if(SNSMiscUtil.getDeviceLanguage().equals("zh")) {
			Log.i("mira", "mira getDeviceLanguage = " + SNSMiscUtil.getDeviceLanguage());
			nurl = "http://notice.studio-cn.example/queryAdvise.php";
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		  
		RequestParams params = new RequestParams();
		params.put("gameID", mgr.getTopAppID());
    	params.put("userID", mgr.getCurrentUserID());
    	params.put("adviseID", adviseId);

    	SNSHttpHelper.get(nurl, params, new AsyncHttpResponseHandler(){			  
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A status other than 200 or an empty body leads to no callback at all, so the
				// game gets no answer in that case.
				if (statusCode == 200 && content != null && content.length() != 0) {
					try {
						JSONObject cocosDict = null; 
						JSONObject dic = new JSONObject(content);
						
						if (dic != null) {
							cocosDict = new JSONObject();
							// getJSONArray throws when "list" is missing; the catch then sends (0,
							// null). A body that is not JSON goes the same way.
							JSONArray replyArr = dic.getJSONArray("list");
							JSONArray gmReplyMials =  new JSONArray();
							// The array is attached before it is filled; because the same object
							// is referenced, entries added in the loop appear when cocosDict is
							// serialized.
							cocosDict.put("userData", gmReplyMials);
							int replySize = replyArr.length();
							for(int i = 0;i < replySize;i++) {
								JSONObject replyGMData = replyArr.getJSONObject(i);
								String feedbackID = replyGMData.optString("id");
								String message = replyGMData.optString("message");
								// The value -1 means "not provided", but it only survives when the
								// entry has no "reply" object. If reply exists, optInt gives 0 for
								// a missing gold or gem. For example, reply {"gold":10} yields
								// gold 10 and gem 0, and no text key.
								int goldNS = -1;
								int gemNS = -1;
								String textNS = "";
								JSONObject replyData = replyGMData.optJSONObject("reply");
								if(replyData != null){
									goldNS = replyData.optInt("gold");
									gemNS =replyData.optInt("gem");
									textNS =replyData.optString("text");

								} 
								JSONObject mailData = new JSONObject();
								mailData.put("id", feedbackID);
								if(message != null){
									mailData.put("message", message);
								}
								if(goldNS != -1){
									mailData.put("gold",goldNS);
								}
								if(gemNS != -1){
									mailData.put("gem",gemNS);
								}
								// text is added only when it is non-empty; a reply with text ""
								// leaves the key out.
								if(textNS != null && textNS.length() > 0){
									mailData.put("text",textNS);
								}
								gmReplyMials.put(mailData);
								

							}
							
						} 
					
						// Final copy for the runnable. The result has the shape
						// {"userData":[{"id":...,"message":...,"gold":...}]}.
						final JSONObject dat = cocosDict;
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryFeedbackCallback(1, dat.toString());								
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryFeedbackCallback(0, null);
							}
						});
					}
				}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryFeedbackCallback(0, null);					
						}
					});
				}
			});

	}
	
	/**
	 * Reports failure to the game with gameFeedCallBack(0) and offers three choices: Cancel,
	 * Retry, or send the text by email.
	 */
	private void processFailed() {
		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				SNSGameHelper.getHelper().gameFeedCallBack(0);
				
			}
		});
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Error")
			    .setMessage("Send content failed, retry?")
			    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
				})
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// Retry reads the text box again instead of reusing the failed text, so
						// any edits the user made are sent. The call goes back through
						// sendFeedback's isShowing guard.
						String content = feedback.getText().toString();
						sendFeedback(content);
					}
			}).setNeutralButton("Send By Email",new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						SNSConfigManager mgr = SNSConfigManager.getConfigManager();
						final String content = feedback.getText().toString();
						// Hands the current text to the config manager's support email routine,
						// without going through the server.
						mgr.writeEmailToSupport(content);
					}
				})
				.create();
				alertDialog.show();
				
	}

	private void beginWait() {
	}
	
	private void endWait() {
	}
	
	/**
	 * Requests mail for the current user and passes registration, login, level and total pay
	 * values as query params. When the server list is non-empty, the whole response, with an added
	 * userData array, goes to getSystemMessageCallback.
	 */
	public void querySystemMsg(int reg, int login, int level, int cursor,
			int pay) {
		
		String serverName = SNSConfigManager.getConfigManager().getServerName();
		
		String url = "http://" + serverName + "/api/mail.php?";
		// A positive cursor is added to the query string, for example 20 gives
		// "mail.php?cursor=20". For 0 or a negative value it is left out. RequestParams adds the
		// other fields after it.
		if(cursor > 0){
			url = "http://" + serverName + "/api/mail.php?cursor="+ cursor;
		}
		RequestParams params = new RequestParams();
		params.put("uid", SNSConfigManager.getConfigManager().getCurrentUserID());
		params.put("total_pay", pay + "");
		params.put("reg_at", reg + "");
		params.put("login_at", login + "");
		params.put("level", level + "");
		  
    	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){			  
			@Override
			public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
				// Non-200 statuses produce no callback.
				if (statusCode == 200) {
					try {
						JSONObject dic = new JSONObject(content);
						JSONArray contentArr = new JSONArray();
						// userData is attached before it is filled. Because the same array object
						// is referenced, the mails added in the loop appear in the final toString.
						dic.put("userData",contentArr);
						if (dic != null) {
							// getString turns a numeric cursor into text, so {"cursor":20} is sent
							// on as "20". A missing cursor throws and triggers the (0, null)
							// callback.
							String cursorStr = dic.getString("cursor");
							dic.put("cursor",cursorStr);
							JSONArray replyArr = dic.getJSONArray("list");
							int replySize = replyArr.length();
							// the callback is only sent when there are mails
							if (replySize != 0) {
								JSONObject replyGMData;
								// Each mail must carry all six keys. getString throws on any
								// missing one, which drops the whole batch into the failure
								// callback. start_at and expire_at are renamed start and expire.
								for(int i = 0;i < replySize;i++) {
									replyGMData = replyArr.getJSONObject(i);
									
									String mailID = replyGMData.getString("id");
									String subject = replyGMData.getString("subject");
									String body = replyGMData.getString("body");
									String attach = replyGMData.getString("attach");
									String start = replyGMData.getString("start_at");
									String expire = replyGMData.getString("expire_at");
									JSONObject mailData = new JSONObject();
									mailData.put("id", mailID);
									if(subject != null){
										mailData.put("subject", subject);
									}
									if(body != null){
										mailData.put("body", body);
									}
									if(attach != null){
										mailData.put("attach", attach);
									}
									if(start != null){
										mailData.put("start", start);
									}
									if(expire != null){
										mailData.put("expire", expire);
									}
									contentArr.put(mailData);								
									
								}

								// The string includes the server's own keys, such as list, as well
								// as the added userData and the rewritten cursor.
								final String dataContent = dic.toString();
								SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
									
									@Override
									public void run() {
										SNSGameHelper.getHelper().getSystemMessageCallback(1, dataContent);								
									}
								});
							}
						} 
						
					} catch (JSONException e) {
						e.printStackTrace();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().getSystemMessageCallback(0, null);
							}
						});
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
					@Override
					public void run() {
						SNSGameHelper.getHelper().getSystemMessageCallback(0, null);					
					}
				});
			}
		});
	}
	
/**
 * Sends a smash reward record and passes the server's reward lists back through
 * syncSmashRewardCallback(1, JSON). Parse errors and network failures are only logged, so the game
 * gets no callback in those cases.
 */
public void syncSmashReward(int itemID,int itemNum,String data,int isBestReward) {
		
		String url;
		// When the static LOCAL_TIME flag is set, a fixed host is used; otherwise the host name
		// comes from the config manager.
		if(SNSConfigManager.LOCAL_TIME){
			url = "http://game.studio-cn.example/api/smash.php?action=sync";
		}else{
			 String serverName = SNSConfigManager.getConfigManager().getServerName();
			 url = "http://" + serverName + "/api/smash.php?action=sync";
		}
		
		RequestParams params = new RequestParams();
		params.put("itemID", itemID + "");
		params.put("itemNum", itemNum + "");
		params.put("data", data);
		params.put("isBestReward", isBestReward + "");
		  
    	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){			  
			@Override
			public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					try {
						JSONObject dic = new JSONObject(content);
						JSONObject rewardListDic = new JSONObject();
						if (dic != null && rewardListDic != null) {
							// getJSONArray throws when smashRewardList or bestData is missing. The
							// catch only logs it, so in that case no callback is sent.
							JSONArray lists = dic.getJSONArray("smashRewardList");
							if (lists != null) {
								int listSize = lists.length();
								JSONArray rewardArr = new JSONArray();
								rewardListDic.put("smashRewardList",rewardArr);
								for(int i = 0;i < listSize;i++) {
									
									JSONObject rewardDict = lists.getJSONObject(i);

									String itemID = rewardDict.optString("itemID");
									String data = rewardDict.optString("data");
									
									if (itemID != null && data != null) {
										JSONObject rewardData = new JSONObject();
										rewardArr.put(rewardData);
										
										if (data != null) {
											rewardData.put("data",data);
										}
										rewardData.put("itemID",itemID);
										// optInt gives 0 for a missing itemNum, and 0 is sent as
										// 1. So an entry without itemNum gets itemNum 1, while
										// itemNum 4 stays 4.
										int itemCount = rewardDict.optInt("itemNum");
										if(itemCount != 0) {
											rewardData.put("itemNum", itemCount);
										} else {
											rewardData.put("itemNum", 1);
										}
										// A non-zero cdate is copied under the key cDate; a zero
										// value is left out.
										double cDate = rewardDict.optDouble("cdate");
										if (cDate != 0) {
											rewardData.put("cDate",cDate);
										}
									}
									
								}
							}
							
							// bestData entries follow the same copy rules as the list above, but
							// go into bestRewardList.
							JSONArray bestLists = dic.getJSONArray("bestData");
							if (bestLists != null) {
								int bestListSize = bestLists.length();
								JSONArray bestRewardArr = new JSONArray();
								rewardListDic.put("bestRewardList",bestRewardArr);
								for(int i = 0;i < bestListSize;i++) {
									
									JSONObject rewardDict = bestLists.getJSONObject(i);

									String itemID = rewardDict.optString("itemID");
									String data = rewardDict.optString("data");
									
									if (itemID != null && data != null) {
										JSONObject rewardData = new JSONObject();
										bestRewardArr.put(rewardData);
										
										if (data != null) {
											rewardData.put("data",data);
										}
										rewardData.put("itemID",itemID);
										int itemCount = rewardDict.optInt("itemNum");
										if(itemCount != 0) {
											rewardData.put("itemNum", itemCount);
										} else {
											rewardData.put("itemNum", 1);
										}
										double cDate = rewardDict.optDouble("cdate");
										if (cDate != 0) {
											rewardData.put("cDate",cDate);
										}
									}
									
								}
							}
							
							// The result has the shape
							// {"smashRewardList":[...],"bestRewardList":[...]}, with each entry
							// holding data, itemID, itemNum and an optional cDate.
							final String rewardCotent = rewardListDic.toString();
							SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									SNSGameHelper.getHelper().syncSmashRewardCallback(1, rewardCotent);								
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// A failed request gets no callback here.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

/**
 * Fetches the current smash reward lists with no params. It reshapes them exactly like
 * syncSmashReward and reports through querySmashRewardsCallback. Errors are only logged, with no
 * callback.
 */
public void querySmashRewards() {
	
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		url = "http://game.studio-cn.example/api/smash.php";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/smash.php";
	}
	
	SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){			  
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					JSONObject rewardListDic = new JSONObject();
					if (dic != null && rewardListDic != null) {
						JSONArray lists = dic.getJSONArray("smashRewardList");
						if (lists != null) {
							int listSize = lists.length();
							JSONArray rewardArr = new JSONArray();
							rewardListDic.put("smashRewardList",rewardArr);
							for(int i = 0;i < listSize;i++) {
								
								JSONObject rewardDict = lists.getJSONObject(i);

								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									rewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						JSONArray bestLists = dic.getJSONArray("bestData");
						if (bestLists != null) {
							int bestListSize = bestLists.length();
							JSONArray bestRewardArr = new JSONArray();
							rewardListDic.put("bestRewardList",bestRewardArr);
							for(int i = 0;i < bestListSize;i++) {
								
								JSONObject rewardDict = bestLists.getJSONObject(i);

								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									bestRewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						final String rewardString = rewardListDic.toString();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().querySmashRewardsCallback(1, rewardString);								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	});
}

/**
 * Sends a help request for an order slot and forwards only the server's "res" value, as {"res":n},
 * to requestHelpOrderCarCallBack.
 */
public void requestHelpOrderCar(int helpIndex, int itemID, int itemCount,int endTime,int saveID) {
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		url = "http://game.studio-cn.example/api/bakery_help.php?action=request";
	}else{
		String serverName = SNSConfigManager.getConfigManager().getServerName();
		url = "http://" + serverName + "/api/bakery_help.php?action=request";
	}
	
	RequestParams params = new RequestParams();
	params.put("helpIndex", helpIndex + "");
	params.put("itemID",itemID + "");
	params.put("itemCount",itemCount + "");
	params.put("endTime",endTime + "");
	params.put("saveID",saveID + "");
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){		
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					if (dic != null){
						final JSONObject result = new JSONObject();
						// optInt gives 0 when res is missing, so a body of {} reports res 0 with
						// status 1.
						Integer resNum = dic.optInt("res");
						result.put("res", resNum);
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().requestHelpOrderCarCallBack(1, result.toString());
							}
						});
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			final JSONObject result = new JSONObject();
			
			try {
				// On a network failure, the game gets status 0 with res fixed at 1, i.e.
				// {"res":1}.
				result.put("res", Integer.parseInt("1"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().requestHelpOrderCarCallBack(0, result.toString());
				}
			});
		}
	});
}

/**
 * Asks which of the given help indexes have been answered for a save. The answers go as a JSON
 * array to queryHelpsOrderCarCallBack.
 */
public void queryHelpsOrderCar(String helpIndex,int saveId) {
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		 url = "http://game.studio-cn.example/api/bakery_help.php?action=query";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/bakery_help.php?action=query";
	}
	
	RequestParams params = new RequestParams();
	// The index string is sent as is under the key "helpIndexs".
	params.put("helpIndexs", helpIndex + "");
	params.put("saveID", saveId + "");
	  
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){		
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject resultCode = new JSONObject();
					if (dic != null && resultCode != null){
						final JSONArray helpDatas = new JSONArray();
						
						Integer resNum = dic.optInt("res");
						
						// Only res 0 reads the helpDatas list. Any other res sends an empty array
						// with status 1, so res 2 gives (1, "[]").
						if (resNum == 0) {
							
							JSONArray helpArr = dic.optJSONArray("helpDatas");
							int helpSize = helpArr.length();
							
							for (int i = 0; i < helpSize; i++) {
								JSONObject helpDic = helpArr.optJSONObject(i);
								JSONObject helpDict = new JSONObject();
								
								// The null fallbacks make a missing key come back as null, so
								// entries without helpIndex or helpSaveID are skipped. Numeric
								// strings are parsed to ints, and helpIndex is renamed index, e.g.
								// {"helpIndex":"3","helpSaveID":"7"} becomes
								// {"index":3,"helpSaveID":7}.
								String indexStr = helpDic.optString("helpIndex", null);
								String helpSaveIDStr = helpDic.optString("helpSaveID", null);
								
								if (indexStr != null && helpSaveIDStr != null) {
									helpDict.put("index", Integer.parseInt(indexStr));
									helpDict.put("helpSaveID", Integer.parseInt(helpSaveIDStr));
									// The object is added to the array before the optional fields
									// are set. Because the array holds the same reference, fields
									// added afterwards still appear in the output.
									helpDatas.put(helpDict);
									
									String helpIconIDStr = helpDic.optString("helpIconID", null);
									if (helpIconIDStr != null) {
										helpDict.put("helpIconID", Integer.parseInt(helpIconIDStr));
									}
									
									String itemIDStr = helpDic.optString("itemID", null);
									if (itemIDStr != null) {
										helpDict.put("itemID", Integer.parseInt(itemIDStr));
									}
									String itemCountStr = helpDic.optString("itemCount", null);
									if (itemCountStr != null) {
										helpDict.put("itemCount", Integer.parseInt(itemCountStr));
									}
								}
								
							}
						}
						
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryHelpsOrderCarCallBack(1, helpDatas.toString());
								
							}
						});
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			// A network failure sends an empty array "[]" with status 0.
			final JSONArray helpDatas = new JSONArray();
			
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().queryHelpsOrderCarCallBack(0, helpDatas.toString());
				}
			});
		}
	});
}

/**
 * Sends one save's help for another save's order slot, with the item, icon and helper name. The
 * server's res value is passed on as {"code":n} through helpOrderCarCarCallBack.
 */
public void helpOrderCar(int curSaveID, int tarSaveID, int helpIndex, int itemID, int itemCount, int iconID, String name) {
	Log.i("mira", "mira helpOrderCar tarSaveID = " + tarSaveID);
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		
		 url = "http://game.studio-cn.example/api/bakery_help.php?action=help";
	}else{
		
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/bakery_help.php?action=help";
	}
	
	RequestParams params = new RequestParams();
	params.put("curSaveID", curSaveID + "");
	params.put("tarSaveID",tarSaveID + "");
	params.put("helpIndex",helpIndex + "");
	params.put("itemID",itemID + "");
	params.put("itemCount",itemCount + "");
	params.put("name",name);
	params.put("iconID",iconID + "");
	  
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){		
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject resultCode = new JSONObject();
					
					if (dic != null && resultCode != null) {
						// optInt gives 0 when res is missing. The value is renamed from res to
						// code.
						Integer resCodeNum = dic.optInt("res");
						resultCode.put("code", resCodeNum);
					
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
							@Override
							public void run() {
								SNSGameHelper.getHelper().helpOrderCarCarCallBack(1, resultCode.toString());					
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);

			try {
				final JSONObject resultCode = new JSONObject();
				// On a network failure, status 0 is sent with code fixed at 3, i.e. {"code":3}.
				resultCode.put("code", Integer.parseInt("3"));
				
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {					
					@Override
					public void run() {
						SNSGameHelper.getHelper().helpOrderCarCarCallBack(0, resultCode.toString());					
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
}

/**
 * Same flow as syncSmashReward, but against the smash_copy endpoint and reporting through
 * syncGGLRewardCallback. One difference: a network failure here sends (0, "{}").
 */
public void syncGGLReward(int itemID,int itemNum,String data,int isBestReward) {
	
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		url = "http://game.studio-cn.example/api/smash_copy.php?action=sync";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/smash_copy.php?action=sync";
	}
	
	RequestParams params = new RequestParams();
	params.put("itemID", itemID + "");
	params.put("itemNum", itemNum + "");
	// Appending an empty string turns a null data argument into the text "null".
	params.put("data", data + "");
	params.put("isBestReward", isBestReward + "");
	  
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){			  
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject resultCode = new JSONObject();
					if (dic != null && resultCode != null) {
						
						JSONObject rewardLists = new JSONObject();
						JSONArray lists = dic.getJSONArray("smashRewardList");
						if (lists != null) {
							int listSize = lists.length();
							JSONArray rewardArr = new JSONArray();
							rewardLists.put("smashRewardList",rewardArr);
							for(int i = 0;i < listSize;i++) {
								
								JSONObject rewardDict = lists.getJSONObject(i);
		
								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									rewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						JSONArray bestLists = dic.getJSONArray("bestData");
						if (bestLists != null) {
							int bestListSize = bestLists.length();
							JSONArray bestRewardArr = new JSONArray();
							rewardLists.put("bestRewardList",bestRewardArr);
							for(int i = 0;i < bestListSize;i++) {
								
								JSONObject rewardDict = bestLists.getJSONObject(i);
		
								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									bestRewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						final String rewardString = rewardLists.toString();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().syncGGLRewardCallback(1, rewardString);							
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			// The failure path sends an empty object, which serializes to "{}".
			final JSONObject rewardLists = new JSONObject();

			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().syncGGLRewardCallback(0, rewardLists.toString());							
				}
			});
		}
	});
}

/**
 * Same fetch and reshaping as querySmashRewards, but for the smash_copy endpoint. It reports
 * through queryGGLListCallback; a network failure sends (0, "{}").
 */
public void queryGGLList() {
	
	String url;
	if(SNSConfigManager.LOCAL_TIME){
		url = "http://game.studio-cn.example/api/smash_copy.php";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/smash_copy.php";
	}
	
	SNSHttpHelper.get(url, null, new AsyncHttpResponseHandler(){			  
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject resultCode = new JSONObject();
					if (dic != null && resultCode != null) {
						JSONObject rewardLists = new JSONObject();
						JSONArray lists = dic.getJSONArray("smashRewardList");
						if (lists != null) {
							int listSize = lists.length();
							JSONArray rewardArr = new JSONArray();
							rewardLists.put("smashRewardList",rewardArr);
							for(int i = 0;i < listSize;i++) {
								
								JSONObject rewardDict = lists.getJSONObject(i);
		
								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									rewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						JSONArray bestLists = dic.getJSONArray("bestData");
						if (bestLists != null) {
							int bestListSize = bestLists.length();
							JSONArray bestRewardArr = new JSONArray();
							rewardLists.put("bestRewardList",bestRewardArr);
							for(int i = 0;i < bestListSize;i++) {
								
								JSONObject rewardDict = bestLists.getJSONObject(i);
		
								String itemID = rewardDict.optString("itemID");
								String data = rewardDict.optString("data");
								
								if (itemID != null && data != null) {
									JSONObject rewardData = new JSONObject();
									bestRewardArr.put(rewardData);
									
									if (data != null) {
										rewardData.put("data",data);
									}
									rewardData.put("itemID",itemID);
									int itemCount = rewardDict.optInt("itemNum");
									if(itemCount != 0) {
										rewardData.put("itemNum", itemCount);
									} else {
										rewardData.put("itemNum", 1);
									}
									double cDate = rewardDict.optDouble("cdate");
									if (cDate != 0) {
										rewardData.put("cDate",cDate);
									}
								}
								
							}
						}
						
						final String rewardString = rewardLists.toString();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryGGLListCallback(1, rewardString);							
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			final JSONObject rewardLists = new JSONObject();
			
			final String rewardString = rewardLists.toString();
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().queryGGLListCallback(0, rewardString);							
				}
			});
		}
	});
}

/**
 * Looks up purchase counts for the given index list. The result is reshaped into
 * {"itemList":[{"index":n,"num":n}]} for queryGroupPurchaseListCallback, with (0, null) on a
 * network failure.
 */
public void queryGroupPurchaseList(String index) {
	
	String url;

	if(SNSConfigManager.LOCAL_TIME){
		 url = "http://game.studio-cn.example/api/bakery_buy.php?action=query";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/bakery_buy.php?action=query";
	}
	
	RequestParams params = new RequestParams();
	// The index string is sent under the key "indexs".
	params.put("indexs", index + "");
	  
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){			  
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject goodsList = new JSONObject();
					if (dic != null && goodsList != null) {
						JSONArray items = new JSONArray();
						goodsList.put("itemList", items);
						
						JSONArray itemArr = dic.optJSONArray("list");
						int itemSize = itemArr.length();
						
						for (int i = 0; i < itemSize; i++) {
							JSONObject itemDict = itemArr.optJSONObject(i);
							// opt plus toString plus parseInt accepts either a JSON number or a
							// numeric string, so both 7 and "7" become 7.
							Object indexInt = itemDict.opt("index");
							Object numInt = itemDict.opt("num");
							
							JSONObject itemData = new JSONObject();
							items.put(itemData);
							itemData.put("index", Integer.parseInt(indexInt.toString())); 
							itemData.put("num", Integer.parseInt(numInt.toString())); 
						}
						
						// Only parsed responses with status 200 reach this callback; a parse error
						// is only logged.
						final String rewardString = goodsList.toString();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryGroupPurchaseListCallback(1, rewardString);							
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().queryGroupPurchaseListCallback(0, null);							
				}
			});
		}
	});
}

/**
 * Asks the server to buy a count of a purchase item. It forwards res and the server's num, renamed
 * count, to buyGroupPruchaseItemCallback, with (0, null) on a network failure.
 */
public void buyGroupPruchaseItem(int index, int itemCount) {
	
	String url;

	if(SNSConfigManager.LOCAL_TIME){
		 url = "http://game.studio-cn.example/api/bakery_buy.php?action=buy";
	}else{
		 String serverName = SNSConfigManager.getConfigManager().getServerName();
		 url = "http://" + serverName + "/api/bakery_buy.php?action=buy";
	}
	
	RequestParams params = new RequestParams();
	params.put("index", index + "");
	params.put("count", itemCount + "");
	  
	SNSHttpHelper.get(url, params, new AsyncHttpResponseHandler(){			  
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				try {
					JSONObject dic = new JSONObject(content);
					final JSONObject resultCode = new JSONObject();
					if (dic != null && resultCode != null) {
						
						JSONObject result = new JSONObject();
						Object resNum = dic.opt("res");
						Object countNum = dic.opt("num");
						// Both values are parsed from their text form, so a numeric string or a
						// number gives the same int; num is sent on under the name count.
						result.put("res", Integer.parseInt(resNum.toString()));
						result.put("count", Integer.parseInt(countNum.toString()));
						
						final String rewardString = result.toString();
						SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								SNSGameHelper.getHelper().buyGroupPruchaseItemCallback(1, rewardString);							
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSGameHelper.getHelper().buyGroupPruchaseItemCallback(0, null);							
				}
			});
		}
	});
}

	/**
	 * Sets immersive sticky full-screen flags on the given view. Those flags need API 19, which is
	 * why the version check requires SDK_INT above 18; older versions and a null view are left
	 * unchanged.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI(View v) {
		if(Build.VERSION.SDK_INT > 18) {
			if (v != null) {
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
            			| View.SYSTEM_UI_FLAG_FULLSCREEN 
            			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
}
