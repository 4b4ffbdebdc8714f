/*
 * Tests, under Robolectric with the game's native calls recorded by ShadowGameNatives, that the
 * promotion list and red-box requests made through SNSGameHelper come back to the game as native
 * callbacks. Each test resets the shared test support and launches the app before it runs. Every
 * callback is recorded as text with a one-character result flag, a comma, and then the payload, so
 * the test waits for the callback, checks the flag and parses the rest as JSON.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Activity operations: the promotion list and the red-box sync/click requests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class ActivityOperationsJobsTest {
	/**
	 * The helper for the launched app, taken fresh after each launch in setUp.
	 */
	private SNSGameHelper game;

	@Before
	public void setUp() throws Exception {
		// Resetting before launching keeps recorded calls and server state from an earlier test
		// out of this one.
		GameTestSupport.reset();
		GameTestSupport.launch(null);
		game = SNSGameHelper.getHelper();
	}

	/**
	 * Returns the userData of the n-th call to the named callback. It waits until at least n calls
	 * exist, then asserts there are exactly n and that the n-th one starts with the success flag
	 * '1'. For example, "1,{\"userData\":{...}}" passes, and substring(2) drops the "1," before
	 * the JSON is parsed.
	 */
	private static JSONObject answer(String natives, int n) throws Exception {
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf(natives).size() >= n);
		List<String> l = ShadowGameNatives.callsOf(natives);
		assertEquals(natives + " " + l, n, l.size());
		assertEquals(natives + " " + l, '1', l.get(n - 1).charAt(0));
		return new JSONObject(l.get(n - 1).substring(2)).getJSONObject("userData");
	}

	/** The game gets the promotion list; a red box is synced, clicked once by a friend, refused on a second click. */
	@Test
	public void promotionsAndRedBoxesReachTheGame() throws Exception {
		game.getActivityList();
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("getActivityListCallback").size() > 0);
		JSONObject promo = new JSONObject(ShadowGameNatives.callsOf("getActivityListCallback").get(0).substring(2));
		assertEquals("Spring Sale", promo.getJSONArray("userData").getJSONObject(0).getString("name"));
		assertEquals("{\"item\":\"diamonds10\"}", promo.getJSONArray("userData").getJSONObject(0).getString("rawdata"));

		// Creates or syncs the player's red box of 5 pieces for player 501. Its uuid is what
		// friends then claim by.
		game.getMyWeiXinRedData(5, 1900000000, 501);
		JSONObject box = answer("queryRedBoxExpireSaveIdCallback", 1);
		assertEquals("5", box.getString("piece"));
		assertEquals("1900000000", box.getString("expire_at"));
		String uuid = box.getString("uuid");
		game.getFriendWeiXinRedData(uuid, 777);
		// The first claim by friend 777 succeeds and affects one row. The same friend claiming
		// again gets result "0".
		assertEquals("{\"result\":\"1\",\"affected\":1}", answer("receiveRedBoxSaveIdCallbackN", 1).toString());
		game.getFriendWeiXinRedData(uuid, 777);
		assertEquals("{\"result\":\"0\"}", answer("receiveRedBoxSaveIdCallbackN", 2).toString());
		// A different friend, 778, also claims. Only the success flag of this answer is checked.
		game.getFriendWeiXinRedData(uuid, 778);
		answer("receiveRedBoxSaveIdCallbackN", 3);
		game.getMyWeiXinRedData(5, 1900000000, 501);
		box = answer("queryRedBoxExpireSaveIdCallback", 2);
		// After two successful claims, the second query reports a total of 2 and a pool of 3 out
		// of the 5 pieces, still under the same uuid.
		assertEquals("2", box.getString("total"));
		assertEquals("3", box.getString("pool"));
		assertEquals(uuid, box.getString("uuid"));
		// An empty uuid fails outright: the flag is 0 and the payload is the text null, so
		// answer() cannot be used here.
		game.getFriendWeiXinRedData("", 779);
		GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("receiveRedBoxSaveIdCallbackN").size() > 3);
		assertEquals("0,null", ShadowGameNatives.callsOf("receiveRedBoxSaveIdCallbackN").get(3));
	}
}
