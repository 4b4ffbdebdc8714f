// Stand-in for the Facebook SDK 3.x LoggingBehavior enum.
package com.facebook;

public enum LoggingBehavior {
	REQUESTS
}
