/*
 * Checks the top-notice flow against the fake GameServer. After launch the notices are synced and
 * their images downloaded, and each showNotices call pops one of them, either as a text prompt
 * (sns_promp_content, closed by sns_notice_ok) or as an image (popup_pic). A click grants
 * resources through addGameResourceNative, may open the notice's link, and records the viewed
 * notice under notice_<id> in the manager's values. Later launches read those values to skip
 * viewed notices. shown and browsed read the visible view and the next started activity.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymelin.restaurant.AppActivity;
import com.cymelin.restaurant.R;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Top notices: synced, images downloaded, shown as text, image and cross-game popups; a click grants once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class TopNoticeJobsTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
	}

	/**
	 * findViewById answers null when the popup was never inflated, and isShown is false once it is
	 * closed or hidden; both count as not shown.
	 */
	private static boolean shown(AppActivity game, int id) {
		View v = game.findViewById(id);
		return v != null && v.isShown();
	}

	private static String browsed(AppActivity game) {
		// Pops the next started intent, so each call sees a started browser only once; null when
		// nothing was started.
		Intent it = shadowOf(game).getNextStartedActivity();
		return it == null ? null : it.getDataString();
	}

	/** The synced text notice, then the downloaded image notice, each clicked once for its coins/gems and link. */
	@Test
	public void syncedNoticesAreShownAndAClickGrantsTheirPrize() throws Exception {
		AppActivity game = GameTestSupport.launch(null);
		TopNoticeHelper notices = TopNoticeHelper.helper();
		assertTrue(GameTestSupport.waitFor(() -> notices.getNoticeCount() == 2));
		// A freshly reset install asks for the notices from version 0.
		assertEquals("0", server.lastRequest("/syncNotice.php").params.get("noticeVer"));
		assertTrue(new File(SNSConfigManager.getConfigManager().getNoticeImagePath(), "notice_102_1.png").length() > 0);
		SNSGameHelper.getHelper().showNotices();
		assertTrue(GameTestSupport.waitFor(() -> shown(game, R.id.sns_promp_content)));
		assertEquals("Welcome back to the restaurant! Here are 100 coins.", ((TextView) game.findViewById(R.id.sns_promp_content)).getText().toString());
		game.findViewById(R.id.sns_notice_ok).performClick();
		FeedbackJobsTest.settle();
		// Pairs of resource type and amount. The cross-game test below grants coin 0 and gem 3 as
		// "1,0, 2,3", so type 1 is coins and type 2 gems; here 100 coins and a zero gem grant,
		// which is still passed.
		assertEquals("[1,100, 2,0]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertTrue(!shown(game, R.id.sns_promp_content));

		SNSGameHelper.getHelper().showNotices();
		assertTrue(GameTestSupport.waitFor(() -> shown(game, R.id.popup_pic)));
		game.findViewById(R.id.popup_pic).performClick();
		FeedbackJobsTest.settle();
		// The image notice appends no coins and five gems.
		assertEquals("[1,100, 2,0, 1,0, 2,5]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertEquals("http://help.example/news", browsed(game));
		// Both notices are viewed now; notice_102 holds "2", the same value the viewed test
		// preloads to mark it viewed.
		assertEquals(0, notices.getNoticeCount());
		assertEquals("2", SNSConfigManager.getConfigManager().getNSDefaultValue("notice_102"));
	}

	/** A synced cross-game entry shows as an image popup; its gems are granted only once. */
	@Test
	public void crossGamePopupGrantsItsPrizeOnce() throws Exception {
		// Type 3 is the cross-game entry, with three gems as its prize.
		server.addNotice(new JSONObject().put("id", "201").put("type", "3").put("ver", "1").put("picVer", "4").put("coin", "0")
				.put("gem", "3").put("url", "http://game.example/other").put("name", "Other game").put("content", ""));
		AppActivity game = GameTestSupport.launch(null);
		TopNoticeHelper notices = TopNoticeHelper.helper();
		// the cross-game entry joins its list once its image is downloaded
		assertTrue(GameTestSupport.waitFor(() -> notices.getNoticeCount() == 2 && notices.getCrossGameCount() == 1));
		// The game is told that the cross-game count changed once the entry arrived.
		assertTrue(ShadowGameNatives.callsOf("postNewCrossGameCountChangedNotificationNative").size() > 0);
		for (int i = 0; i < 2; i++) { // the two notices, read and closed
			SNSGameHelper.getHelper().showNotices();
			FeedbackJobsTest.settle();
			// Clicks whichever popup is up, image or text, so the order of the two notices does
			// not matter.
			game.findViewById(shown(game, R.id.popup_pic) ? R.id.popup_pic : R.id.sns_notice_ok).performClick();
			FeedbackJobsTest.settle();
		}
		// Clears recorded intents and native calls, so the checks below see only the cross-game
		// clicks.
		shadowOf(game).clearNextStartedActivities();
		ShadowGameNatives.reset();
		// Shown and clicked twice: the link opens each time, while the gems below are granted
		// once.
		for (int i = 0; i < 2; i++) {
			SNSGameHelper.getHelper().showNotices();
			assertTrue(GameTestSupport.waitFor(() -> shown(game, R.id.popup_pic)));
			game.findViewById(R.id.popup_pic).performClick();
			FeedbackJobsTest.settle();
			assertEquals("http://game.example/other", browsed(game));
		}
		assertEquals("[1,0, 2,3]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		// Clicking the popup clears the count of new cross-games.
		assertEquals(0, notices.getCrossNewGameCount());
	}

	/** With every notice viewed, the game's call shows the synced cross-game popup alone. */
	@Test
	public void crossGamePopupShowsWhenNoNoticeIsLeft() throws Exception {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Marks both synced notices viewed before launch, so the cross-game popup is the only
		// thing left to show.
		mgr.setNSDefaultValue("notice_101", "1");
		mgr.setNSDefaultValue("notice_102", "2");
		server.addNotice(new JSONObject().put("id", "201").put("type", "3").put("ver", "1").put("picVer", "4").put("coin", "0")
				.put("gem", "3").put("url", "http://game.example/other").put("name", "Other game").put("content", ""));
		AppActivity game = GameTestSupport.launch(null);
		assertTrue(GameTestSupport.waitFor(() -> TopNoticeHelper.helper().getCrossGameCount() == 1));
		assertEquals(0, TopNoticeHelper.helper().getNoticeCount());
		SNSGameHelper.getHelper().showNotices();
		assertTrue(GameTestSupport.waitFor(() -> shown(game, R.id.popup_pic)));
	}

	/** Notices already viewed are not shown again after the next sync; nothing pops up. */
	@Test
	public void viewedNoticesAreNotShownAgain() throws Exception {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("notice_101", "1");
		mgr.setNSDefaultValue("notice_102", "2");
		AppActivity game = GameTestSupport.launch(null);
		// Waits for the sync request itself, since the notice count is 0 both before and after it
		// and cannot show that the sync ran.
		assertTrue(GameTestSupport.waitFor(() -> server.lastRequest("/syncNotice.php") != null));
		FeedbackJobsTest.settle();
		assertEquals(0, TopNoticeHelper.helper().getNoticeCount());
		SNSGameHelper.getHelper().showNotices();
		FeedbackJobsTest.settle();
		assertTrue(!shown(game, R.id.sns_promp_content) && !shown(game, R.id.popup_pic));
		// Notice 102's image was never fetched, so a viewed notice also costs no download.
		assertNull(server.lastRequest("/img/1/102_general_hd.png"));
	}
}
