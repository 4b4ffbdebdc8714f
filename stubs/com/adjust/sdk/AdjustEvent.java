// Stand-in for the Adjust SDK AdjustEvent: an event to track (the stand-in sends nothing).
package com.adjust.sdk;

public class AdjustEvent {
	public AdjustEvent(String eventToken) {
	}

	public void setRevenue(double amount, String currencyCode) {
	}
}
