/*
 * Tests the feedback screen, system mail, smash and scratch rewards, bakery help and group buying
 * against the local GameServer, with each result reaching the game through a recorded native
 * callback. Payloads are "flag,JSON" text, parsed from index 2 on. The feedback screen is started
 * by the game as an Activity. Robolectric only records that start, so the test builds the screen
 * itself from the recorded intent. The server can also be made to answer a path with a fixed body,
 * so that replies with missing fields can be tested.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cymelin.restaurant.AppActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;
import com.evsara.toplib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The feedback screen and the studio features through SNSFeedbackActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class FeedbackJobsTest {
	private GameServer server;
	private SNSGameHelper game;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		GameTestSupport.launch(null);
		game = SNSGameHelper.getHelper();
	}

	/**
	 * Waits until the callback has been called at least n times, asserts exactly n calls and
	 * returns all of them in order.
	 */
	private static List<String> await(String natives, int n) {
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf(natives).size() >= n);
		List<String> l = ShadowGameNatives.callsOf(natives);
		assertEquals(natives + " " + l, n, l.size());
		return l;
	}

	/** Lets the servers answer and the main looper run for about a second. */
	public static void settle() {
		// Each of the 25 rounds advances the looper clock by 20 ms and then sleeps 20 ms of real
		// time, so server threads can answer; an interrupt ends the wait early.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * sendFeedback only records the start of the screen. The test checks that the intent is for
	 * SNSFeedbackActivity and then creates and resumes that activity from it.
	 */
	private SNSFeedbackActivity openScreen() {
		game.sendFeedback();
		GameTestSupport.waitFor(() -> shadowOf((AppActivity) game.getActivity()).peekNextStartedActivity() != null);
		Intent it = shadowOf((AppActivity) game.getActivity()).getNextStartedActivity();
		assertEquals(SNSFeedbackActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(SNSFeedbackActivity.class, it).setup().get();
	}

	private static void send(SNSFeedbackActivity screen, String text) {
		((EditText) screen.findViewById(R.id.feedback)).setText(text);
		screen.findViewById(R.id.send).performClick();
	}

	/** The game opens the screen, the player types and sends feedback; the replies are queried. */
	@Test
	public void playerSendsFeedbackAndTheRepliesAreQueried() throws Exception {
		SNSFeedbackActivity screen = openScreen();
		send(screen, "The soup is too salty");
		// A flag of 1 means the server accepted the feedback; a thanks dialog follows.
		assertEquals("[1]", await("gameFeedCallBack", 1).toString());
		AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button closes the thanks and finishes the screen.
		thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(GameTestSupport.waitFor(screen::isFinishing));
		send(openScreen(), "More tables, please");
		await("gameFeedCallBack", 2);
		List<JSONObject> adv = server.advises();
		assertEquals("The soup is too salty", adv.get(0).getString("message"));
		assertEquals(SNSConfigManager.getConfigManager().getCurrentUserID(), adv.get(1).getString("userID"));
		// Attaches a reply with 5 gems to advise 1, which the query below returns as the first
		// entry.
		server.setAdviseReply(1, 100, 5, "We fixed the recipe");
		game.queryFeedback("1,2");
		// Both advises come back, the first with the reply text and gem count, the second with
		// only its message.
		JSONArray got = new JSONObject(await("queryFeedbackCallback", 1).get(0).substring(2)).getJSONArray("userData");
		assertEquals(2, got.length());
		assertEquals("We fixed the recipe", got.getJSONObject(0).getString("text"));
		assertEquals(5, got.getJSONObject(0).getInt("gem"));
		assertEquals("More tables, please", got.getJSONObject(1).getString("message"));
		game.sendFeedback("Sent by the game itself");
		assertEquals("[1,3]", await("sendEmailReslut", 1).toString());
		settle();
		// After the game's own feedback, a new dialog is shown, not the earlier thanks.
		assertTrue(ShadowDialog.getLatestDialog() != thanks && ShadowDialog.getLatestDialog().isShowing());
	}

	/** An empty text is refused on the screen and never sent. */
	@Test
	public void emptyFeedbackIsNotSent() {
		SNSFeedbackActivity screen = openScreen();
		send(screen, "");
		FeedbackJobsTest.settle();
		assertNotNull(ShadowDialog.getLatestDialog());
		// The refused text never reaches the server or the game.
		assertEquals(0, server.requests("/postAdvise.php").size());
		assertEquals(0, ShadowGameNatives.callsOf("gameFeedCallBack").size());
	}

	/** System mail, smash and smash_copy rewards; each answer reaches the game. */
	@Test
	public void mailAndSmashRewardsReachTheGame() throws Exception {
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		// Of three mails, one for this user, one for all users (null uid) and one for user 999,
		// only the first two are returned, and the cursor is 2.
		server.addMail(uid, "Welcome", "Here is a gift", "{\"coin\":50}", 1, 4102444800L);
		server.addMail(null, "Sale", "Half price", "", 1, 4102444800L);
		server.addMail("999", "Not yours", "-", "", 1, 4102444800L);
		game.getSystemMessageData(1, 2, 3, 0, 0);
		JSONObject mails = new JSONObject(await("getSystemMessageCallback", 1).get(0).substring(2));
		assertEquals(2, mails.getJSONArray("userData").length());
		assertEquals("Here is a gift", mails.getJSONArray("userData").getJSONObject(0).getString("body"));
		assertEquals("2", mails.getString("cursor"));

		game.syncSmashRewards(7, 3, 0, "plate");
		await("syncSmashRewardCallback", 1);
		// The second sync has a null kind. The best list then holds one entry.
		game.syncSmashRewards(9, 0, 1, null);
		JSONObject sync = new JSONObject(await("syncSmashRewardCallback", 2).get(1).substring(2));
		assertEquals(1, sync.getJSONArray("bestRewardList").length());
		game.querySmashRewards();
		JSONArray recent = new JSONObject(await("querySmashRewardsCallback", 1).get(0).substring(2)).getJSONArray("smashRewardList");
		// The newest reward comes first: item 9 with count 1, then the earlier one with count 3.
		assertEquals(2, recent.length());
		assertEquals("9", recent.getJSONObject(0).getString("itemID"));
		assertEquals(1, recent.getJSONObject(0).getInt("itemNum"));
		assertEquals(3, recent.getJSONObject(1).getInt("itemNum"));
		assertTrue(recent.getJSONObject(1).getDouble("cDate") > 0);

		game.syncGGLReward(4, 2, "card", 1);
		JSONObject ggl = new JSONObject(await("syncGGLRewardCallback", 1).get(0).substring(2));
		assertEquals("4", ggl.getJSONArray("bestRewardList").getJSONObject(0).getString("itemID"));
		game.queryGGLList();
		assertEquals(1, new JSONObject(await("queryGGLListCallback", 1).get(0).substring(2)).getJSONArray("smashRewardList").length());
	}

	/** Bakery help request/help/query and the group buy; a refused help and a bad buy are reported. */
	@Test
	public void bakeryHelpAndGroupBuyReachTheGame() throws Exception {
		game.requestHelpOrderCar(1, 30, 4, 1900000000, 501);
		await("requestHelpOrderCarCallBack", 1);
		game.requestHelpOrderCar(2, 31, 6, 1900000000, 501);
		// Both help requests succeed with res 0.
		assertEquals("[1,{\"res\":0}, 1,{\"res\":0}]", await("requestHelpOrderCarCallBack", 2).toString());
		game.helpOrderCar(777, 501, 2, 31, 6, 3, "Ann");
		await("helpOrderCarCarCallBack", 1);
		game.helpOrderCar(778, 501, 2, 31, 6, 4, "Bob");
		await("helpOrderCarCarCallBack", 2);
		game.helpOrderCar(501, 501, 1, 30, 4, 1, "Me");
		List<String> helps = await("helpOrderCarCarCallBack", 3);
		// The three helps are answered with codes 0, 1 and 3: friend 777, then friend 778 on the
		// same entry, then the player on their own entry.
		assertEquals("[1,{\"code\":0}, 1,{\"code\":1}, 1,{\"code\":3}]", helps.toString());
		game.queryHelpsOrderCar("1,2", 501);
		JSONArray got = new JSONArray(await("queryHelpsOrderCarCallBack", 1).get(0).substring(2));
		// Entry 2 shows one helper, 777; the query asks for entries 1 and 2 of player 501.
		assertEquals(1, got.length());
		assertEquals(777, got.getJSONObject(0).getInt("helpSaveID"));
		assertEquals(2, got.getJSONObject(0).getInt("index"));

		game.buyGroupPruchaseItem(1, 3);
		assertEquals("1,{\"res\":0,\"count\":3}", await("buyGroupPruchaseItemCallback", 1).get(0));
		// A group buy of count 0 fails with flag 0 and a null payload.
		game.buyGroupPruchaseItem(2, 0);
		assertEquals("0,null", await("buyGroupPruchaseItemCallback", 2).get(1));
		game.queryGroupPurchaseList("1,2");
		// The list shows the 3 bought of item 1 and none of item 2.
		assertEquals("1,{\"itemList\":[{\"index\":1,\"num\":3},{\"index\":2,\"num\":0}]}", await("queryGroupPurchaseListCallback", 1).get(0));
	}

	/** A feedback reply without its success or id field, and a help entry without its icon, still answer the game. */
	@Test
	public void repliesWithoutOptionalFieldsReachTheGame() throws Exception {
		// answerNext replaces the server's next answer for that path, here with a reply lacking
		// success.
		server.answerNext("/postAdvise.php", "{\"error\":\"busy\"}");
		send(openScreen(), "The soup is too salty");
		// Without a success field the screen reports 0.
		assertEquals("[0]", await("gameFeedCallBack", 1).toString());
		server.answerNext("/postAdvise.php", "{\"success\":1}");
		game.sendFeedback("Sent by the game itself");
		await("sendEmailReslut", 1);
		server.answerNext("/postAdvise.php", "{}");
		game.sendFeedback("Sent again");
		// A reply with success but no id gives "1,-1", and an empty object gives "0,-1".
		assertEquals("[1,-1, 0,-1]", await("sendEmailReslut", 2).toString());

		server.answerNext("/api/bakery_help.php", "{\"success\":1,\"res\":0,\"helpDatas\":[{\"helpIndex\":\"2\",\"helpSaveID\":\"777\",\"itemID\":\"31\",\"itemCount\":\"6\"}]}");
		game.queryHelpsOrderCar("2", 501);
		// The string fields are turned into numbers, helpIndex becomes index, and the missing icon
		// does not stop the answer.
		assertEquals("[1,[{\"index\":2,\"helpSaveID\":777,\"itemID\":31,\"itemCount\":6}]]", await("queryHelpsOrderCarCallBack", 1).toString());
	}
}
