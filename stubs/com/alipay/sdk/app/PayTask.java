// Stand-in for the Alipay SDK PayTask (billing): answers "cancelled" (6001) unless a test's own call set the next payment paid.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	// Test hook: setNextResult(true) makes the next payV2 answer paid (one-shot).
	private static volatile boolean nextPaid;

	public static void setNextResult(boolean paid) {
		nextPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		boolean paid = nextPaid;
		nextPaid = false;
		Map<String, String> result = new HashMap<String, String>();
		if (paid) {
			JSONObject body = new JSONObject();
			try {
				body.put("code", "10000");
				body.put("msg", "Success");
				body.put("order_info", orderInfo);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			result.put("resultStatus", "9000");
			result.put("result", body.toString());
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("result", "");
			result.put("memo", "cancelled");
		}
		return result;
	}
}
