// Stand-in for the Facebook SDK 3.x Settings: keeps the logging behaviours it was given.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class Settings {
	public static final Set<LoggingBehavior> loggingBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}
