// Stand-in for the Facebook SDK 3.x Settings: there is no SDK log to configure.
package com.facebook;

public final class Settings {
	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
