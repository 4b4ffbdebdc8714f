// Stand-in for the Amazon In-App Purchasing SDK FulfillmentResult.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED
}
