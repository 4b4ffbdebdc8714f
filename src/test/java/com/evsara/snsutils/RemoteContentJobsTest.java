package com.evsara.snsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J25 remote content: files downloaded (and unzipped) by AsyncFileLoader, isRemoteFileExists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class RemoteContentJobsTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		GameTestSupport.launch(null);
	}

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

	/** J25: the Facebook helper's loader downloads each friend picture into the app's files; a missing one is retried. */
	@Test
	public void filesAreDownloadedIntoTheAppFiles() throws Exception {
		byte[] a = GameServer.noticePng(), b = "second picture".getBytes("UTF-8");
		server.putFile("icons/1001.jpg", a);
		server.putFile("icons/1002.jpg", b);
		SNSFacebookHelper fb = SNSFacebookHelper.getHelper();
		fb.loadFacebookIcon("http://game.studio.example/files/icons/1001.jpg", "1001");
		fb.loadFacebookIcon("http://game.studio.example/files/icons/1002.jpg", "1002");
		fb.loadFacebookIcon("http://game.studio.example/files/icons/1003.jpg", "1003");
		File one = new File(fb.getFacebookIconPath("1001")), two = new File(fb.getFacebookIconPath("1002"));
		assertTrue(GameTestSupport.waitFor(() -> one.length() == a.length && two.length() == b.length));
		assertArrayEquals(b, Files.readAllBytes(two.toPath()));
		assertTrue(one.getPath().startsWith(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		int tries = server.requests("/files/icons/1003.jpg").size();
		server.putFile("icons/1003.jpg", b);
		File three = new File(fb.getFacebookIconPath("1003"));
		// The failed download is retried 10 s after its failure is handled: up to 30 s of the app's clock.
		for (int i = 0; i < 3 && three.length() != b.length; i++)
			GameTestSupport.waitFor(() -> three.length() == b.length);
		assertEquals(b.length, three.length());
		assertTrue(server.requests("/files/icons/1003.jpg").size() > tries);
	}

	/** J25: a content zip is unpacked into the remote folder; isRemoteFileExists follows remotefilenames and item_remotefiles. */
	@Test
	public void unpackedContentIsAnsweredFromTheFileListAndTheConfig() throws Exception {
		server.setItemFile("item_remotefiles", "{\"item_remotefiles\":[{\"ID\":\"1\",\"RemoteFile\":\"level_pack1.plist\",\"FormatVer\":\"2\"},"
				+ "{\"ID\":\"2\",\"RemoteFile\":\"level_pack2.plist\",\"FormatVer\":\"0\"}]}");
		SNSGameHelper game = SNSGameHelper.getHelper();
		game.onGameLoadCompleted();
		File cfg = new File(SNSConfigManager.getConfigManager().getConfigPath(), "item_remotefiles");
		assertTrue(GameTestSupport.waitFor(cfg::exists));
		game.loadConfigFiles(); // as the next start does
		assertFalse(game.isRemoteFileExists("level_pack1.plist"));

		server.putFile("packs.zip", zip("level_pack1.plist", "<plist/>", "level_pack2.plist", "<plist/>", "extra.plist", "x",
				"copy/universe/world.txt", "w"));
		String dir = game.getRemoteFolderPath();
		List<Integer> percents = new ArrayList<>();
		boolean[] loaded = { false };
		AsyncFileLoader loader = new AsyncFileLoader("http://game.studio.example/files/packs.zip", dir + "packs.zip", new AsyncFileLoader.FileLoaderCallback() {
			public void fileLoaded(AsyncFileLoader l, boolean success) { loaded[0] = success; }
			public void fileLoadingPercent(AsyncFileLoader l, int percent) { synchronized (percents) { percents.add(percent); } }
		});
		loader.load();
		assertTrue(GameTestSupport.waitFor(() -> loaded[0]));
		assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
		assertTrue(new File(dir, "packs.zip~").exists());
		assertEquals(0, new File(dir, "packs.zip").length());
		assertTrue(new File(dir, "universe/world.txt").exists());
		assertTrue(game.isRemoteFileExists("level_pack1.plist"));
		assertTrue(game.isRemoteFileExists(dir + "level_pack2.plist"));
		assertFalse(game.isRemoteFileExists("extra.plist"));
		assertFalse(game.isRemoteFileExists("level_pack9.plist"));
	}
}
