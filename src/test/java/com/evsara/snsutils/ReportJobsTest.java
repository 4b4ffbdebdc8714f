package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;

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

/** Error and crash reports: errorrecord.dat and postError.php (at most every 12 h), the crash report at start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class ReportJobsTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		server = GameTestSupport.reset();
	}

	private static String record() {
		try {
			return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "errorrecord.dat").toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Game data too short to save is reported to postError.php once in 12 h; the error record is cleared when sent. */
	@Test
	public void badSaveIsReportedAtMostEvery12Hours() throws Exception {
		GameTestSupport.launch(null);
		SNSGameHelper gh = SNSGameHelper.getHelper();
		ShadowGameNatives.answers.put("getGameData", "{\"cnt\":1}");
		gh.saveGame();
		assertTrue(GameTestSupport.waitFor(() -> server.errorReports().size() == 1));
		assertTrue(server.errorReports().get(0).getString("message").startsWith("SNSGameHelper_line_2956_gameData.length%28%29%3C50"));
		assertTrue(GameTestSupport.waitFor(() -> "".equals(record())));
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.dat").exists());

		gh.saveGame();
		gh.sendErrorMessage(); // the record was cleared: nothing to send
		GameTestSupport.waitFor(() -> server.errorReports().size() > 1);
		assertEquals(1, server.errorReports().size());
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("sendErrorTime", String.valueOf(mgr.getCurrentTime() - 13 * 3600));
		gh.saveGame();
		assertTrue(GameTestSupport.waitFor(() -> server.errorReports().size() == 2));
	}

	/** A report that could not be sent stays in errorrecord.dat until the game sends it again. */
	@Test
	public void unsentErrorRecordIsSentLater() throws Exception {
		GameTestSupport.launch(null);
		SNSGameHelper gh = SNSGameHelper.getHelper();
		GameServer.stop();
		ShadowGameNatives.answers.put("getGameData", "not json but long enough to pass the length check of the game");
		gh.saveGame();
		GameTestSupport.waitFor(() -> false);
		assertTrue(record().startsWith("SNSGameHelper_line_2969=org.json.JSONException"));
		server = GameServer.start();
		gh.sendErrorMessage();
		assertTrue(GameTestSupport.waitFor(() -> server.errorReports().size() == 1));
		assertTrue(server.errorReports().get(0).getString("message").startsWith("SNSGameHelper_line_2969%3Dorg.json.JSONException"));
		assertTrue(GameTestSupport.waitFor(() -> "".equals(record())));
	}

	/** A crash log the game left in the report folder is sent on the next start and deleted; none, nothing sent. */
	@Test
	public void crashLogIsSentAtStart() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report/crash.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "SIGSEGV in Restaurant::update\n#00 pc 0001".getBytes(StandardCharsets.UTF_8));
		GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> server.crashReports().size() == 1));
		assertEquals("SIGSEGV in Restaurant::update\n#00 pc 0001", server.crashReports().get(0).getString("log"));
		assertTrue(GameTestSupport.waitFor(() -> !log.exists()));
		assertEquals(log.getParent() + "/", SNSGameHelper.getHelper().getReportPath());

		server = GameTestSupport.reset();
		GameTestSupport.launch(null);
		assertNull(server.lastRequest("/api/postCrash.php"));
	}
}
