/*
 * Tests the outward links that the game helper opens. Each test starts from a reset server and a
 * launched AppActivity, calls SNSGameHelper, and then reads either the next intent the game
 * started or the latest dialog. The helpers wrap the recurring waits: next polls until an intent
 * was started, and rateDialog and redeem trigger a dialog and wait until a new one replaces the
 * previous latest dialog. Gift codes are checked against the fake server's gift.php, and the
 * screenshot test captures the gallery insert through the shadow content resolver.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.cymelin.restaurant.AppActivity;
import com.evsara.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class LinkJobsTest {
	private AppActivity game;
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		game = GameTestSupport.launch(null);
	}

	/** openURL, sendEmail, writeEmailToSupport and the rating link open the browser or mail; showWeb opens a web view. */
	@Test
	public void linksOpenBrowserMailAndWebView() {
		SNSGameHelper h = SNSGameHelper.getHelper();
		h.openURL("http://help.example/faq.php?lang=en");
		Intent it = next();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://help.example/faq.php?lang=en", it.getDataString());

		h.sendEmail("friend@example.com", "Hi", "Come and play");
		// Mail goes through a chooser, so the actual SEND intent is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "friend@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Come and play", mail.getStringExtra(Intent.EXTRA_TEXT));

		h.writeEmailToSupport();
		mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@studio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The support mail body must carry the client version; the assert message shows the whole
		// body when it does not.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: "));

		h.toRateIt();
		assertEquals("market://details?id=com.cymelin.restaurant", next().getDataString());

		Dialog before = ShadowDialog.getLatestDialog();
		h.showWeb("http://help.example/event.html");
		// The web dialog appears only after a posted step, so the test waits until the latest
		// dialog differs from the one before.
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog web = ShadowDialog.getLatestDialog();
		ViewGroup page = web.findViewById(android.R.id.content);
		// The content frame holds the close button at index 0 and the WebView at index 1; these
		// casts depend on that order.
		ViewGroup frame = (ViewGroup) page.getChildAt(0);
		assertEquals("http://help.example/event.html", shadowOf((WebView) frame.getChildAt(1)).getLastLoadedUrl());
		((Button) frame.getChildAt(0)).performClick();
		assertFalse(web.isShowing());
	}

	/** An empty link opens nothing; the rating prompt opens the store only on "Rate now". */
	@Test
	public void emptyLinkAndRatingPrompt() {
		SNSGameHelper.getHelper().openURL("");
		// A condition that never holds runs all 500 steps, about 10 s of looper time, giving any
		// started activity time to show up.
		GameTestSupport.waitFor(() -> false);
		assertNull(shadowOf(game).getNextStartedActivity());

		rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameTestSupport.waitFor(() -> false);
		assertNull(shadowOf(game).getNextStartedActivity());
		rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.cymelin.restaurant", next().getDataString());
	}

	/** A code typed into the code dialog is redeemed on gift.php for its coins and gems; a used or unknown code is invalid; a blank one is not sent. */
	@Test
	public void giftCodeIsRedeemedOnce() {
		server.addGiftCode("CHEF7", 300, 5, "Enjoy your gift!");
		// 300 coins and 5 gems are granted as resource types 1 and 2, recorded as "1,300" and
		// "2,5".
		assertEquals("Enjoy your gift!", redeem("CHEF7"));
		assertEquals("[1,300, 2,5]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertEquals("This code is invalid or already used.", redeem("CHEF7"));
		assertEquals("This code is invalid or already used.", redeem("NOSUCH"));
		// A blank code sends no request: three codes were actually sent, and the server counts
		// exactly 3 gift.php calls.
		redeem("  ");
		assertEquals(3, server.requests("/api/gift.php").size());
		assertEquals("[1,300, 2,5]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
	}

	/** Types code into the dialog promptForGiftCode shows and presses OK; the message of the dialog that follows. */
	private static String redeem(String code) {
		Dialog before = ShadowDialog.getLatestDialog();
		SNSGameHelper.getHelper().promptForGiftCode();
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(code);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ask);
		// null when no new dialog followed OK, otherwise the message of the latest alert.
		return ShadowDialog.getLatestDialog() == ask ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** saveImgToPhoto puts the picture into the gallery; a missing file adds nothing. */
	@Test
	public void screenshotGoesToTheGallery() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shot = new File(game.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowContentResolver gallery = shadowOf(game.getContentResolver());
		ByteArrayOutputStream picture = new ByteArrayOutputStream(); // the gallery's file of its first insert
		// Registers the stream that receives the writes to the first insert's URI (.../1), so the
		// test can see the picture bytes arrive.
		gallery.registerOutputStream(android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
		// The missing file goes first, so an insert made for it would take .../1 and push the
		// insert count above 1.
		SNSGameHelper.getHelper().saveImgToPhoto(new File(game.getFilesDir(), "none.png").getPath());
		SNSGameHelper.getHelper().saveImgToPhoto(shot.getPath());
		GameTestSupport.waitFor(() -> picture.size() > 0);
		assertEquals(1, gallery.getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
		assertEquals("screenshot", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(picture.size() > 0);
		// No row was deleted, so the single insert was kept rather than rolled back.
		assertTrue(gallery.getDeletedUris().isEmpty());
	}

	private static AlertDialog rateDialog() {
		Dialog before = ShadowDialog.getLatestDialog();
		SNSGameHelper.getHelper().showRatingHint();
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent next() {
		// Waits up to 500 steps; returns null if nothing was started by then.
		GameTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}
}
