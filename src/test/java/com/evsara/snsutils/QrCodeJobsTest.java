/*
 * Tests the game helper's QR-code jobs under Robolectric: showing a link as a QR image in
 * SNSZBarViewActivity, writing it as a PNG file, scanning with CaptureActivity, and reacting to a
 * link the app is launched with. Scans run in three steps. startScan makes the helper start
 * CaptureActivity for a result and captures that intent. scanResult builds the capture activity
 * from the intent, feeds it frames from CameraFrameSource, and waits for it to finish. deliver
 * then hands its result back to the game activity, whose zbarCallBack calls are read from
 * ShadowGameNatives. decode reads generated bitmaps back with ZXing, so the tests check the
 * encoded text itself rather than pixels.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.camera.CameraFrameSource;
import com.code.lib2DBCode.CaptureActivity;
import com.code.lib2DBCode.EncodingHandler;
import com.cymelin.restaurant.AppActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.toplib.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class QrCodeJobsTest {
	/**
	 * The prefix the app puts before the info text; show and write checks compare whole decoded
	 * texts against LINK plus the info, and scan checks expect the game to get only the info after
	 * it.
	 */
	private static final String LINK = "http://203.0.113.10/link.php?appID=restaurant&info=";

	@Before
	public void setUp() throws Exception {
		GameTestSupport.reset();
		// Clears pushed frames and the availability flag a previous test may have changed with
		// setAvailable(false).
		CameraFrameSource.reset();
		// Granted before any launch, so the capture activity runs with camera permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
	}

	/** show2DBCode shows the link as a QR image, get2DBSprite writes it as a PNG, scan2DBCode hands the scanned info to the game. */
	@Test
	public void showWriteAndScanAQrCode() throws Exception {
		AppActivity game = GameTestSupport.launch(null);
		SNSGameHelper.getHelper().show2DBCode("gift42");
		// The viewer is not started at once, so the test polls until a started intent is queued
		// before taking it.
		GameTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent show = shadowOf(game).getNextStartedActivity();
		SNSZBarViewActivity view = Robolectric.buildActivity(SNSZBarViewActivity.class, show).setup().get();
		assertEquals(LINK + "gift42", ((TextView) view.findViewById(R.id.zbar_text)).getText().toString());
		// Decoding the shown bitmap proves the QR image itself holds the link, not just the
		// caption.
		assertEquals(LINK + "gift42", decode(((BitmapDrawable) ((ImageView) view.findViewById(R.id.zbar_pic)).getDrawable()).getBitmap()));

		String path = SNSGameHelper.getHelper().get2DBSprite("gift43");
		assertTrue(path, path.startsWith(game.getExternalFilesDir(null).getPath())); // the app's own storage
		assertEquals(LINK + "gift43", decode(BitmapFactory.decodeFile(path)));
		// Empty info gives an empty string instead of a file path.
		assertEquals("", SNSGameHelper.getHelper().get2DBSprite(""));

		Intent scan = startScan(game);
		// The blank frame is pushed first, so the capture activity must pass over a frame with no
		// code and keep reading until the QR frame; only gift44 reaches the game.
		CameraFrameSource.push(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)); // a frame without a code
		CameraFrameSource.push(EncodingHandler.createQRCode(LINK + "gift44", 400));
		assertEquals(Arrays.asList("gift44"), scanResult(game, scan));
	}

	/** No camera: the game hears null; Back: nothing; a scanned link without info, or no link: null. */
	@Test
	public void scanWithoutCameraOrCancelled() throws Exception {
		AppActivity game = GameTestSupport.launch(null);
		CameraFrameSource.setAvailable(false);
		assertEquals(Arrays.asList("null"), scanResult(game, startScan(game)));

		CameraFrameSource.reset();
		// Clears the "null" from the no-camera scan, so the Back check sees only calls made after
		// it.
		ShadowGameNatives.calls.clear();
		Intent scan = startScan(game);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		c.get().onBackPressed();
		// Back also finishes the activity; delivering that result must call zbarCallBack not at
		// all.
		deliver(game, scan, c.get());
		assertEquals(Arrays.asList(), ShadowGameNatives.callsOf("zbarCallBack"));

		scan = startScan(game);
		CameraFrameSource.push(EncodingHandler.createQRCode("http://203.0.113.10/link.php?appID=restaurant", 400));
		assertEquals(Arrays.asList("null"), scanResult(game, scan));
		scan = startScan(game); // a code that is no link at all
		CameraFrameSource.push(EncodingHandler.createQRCode("mailto:chef@example.com", 400));
		// Cleared after the earlier "null" answer, otherwise waitFor in scanResult would succeed
		// at once and return two entries.
		ShadowGameNatives.calls.clear();
		assertEquals(Arrays.asList("null"), scanResult(game, scan));
	}

	/** handleOpenURL: a launch link of this app with info shows it; another app's link or no info shows nothing. */
	@Test
	public void openedQrLinkShowsItsInfo() throws Exception {
		GameTestSupport.launch(Uri.parse(LINK + "hello"));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("hello", shadowOf(d).getMessage().toString());
		// Each other link is launched after a reset; the latest dialog staying the first one shows
		// no new dialog was opened.
		for (String other : new String[] { "http://203.0.113.10/link.php?appID=other&info=hello", "http://203.0.113.10/link.php?appID=restaurant" }) {
			GameTestSupport.reset();
			GameTestSupport.launch(Uri.parse(other));
			assertTrue(ShadowDialog.getLatestDialog() == d);
		}
	}

	private static Intent startScan(AppActivity game) {
		SNSGameHelper.getHelper().scan2DBCode();
		GameTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(188, r.requestCode);
		assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
		return r.intent;
	}

	private static java.util.List<String> scanResult(AppActivity game, Intent scan) {
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		GameTestSupport.waitFor(cap::isFinishing);
		deliver(game, scan, cap);
		GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("zbarCallBack").isEmpty());
		return ShadowGameNatives.callsOf("zbarCallBack");
	}

	/**
	 * The activity must be finishing so its result code and intent are final; they are passed back
	 * to the game as the result for the same scan intent.
	 */
	private static void deliver(AppActivity game, Intent scan, Activity cap) {
		assertTrue(cap.isFinishing());
		shadowOf(game).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	/**
	 * Copies pixels row by row with the width as stride, binarizes them, and lets
	 * MultiFormatReader find the code; it throws when no code is found, failing the test.
	 */
	private static String decode(Bitmap bmp) throws Exception {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)));
		return new MultiFormatReader().decode(bin).getText();
	}
}
