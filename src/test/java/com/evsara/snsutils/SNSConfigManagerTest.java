/*
 * Checks that SNSConfigManager.callPluginMethod reaches a helper by class and method name: an
 * unknown helper answers null, and calls to the Adjust helper reach the Adjust SDK hooks.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plugin calls rest on: a present plugin is reached by name, an absent one answers null. */
@RunWith(RobolectricTestRunner.class)
public class SNSConfigManagerTest {

	private SNSConfigManager mgr() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(RuntimeEnvironment.getApplication());
		return mgr;
	}

	@Test
	public void pluginCallsReachThePluginAndAnswerNullWhenAbsent() {
		mgr();
		assertNull(SNSConfigManager.callPluginMethod("SNSNoSuchHelper", "getHelper", "init"));
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "init",
				org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
		// The pause counter is static and keeps earlier calls, so the test compares against its
		// value just before onPause.
		int paused = Adjust.pauseCount;
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onPause");
		assertEquals(paused + 1, Adjust.pauseCount);
		// init handed the manager's kAdjustAppToken to Adjust.onCreate.
		assertEquals(mgr().getSystemInfoValue("kAdjustAppToken"), Adjust.config.appToken);
	}
}
