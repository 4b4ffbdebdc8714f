/*
 * Tests the Facebook requests that the app is opened with: each one is fetched from FakeGraph,
 * granted or answered, then deleted. The app is launched with a URI carrying three request ids.
 * The test waits for all three deletions, checks the resource grants, and answers the ticket
 * request through its alert, which sends a ticket to the game server and a Facebook request back
 * to the sender.
 */
package com.evsara.snsutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.ShadowGameNatives;
import com.facebook.FakeGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class FacebookLaunchRequestsTest {
	/** Each request the player opened the game with is handled once and deleted: gifts granted, a ticket request answered. */
	@Test
	public void launchRequestsAreEachGrantedOnce() throws Exception {
		ShadowLog.stream = System.out;
		FakeGraph.clear();
		// FakeGraph is cleared and its requests are put in before launch, because the launch URI
		// makes the app fetch them at once.
		com.evsara.server.GameServer server = GameTestSupport.reset();
		// Three request formats: a JSON gift with type and count, a gift in "type:count" text, and
		// a JSON ticket ask carrying its sender.
		FakeGraph.put("r5", "{\"id\":\"r5\",\"from\":{\"id\":\"201\",\"name\":\"Ann\"},\"data\":\"{\\\"type\\\":2,\\\"count\\\":3}\"}");
		FakeGraph.put("r6", "{\"id\":\"r6\",\"from\":{\"id\":\"202\",\"name\":\"Bob\"},\"data\":\"1:40\"}");
		FakeGraph.put("r9", "{\"id\":\"r9\",\"from\":{\"id\":\"203\",\"name\":\"Cy\"},\"data\":\"{\\\"action\\\":\\\"ticketAsk\\\",\\\"level\\\":\\\"3\\\",\\\"uid\\\":\\\"10002\\\","
				+ "\\\"sender\\\":{\\\"uid\\\":\\\"10002\\\",\\\"name\\\":\\\"Cy\\\",\\\"fbid\\\":\\\"203\\\"}}\"}");
		GameTestSupport.launch(Uri.parse("topicecream://open?request_ids=r5,r6,r9"));
		assertTrue(GameTestSupport.waitFor(() -> FakeGraph.requests.containsAll(java.util.Arrays.asList("DELETE r5", "DELETE r6", "DELETE r9"))));
		// Deletions can come before the grants and the dialog are handled, so the looper runs two
		// more seconds.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		java.util.List<String> granted = ShadowGameNatives.callsOf("addGameResourceNative");
		// The grants are sorted because the requests are not handled in a fixed order. The entries
		// 2,3 and 1,40 match the counts in r5 and r6.
		java.util.Collections.sort(granted);
		assertEquals("[1,40, 2,10, 2,3]", granted.toString());
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your friends(Cy) ask for your help. Will you help them?", String.valueOf(shadowOf(ask).getMessage()));
		// Accepting sends the reply ticket to the asking uid 10002 and opens a request to Cy's
		// Facebook id 203.
		ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(GameTestSupport.waitFor(() -> server.lastRequest("/ticketAdd.php") != null));
		assertEquals("10002", server.lastRequest("/ticketAdd.php").params.get("uid"));
		assertTrue(server.lastRequest("/ticketAdd.php").params.get("gift").contains("\"action\":\"ticketReply\""));
		assertEquals("203", com.facebook.widget.WebDialog.lastParams.getString("to"));
	}
}
