/*
 * Sends the shutdown action to this package only and runs the main looper so that the receiver
 * registered in the manifest gets it. It then scans that receiver's log tag for a message
 * containing "Shut down".
 */
package com.cymelin.restaurant;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShutdownBroadcastReceiverTest {

	/** The manifest's receiver takes the shutdown broadcast and logs it. */
	@Test
	public void shutdownBroadcastIsLogged() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ctx.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN").setPackage(ctx.getPackageName()));
		// Broadcasts are delivered on the looper, so without idling here the log would still be
		// empty.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShutdownBroadcastReceiver"))
			logged |= item.msg.contains("Shut down");
		assertTrue(logged);
	}
}
