package com.evsara.apphelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cymelin.restaurant.AppActivity;
import com.evsara.server.GameServer;
import com.evsara.snsutils.SNSConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Test helper: a fresh app state per test, the launch as the app runs it, and waiting for the servers. */
public final class GameTestSupport {
	private static final String[] CLASSES = { "com.evsara.apphelper.SNSGameHelper", "com.evsara.snsutils.SNSServerHelper",
			"com.evsara.snsutils.SNSConfigManager", "com.evsara.snsutils.PackageType", "com.evsara.snsutils.SNSFacebookHelper",
			"com.evsara.snsutils.WeiXinHelper", "com.evsara.snsutils.AlipayHelper", "com.evsara.snsutils.TopNoticeHelper",
			"com.evsara.snsutils.SNSFeedbackActivity", "com.evsara.snsutils.SNSZBarHelper", "com.evsara.snsutils.SNSUMengHelper",
			"com.evsara.snsutils.SNSAdjustHelper", "com.evsara.snsutils.SNSAmazonHelper", "com.evsara.snsutils.SNSAmazonAdsHelper",
			"com.evsara.snsutils.SNSActivityOparationsHelper", "com.evsara.snsutils.SNSGoogleBillingHelper",
			"com.evsara.snsutils.SNSFriendMultiReqsHelper", "com.evsara.snsutils.SNSShakeHelper", "com.evsara.snsutils.SNSlocaitonHelper",
			"com.evsara.snsutils.SNSLoadItemsRequest" };

	private GameTestSupport() {
	}

	/** Drops every singleton and the game activity statics, clears the natives' record and the server. */
	public static GameServer reset() throws Exception {
		GameServer server = restart();
		server.reset();
		return server;
	}

	/** As reset(), but the server keeps what it holds and was asked: the same app started again. */
	public static GameServer restart() throws Exception {
		// A launch earlier in this test: its requests and downloads answer before its singletons go.
		for (int i = 0; AppBaseActivity.slotsCasino != null && i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		for (String name : CLASSES) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
		}
		AppBaseActivity.slotsCasino = null;
		AppBaseActivity.isrunning = false;
		AppBaseActivity.appclass = null;
		SNSGameHelper.prevTime1 = 0;
		SNSConfigManager.PLATFORM_CURRENT = 0;
		ShadowGameNatives.reset();
		// Stores answer unpaid again, the sign-in services hold no session.
		com.android.vending.billing.PlayStore.reset();
		com.alipay.sdk.app.PayTask.setNextResult(false);
		com.amazon.device.iap.PurchasingService.setPaid(false);
		com.facebook.FakeGraph.clear();
		// An installed app is signed; AppBaseActivity logs its signature's hash.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature("3082") };
		com.facebook.PictureHost.start();
		return GameServer.start();
	}

	/**
	 * Runs the main looper, its clock moving 20 ms a step, until cond holds (the servers answer on other
	 * threads); false after 500 steps.
	 */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The launch: SplashActivity runs the server start-up and hands over to the game activity, which starts. */
	public static AppActivity launch(Uri data) {
		Intent start = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class).setData(data);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		if (!waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null))
			throw new AssertionError("the splash did not hand over to the game; server saw " + GameServer.start().requests());
		return Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}
}
