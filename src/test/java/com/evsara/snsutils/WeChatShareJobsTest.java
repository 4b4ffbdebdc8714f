/*
 * Runs the helper's WeChat shares against the WXAPIFactory hooks, which record each sent request
 * and build the reply intent WeChat would send back. setUp sets PACKAGE_TYPE 20 in the app's
 * metadata and marks WeChat installed before launch. reply starts WXEntryActivity with a reply
 * that reuses the last request's transaction. The tests then read the resources granted through
 * addGameResourceNative and the message of the latest alert dialog.
 */
package com.evsara.snsutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cymelin.restaurant.wxapi.WXEntryActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** WeChat shares (WeChat flavour, PACKAGE_TYPE 20) and the reward their replies grant. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class WeChatShareJobsTest {
	private SNSGameHelper g;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		GameTestSupport.reset();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putInt("PACKAGE_TYPE", 20);
		// The hooks are static and outlive a test, so the sent list is cleared and the installed
		// flag set again each time.
		WXAPIFactory.sentRequests.clear();
		WXAPIFactory.wxAppInstalled = true;
		GameTestSupport.launch(null);
		g = SNSGameHelper.getHelper();
	}

	/** WeChat answers the last share by starting the app's WXEntryActivity with its reply. */
	private static void reply(int errCode) {
		// setup drives the activity through its lifecycle, so it handles the reply intent as on a
		// real start.
		Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.replyIntent(WXAPIFactory.TYPE_SEND_MESSAGE, errCode, lastSent().transaction, null)).setup();
	}

	private static SendMessageToWX.Req lastSent() {
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
	}

	private static String alertMessage() {
		// Idling the main looper first lets a dialog posted by the reply appear before it is read;
		// with no dialog the answer is an empty string.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** A timeline share answered through WXEntryActivity grants the first-share prize once a day. */
	@Test
	public void timelineShareRepliedThroughTheEntryActivityGrantsTheReward() {
		// With PACKAGE_TYPE 20 the current platform is 16, which shows that the WeChat flavour
		// took effect.
		assertEquals(16, SNSConfigManager.PLATFORM_CURRENT);
		g.publishFeedToFriendCircle();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastSent().scene);
		assertEquals("http://game.studio.example/share/?app=restaurant", ((WXWebpageObject) lastSent().message.mediaObject).webpageUrl);
		reply(BaseResp.ErrCode.ERR_OK);
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("addGameResourceNative").isEmpty()));
		// Ten of type 2 for the day's first share.
		assertEquals("[2,10]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		assertEquals(1, ShadowGameNatives.callsOf("addWeekGameRewardNative").size());
		assertTrue(g.isWeixinConnected());
		g.weixinPublishNote();
		// The note share links a gift URL whose gift parameter carries from_uid.
		assertTrue(android.net.Uri.parse(((WXWebpageObject) lastSent().message.mediaObject).webpageUrl).getQueryParameter("gift").contains("from_uid"));
		reply(BaseResp.ErrCode.ERR_OK);
		// A second successful share on the same day grants nothing more and only shows this alert.
		assertEquals("You already got today's share reward.", alertMessage());
		assertEquals("[2,10]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
	}

	/** Invites answered through WXEntryActivity grant the invite prize; denied shares grant nothing; no WeChat, no share. */
	@Test
	public void invitesGrantTheirPrizeAndDeniedSharesNothing() {
		g.weixinInviteFriends();
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastSent().scene);
		// Neither a cancel nor a denial grants anything; the latest alert is the failure message.
		reply(BaseResp.ErrCode.ERR_USER_CANCEL);
		reply(BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("微信分享失败", alertMessage());
		reply(BaseResp.ErrCode.ERR_OK);
		assertTrue(GameTestSupport.waitFor(() -> !ShadowGameNatives.callsOf("addGameResourceNative").isEmpty()));
		assertEquals("[1,50]", ShadowGameNatives.callsOf("addGameResourceNative").toString());
		// One invite sent and four left means five invites a day, each worth fifty coins.
		assertEquals("Invitation 1 sent! You got 50 coins. You can invite 4 more times today.", alertMessage());
		assertEquals(1, g.getWeixinInviteCount());
		g.weixinAddFriend();
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		assertEquals("http://game.studio.example/share/life.php?from_uid=" + uid, ((WXWebpageObject) lastSent().message.mediaObject).webpageUrl);
		// With WeChat reported missing, the invite sends nothing and asks to install WeChat
		// instead.
		int sent = WXAPIFactory.sentRequests.size();
		WXAPIFactory.wxAppInstalled = false;
		g.weixinInviteFriends();
		assertEquals(sent, WXAPIFactory.sentRequests.size());
		assertEquals("需要先安装微信才能使用微信分享功能，要现在安装吗？", alertMessage());
	}
}
