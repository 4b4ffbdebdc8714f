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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.cymelin.restaurant.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class LinkJobsTest {
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.reset();
		game = GameTestSupport.launch(null);
	}

	/** J29: openURL, sendEmail, writeEmailToSupport and the rating link open the browser or mail; showWeb opens a web view. */
	@Test
	public void linksOpenBrowserMailAndWebView() {
		SNSGameHelper h = SNSGameHelper.getHelper();
		h.openURL("http://help.example/faq.php?lang=en");
		Intent it = next();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://help.example/faq.php?lang=en", it.getDataString());

		h.sendEmail("friend@example.com", "Hi", "Come and play");
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "friend@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Come and play", mail.getStringExtra(Intent.EXTRA_TEXT));

		h.writeEmailToSupport();
		mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@studio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: "));

		h.toRateIt();
		assertEquals("market://details?id=com.cymelin.restaurant", next().getDataString());

		Dialog before = ShadowDialog.getLatestDialog();
		h.showWeb("http://help.example/event.html");
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog web = ShadowDialog.getLatestDialog();
		ViewGroup page = (ViewGroup) web.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) page.getChildAt(0);
		assertEquals("http://help.example/event.html", shadowOf((WebView) frame.getChildAt(1)).getLastLoadedUrl());
		((Button) frame.getChildAt(0)).performClick();
		assertFalse(web.isShowing());
	}

	/** An empty link opens nothing; the rating prompt opens the store only on "Rate now". */
	@Test
	public void emptyLinkAndRatingPrompt() {
		SNSGameHelper.getHelper().openURL("");
		GameTestSupport.waitFor(() -> false);
		assertNull(shadowOf(game).getNextStartedActivity());

		rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameTestSupport.waitFor(() -> false);
		assertNull(shadowOf(game).getNextStartedActivity());
		rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.cymelin.restaurant", next().getDataString());
	}

	private static AlertDialog rateDialog() {
		Dialog before = ShadowDialog.getLatestDialog();
		SNSGameHelper.getHelper().showRatingHint();
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent next() {
		GameTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}
}
