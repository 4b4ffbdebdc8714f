/*
 * Tests the start-up path. Each test resets the singletons and the fake GameServer, launches
 * through the splash, and then checks what reached the game through the ShadowGameNatives record,
 * the server's request log and the dialogs shown. One test writes a hashed save before launch and
 * checks that it is loaded and that the splash image is later removed. The other checks the
 * forced-update alert, which depends on version names being compared as numbers.
 */
package com.cymelin.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The program's start: the launcher splash runs the server start-up and hands over to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class LaunchTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		// reset returns the fresh fake server that the launch will talk to; the values set on it
		// with setConfig are what the game later reads back through getConfigInt.
		server = GameTestSupport.reset();
	}

	@Test
	public void splashHandsOverToTheGameWhichRemovesTheSplashImageWhenLoaded() throws Exception {
		String game1 = "{\"level\":7,\"dishes\":[\"soup\",\"cake\"],\"chef\":\"Ann the chef\"}";
		// The game JSON is stored as a quoted string under data, next to extInfo;
		// addHashToSaveData turns it into the form written to save.dat.
		String save = "{\"extInfo\":{\"cnt\":\"3\",\"kChefHat\":\"red\"},\"data\":" + org.json.JSONObject.quote(game1) + "}";
		try (java.io.OutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("save.dat", 0)) {
			out.write(com.evsara.snsutils.SNSConfigManager.getConfigManager().addHashToSaveData(save).getBytes("UTF-8"));
		}
		server.setConfig("kPopupOfferMode", 2);
		AppActivity game = GameTestSupport.launch(null);
		assertNotNull(server.lastRequest("/api/status.php"));
		assertEquals("logo", game.getIntent().getStringExtra("fromActivity"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the config files match raw/digest: no "damaged" alert
		SNSGameHelper h = SNSGameHelper.getHelper();
		// Loading finishes after the launch returns, so the test polls until setGameData is called
		// with the inner game JSON, not with the wrapper.
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("setGameData").contains(game1)));
		assertEquals("red", h.getExtraInfoString("kChefHat"));
		assertEquals(2, h.getConfigInt("kPopupOfferMode"));
		assertTrue(h.getIAPItemIDList().contains("gold1"));
		assertTrue(hasImage(game));
		// The splash image stays until the game reports that loading is complete; after that the
		// view tree is searched again until no ImageView is left.
		SNSGameHelper.getHelper().onGameLoadCompleted();
		GameTestSupport.waitFor(() -> !hasImage(game));
		assertFalse(hasImage(game));
	}

	/** The required version is compared part by part as numbers: 1.9 does not block an installed 1.10; 1.10 blocks an installed 1.9. */
	@Test
	public void forcedUpdateComparesVersionsByNumber() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo installed = org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionName = "1.10";
		// Case one has 1.10 installed and 1.9 required. Compared as text, "1.9" would sort after
		// "1.10" and block the launch, so passing here shows a numeric part compare, 10 > 9.
		server.setConfig("kForceUpdateLinkGoogle", "http://play.example/store/apps/restaurant");
		server.setConfig("kForceUpdateVersionGoogle", "1.9");
		GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("setGameData").isEmpty()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		installed.versionName = "1.9";
		server.setConfig("kForceUpdateVersionGoogle", "1.10");
		// restart keeps the server's config, so this launch has 1.10 required against 1.9
		// installed and must stop at the alert without loading game data.
		GameTestSupport.restart();
		GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("A new version is available. Please update the game to continue.",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowGameNatives.callsOf("setGameData").isEmpty());
	}

	private static boolean hasImage(AppActivity game) {
		android.view.ViewGroup root = (android.view.ViewGroup) game.getWindow().getDecorView();
		return findImage(root);
	}

	/**
	 * Searches the view tree depth first and returns true at the first ImageView found at any
	 * depth.
	 */
	private static boolean findImage(android.view.ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			android.view.View v = g.getChildAt(i);
			if (v instanceof ImageView)
				return true;
			if (v instanceof android.view.ViewGroup && findImage((android.view.ViewGroup) v))
				return true;
		}
		return false;
	}
}
