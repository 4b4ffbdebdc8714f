package com.evsara.snsutils;

import static org.junit.Assert.*;

import android.net.Uri;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.ShadowGameNatives;
import com.facebook.FakeGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class FacebookLaunchRequestsTest {
	/** J18: each gift request the player opened the game with is granted once and deleted. */
	@Test
	public void launchRequestsAreEachGrantedOnce() throws Exception {
		ShadowLog.stream = System.out;
		FakeGraph.clear();
		GameTestSupport.reset();
		FakeGraph.put("r5", "{\"id\":\"r5\",\"from\":{\"id\":\"201\",\"name\":\"Ann\"},\"data\":\"{\\\"type\\\":2,\\\"count\\\":3}\"}");
		FakeGraph.put("r6", "{\"id\":\"r6\",\"from\":{\"id\":\"202\",\"name\":\"Bob\"},\"data\":\"1:40\"}");
		GameTestSupport.launch(Uri.parse("topicecream://open?request_ids=r5,r6"));
		assertTrue(GameTestSupport.waitFor(() -> FakeGraph.requests.contains("DELETE r5") && FakeGraph.requests.contains("DELETE r6")));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		java.util.List<String> granted = ShadowGameNatives.callsOf("addGameResourceNative");
		java.util.Collections.sort(granted);
		assertEquals("[1,40, 2,10, 2,3]", granted.toString());
	}
}
