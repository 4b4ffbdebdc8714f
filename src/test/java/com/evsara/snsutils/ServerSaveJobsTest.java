package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Server save: upload, load back on launch, the newer save by cnt wins, the Facebook save sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class ServerSaveJobsTest {
	private GameServer server;

	static String game(int cnt) {
		return "{\"cnt\":" + cnt + ",\"level\":12,\"coins\":3400,\"restaurants\":[\"pizza\",\"sushi\"]}";
	}

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		server = GameTestSupport.reset();
	}

	/** The uploaded save gets the server's next save ID: the uploading device does not load it back, a new install (local ID 0) does. */
	@Test
	public void uploadedSaveIsLoadedBackOnNewInstall() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		GameTestSupport.launch(null);
		ShadowGameNatives.answers.put("getGameData", game(5));
		SNSGameHelper.getHelper().setExtraInfoString("kFBID", "fb42");
		SNSGameHelper.getHelper().saveGame();
		SNSGameHelper.getHelper().onGoesBackground();
		assertTrue(GameTestSupport.waitFor(() -> SNSConfigManager.getConfigManager().getSaveID() == 1));

		GameTestSupport.restart();
		GameTestSupport.launch(null);
		assertTrue(server.requests("/api/loadSave.php").isEmpty());

		GameTestSupport.restart();
		for (File f : app.getFilesDir().listFiles())
			f.delete();
		// A new install on the same device: files and preferences gone.
		for (String name : new File(app.getDataDir(), "shared_prefs").list())
			app.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
		GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("setGameData").contains(game(5))));
		assertEquals("fb42", SNSGameHelper.getHelper().getExtraInfoString("kFBID"));
		assertEquals(1, SNSConfigManager.getConfigManager().getSaveID());
	}

	private static String save(int cnt) {
		return SNSConfigManager.getConfigManager().addHashToSaveData("{\"extInfo\":{\"cnt\":\"" + cnt + "\"},\"data\":" + JSONObject.quote(game(cnt)) + "}");
	}

	/** A fresh launch with the server holding data as the player's next save; answers the game data the game got last. */
	private String relaunch(String uid, String data, int loadSave) throws Exception {
		server = GameTestSupport.reset();
		server.putSave(uid, data);
		server.setUserConfig(uid, "loadSave", loadSave);
		GameTestSupport.launch(null);
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("setGameData").size() > 1);
		java.util.List<String> got = ShadowGameNatives.callsOf("setGameData");
		return got.get(got.size() - 1);
	}

	/** On launch the server save wins only when its cnt is bigger (or the server asks with loadSave), and only when its hash holds. */
	@Test
	public void newerSaveByCntWinsOnLaunch() throws Exception {
		GameTestSupport.launch(null);
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		ShadowGameNatives.answers.put("getGameData", game(9));
		SNSGameHelper.getHelper().saveGame();

		assertEquals(game(9), relaunch(uid, save(5), 0));
		assertEquals(0, SNSConfigManager.getConfigManager().getSaveID());
		assertEquals(game(9), relaunch(uid, save(12).replace("pizza", "pasta"), 0));
		assertEquals(game(12), relaunch(uid, save(12), 0));
		assertEquals(1, SNSConfigManager.getConfigManager().getSaveID());
		assertEquals(game(2), relaunch(uid, save(2), 1));
	}

	/** A game whose save keeps its game data under "gameData" (APP_KEYWORD icecream): the newer server save wins on launch too. */
	@Test
	public void newerGameDataSaveWinsOnLaunch() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("APP_KEYWORD", "icecream");
		GameTestSupport.launch(null);
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		ShadowGameNatives.answers.put("getGameData", game(9));
		SNSGameHelper.getHelper().saveGame();
		String newer = SNSConfigManager.getConfigManager().addHashToSaveData("{\"extInfo\":{\"cnt\":\"12\"},\"gameData\":" + JSONObject.quote(game(12)) + "}");
		assertEquals(game(12), relaunch(uid, newer, 0));
	}

	/** The Facebook save sync sends the save under the logged-in Facebook id, and nothing before the login. */
	@Test
	public void facebookSaveSyncAfterLogin() throws Exception {
		GameTestSupport.launch(null);
		ShadowGameNatives.answers.put("getGameData", game(4));
		SNSServerHelper.getHelper().updateSaveDataToFacebookServer();
		SNSGameHelper.getHelper().facebookLogin();
		assertTrue(GameTestSupport.waitFor(() -> SNSFacebookHelper.getHelper().isLoggedIn()));
		SNSServerHelper.getHelper().updateSaveDataToFacebookServer();
		assertTrue(GameTestSupport.waitFor(() -> server.getFBSave("100000000000001") != null));
		JSONObject fb = server.getFBSave("100000000000001");
		assertEquals(SNSConfigManager.getConfigManager().getCurrentUserID(), fb.getString("uid"));
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		assertTrue(mgr.verifySaveDataWithHash(fb.getString("data")));
		JSONObject sent = new JSONObject(mgr.stripHashFromSaveData(fb.getString("data")));
		assertEquals("100000000000001", sent.getJSONObject("extInfo").getString("kFBID"));
		assertEquals(4, new JSONObject(sent.getString("gameData")).getInt("cnt"));
		assertEquals(1, server.requests("/api/syncFB.php").size());
	}
}
