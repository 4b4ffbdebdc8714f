// Stand-in for the Amazon In-App Purchasing SDK UserData.
package com.amazon.device.iap.model;

public final class UserData {
	private final String userId;

	public UserData(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
