// Stand-in for the Amazon In-App Purchasing SDK UserDataResponse.
package com.amazon.device.iap.model;

public final class UserDataResponse {
	/**
	 * The SDK's enum also has FAILED and NOT_SUPPORTED.
	 */
	public enum RequestStatus { SUCCESSFUL }

	private final RequestStatus status;
	private final UserData userData;

	public UserDataResponse(RequestStatus status, UserData userData) {
		this.status = status;
		this.userData = userData;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public UserData getUserData() {
		return userData;
	}
}
