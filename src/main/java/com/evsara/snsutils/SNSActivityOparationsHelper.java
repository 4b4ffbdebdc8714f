/*
 * Sends three GET requests for promotion data and hands each JSON reply to the game. Every request
 * follows the same path: SNSHttpHelper.get runs an AsyncHttpResponseHandler, and a 200 reply with
 * a body is parsed into a JSONObject whose userData key holds the extracted fields. The matching
 * SNSGameHelper callback is then posted to the GL thread with status 1 and that JSON as a string.
 * A JSON error or a transport failure posts status 0 with null, while a non-200 or empty reply
 * ends with no callback. The class is a lazily created singleton with no state of its own.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evsara.apphelper.SNSGameHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSActivityOparationsHelper{

	private static SNSActivityOparationsHelper mHelper;

	public static SNSActivityOparationsHelper getHelper() {
		if (mHelper == null) {
			mHelper = new SNSActivityOparationsHelper();
		}
		return mHelper;
	}	
		
	
	/**
	 * Fetches the promotion list; the host comes from the config's server name unless
	 * SNSConfigManager.LOCAL_TIME selects the fixed promo host.
	 */
	public void activityListCallback() {
		
		String serverName = SNSConfigManager.getConfigManager().getServerName();
		String urlString = null;
		
		if (SNSConfigManager.LOCAL_TIME) {
			urlString = "http://promo.example/api/promotion.php";
		} else {
			urlString = "http://"+serverName+"/api/promotion.php";
		}
		
		 // The request is asynchronous: this method returns at once and the reply arrives later in
		 // the handler methods.
		 SNSHttpHelper.get(urlString,
				 null, new AsyncHttpResponseHandler() {
		 
		 @Override
	        public void onSuccess(int statusCode, String responseString) {
	            if (responseString != null) {
					// super.onSuccess runs only for a non-null body.
					super.onSuccess(statusCode, responseString);					
					
					if (statusCode == 200 && responseString != null
							&& responseString.length() != 0) {
						try {
							JSONObject dic = new JSONObject(responseString);
							
							JSONObject finaldic = new JSONObject();
							if (dic != null) {
								// getJSONArray and getString throw if a key is absent. One bad
								// entry drops the whole list, and the game gets status 0.
								JSONArray replyArr = dic.getJSONArray("list");
								if (replyArr != null) {
									int replySize = replyArr.length();
									// Non-200 responses, empty bodies and an empty list end
									// without any callback to the game.
									if (replySize > 0) {
										JSONArray gmReplyActivitys = new JSONArray();
										// The array is attached before it is filled; finaldic
										// holds the array itself, so entries put below still show
										// up in it.
										finaldic.put("userData", gmReplyActivitys);
										for (int i = 0; i < replySize; i++) {
											JSONObject replyGMData = replyArr.getJSONObject(i);
											
											// Each entry must carry all thirteen keys because
											// getString throws on a missing one, so every value
											// copied below is non-null and each activity object
											// ends up with all thirteen keys.
											String activityID = replyGMData.getString("id");
											String name = replyGMData.getString("name");
											String is_hot = replyGMData.getString("is_hot");
											String is_new = replyGMData.getString("is_new");
											String ver = replyGMData.getString("ver");
											String white_list = replyGMData.getString("white_list");
											String type = replyGMData.getString("type");
											String bonus = replyGMData.getString("bonus");
											String rawdata = replyGMData.getString("rawdata");
											String start_at = replyGMData.getString("start_at");
											String expire_at = replyGMData.getString("expire_at");
											String status = replyGMData.getString("status");
											String orderid = replyGMData.getString("orderid");
											
											JSONObject activityData = new JSONObject();
											
											activityData.put("id", activityID);
											if (name != null) {
											activityData.put("name", name);
											}
											if (is_hot != null) {
											activityData.put("is_hot", is_hot);
											}
											if (is_new != null) {
											activityData.put("is_new", is_new);
											}
											if (ver != null) {
											activityData.put("ver", ver);
											}
											if (white_list != null) {
											activityData.put("white_list", white_list);
											}
											if (type != null) {
											activityData.put("type", type);
											}
											if (bonus != null) {
											activityData.put("bonus", bonus);
											}
											if (rawdata != null) {
											activityData.put("rawdata", rawdata);
											}
											if (start_at != null) {
											activityData.put("start_at", start_at);
											}
											if (expire_at != null) {
											activityData.put("expire_at", expire_at);
											}
											if (status != null) {
											activityData.put("status", status);
											}
											if (orderid != null) {
											activityData.put("orderid", orderid);
											}
											
											gmReplyActivitys.put(activityData);
											
										}
										
										// The callback runs on the game's GL thread; finaldic is
										// captured and serialised there, after the loop has filled
										// it.
										SNSGameHelper.getHelper().runOnGLThread(
												new Runnable() {
													@Override
													public void run() {
														SNSGameHelper.getHelper().getActivityListCallback(1, finaldic.toString());
														
													}
												});
										return;
									}
								}

								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SNSGameHelper.getHelper().runOnGLThread(
									new Runnable() {
										@Override
										public void run() {
											SNSGameHelper.getHelper().getActivityListCallback(0, null);
										}
									});
						}
					}
				}
	        }
		 
        @Override
        public void onFailure(Throwable error, String content) {        	
			super.onFailure(error, content);
			// A transport failure reports status 0 with no data, the same as a parse error, so the
			// game cannot tell the two apart.
			SNSGameHelper.getHelper().runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().getActivityListCallback(0, null);
							
						}
					});
        }

		 });
	}
	
	

	/**
	 * Reports a share click for weixinId and saveId; both are appended to the query string as
	 * given.
	 */
	public void receiveRedBoxSaveIdCallback(String weixinId, int saveId) {
		String urlString = "http://promo.example/api/bakery_share.php?action=click&uuid="+weixinId+"&uid="+saveId;
		 SNSHttpHelper.get(urlString,
				 null, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, String responseString) {
	            if (responseString != null) {
					super.onSuccess(statusCode, responseString);					
					
					if (statusCode == 200 && responseString != null
							&& responseString.length() != 0) {
						try {
							
							// Any reply that parses as a JSON object gives status 1, even one that
							// has neither field.
							JSONObject dic = new JSONObject(responseString);
							
							
							JSONObject cocosDict = new JSONObject();
							
							if (dic != null) {
							
								// optString gives an empty string for a missing key, so result is
								// always copied; optInt gives 0, so affected is left out when it
								// is 0 or absent. For {"result":"ok","affected":0} the game gets
								// {"userData":{"result":"ok"}}.
								String result = dic.optString("result");
								
								int affected = dic.optInt("affected");
								
								
								JSONObject data = new JSONObject();
								
								if (result != null) {
									data.put("result", result);
								}
								
								if (affected != 0) {
									data.put("affected", affected);
								}
								
								
								cocosDict.put("userData", data);
							}
							
							
							
							SNSGameHelper.getHelper().runOnGLThread(
									new Runnable() {
										@Override
										public void run() {
											SNSGameHelper.getHelper().receiveRedBoxSaveIdCallbackN(1, cocosDict.toString());
											
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
							SNSGameHelper.getHelper().runOnGLThread(
									new Runnable() {
										@Override
										public void run() {
											SNSGameHelper.getHelper().receiveRedBoxSaveIdCallbackN(0, null);
										}
									});
						}
					}
				}
	        }

	        @Override
	        public void onFailure(Throwable error, String content) {
	        	
				super.onFailure(error, content);
				SNSGameHelper.getHelper().runOnGLThread(
						new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().receiveRedBoxSaveIdCallbackN(0, null);
								
							}
						});
	        }
	    });
	}
	
	/**
	 * Syncs the piece count and expiry for saveId; the reply fields go back to the game through
	 * queryRedBoxExpireSaveIdCallback.
	 */
	public void queryRedBoxExpireSaveId(int piece, int expire, int saveId) {
		String urlString = "http://promo.example/api/bakery_share.php?action=sync&uid="+saveId+"&piece="+piece+"&expire="+expire;
		
		 SNSHttpHelper.get(urlString,
				 null, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, String responseString) {
	            if (responseString != null) {
					super.onSuccess(statusCode, responseString);					
					
					if (statusCode == 200 && responseString != null
							&& responseString.length() != 0) {
						try {
							JSONObject dic = new JSONObject(responseString);
							
							
							JSONObject cocosDict = new JSONObject();
							
							if (dic != null) {
								// piece and expire here are read from the reply and hide the
								// method's arguments of the same names.
								String uuid = dic.optString("uuid");
								String piece = dic.optString("piece");
								
								// now and expire_at are read as ints, sent as strings, and dropped
								// when 0 or absent; the string fields are always copied, empty
								// when missing. For {"now":1700,"piece":"3"}, userData holds now
								// "1700", piece "3" and empty uuid, total and pool.
								int now = dic.optInt("now");
								
								int expire = dic.optInt("expire_at");
								
								// marked_at keeps whatever JSON type it has and is sent as its
								// string form; it is left out only when the key is absent.
								Object marked_at = dic.opt("marked_at");
								
								
								String total = dic.optString("total");
								String pool = dic.optString("pool");
								
								JSONObject data = new JSONObject();
								
								if (uuid != null) {
									data.put("uuid", uuid);
								}
								
								if (piece != null) {
									data.put("piece", piece);
								}
								
								if (now != 0) {
									data.put("now", now+"");
								}
								
								if (expire != 0) {
									data.put("expire_at", expire+"");
								}
								
								if (marked_at != null) {
									data.put("marked_at", marked_at.toString());
								}
								
								if (total != null) {
									data.put("total", total);
								}
								
								if (pool != null) {
									data.put("pool", pool);
								}
								
								cocosDict.put("userData", data);
							}
							
							SNSGameHelper.getHelper().runOnGLThread(
									new Runnable() {
										@Override
										public void run() {
											SNSGameHelper.getHelper().queryRedBoxExpireSaveIdCallback(1, cocosDict.toString());
											
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
							SNSGameHelper.getHelper().runOnGLThread(
									new Runnable() {
										@Override
										public void run() {
											SNSGameHelper.getHelper().queryRedBoxExpireSaveIdCallback(0, null);
										}
									});
						}
					}
				}
	        }

	        @Override
	        public void onFailure(Throwable error, String content) {
	        	
				super.onFailure(error, content);
				SNSGameHelper.getHelper().runOnGLThread(
						new Runnable() {
							@Override
							public void run() {
								SNSGameHelper.getHelper().queryRedBoxExpireSaveIdCallback(0, null);
								
							}
						});
	        }
	    });
	}

}
