/*
 * Exercises in-app purchases against a local GameServer and the PlayStore class, both reset before
 * each test. start launches AppActivity and caches the helper in game. Buys either go through
 * buyIAPItem with PlayStore set to paid, or call onBuyIAPItem directly with a transaction id.
 * Results are read from recorded natives, stored transaction ids, extra info and the latest
 * AlertDialog. later() advances the main looper between buys so the next call is not dropped. The
 * offer tests put images and config on the server, then find the overlay by walking the activity's
 * content view.
 */
package com.evsara.apphelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.vending.billing.PlayStore;
import com.cymelin.restaurant.AppActivity;
import com.evsara.server.GameServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The IAP catalogue, buying on the Play store stand-in, and the special offer popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class PurchaseJobsTest {
	/**
	 * The server returned by GameTestSupport.reset; the offer tests put files and config on it
	 * before launching.
	 */
	private GameServer server;
	private SNSGameHelper game;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		PlayStore.reset();
	}

	/**
	 * Must run before any test touches game, because the helper is only fetched after the launch.
	 */
	private AppActivity start() {
		AppActivity act = GameTestSupport.launch(null);
		game = SNSGameHelper.getHelper();
		return act;
	}

	/** The code drops a second buy or credit within 1 s of the last (real) clock reading. */
	static void later() {
		// Two seconds clears the one-second window with margin; two buys back to back without this
		// would have the second one dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static String lastDialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "title|message" of the newest dialog, for example "Thank You|You just bought 70
		// diamonds successfully!", or null if no dialog was shown.
		return d == null ? null : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	/**
	 * Item keys passed to onBuyIapItemCompleted, in delivery order; an empty list means nothing
	 * was granted.
	 */
	private List<String> delivered() {
		return ShadowGameNatives.callsOf("onBuyIapItemCompleted");
	}

	/** The catalogue from raw/iapitemlist as the game reads it. */
	@Test
	public void catalogueFromTheRawList() throws Exception {
		start();
		List<String> ids = game.getIAPItemIDList();
		assertEquals(10, ids.size());
		assertTrue(ids.containsAll(Arrays.asList("diamonds3", "diamonds60", "upgradelives30", "gold1")));
		assertEquals(20, game.getIAPItemPriceInt("diamonds19"));
		assertEquals("20.0", game.getIAPItemPriceString("diamonds19"));
		assertEquals("$1.99", game.getIAPItemPrice("diamonds10"));
		// An upper-case key still yields 70, so item lookup ignores case.
		assertEquals(70, game.getIAPItemCount("DIAMONDS10"));
		assertEquals(1000, game.getIAPItemCount("gold1"));
		assertEquals("coin", game.getIAPItemName("gold1"));
		assertEquals("lives", game.getIAPItemName("upgradelives30"));
		// Resource type codes are diamond 2, gold 1 and lives 0; the first number recorded by
		// addGameResourceNative below is this code.
		assertEquals(2, game.getIAPItemType("diamond"));
		assertEquals(1, game.getIAPItemType("gold"));
		assertEquals(0, game.getIAPItemType("lives"));
		assertEquals("", game.getIAPItemDes("diamonds1"));
		JSONArray arr = new org.json.JSONObject(game.getIAPItemIDText()).getJSONArray("iapitemlist");
		assertEquals(10, arr.length());
		// Catalogue order is kept, and each ID is the package prefix followed by the Key.
		assertEquals("diamonds3", arr.getJSONObject(0).getString("Key"));
		assertEquals("com.cymelin.restaurant.diamonds3", arr.getJSONObject(0).getString("ID"));
	}

	/** The store's own price wins; an unknown id has no price and no count. */
	@Test
	public void catalogueStorePriceAndUnknownItems() {
		start();
		// A price reported by the store replaces the catalogue's own "$1.99".
		PlayStore.setPrice("diamonds10", "1,99 €");
		assertEquals("1,99 €", game.getIAPItemPrice("diamonds10"));
		assertNull(game.getIAPItemPrice("nosuchitem"));
		assertEquals(0, game.getIAPItemPriceInt("nosuchitem"));
		assertEquals(0, game.getIAPItemCount("nosuchitem"));
		assertEquals("6", game.getIAPItemPriceString("nosuchitem"));
	}

	/** A paid Play purchase of gems and of a special item is delivered, recorded, paid up and thanked. */
	@Test
	public void paidPurchasesAreDelivered() throws Exception {
		start();
		later();
		PlayStore.setPaid(true);
		// A full product id with the package prefix is accepted, yet the game is told the bare key
		// "diamonds10".
		game.buyIAPItem("com.cymelin.restaurant.diamonds10");
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("diamonds10")));
		// "2,70" is type 2 (diamond) with count 70, the same count getIAPItemCount gives for
		// diamonds10.
		assertEquals(Arrays.asList("2,70"), ShadowGameNatives.callsOf("addGameResourceNative"));
		assertEquals("Thank You|You just bought 70 diamonds successfully!", lastDialogText());
		later();
		game.buyIAPItem("superpower1");
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("superpower1")));
		assertEquals(Arrays.asList("superpower1"), ShadowGameNatives.callsOf("purchaseSucceedNative"));
		// One transaction id per paid buy, in buy order; both are kept.
		assertEquals(Arrays.asList("GPA.0000-0000-0001", "GPA.0000-0000-0002"), game.getStoredTransactionIDList());
		// totalPay grows by each purchase's price in cents: 199 for diamonds10 at $1.99, plus 99
		// for superpower1.
		assertEquals(199 + 99, game.getExtraInfoInt("totalPay"));
	}

	/** Unpaid buys, a repeated transaction id and an unknown SKU grant nothing. */
	@Test
	public void unpaidRepeatedOrUnknownGrantNothing() throws Exception {
		start();
		later();
		game.buyIAPItem("diamonds10");
		// Runs the queued main-thread work, so a delivery would already show; PlayStore is not set
		// to paid, so none comes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivered().isEmpty());
		assertNull(game.getStoredTransactionIDList());
		later();
		// The direct path with a transaction id; the repeat uses the same id after later(), so it
		// is the id check and not the time window that must reject it.
		game.onBuyIAPItem("diamonds1", 0, "T-1");
		later();
		game.onBuyIAPItem("diamonds1", 0, "T-1");
		// This wait is expected to time out, which is why its result is not asserted.
		GameTestSupport.waitFor(() -> delivered().size() > 1);
		assertEquals(Arrays.asList("diamonds1"), delivered());
		// diamonds1 grants 33 diamonds, granted only once.
		assertEquals(Arrays.asList("2,33"), ShadowGameNatives.callsOf("addGameResourceNative"));
		assertEquals(99, game.getExtraInfoInt("totalPay"));
		later();
		game.onBuyIAPItem("diamonds999", 0, "T-2");
		shadowOf(Looper.getMainLooper()).idle();
		// The title joins "Invalid SKU" and the id with no space between them.
		assertEquals("Invalid SKUdiamonds999|No item found:diamonds999", lastDialogText());
		// The unknown SKU's transaction is still kept under pendingIAP.
		assertTrue(game.getExtraInfo("pendingIAP").toString().contains("T-2"));
		assertEquals(1, delivered().size());
	}

	/** The server offers diamonds19 with a promo image and its close image; the game is launched and its popup waited for. */
	private ImageView[] launchWithOffer() throws Exception {
		// The same small PNG serves as both the offer image and the close image.
		server.putFile("offer.png", GameServer.noticePng());
		server.putFile("offer_close.png", GameServer.noticePng());
		server.setConfig("kPopupOfferImage", "offer.png");
		server.setConfig("kPopupOfferCloseImage", "offer_close.png");
		server.setConfig("kPopupOfferItem", "diamonds19");
		AppActivity act = start();
		// Images arrive asynchronously, so wait until the close image has decoded to the served
		// PNG's width of 4, not merely until the overlay exists.
		assertTrue(GameTestSupport.waitFor(() -> popup(act) != null && popup(act)[1].getDrawable() != null && popup(act)[1].getDrawable().getIntrinsicWidth() == 4));
		return popup(act);
	}

	/** The offer popup shows the served image and close image; the image buys the offered item. */
	@Test
	public void specialOfferPopupBuysTheOffer() throws Exception {
		ImageView[] views = launchWithOffer();
		assertEquals(4, ((BitmapDrawable) views[0].getDrawable()).getBitmap().getWidth());
		later();
		PlayStore.setPaid(true);
		views[0].performClick();
		// On failure, the message lists every recorded native call.
		assertTrue(ShadowGameNatives.calls.toString(), GameTestSupport.waitFor(() -> delivered().contains("diamonds19")));
		// diamonds19 grants 400 diamonds (type 2).
		assertEquals(Arrays.asList("2,400"), ShadowGameNatives.callsOf("addGameResourceNative"));
		views[1].performClick();
		// The overlay is the image's grandparent, and the close image sets it to GONE.
		assertEquals(View.GONE, ((View) views[0].getParent().getParent()).getVisibility());
	}

	/** Back hides an open offer first; the game keeps running and nothing is bought. */
	@Test
	public void backHidesTheOffer() throws Exception {
		ImageView[] views = launchWithOffer();
		AppActivity act = (AppActivity) views[0].getContext();
		View overlay = (View) views[0].getParent().getParent();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The back key is sent straight to the activity while the overlay is visible.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(act.isFinishing());
		assertTrue(delivered().isEmpty());
	}

	/** The offer overlay's image and close button, or null. */
	static ImageView[] popup(AppActivity act) {
		// Only the direct children of the content view are searched, and the first match is
		// returned.
		ViewGroup content = act.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			// The shape looked for is an outer LinearLayout with a single LinearLayout child that
			// holds exactly two ImageViews: the offer image, then the close image.
			if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 1 && ((LinearLayout) v).getChildAt(0) instanceof LinearLayout) {
				LinearLayout inner = (LinearLayout) ((LinearLayout) v).getChildAt(0);
				if (inner.getChildCount() == 2 && inner.getChildAt(0) instanceof ImageView && inner.getChildAt(1) instanceof ImageView)
					return new ImageView[] { (ImageView) inner.getChildAt(0), (ImageView) inner.getChildAt(1) };
			}
		}
		return null;
	}
}
