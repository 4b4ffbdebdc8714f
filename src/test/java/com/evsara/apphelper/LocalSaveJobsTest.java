/*
 * Drives the helper's local save through full launches. Each test launches through GameTestSupport
 * and has the recorded getGameData native supply game JSON. It then calls saveGame and either
 * reads save.dat from the app files directory or relaunches after a reset. Save text is checked
 * with the config manager's hash verifier. What reaches the game on launch is read back from the
 * recorded setGameData calls. game(cnt) builds saves that differ only in cnt, so tests can make
 * newer and older saves.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsara.snsutils.SNSConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Local save: save.dat written with its hash, loaded back on the next launch, tampering refused, import and cnt comparison. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class LocalSaveJobsTest {
	/**
	 * The text is compared exactly, so key order matters; for example game(5) gives
	 * {"cnt":5,"level":12,"coins":3400,...} and must match what setGameData later receives
	 * character for character.
	 */
	static String game(int cnt) {
		return "{\"cnt\":" + cnt + ",\"level\":12,\"coins\":3400,\"restaurants\":[\"pizza\",\"sushi\"]}";
	}

	/**
	 * The file the helper writes under the application's files directory; tests read and overwrite
	 * it raw to check the hash and to tamper with it.
	 */
	private static File saveFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.dat");
	}

	@Before
	public void setUp() throws Exception {
		// Sends Android log output to stdout so the helper's logging shows in the test run.
		ShadowLog.stream = System.out;
		GameTestSupport.reset();
	}

	/** The game saves (extra info and game data) and the next launch hands both back to it. */
	@Test
	public void saveGameWritesSaveDatWhichTheNextLaunchLoads() throws Exception {
		GameTestSupport.launch(null);
		SNSGameHelper gh = SNSGameHelper.getHelper();
		ShadowGameNatives.answers.put("getGameData", game(5));
		gh.setExtraInfoString("kFBID", "fb42");
		gh.setExtraInfo("totalPay", 1998);
		gh.saveGame();
		// The raw file must already carry its hash, so verifySaveDataWithHash accepts the text
		// exactly as written.
		String text = new String(Files.readAllBytes(saveFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(SNSConfigManager.getConfigManager().verifySaveDataWithHash(text));

		// Resetting between save and relaunch plays the part of a fresh start; the load below can
		// only succeed because save.dat survives the reset.
		GameTestSupport.reset();
		GameTestSupport.launch(null);
		// Loading on launch happens asynchronously, so wait for game(5) to reach setGameData;
		// waitFor's result is ignored here, and the next line asserts it.
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("setGameData").contains(game(5)));
		assertTrue(ShadowGameNatives.callsOf("setGameData").contains(game(5)));
		gh = SNSGameHelper.getHelper();
		assertEquals("fb42", gh.getExtraInfoString("kFBID"));
		assertEquals(1998, gh.getExtraInfoInt("totalPay"));
		// getExtraInfo returns an Object, so it goes through String.valueOf; after one save and a
		// relaunch the test expects cnt to read "2".
		assertEquals("2", String.valueOf(gh.getExtraInfo("cnt")));
	}

	/** A save.dat changed after hashing is refused on launch: the game starts without it. */
	@Test
	public void tamperedSaveDatIsRefusedOnLaunch() throws Exception {
		GameTestSupport.launch(null);
		ShadowGameNatives.answers.put("getGameData", game(5));
		SNSGameHelper.getHelper().setExtraInfoString("kFBID", "fb42");
		SNSGameHelper.getHelper().saveGame();
		String text = new String(Files.readAllBytes(saveFile().toPath()), StandardCharsets.UTF_8);
		// Changes coins from 3400 to 9999 without recomputing the hash, so the stored hash no
		// longer matches the text.
		Files.write(saveFile().toPath(), text.replace("3400", "9999").getBytes(StandardCharsets.UTF_8));

		GameTestSupport.reset();
		GameTestSupport.launch(null);
		GameTestSupport.waitFor(() -> true);
		// The recorder writes a null argument as "null", so "[null]" means setGameData was called
		// exactly once and was handed no data.
		assertEquals("[null]", ShadowGameNatives.callsOf("setGameData").toString());
		assertNull(SNSGameHelper.getHelper().getExtraInfo("kFBID"));
	}

	/** importFromString and the cnt comparison of another save with save.dat; game data too short to save writes nothing. */
	@Test
	public void importAndCntComparisonWithAnotherSave() throws Exception {
		GameTestSupport.launch(null);
		SNSGameHelper gh = SNSGameHelper.getHelper();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String newer = mgr.addHashToSaveData("{\"extInfo\":{\"cnt\":\"8\",\"kFBID\":\"fb7\"},\"data\":" + org.json.JSONObject.quote(game(8)) + "}");
		// With no save.dat on disk, any valid save counts as newer.
		assertTrue(gh.isGameDataCNTBigThenSaveData(newer)); // no save.dat yet
		ShadowGameNatives.answers.put("getGameData", game(5));
		gh.saveGame();
		assertTrue(gh.isGameDataCNTBigThenSaveData(newer));
		// Editing the text after hashing makes the comparison false, even though its cnt of 8 is
		// still higher.
		assertFalse(gh.isGameDataCNTBigThenSaveData(newer.replace("pizza", "pasta")));
		String older = mgr.addHashToSaveData("{\"extInfo\":{},\"data\":" + org.json.JSONObject.quote(game(3)) + "}");
		// cnt 3 is below the saved cnt 5, so this save is not newer.
		assertFalse(gh.isGameDataCNTBigThenSaveData(older));

		assertTrue(gh.importFromString(newer));
		gh.loadGameData();
		// The last setGameData call after loadGameData must carry the imported game(8) data.
		assertEquals(game(8), ShadowGameNatives.callsOf("setGameData").get(ShadowGameNatives.callsOf("setGameData").size() - 1));
		assertEquals("fb7", gh.getExtraInfoString("kFBID"));

		// Game data this short is not saved, so save.dat must still hold the imported text byte
		// for byte.
		ShadowGameNatives.answers.put("getGameData", "{\"cnt\":9}");
		gh.saveGame();
		assertEquals(newer, new String(Files.readAllBytes(saveFile().toPath()), StandardCharsets.UTF_8));
	}
}
