/*
 * Tests the app's remote content jobs against the fake GameServer: friend pictures fetched by
 * SNSFacebookHelper into the app's files, with a failed fetch retried later, and zip packs named
 * in the item_remotefiles list. Those packs are downloaded after onGameLoadCompleted, unpacked
 * into the remote folder, and reported to the game through updateDownLoadPercent and
 * updateWorldMapNodeUINative. setUp gives each test a reset server and a launched app. Tests then
 * put files on the server before triggering the downloads, and the zip helper builds pack archives
 * in memory.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Remote content: the listed packs downloaded and unzipped by the app, isRemoteFileExists; the loader retries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class RemoteContentJobsTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		GameTestSupport.launch(null);
	}

	/**
	 * Arguments come in name and text pairs; each text is stored as UTF-8, and closing the stream
	 * in try-with-resources writes the archive's directory before the bytes are taken.
	 */
	private static byte[] zip(String... nameAndText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameAndText[i]));
				z.write(nameAndText[i + 1].getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	/** The Facebook helper's loader downloads each friend picture into the app's files; a missing one is retried. */
	@Test
	public void filesAreDownloadedIntoTheAppFiles() throws Exception {
		// The two files are checked only by length and bytes, so the second need not be an image.
		byte[] a = GameServer.noticePng(), b = "second picture".getBytes("UTF-8");
		server.putFile("icons/1001.jpg", a);
		server.putFile("icons/1002.jpg", b);
		SNSFacebookHelper fb = SNSFacebookHelper.getHelper();
		fb.loadFacebookIcon("http://game.studio.example/item_files/icons/1001.jpg", "1001");
		fb.loadFacebookIcon("http://game.studio.example/item_files/icons/1002.jpg", "1002");
		// 1003 is not on the server yet, so its first download fails.
		fb.loadFacebookIcon("http://game.studio.example/item_files/icons/1003.jpg", "1003");
		File one = new File(fb.getFacebookIconPath("1001")), two = new File(fb.getFacebookIconPath("1002"));
		assertTrue(GameTestSupport.waitFor(() -> one.length() == a.length && two.length() == b.length));
		assertArrayEquals(b, Files.readAllBytes(two.toPath()));
		assertTrue(one.getPath().startsWith(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		// Counted before the file is added, so a larger count later proves a new request was made.
		int tries = server.requests("/item_files/icons/1003.jpg").size();
		server.putFile("icons/1003.jpg", b);
		File three = new File(fb.getFacebookIconPath("1003"));
		// The failed download is retried 10 s after its failure is handled: up to 30 s of the app's clock.
		for (int i = 0; i < 3 && three.length() != b.length; i++)
			GameTestSupport.waitFor(() -> three.length() == b.length);
		assertEquals(b.length, three.length());
		assertTrue(server.requests("/item_files/icons/1003.jpg").size() > tries);
	}

	/** The listed zip pack is downloaded and unpacked; the game hears rising percents to 100, then the pack. */
	@Test
	public void listedPacksAreDownloadedAndUnpacked() throws Exception {
		// The list names a single pack, pack1.zip.
		server.setItemFile("item_remotefiles", "{\"item_remotefiles\":[{\"ID\":\"1\",\"RemoteFile\":\"pack1.zip\",\"FormatVer\":\"2\"}]}");
		StringBuilder big = new StringBuilder();
		// A fixed seed gives the same text on every run, over 40000 characters long, so the test
		// can require more than two progress reports.
		for (java.util.Random r = new java.util.Random(1); big.length() < 40000;)
			big.append(Long.toHexString(r.nextLong()));
		server.putFile("pack1.zip", zip("level_pack1.plist", "<plist/>", "level_pack1.txt", big.toString()));
		SNSGameHelper game = SNSGameHelper.getHelper();
		assertFalse(game.isRemoteFileExists("level_pack1.plist"));
		// Starts the download of the listed packs.
		game.onGameLoadCompleted();
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("updateWorldMapNodeUINative").isEmpty()));
		assertEquals("[pack1.zip]", ShadowGameNatives.callsOf("updateWorldMapNodeUINative").toString());
		List<String> percents = ShadowGameNatives.callsOf("updateDownLoadPercent");
		assertTrue(percents.toString(), percents.size() > 2 && percents.get(percents.size() - 1).equals("pack1.zip,100"));
		for (int i = 1; i < percents.size(); i++)
			assertTrue(percents.toString(), Integer.parseInt(percents.get(i).substring(10)) >= Integer.parseInt(percents.get(i - 1).substring(10)));
		assertTrue(game.isRemoteFileExists("level_pack1.plist"));
		assertEquals(big.toString(), new String(Files.readAllBytes(new File(game.getRemoteFolderPath(), "level_pack1.txt").toPath()), "UTF-8"));
		// Only files that came in the pack exist.
		assertFalse(game.isRemoteFileExists("level_pack2.plist"));
	}
}
