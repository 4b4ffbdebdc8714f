package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the services to the game (J6), the saves (J14) and the plugin calls (J28) rest on. */
@RunWith(RobolectricTestRunner.class)
public class SNSConfigManagerTest {

	private SNSConfigManager mgr() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(RuntimeEnvironment.getApplication());
		return mgr;
	}

	@Test
	public void localizedStringsFallBackToTheGivenDefault() {
		assertEquals("Are you sure you want to quit?", mgr().getLocalizedString("prompt_askexit", "x"));
		assertEquals("fallback", mgr().getLocalizedString("no_such_key", "fallback"));
	}

	@Test
	public void storedPreferencesKeepTypesAndNullRemoves() {
		SNSConfigManager mgr = mgr();
		assertNull(mgr.getNSDefaultValue("k"));
		assertEquals(0, mgr.getNSDefaultInt("n"));
		mgr.setNSDefaultValue("k", "v");
		mgr.setNSDefaultInt("n", 7);
		assertEquals("v", mgr.getNSDefaultValue("k"));
		assertEquals(7, mgr.getNSDefaultInt("n"));
		mgr.setNSDefaultValue("k", null);
		assertNull(mgr.getNSDefaultValue("k"));
	}

	@Test
	public void hashedSaveIsVerifiedAndATamperedOneRefused() {
		SNSConfigManager mgr = mgr();
		String env = mgr.addHashToSaveData("{\"extInfo\":{\"cnt\":3}}");
		assertTrue(mgr.verifySaveDataWithHash(env));
		assertEquals("{\"extInfo\":{\"cnt\":3}}", mgr.stripHashFromSaveData(env));
		assertFalse(mgr.verifySaveDataWithHash(env.replace("3", "4")));
	}

	@Test
	public void pluginCallsReachThePluginAndAnswerNullWhenAbsent() {
		mgr();
		assertNull(SNSConfigManager.callPluginMethod("SNSNoSuchHelper", "getHelper", "init"));
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "init",
				org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
		int paused = Adjust.pauseCount;
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onPause");
		assertEquals(paused + 1, Adjust.pauseCount);
		assertEquals(mgr().getSystemInfoValue("kAdjustAppToken"), Adjust.config.appToken);
	}
}
