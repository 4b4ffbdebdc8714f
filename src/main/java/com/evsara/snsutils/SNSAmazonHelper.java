/*
 * Connects the activity to the Amazon purchasing service and starts purchases by SKU. initSession
 * runs once per process, guarded by mContext: it creates and activates the IAP manager and
 * registers a purchasing listener built on that manager. isInitialized gates onStart and buyItem,
 * while onResume and onPause turn the manager on and off with the activity's lifecycle.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.evsara.apphelper.AppBaseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles Amazon in-app purchases. initSession must run before onResume and onPause, which use
 * iapManager without checking it.
 */
public class SNSAmazonHelper extends SNSPluginBase {
	private static SNSAmazonHelper helper = null;
	String TAG = "SNSAmazonHelper";
	public static SNSAmazonHelper getHelper() {
		if(helper == null)
			helper = new SNSAmazonHelper();
		
		return helper;
	}
	boolean isInitialized = false;
    private SNSAmazonIapManager iapManager;
	private AppBaseActivity mContext = null;
	
	public void initSession(AppBaseActivity act){
		if(mContext == null){
			mContext = act;
			iapManager = new SNSAmazonIapManager(mContext);    	
			iapManager.activate();
	         final SNSAmazonPurchasingListener purchasingListener = new SNSAmazonPurchasingListener(iapManager);

	        /*
	         * Register the PurchasingListener with the PurchasingService.
	         */
	        Log.d("AppBaseActivity", "onCreate: registering PurchasingListener");
	        // The listener is registered against the application context rather than the activity.
	        PurchasingService.registerListener(mContext.getApplicationContext(), purchasingListener);

	        Log.d("AppBaseActivity", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
	        isInitialized = true;	
		}
	}
	public void onStart() {
    	if(isInitialized){
    		final Set<String> productSkus = new HashSet<String>();
    		// Asks for product data with an empty SKU set.
    		PurchasingService.getProductData(productSkus);
    	}
	}
	
	public void onResume() {
        iapManager.activate();
		
        Log.d(TAG, "onResume: call getUserData");
        PurchasingService.getUserData();
        Log.d(TAG, "onResume: getPurchaseUpdates");

        // false asks only for updates since the previous call rather than the full purchase
        // history.
        PurchasingService.getPurchaseUpdates(false);

	}
    public void onPause() {
        iapManager.deactivate();
    }
    
    public void buyItem(String itemID){
    	if(isInitialized){
            // The SKU is the package ID plus the item ID, so package pkg and item coin1 give
            // pkg.coin1; the request ID is stored on the activity together with that SKU.
            String itemName = SNSConfigManager.getConfigManager().getPackageID()+"." + itemID;
            Log.i("Amazon",itemName);
            final RequestId requestId = PurchasingService.purchase(itemName);
            mContext.storeRequestId(requestId, itemName);
            Log.v("Amazon-IAP", String.format("Sending Request for Sku: %s Request ID: %s" + requestId, itemName, requestId));
    	}
    }
    
}
