// Stand-in for the Amazon In-App Purchasing SDK ProductDataResponse (no product details are served).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus status;

	public ProductDataResponse(RequestId requestId, RequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}
}
