// Stand-in for the Amazon In-App Purchasing SDK PurchasingService (billing): a purchase answers FAILED (unpaid) unless a test's own call set it paid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	// The user id answered by getUserData.
	private static final String USER_ID = "local-amazon-user";

	private static volatile PurchasingListener listener;

	// Test hooks: setPaid(true) makes purchases succeed (until setPaid(false)); the SKUs asked for; the
	// fulfilment reports received, as "receiptId RESULT".
	private static volatile boolean paid;
	public static final List<String> purchasedSkus = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> fulfillments = Collections.synchronizedList(new ArrayList<String>());

	private static int receiptCounter = 0;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/**
	 * Ignores the SKUs asked for and answers SUCCESSFUL, where the Amazon SDK answers with data
	 * about those SKUs.
	 */
	public static RequestId getProductData(Set<String> skus) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL));
			}
		});
		return new RequestId();
	}

	public static RequestId getUserData() {
		final UserData user = new UserData(USER_ID);
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user));
			}
		});
		return new RequestId();
	}

	/**
	 * Always answers an empty receipt list, so no earlier purchase is restored; the Amazon SDK
	 * returns the user's receipts.
	 */
	public static RequestId getPurchaseUpdates(boolean reset) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(), false));
			}
		});
		return new RequestId();
	}

	/**
	 * Shows no purchase screen, unlike the Amazon SDK: it answers FAILED unless setPaid(true) was
	 * called.
	 */
	public static RequestId purchase(String sku) {
		purchasedSkus.add(sku);
		final RequestId id = new RequestId();
		final Receipt receipt;
		final PurchaseResponse.RequestStatus status;
		synchronized (PurchasingService.class) {
			if (paid) {
				receipt = new Receipt(sku, "local-receipt-" + (++receiptCounter));
				status = PurchaseResponse.RequestStatus.SUCCESSFUL;
			} else {
				receipt = null;
				status = PurchaseResponse.RequestStatus.FAILED;
			}
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResponse(new PurchaseResponse(id, status, receipt));
			}
		});
		return id;
	}

	/**
	 * Only records the report, where the Amazon SDK sends it to Amazon.
	 */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		fulfillments.add(receiptId + " " + result);
	}

	private static void deliver(final Runnable answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					answer.run();
			}
		});
	}
}
