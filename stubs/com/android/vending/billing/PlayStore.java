// Stand-in for Google Play billing: a local store; purchases answer unpaid (cancelled) unless a test calls setPaid(true).
package com.android.vending.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayStore {
	/** An owned purchase: the SKU and the order id given by the store. */
	public static class Purchase {
		private final String sku, orderId;

		public Purchase(String sku, String orderId) {
			this.sku = sku;
			this.orderId = orderId;
		}

		public String getSku() {
			return sku;
		}

		public String getOrderId() {
			return orderId;
		}

		@Override
		public String toString() {
			return "Purchase{" + sku + "," + orderId + "}";
		}
	}

	private static boolean s_paid = false;
	private static int s_orderSeq = 0;
	private static final Map<String, String> s_prices = new HashMap<String, String>();
	private static final List<Purchase> s_owned = new ArrayList<Purchase>();

	// ---- test hooks ----
	public static synchronized void setPaid(boolean paid) {
		s_paid = paid;
	}

	public static synchronized void setPrice(String sku, String price) {
		if (price == null)
			s_prices.remove(sku);
		else
			s_prices.put(sku, price);
	}

	public static synchronized void reset() {
		s_paid = false;
		s_prices.clear();
		s_owned.clear();
	}

	// ---- store API ----
	/** Buys sku: null when unpaid (the default: the user cancelled); else the new owned purchase. */
	public static synchronized Purchase purchase(Activity act, String sku) {
		if (!s_paid || sku == null) return null;
		Purchase p = new Purchase(sku, nextOrderId());
		s_owned.add(p);
		return p;
	}

	/** Owned purchases not consumed yet. */
	public static synchronized List<Purchase> queryPurchases() {
		return new ArrayList<Purchase>(s_owned);
	}

	/** Consumes the owned purchase with this order id; false when none. */
	public static synchronized boolean consume(String orderId) {
		for (int i = 0; i < s_owned.size(); i++) {
			if (s_owned.get(i).getOrderId().equals(orderId)) {
				s_owned.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Formatted price of sku; null unless a test set one. */
	public static synchronized String getPrice(String sku) {
		return s_prices.get(sku);
	}

	private static String nextOrderId() {
		return "GPA.0000-0000-" + String.format("%04d", ++s_orderSeq);
	}
}
