package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStore;

import java.util.ArrayList;

/**
 * Google Play billing (platforms 0/15) through the PlayStore stand-in. A paid purchase is consumed and
 * credited with onBuyIAPItem(sku, 0, orderId) on the main thread, unless its order id is already stored.
 * Purchase signatures are not verified: the public key (SNSGLKey) is not in the tree and the store
 * returns no signed data.
 */
public class SNSGoogleBillingHelper {
	private static final String TAG = "SNSGoogleBilling";
	/** SNSGameHelper.onBuyIAPItem drops a second credit within 1 s: restored purchases are spaced. */
	private static final long RESTORE_GAP_MS = 1100;
	private static SNSGoogleBillingHelper s_helper;

	public static SNSGoogleBillingHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSGoogleBillingHelper();
		}
		return s_helper;
	}

	private Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void startGoogleBillingService(Activity act) {
		activity = act;
	}

	/** Buys sku (UI thread); an unpaid answer (cancelled) credits nothing. */
	public void buyItem(String sku) {
		if (activity == null) {
			Log.w(TAG, "billing service not started, cannot buy " + sku);
			return;
		}
		PlayStore.Purchase p = PlayStore.purchase(activity, sku);
		if (p == null) {
			Log.i(TAG, "purchase not paid: " + sku);
			return;
		}
		deliver(p, 0);
	}

	/** Store price of sku, null if unknown. */
	public String getItemPrice(String sku) {
		return PlayStore.getPrice(sku);
	}

	/** Restores owned, unconsumed purchases (on resume). */
	public void queryInventory() {
		long delay = 0;
		for (PlayStore.Purchase p : PlayStore.queryPurchases()) {
			deliver(p, delay);
			delay += RESTORE_GAP_MS;
		}
	}

	/** The stand-in's purchase flow starts no activity, so no result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void deliver(final PlayStore.Purchase p, long delayMs) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				consumeAndCredit(p);
			}
		};
		if (delayMs == 0 && Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.postDelayed(r, delayMs);
		}
	}

	private void consumeAndCredit(PlayStore.Purchase p) {
		SNSGameDataListener l = SNSConfigManager.getConfigManager().getGameDataListener();
		if (l == null) {
			Log.w(TAG, "no game listener, purchase kept for later: " + p);
			return;
		}
		if (!PlayStore.consume(p.getOrderId())) return; // consumed meanwhile (credited by an earlier call)
		ArrayList<String> tids = l.getStoredTransactionIDList();
		if (tids != null && tids.contains(p.getOrderId())) {
			Log.i(TAG, "already credited: " + p);
			return;
		}
		l.onBuyIAPItem(p.getSku(), 0, p.getOrderId());
	}
}
