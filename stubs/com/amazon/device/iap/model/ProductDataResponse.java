// Stand-in for the Amazon In-App Purchasing SDK ProductDataResponse (no product details are served).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL }

	private final RequestStatus status;

	public ProductDataResponse(RequestStatus status) {
		this.status = status;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}
}
