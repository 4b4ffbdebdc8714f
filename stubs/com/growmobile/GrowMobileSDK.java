// Stand-in for the GrowMobile SDK: sends nothing; counts open reports.
package com.growmobile;

public final class GrowMobileSDK {
	// Test hook: number of reportOpen calls.
	public static volatile int reportOpenCount;

	public static void reportOpen() {
		reportOpenCount++;
	}
}
