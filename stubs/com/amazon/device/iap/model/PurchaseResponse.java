// Stand-in for the Amazon In-App Purchasing SDK PurchaseResponse.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED, INVALID_SKU, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus status;
	private final UserData userData;
	private final Receipt receipt;

	public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.userData = userData;
		this.receipt = receipt;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public UserData getUserData() {
		return userData;
	}

	// null unless SUCCESSFUL
	public Receipt getReceipt() {
		return receipt;
	}
}
