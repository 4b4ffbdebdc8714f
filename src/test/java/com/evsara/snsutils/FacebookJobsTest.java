package com.evsara.snsutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymelin.restaurant.R;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;
import com.facebook.FakeGraph;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The Facebook session, friends, feed, rankings and friend icons, through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class FacebookJobsTest {
	/**
	 * The uid that login through FakeGraph yields by default; the login test asserts
	 * getFacebookUid returns it.
	 */
	private static final String ME = "100000000000001";
	/**
	 * Three friends, of whom Ann and Bob have the game installed and Cy does not. That is why
	 * pickers of installed friends show two rows, while askForGift with all three ids shows three.
	 */
	private static final String FRIENDS = "{\"data\":[{\"id\":\"201\",\"name\":\"Ann\",\"first_name\":\"Ann\",\"installed\":true},"
			+ "{\"id\":\"202\",\"name\":\"Bob\",\"first_name\":\"Bob\",\"installed\":true},{\"id\":\"203\",\"name\":\"Cy\",\"first_name\":\"Cy\",\"installed\":false}]}";
	private GameServer server;
	private SNSGameHelper g;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		// FakeGraph and WebDialog hold static state, so it is cleared before the app is launched.
		FakeGraph.clear();
		server = GameTestSupport.reset();
		WebDialog.nextResult = null;
		WebDialog.lastAction = null;
		GameTestSupport.launch(null);
		g = SNSGameHelper.getHelper();
	}

	/**
	 * Counts the earlier onFacebookLoginFinished calls first, so a second login in the same test
	 * waits for a new call rather than passing on the old one.
	 */
	private void login() {
		int n = ShadowGameNatives.callsOf("onFacebookLoginFinished").size();
		g.connectToFacebook();
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("onFacebookLoginFinished").size() > n));
	}

	/**
	 * Builds the Bundle a web dialog returns. For example, a "request" or "post_id" key marks the
	 * dialog as completed.
	 */
	private static Bundle result(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	/**
	 * Returns "title: message" of the latest alert, or an empty string if no alert was shown.
	 */
	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	/** Login through the stand-in reaches the game once with the connect prize; logout ends the session. */
	@Test
	public void loginGrantsTheConnectPrizeAndLogoutEndsTheSession() {
		login();
		assertTrue(g.isFacebookLoggedIn());
		assertEquals(ME, g.getFacebookUid());
		assertEquals("Local User", g.getFacebookUsername());
		assertEquals("[" + ME + ",Local User]", ShadowGameNatives.callsOf("bindSNSIdNative").toString());
		// Exactly one resource grant, matching the alert about the 10-gem connect bonus.
		assertEquals("[2,10]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertTrue(g.ifGotFacebookConnectPrize());
		assertEquals("Connect Bonus: Thanks for connecting to Facebook, you've got 10 gems as a bonus!", alertText());
		// The token is stored only after the login call to the game server completes, so this
		// waits for it.
		assertTrue(GameTestSupport.waitFor(() -> SNSConfigManager.getConfigManager().getNSDefaultValue("kFBUserToken") != null));
		assertNotNull(server.lastRequest("/fb/auth/loginbyfacebook").params.get("access_token"));
		g.facebookLogout();
		assertFalse(g.isFacebookLoggedIn());
		assertEquals("", g.getFacebookUid());
	}

	/** A ticket request made while logged out logs in first, then is sent. */
	@Test
	public void ticketRequestIsSentAfterLogin() throws Exception {
		// Called while logged out: the request dialog only opens once the login it starts has
		// finished.
		SNSFacebookHelper.getHelper().sendTicketRequest(3);
		assertTrue(GameTestSupport.waitFor(() -> "apprequests".equals(WebDialog.lastAction)));
		assertTrue(g.isFacebookLoggedIn());
		JSONObject data = new JSONObject(WebDialog.lastParams.getString("data"));
		assertEquals("ticketAsk", data.getString("action"));
		assertEquals("3", data.getString("level"));
	}

	/** A refused login reaches nothing; the connect prize comes once, not again after logout and login. */
	@Test
	public void refusedLoginGrantsNothingAndThePrizeComesOnce() {
		FakeGraph.loginAllowed = false;
		g.connectToFacebook();
		// With the login refused there is nothing to wait for, so running the looper is enough
		// before checking that nothing happened.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(g.isFacebookLoggedIn());
		assertTrue(ShadowGameNatives.callsOf("onFacebookLoginFinished").isEmpty());
		assertFalse(g.ifGotFacebookConnectPrize());
		FakeGraph.loginAllowed = true;
		login();
		g.facebookLogout();
		login();
		// Two successful logins still leave a single grant, so the prize is kept after logout.
		assertEquals("[2,10]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
	}

	/**
	 * Shows the latest dialog and forces its list to a 1000 by 2000 layout. A ListView creates row
	 * views only on layout, so without this step row() would find none.
	 */
	private Dialog friendPicker() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.fb_listView);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		return d;
	}

	/**
	 * Child index i is position i only because the layout above is tall enough for every row to be
	 * a child.
	 */
	private static View row(Dialog d, int i) {
		return ((ListView) d.findViewById(R.id.fb_listView)).getChildAt(i);
	}

	/** The friend list reaches the game; the player checks friends in the picker and sends them a gift request. */
	@Test
	public void friendListReachesTheGameAndCheckedFriendsGetTheRequest() throws Exception {
		FakeGraph.put("me/friends", FRIENDS);
		login();
		g.getFacebookAllFriends();
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("getFacebookAllFriendsCompleted").isEmpty()));
		String friends = ShadowGameNatives.callsOf("getFacebookAllFriendsCompleted").get(0);
		assertTrue(friends, friends.contains("\"201\"") && friends.contains("\"203\""));
		g.askForGift("[{\"id\":\"201\",\"name\":\"Ann\"},{\"id\":\"202\",\"name\":\"Bob\"},{\"id\":\"203\",\"name\":\"Cy\"}]", "energy");
		Dialog picker = friendPicker();
		assertEquals(3, ((ListView) picker.findViewById(R.id.fb_listView)).getChildCount());
		// Sending with no friend checked keeps the picker open and opens no request dialog.
		picker.findViewById(R.id.button_send).performClick();
		assertTrue(picker.isShowing());
		assertNull(WebDialog.lastAction);
		row(picker, 0).findViewById(R.id.FB_USER_CheckBox1).performClick();
		row(picker, 2).findViewById(R.id.FB_USER_CheckBox1).performClick();
		picker.findViewById(R.id.button_send).performClick();
		assertFalse(picker.isShowing());
		assertEquals("apprequests", WebDialog.lastAction);
		// Rows 0 and 2 were checked, so Ann and Cy receive the request, in list order. The data is
		// built from the gift type "energy".
		assertEquals("201,203", WebDialog.lastParams.getString("to"));
		assertEquals("ask_for_energy", WebDialog.lastParams.getString("data"));
	}

	/** The gift picker lists the installed friends the first time it is asked for. */
	@Test
	public void giftPickerShowsAtTheFirstCall() {
		FakeGraph.put("me/friends", FRIENDS);
		login();
		SNSFacebookHelper.getHelper().showSelectFriends(true);
		assertTrue(GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fb_listView) != null));
		// Only the two installed friends are listed.
		assertEquals(2, ((ListView) friendPicker().findViewById(R.id.fb_listView)).getChildCount());
	}

	/** Gifts sent report to the game only when sent, and each time; invites grant their prize once a day. */
	@Test
	public void giftsAndInvitesReportOnlyWhatWasSent() {
		login();
		String gifts = "[{\"message_id\":\"m1\",\"id\":\"201\",\"type\":\"energy\"},{\"message_id\":\"m2\",\"id\":\"202\",\"type\":\"energy\"}]";
		// The first send completes with a request id, so the game gets the message ids of both
		// gifts.
		WebDialog.nextResult = result("request", "r1");
		g.sendGifts(gifts);
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("sendGiftCompleted").size() == 1));
		assertEquals("[\"m1\",\"m2\"]", ShadowGameNatives.callsOf("sendGiftCompleted").get(0));
		assertEquals("201,202", WebDialog.lastParams.getString("to"));
		WebDialog.lastAction = null;
		// This time no result is set, so the dialog opens but reports no request and the count of
		// reports stays at 1.
		g.sendGifts(gifts);
		assertTrue(GameTestSupport.waitFor(() -> WebDialog.lastAction != null));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowGameNatives.callsOf("sendGiftCompleted").size());
		WebDialog.nextResult = result("request", "r2");
		g.fbInvitewithuid("201,202");
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("processFacebookInviteCallback").isEmpty()));
		// Clears all recorded calls so that the next grant is the invite prize alone.
		ShadowGameNatives.calls.clear();
		WebDialog.nextResult = result("request", "r3");
		g.facebookInviteFriend();
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("addGameResourceNative").isEmpty()));
		assertEquals("[2,2]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		WebDialog.lastAction = null;
		// An invite was already rewarded today, so instead of a dialog an alert about friend
		// invites is shown.
		g.facebookInviteOrFeed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(WebDialog.lastAction);
		assertTrue(alertText().startsWith("Friend Invit"));
	}

	/** Incoming app requests are handed to the game's message list and can be deleted. */
	@Test
	public void incomingRequestsReachTheGame() {
		FakeGraph.put("me/apprequests", "{\"data\":[{\"id\":\"r7\",\"from\":{\"id\":\"201\",\"name\":\"Ann\"},\"data\":\"send_energy\",\"message\":\"hi\"},"
				+ "{\"id\":\"r8\",\"from\":{\"id\":\"202\",\"name\":\"Bob\"},\"data\":\"ask_for_energy\",\"message\":\"help\"}]}");
		login();
		g.getFacebookAppMessage();
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("getFacebookAppMessageCompleted").isEmpty()));
		String msgs = ShadowGameNatives.callsOf("getFacebookAppMessageCompleted").get(0);
		assertTrue(msgs, msgs.contains("\"type\":\"send_energy\"") && msgs.contains("\"type\":\"ask_for_energy\""));
		g.getFacebookMessages(false);
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("addFBMessage").size() == 2));
		// Each message reaches the game as sender id, sender name, message, data and request id.
		assertEquals("201,Ann,hi,send_energy,r7", ShadowGameNatives.callsOf("addFBMessage").get(0));
		g.deleteAppRequest("r7");
		assertTrue(GameTestSupport.waitFor(() -> FakeGraph.requests.contains("DELETE r7")));
	}

	/** A feed the player publishes counts for the weekly bonus only when posted; the daily-bonus feed grants its prize. */
	@Test
	public void feedsCountOnlyWhenPosted() {
		// While logged out, publishing opens no dialog.
		g.publishFeed("{\"name\":\"Restaurant\",\"caption\":\"Level 5\",\"description\":\"Done\",\"link\":\"http://game.studio.example/\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(WebDialog.lastAction);
		login();
		WebDialog.nextResult = result("post_id", "p1");
		g.publishFeed("{\"name\":\"Restaurant\",\"caption\":\"Level 5\",\"description\":\"Done\",\"link\":\"http://game.studio.example/\"}");
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("WeeklyBonusTimes").isEmpty()));
		assertEquals("Level 5", WebDialog.lastParams.getString("caption"));
		assertEquals("[1]", ShadowGameNatives.callsOf("WeeklyBonusTimes").toString());
		// No result is set for this dialog, so the post is not counted and the weekly count stays
		// at one call.
		g.publishFeed("{\"name\":\"Restaurant\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[1]", ShadowGameNatives.callsOf("WeeklyBonusTimes").toString());
		WebDialog.nextResult = result("post_id", "p2");
		g.facebookPublishFeed();
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("WeeklyBonusTimes").size() == 2));
		assertEquals("feed", WebDialog.lastAction);
		ShadowGameNatives.calls.clear();
		WebDialog.nextResult = result("post_id", "p3");
		// The picture path is built from the last two arguments: 2 and 5 give bonus2_5.jpg.
		g.publicFBDailyBonus("gems", 2, 5);
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("addGameResourceNative").isEmpty()));
		assertEquals("[2,2]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertTrue(WebDialog.lastParams.getString("picture").endsWith("swf/feedjellys/ios2/bonus2_5.jpg"));
	}

	/** A level-pass feed asks a logged-out player to log in first, then posts. */
	@Test
	public void passLevelFeedLogsInFirst() {
		g.publicFBPassLevel("12", "3400", 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(WebDialog.lastAction);
		// The negative button of the login prompt is the one that starts the login in this flow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Set after the click, which is early enough because the feed dialog opens only after the
		// asynchronous login ends.
		WebDialog.nextResult = result("post_id", "p1");
		assertTrue(GameTestSupport.waitFor(() -> "feed".equals(WebDialog.lastAction)));
		assertTrue(g.isFacebookLoggedIn());
		assertEquals("Completed level 12 with a score of 3400!", WebDialog.lastParams.getString("description"));
	}

	/** The player's ranking record goes to the remote store and the friends' records come back to the game. */
	@Test
	public void rankingsRoundTripThroughTheRemoteStore() throws Exception {
		// While logged out, the ranking request never reaches the remote store.
		g.getFriendsRandkingData("[\"" + ME + "\"]");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(server.lastRequest("/remote/auth.php"));
		login();
		// Sets the values the shadowed natives return: the level read for the record and the
		// custom ranking JSON.
		ShadowGameNatives.answers.put("getGameResourceNative", 7);
		ShadowGameNatives.answers.put("GetFacebookRankingData", "{\"stars\":12}");
		g.updateRankingData();
		assertTrue(GameTestSupport.waitFor(() -> server.getRemoteValue("facebook", ME, "fb_ranking") != null));
		JSONObject mine = new JSONObject(server.getRemoteValue("facebook", ME, "fb_ranking"));
		assertEquals(7, mine.getInt("Level"));
		assertEquals(12, mine.getJSONObject("custom").getInt("stars"));
		// Only ME has a stored record, so of the two ids asked for, one result comes back.
		g.getFriendsRandkingData("[\"" + ME + "\",\"201\"]");
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("getFriendsRandkingDataCompleted").isEmpty()));
		JSONObject res = new JSONObject(ShadowGameNatives.callsOf("getFriendsRandkingDataCompleted").get(0));
		assertEquals(1, res.getJSONArray("result").length());
		assertEquals(ME, res.getJSONArray("result").getJSONObject(0).getString("FbID"));
	}

	/** A PNG picture size pixels square. */
	private static byte[] picture(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits until the app's icon file of uid holds picture, and the loader's answer, posted just after the file is written, is handled. */
	private boolean iconArrives(final String uid, final byte[] picture) throws InterruptedException {
		boolean arrived = GameTestSupport.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				try {
					// A missing or unreadable icon file counts as not yet arrived; the file must
					// match the picture byte for byte.
					return Arrays.equals(picture, Files.readAllBytes(new File(g.getFacebookIcon(uid)).toPath()));
				} catch (IOException e) {
					return false;
				}
			}
		});
		// The answer is posted after the file is written, so a short real wait lets that post
		// happen before the looper is run.
		Thread.sleep(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return arrived;
	}

	/**
	 * The friends' pictures come from the picture host into their icon files, so do those loaded by uid, one after
	 * another, and they show in the friend picker; a friend without a picture shows none.
	 */
	@Test
	public void friendIconsDownloadAndShowInThePicker() throws Exception {
		// The four sizes differ so that each picture can be recognised later by its bitmap width.
		byte[] ann = picture(3), bob = picture(5), dee = picture(7), eve = picture(9);
		FakeGraph.pictures.put("201", ann);
		FakeGraph.pictures.put("202", bob);
		FakeGraph.pictures.put("204", dee);
		FakeGraph.pictures.put("205", eve);
		FakeGraph.put("me/friends", FRIENDS);
		login();
		// The installed friends' icons load after login without any call; 204 and 205 load only
		// when asked for by uid.
		assertTrue(iconArrives("201", ann));
		assertTrue(iconArrives("202", bob));
		g.loadFacebookIconByUid("204");
		assertTrue(iconArrives("204", dee));
		g.loadFacebookIconByUid("205");
		assertTrue(iconArrives("205", eve));
		// FakeGraph has no picture for Cy, so no icon file is written for 203.
		assertFalse(new File(g.getFacebookIcon("203")).exists());
		g.askForGift("[{\"id\":\"201\",\"name\":\"Ann\"},{\"id\":\"203\",\"name\":\"Cy\"},{\"id\":\"205\",\"name\":\"Eve\"}]", "energy");
		Dialog picker = friendPicker();
		// Width 3 is Ann's picture and width 9 is Eve's, one loaded with the friends and one by
		// uid.
		assertEquals(3, ((BitmapDrawable) ((ImageView) row(picker, 0).findViewById(R.id.FB_USER_ItemImage)).getDrawable()).getBitmap().getWidth());
		assertEquals(9, ((BitmapDrawable) ((ImageView) row(picker, 2).findViewById(R.id.FB_USER_ItemImage)).getDrawable()).getBitmap().getWidth());
		ImageView none = row(picker, 1).findViewById(R.id.FB_USER_ItemImage);
		assertTrue(none.getDrawable() == null || ((BitmapDrawable) none.getDrawable()).getBitmap() == null);
	}

	/** Asking for a life lists the friends in the picker; the checked ones get the request, a closed picker sends nothing. */
	@Test
	public void askForLifeRequestsTheCheckedFriends() throws Exception {
		FakeGraph.put("me/friends", FRIENDS);
		login();
		// Waits until the helper holds all three friends, so the picker lists every one of them.
		assertTrue(GameTestSupport.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return SNSFriendMultiReqsHelper.getHelper().getFBFrdCount() == 3;
			}
		}));
		g.fbAskForLife();
		Dialog picker = friendPicker();
		// Closing the picker sends nothing and opens no request dialog.
		picker.findViewById(R.id.button_close).performClick();
		assertFalse(picker.isShowing());
		assertNull(WebDialog.lastAction);
		g.fbAskForLife();
		picker = friendPicker();
		assertEquals(3, ((ListView) picker.findViewById(R.id.fb_listView)).getChildCount());
		row(picker, 0).findViewById(R.id.FB_USER_CheckBox1).performClick();
		row(picker, 1).findViewById(R.id.FB_USER_CheckBox1).performClick();
		picker.findViewById(R.id.button_send).performClick();
		assertEquals("apprequests", WebDialog.lastAction);
		assertEquals("201,202", WebDialog.lastParams.getString("to"));
		JSONObject data = new JSONObject(WebDialog.lastParams.getString("data"));
		assertEquals("askLife", data.getString("action"));
		// The request carries the game's own user id, not the Facebook id.
		assertEquals(SNSConfigManager.getConfigManager().getCurrentUserID(), data.getString("uid"));
	}

	/** After logout another account gets its own friend list. */
	@Test
	public void friendListFollowsTheAccount() {
		FakeGraph.put("me/friends", FRIENDS);
		login();
		g.facebookLogout();
		// FakeGraph now logs in as a different account with one friend, which must replace the
		// earlier list.
		FakeGraph.me = "{\"id\":\"300\",\"name\":\"Other\"}";
		FakeGraph.put("me/friends", "{\"data\":[{\"id\":\"301\",\"name\":\"Dee\",\"installed\":true}]}");
		login();
		g.getFacebookAllFriends();
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("getFacebookAllFriendsCompleted").isEmpty()));
		String friends = ShadowGameNatives.callsOf("getFacebookAllFriendsCompleted").get(0);
		assertTrue(friends, friends.contains("\"301\"") && !friends.contains("\"201\""));
	}
}
