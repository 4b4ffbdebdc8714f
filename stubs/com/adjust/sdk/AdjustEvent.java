// Stand-in for the Adjust SDK AdjustEvent: holds what it was given.
package com.adjust.sdk;

public class AdjustEvent {
	public final String eventToken;
	public Double revenue;
	public String currency;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double amount, String currencyCode) {
		revenue = amount;
		currency = currencyCode;
	}

	@Override
	public String toString() {
		return "AdjustEvent{" + eventToken + ", " + revenue + " " + currency + "}";
	}
}
