// Stand-in for the Amazon In-App Purchasing SDK Receipt.
package com.amazon.device.iap.model;

public final class Receipt {
	/**
	 * Unlike the SDK's Receipt, this has no product type, dates or isCanceled().
	 */
	private final String sku;
	private final String receiptId;

	public Receipt(String sku, String receiptId) {
		this.sku = sku;
		this.receiptId = receiptId;
	}

	public String getSku() {
		return sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	@Override
	public String toString() {
		return "Receipt{" + sku + ", " + receiptId + "}";
	}
}
