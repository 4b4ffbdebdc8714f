/*
 * Runs Alipay purchases of diamond SKUs and reconciles them with a payment server. AliBilling asks
 * the server to create an order, then runs the SDK's blocking payV2 on a worker thread, and the
 * result comes back through mHandler. On status 9000, AliQuery asks the server for the order
 * state, signed with a nonce. SUCCESS credits the player through addMoney, which reports to the
 * game data listener and marks the order; MARKED drops the order from local storage. Orders whose
 * query fails are stored with their SKU and nonce, and queryAlipayList queries them again after
 * onCreate.
 */
package com.evsara.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evsara.apphelper.SNSGameHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper extends SNSPluginBase{

	/**
	 * Message code the payment thread sends to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static AlipayHelper mHelper = null;
	private String TAG = AlipayHelper.class.getSimpleName();
	/**
	 * orderInfo and mId hold the most recently created order; the pay thread and mHandler read
	 * them after the server callback sets them.
	 */
	String orderInfo = "";
	String mId = "";
	/**
	 * Set by AliQuery and saved by addAlipayList, so a retried query for the same order reuses the
	 * nonce stored for it.
	 */
	private String nonce;//nonce：后台校验需要
	String uid;
	String body;
	/**
	 * True when no purchase is in flight. AliBilling clears it on entry. It is set back on network
	 * failure, a non-200 reply, a JSON error, or when the pay result reaches mHandler.
	 */
	private boolean aliBiling = true;//支付宝点击限制

	
	/**
	 * Lazily creates the single instance on first call; mHandler binds to the looper of that
	 * calling thread.
	 */
	public static AlipayHelper getHelper() {
		if (mHelper == null) {
			mHelper = new AlipayHelper();
		}
		return mHelper;
	}

	private Activity mActivity;
	/**
	 * SKU bought in this run; it is null after a restart, and addMoney uses that to tell stored
	 * orders apart.
	 */
	private String mSku;	
	/**
	 * Must run before AliBilling, because PayTask needs mActivity. The stored-order query starts
	 * 30 * 60 = 1800 ms later.
	 */
	public void onCreate(final Activity pActivity) {
		mActivity = pActivity;		

		//游戏启动后延迟片刻,再查询支付列表
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				queryAlipayList();
			}

		}, 30 * 60);
		
	}	//支付宝支付接口
	/**
	 * A second call while a purchase is in flight returns without doing anything. The server gets
	 * the description, user ID, Alipay app ID and price. For example, "diamonds10" sends the body
	 * "姐妹餐厅游戏-70宝石充值" with a total_amount of 12.
	 */
	public void AliBilling(String sku) {
		if(aliBiling){
			aliBiling = false;
		}else{
			return;
		}
		mSku = sku;
		body = "姐妹餐厅游戏-" + getSkuDiscription(sku);
		uid = SNSGameHelper.getHelper().getCurrentUserID();
		String appId = SNSConfigManager.getConfigManager().getSystemInfoValue("kAlipayAppID");//app_id：游戏后台在支付宝的应用标识
		String attatch =  "姐妹餐厅游戏-" + getSkuDiscription(sku);
		String total_fee = getSkuFee(sku);
		String queryStr = "https://pay-api.example:8001/api/payAlipay.php?action=create&body=" + body + "&uid=" + uid + "&app_id=" + appId + "&subject=" + body +"&attach=" + attatch + "&total_amount=" + total_fee;
		if(SNSConfigManager.UM_DEBUG_MODE)Log.i("oren", "oren AliBilling url = " + queryStr);
		SNSHttpHelper.get(queryStr, null, new AsyncHttpResponseHandler(){
    		@Override 
            public void onSuccess(int statusCode, String content){
    			super.onSuccess(statusCode, content);
    			// Only a 200 reply goes on; it must carry "id" and "result", otherwise
    			// JSONException resets the flag and nothing is paid.
    			if(statusCode == 200){
	    			//处理服务器返回的订单号码 然后进行支付
    				try {
    					JSONObject jsonData = new JSONObject(content);
    					mId = jsonData.getString("id");
    					orderInfo = jsonData.getString("result");
    					
    					// payV2 blocks until the user finishes, so it runs on its own thread and
    					// posts its result map to mHandler.
    					Runnable payRunnable = new Runnable() {  
    					 
    			            @Override  
    			            public void run() {  
    			                PayTask alipay = new PayTask(mActivity);  
    			                Map<String, String> result = alipay.payV2(orderInfo, true);  
    			                  
    			                Log.i("msp", result.toString());  
    			                  
    			                Message msg = new Message();  
    			                msg.what = SDK_PAY_FLAG;  
    			                msg.obj = result;  
    			                mHandler.sendMessage(msg);
    			                
    			            }
    			            
    			        };  
    			      
    			        // 必须异步调用  
    			        Thread payThread = new Thread(payRunnable);  
    			        payThread.start();  
    			         
    				} catch (JSONException e) {
    					e.printStackTrace();
    					aliBiling = true;
    				}
					
    			}else{
    				aliBiling = true;
    			}
    		}
    		@Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                String[] btns = {"OK"};
    	    	// On network failure the user sees an alert and the flag is reset so they can tap
    	    	// again.
    	    	SNSConfigManager.getConfigManager().showAlertDialog("网络错误", "请检查一下您的网络环境是否正常", btns, null);
    	    	aliBiling = true;
            }
    	});	
	}
	
	/**
	 * Unknown SKUs fall back to the "5宝石充值" label, the same as diamonds3.
	 */
	private String getSkuDiscription(String sku){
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
	
	private String getSkuFee(String sku){
		// Price in yuan sent as total_amount; unknown SKUs fall back to "28", the same as
		// diamonds100.
		String fee = "28";
		if(sku.equals("diamonds3")){
			fee = "1";
		}else if(sku.equals("diamonds10")){
			fee = "12";
		}else if(sku.equals("diamonds100")){
			fee = "28";
		}else if(sku.equals("diamonds1")){
			fee = "6";
		}else if(sku.equals("diamonds19")){
			fee = "128";
		}else if(sku.equals("diamonds30")){
			fee = "198";
		}else if(sku.equals("diamonds60")){
			fee = "388";
		}
		return fee;
	}
	
	/**
	 * Handles the pay result on the looper thread and resets the flag first, whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {  
        @SuppressWarnings("unused")  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case SDK_PAY_FLAG: {  
                @SuppressWarnings("unchecked")  
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);  
                aliBiling = true;
                  
                /** 
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。 
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息  
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为9000则代表支付成功  
                if (TextUtils.equals(resultStatus, "9000")) {
                    Log.i(TAG, "oren 9000");
					try {
						JSONObject jsonresult = new JSONObject(resultInfo);
						AliQuery(mId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                } else {  
                    // 判断resultStatus 为非“9000”则代表可能支付失败  
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                }  
                break;  
            }
            default:
                break;  
            }	//end switch
        };  
    };
    
    //查询服务器是否收到回调信息
    private void AliQuery(final String pId){
    	// Reuses the nonce stored under the order ID plus "nonce" (for ID "123", the key
    	// "123nonce"); otherwise it takes a fresh one from getNonceKey.
    	Log.i("oren", "oren AliQuery mid = " + mId);
		if(SNSConfigManager.getConfigManager().getNSDefaultValue(pId + "nonce") != null && SNSConfigManager.getConfigManager().getNSDefaultValue(pId + "nonce").length() > 0){
			nonce = SNSConfigManager.getConfigManager().getNSDefaultValue(pId + "nonce");
			Log.i("oren", "oren getNSDefaultValue nonce = " + nonce);
		}else{
			long nonceKey = SNSGameHelper.getHelper().getNonceKey();
			Log.i("oren", "oren snspaymentSendrequest nonceKey = " + nonceKey);
			nonce = "" + nonceKey;
		}
		String queryStr = "https://pay-api.example:8001/api/payAlipay.php?action=query&id=" + pId + "&nonce=" + nonce;
		SNSHttpHelper.get(queryStr, null, new AsyncHttpResponseHandler(){
    		@Override 
            public void onSuccess(int statusCode, String content){
    			super.onSuccess(statusCode, content);
    			if(statusCode == 200){
    				try {
    					JSONObject result = new JSONObject(content);
    					String nonceResp = result.optString("nonce");
    					Log.i("oren", "oren nonceResp = " + nonceResp);
    					// Compares the server's nonce with the one sent; a result of -2 stops here
    					// with no credit and no retry stored.
    					int relsutCode = SNSGameHelper.getHelper().getCorrentNonceKey(nonceResp, nonce);
    					Log.i("oren", "oren snspaymentsendrequest relsut = " +  relsutCode);

    					if(relsutCode == -2){
    						return;
    					}
    					//处理订单
    					String state = result.getString("state");
    					String money = result.getString("total_amount");
    					String buyerId = result.getString("uid");
    					Log.i("oren", "oren AliQuery onSuccess state =" + state);
    					// States other than SUCCESS and MARKED leave the order as it is, so it
    					// stays in the local list if it was there.
    					if(state.equals("SUCCESS")){
    						//支付宝已回调，发放钻石
    						addMoney(pId);
    					}else if(state.equals("MARKED")){
    						//成功订单，清除存储在本地的列表
    						removeAlipayList(pId);
    					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				
    			}else{
    				//若查询返回失败，将本地订单号码存储，等待下次启动时继续查询
    				addAlipayList(pId);
    			}
    		}
    		@Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                //若查询返回失败，将本地订单号码存储，等待下次启动时继续查询
                addAlipayList(pId);
            }
    	});	
    }
    
    /**************************************服务器标记*****************************************/
    private void AliPayMark(final String pId){
    	// Tells the server the order has been credited; the reply is only logged.
    	Log.i("oren", "oren AliPayMark mid = " + mId);
		String queryStr = "https://pay-api.example:8001/api/payAlipay.php?action=mark&id=" + pId;
		SNSHttpHelper.get(queryStr, null, new AsyncHttpResponseHandler(){
    		@Override 
            public void onSuccess(int statusCode, String content){
    			super.onSuccess(statusCode, content);
				Log.i("oren", "oren AliPayMark onSuccess");
    		}
    		@Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
				Log.i("oren", "oren AliPayMark onFailure");
            }
    	});	
    }
    
    /**************************************本地列表*******************************************/
    //查询失败时将订单号存储，等待下次启动时批量查询
    private void addAlipayList(String addId){
    	// A length over 2 means more than an empty "[]". IDs already in the list are not added
    	// again. The SKU and nonce are saved under the order's keys only if absent, so the first
    	// values survive later retries.
    	String content = SNSConfigManager.getConfigManager().getNSDefaultValue("alipayId");
    	JSONArray arr = null;
        if (content != null && content.length() > 2){
			try {
				arr = new JSONArray(content);
				boolean isAdd = true;
				for(int i = 0; i < arr.length(); i++){
					if(arr.get(i).equals(addId)){
						isAdd = false;
						i = arr.length();
					}
				}
				if (isAdd) arr.put(addId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
            arr = new JSONArray();
            arr.put(addId);
        }
        SNSConfigManager.getConfigManager().setNSDefaultValue("alipayId", arr.toString());
        //记录商品
        if(SNSConfigManager.getConfigManager().getNSDefaultValue(addId) == null || SNSConfigManager.getConfigManager().getNSDefaultValue(addId).length() <= 0){
			SNSConfigManager.getConfigManager().setNSDefaultValue(addId, mSku);
		}
        //记录nonce
        if(SNSConfigManager.getConfigManager().getNSDefaultValue(addId + "nonce") == null || SNSConfigManager.getConfigManager().getNSDefaultValue(addId + "nonce").length() <= 0){
			Log.i("oren", "oren AlipayHelper setNSDefaultValue nonce 1= " + nonce);
			SNSConfigManager.getConfigManager().setNSDefaultValue(addId + "nonce", nonce);
		}
    }
    
    /**
     * Writes the list back without removeId. The SKU and nonce keys saved for that order are left
     * in place.
     */
    private void removeAlipayList(String removeId){
    	String content = SNSConfigManager.getConfigManager().getNSDefaultValue("alipayId");
        JSONArray arr = null;
        if (content != null && content.length() > 0){
        	try {
        		List<String> arrList = new ArrayList<String>(); 
				arr = new JSONArray(content);
				for(int i = 0; i < arr.length(); i++){
					arrList.add(arr.getString(i));
					if(arr.getString(i).equals(removeId)){
						arrList.remove(i);
					}
				}
				arr = new JSONArray(arrList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        SNSConfigManager.getConfigManager().setNSDefaultValue("alipayId", arr.toString());
    }
    
    /**
     * Starts one AliQuery per stored ID. Queries that fail again re-add their ID, and duplicates
     * are skipped.
     */
    private void queryAlipayList(){
    	String idContent = SNSConfigManager.getConfigManager().getNSDefaultValue("alipayId");
    	try {
			if (idContent != null && idContent.length() > 0){
        		JSONArray idArray = new JSONArray(idContent);
    			if (idArray != null && idArray.length() > 0){
    				for(int i = 0; i < idArray.length(); i++){
    					String id = idArray.getString(i);
    					AliQuery(id);
    				}
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    //金额 
    private int getAmount(String sku) {
    	int fee = 5;
		Log.i("oren", "oren getAmount sku = " + sku);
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
    // 本地存储订单的金额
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
		Log.i(TAG, "oren getAmount fee = " + fee);
		return fee;
	}
	/**
	 * An empty mSku means the order came from storage, not this run. The SKU is then read under
	 * the order ID and prefixed: stored "diamonds10" becomes "localdiamonds10" and credits 70.
	 * That order is also removed from the stored list before marking. Otherwise the current SKU is
	 * credited.
	 */
	public void addMoney(String orderId){
		//记录游戏内充值行为
		SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
		if(mSku == null || mSku.length() <= 0){
			String idSku = SNSConfigManager.getConfigManager().getNSDefaultValue(orderId);
			Log.i("oren", "oren idSku = " + idSku + "orderId = " + orderId);
			idSku = "local" + idSku;
			data.onBuyIAPItem(idSku, getLocalAmount(idSku), orderId);
			removeAlipayList(orderId);
			AliPayMark(orderId);
		}else{
			data.onBuyIAPItem(mSku, getAmount(mSku), orderId);
			AliPayMark(orderId);
		}
	}
}
