package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment chooser of the CN builds (platforms 6, 10): a popup listing the payment SDKs
 * (items {"title", "platform_type"}). Alipay (2) pays through AlipayHelper, China Mobile MM (3)
 * through the SNSMMBillingHelper plug-in; the multi-IAP SDK itself (platform 10) is not available.
 */
public class SNSMultiIAPBillingHelper {
	private static final String TAG = "SNSMultiIAPBilling";
	private static SNSMultiIAPBillingHelper s_helper;

	public static SNSMultiIAPBillingHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSMultiIAPBillingHelper();
		}
		return s_helper;
	}

	private Activity activity;
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private AlertDialog popup;

	public void init(Activity act, ArrayList<HashMap<String, Object>> list) {
		activity = act;
		items = list == null ? new ArrayList<HashMap<String, Object>>() : list;
	}

	public boolean isVisible() {
		return popup != null && popup.isShowing();
	}

	public void closePopupView() {
		if (isVisible()) popup.dismiss();
		popup = null;
	}

	/** Lets the player choose the payment SDK, then pays through it. */
	public void purchaseProductAuto(final String productId, final int count) {
		if (activity == null || items.isEmpty()) {
			payWith(-1, productId, count);
			return;
		}
		closePopupView();
		String[] titles = new String[items.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = String.valueOf(items.get(i).get("title"));
		}
		popup = new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Object type = items.get(which).get("platform_type");
				closePopupView();
				payWith(type instanceof Integer ? (Integer) type : -1, productId, count);
			}
		}).create();
		popup.show();
	}

	/** Pays with the multi-IAP SDK directly (no chooser). */
	public void purchaseProductByMultiIAPId(String productId, int count) {
		payWith(-1, productId, count);
	}

	private void payWith(int platformType, String productId, int count) {
		if (platformType == 2) {
			AlipayHelper.getHelper().AliBilling(productId.substring(productId.lastIndexOf('.') + 1));
			return;
		}
		if (platformType == 3) {
			SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", productId, count);
			return;
		}
		Log.w(TAG, "payment SDK " + platformType + " not available, purchase unpaid: " + productId + " x" + count);
	}
}
