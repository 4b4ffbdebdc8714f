/*
 * Handles Amazon in-app purchasing callbacks for the activity held by the manager. A successful
 * user-data answer stores the user ID. A purchase answer first drops its request ID from the
 * activity's pending map, then credits a paid receipt. Purchase-update answers credit every
 * receipt on the page and ask for the next page while more remain. Crediting strips the activity's
 * SKU prefix, hands the item to the game data listener and only then reports the receipt
 * fulfilled, so a receipt stays open when no listener is registered.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.evsara.apphelper.AppBaseActivity;

import java.util.Map;

/** Amazon IAP answers: records the user, credits paid receipts (SKU minus the package prefix) and reports them fulfilled. */
public class SNSAmazonPurchasingListener implements PurchasingListener {
	private static final String TAG = "SNSAmazonPurchasing";
	private final SNSAmazonIapManager iapManager;

	public SNSAmazonPurchasingListener(SNSAmazonIapManager manager) {
		iapManager = manager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL && response.getUserData() != null) {
			iapManager.getActivity().setCurrentUser(response.getUserData().getUserId());
		} else {
			Log.w(TAG, "user data: " + response.getRequestStatus());
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		Log.d(TAG, "product data: " + response.getRequestStatus());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// Removed whatever the status, so failed or cancelled requests do not stay pending.
		forgetRequest(response.getRequestId());
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL && response.getReceipt() != null) {
			handleReceipt(response.getReceipt());
		} else {
			Log.i(TAG, "purchase not paid: " + response.getRequestStatus());
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			Log.w(TAG, "purchase updates: " + response.getRequestStatus());
			return;
		}
		if (response.getReceipts() != null) {
			for (Receipt r : response.getReceipts()) {
				handleReceipt(r);
			}
		}
		// false asks only for changes since the previous call, which fetches the next page.
		if (response.hasMore()) PurchasingService.getPurchaseUpdates(false);
	}

	/** Credits the receipt's item and reports it fulfilled. */
	private void handleReceipt(Receipt receipt) {
		String prefix = iapManager.getActivity().getIAPPrefix();
		String itemID = receipt.getSku();
		// With prefix "com.x." the SKU "com.x.coins100" becomes "coins100"; a SKU without the
		// prefix passes unchanged.
		if (itemID.startsWith(prefix)) itemID = itemID.substring(prefix.length());
		SNSGameDataListener game = SNSConfigManager.getConfigManager().getGameDataListener();
		if (game == null) {
			Log.w(TAG, "no game listener, receipt left unfulfilled: " + receipt);
			return;
		}
		game.onBuyIAPItem(itemID, 0, receipt.getReceiptId());
		// Reported only after the game credited the item.
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}

	private void forgetRequest(RequestId id) {
		Map<RequestId, String> ids = iapManager.getActivity().getRequestIDs();
		if (ids != null) ids.remove(id);
	}
}
