package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.android.vending.billing.PlayStore;
import com.cymelin.restaurant.AppActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.growmobile.GrowMobileSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class AnalyticsJobsTest {
	@Before
	public void setUp() throws Exception {
		GameTestSupport.reset();
		UMGameAgent.calls.clear();
		MobclickAgent.calls.clear();
		Adjust.config = null;
		AdRegistration.appKey = null;
		PlayStore.reset();
		GrowMobileSDK.reportOpenCount = 0;
	}

	/** UMeng and Adjust hear the launch, levels, boosters, tutorial and login events and a purchase, with the game's values; GrowMobile, enabled in the config, the open. */
	@Test
	public void gameEventsReachUMengAndAdjust() {
		GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> GrowMobileSDK.reportOpenCount == 1));
		assertEquals("adjust_app_token", Adjust.config.appToken);
		assertEquals("production", Adjust.config.environment);
		assertTrue(UMGameAgent.calls.toString(), UMGameAgent.calls.contains("init"));
		// Clearing after launch drops the init call, so the list compared below holds only the
		// game's own events.
		UMGameAgent.calls.clear();
		SNSGameHelper game = SNSGameHelper.getHelper();
		game.umStartLevel("12");
		game.umFinishLevel("12");
		game.umFailLevel("13");
		game.setUserLevel(14);
		game.umBuy("hammer", 2, 30.0);
		game.umUse("hammer", 1, 15.0);
		game.umEvent("tutorial", "step3");
		game.umEventWithAttributes("login", "{\"via\":\"facebook\",\"day\":3}");
		PlayStore.setPaid(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clock here starts near 0; buys are 1 s apart
		game.buyIAPItem("com.cymelin.restaurant.diamonds10");
		// Seven entries are expected: the six game events and the purchase.
		GameTestSupport.waitFor(() -> UMGameAgent.calls.size() == 7);
		assertEquals(Arrays.asList("startLevel 12", "finishLevel 12", "failLevel 13", "setPlayerLevel 14", "buy hammer 2 30.0",
				"use hammer 1 15.0", "pay 2.0 70.0 2"), UMGameAgent.calls);
		// Events with attributes go to MobclickAgent, not UMGameAgent. The JSON attributes arrive
		// as a map, shown here by its toString.
		assertEquals(Arrays.asList("onEvent tutorial step3", "onEvent login {day=3, via=facebook}"), MobclickAgent.calls);
	}

	/** An event whose attributes are not JSON is not sent; an unpaid purchase reports no revenue. */
	@Test
	public void badAttributesAndUnpaidPurchasesSendNothing() {
		GameTestSupport.launch(null);
		UMGameAgent.calls.clear();
		SNSGameHelper.getHelper().umEventWithAttributes("login", "via=facebook");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SNSGameHelper.getHelper().buyIAPItem("com.cymelin.restaurant.diamonds10");
		// The condition never holds, so this waits the full timeout and gives background work time
		// to run before nothing is asserted.
		GameTestSupport.waitFor(() -> false);
		assertEquals(Arrays.asList(), MobclickAgent.calls);
		assertEquals(Arrays.asList(), UMGameAgent.calls);
	}

	/** On the Amazon flavour (PACKAGE_TYPE 5): the Amazon banner is registered with the configured key; no Adjust. */
	@Test
	public void amazonFlavourRegistersItsAds() throws Exception {
		// Sets PACKAGE_TYPE in Robolectric's package info before the app launches. The read-back
		// assertion confirms that the value the app reads is 5.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData
				.putInt("PACKAGE_TYPE", 5);
		assertEquals(5, RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA)
				.metaData.getInt("PACKAGE_TYPE"));
		AppActivity act = GameTestSupport.launch(null);
		assertEquals(1, SNSConfigManager.PLATFORM_CURRENT);
		assertEquals("amazon_ads_app_key", AdRegistration.appKey);
		assertFalse(AdRegistration.testingEnabled);
		List<AdLayout> ads = new java.util.ArrayList<AdLayout>();
		// Searches the whole view tree of the window for the banner, since its place in the layout
		// is not fixed here.
		find((ViewGroup) act.getWindow().getDecorView(), ads);
		assertEquals(1, ads.size());
		assertTrue(ads.get(0).listener instanceof SampleAdListener);
		assertNull(Adjust.config);
	}

	/**
	 * A depth-first search that adds every AdLayout found under g to out. It does not look inside
	 * an AdLayout it has already collected.
	 */
	private static void find(ViewGroup g, List<AdLayout> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof AdLayout)
				out.add((AdLayout) v);
			else if (v instanceof ViewGroup)
				find((ViewGroup) v, out);
		}
	}
}
