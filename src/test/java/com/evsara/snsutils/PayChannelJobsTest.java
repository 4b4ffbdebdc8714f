package com.evsara.snsutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.amazon.device.iap.PurchasingService;
import com.cymelin.restaurant.wxapi.WXPayEntryActivity;
import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.ShadowGameNatives;
import com.evsara.server.GameServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The Alipay and WeChat Pay purchases (CN flavours, pay-server orders), Amazon IAP and the other flavours' catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameNatives.class)
public class PayChannelJobsTest {
	private GameServer server;
	private SNSGameHelper game;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		PayTask.setNextResult(false);
		PurchasingService.setPaid(false);
		PurchasingService.fulfillments.clear();
		WXAPIFactory.sentRequests.clear();
	}

	/** Launches the app as the flavour with this PACKAGE_TYPE. */
	private void launchAs(int packageType) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putInt("PACKAGE_TYPE", packageType);
		pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData.putInt("PACKAGE_TYPE", packageType);
		GameTestSupport.launch(null);
		game = SNSGameHelper.getHelper();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the code drops a buy within 1 s of the last
	}

	/** Buys itemID through the CN chooser dialog: button 0 WeChat Pay, 1 Alipay. */
	private void buyWith(String itemID, int button) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		game.buyIAPItem(itemID);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择支付方式", shadowOf(d).getMessage());
		d.getButton(button == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Buys itemID through the multi-IAP chooser of PACKAGE_TYPE 6: item 0 China Mobile MM, 1 Alipay. */
	private void chooseIn(String itemID, int item) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		game.buyIAPItem(itemID);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Runs the main looper one task at a time until the order is at the pay server, so the client's answer waits. */
	private JSONObject newOrder(int n) throws InterruptedException {
		for (int i = 0; i < 500 && server.orders().size() < n; i++) {
			if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0)
				shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		assertTrue("order created", server.orders().size() >= n);
		return server.orders().get(n - 1);
	}

	private static int nonceChecks() {
		return ShadowGameNatives.callsOf("getCorrentNonceKey").size();
	}

	/** WeChat answers the payment it was sent by starting the app's WXPayEntryActivity with its reply. */
	private static void payReply(int errCode) {
		PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.replyIntent(WXAPIFactory.TYPE_PAY, errCode, req.transaction, req.prepayId)).setup();
	}

	private List<String> delivered() {
		return ShadowGameNatives.callsOf("onBuyIapItemCompleted");
	}

	/** An Alipay order is created on the pay server, paid, queried, marked and delivered. */
	@Test
	public void alipayPurchaseIsDelivered() throws Exception {
		launchAs(20);
		PayTask.setNextResult(true);
		buyWith("diamonds10", 1);
		JSONObject order = newOrder(1);
		assertEquals("12", order.getString("total"));
		assertTrue(server.payOrder(order.getString("id")));
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("diamonds10")));
		assertEquals(Arrays.asList("2,70"), ShadowGameNatives.callsOf("addGameResourceNative"));
		assertEquals(Arrays.asList(order.getString("id")), game.getStoredTransactionIDList());
		assertEquals(199, game.getExtraInfoInt("totalPay"));
		assertTrue(GameTestSupport.waitFor(() -> "MARKED".equals(server.getOrder(order.optString("id")).optString("state"))));
	}

	/** An order answer that is not JSON, a refused payment, an unpaid order and a rejected nonce deliver nothing; the next buy still goes out. */
	@Test
	public void alipayFailuresDeliverNothing() throws Exception {
		launchAs(20);
		server.answerNext("/api/payAlipay.php", "busy");
		buyWith("diamonds1", 1); // the pay server's answer holds no order
		assertTrue(GameTestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/payAlipay.php"))));
		Thread.sleep(300);
		buyWith("diamonds1", 1); // PayTask answers cancelled
		newOrder(1);
		assertTrue(GameTestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowGameNatives.callsOf("getNonceKey").isEmpty());
		PayTask.setNextResult(true);
		buyWith("diamonds1", 1); // paid at Alipay, but the pay server never saw it paid
		newOrder(2);
		assertTrue(GameTestSupport.waitFor(() -> nonceChecks() == 1));
		ShadowGameNatives.answers.put("getCorrentNonceKey", -2);
		PayTask.setNextResult(true);
		buyWith("diamonds1", 1); // paid, but the nonce check refuses the answer
		server.payOrder(newOrder(3).getString("id"));
		assertTrue(GameTestSupport.waitFor(() -> nonceChecks() == 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivered().isEmpty());
		assertTrue(ShadowGameNatives.callsOf("addGameResourceNative").isEmpty());
	}

	/** The CN chooser's Alipay choice creates the order on the pay server and delivers when paid; refused, nothing. */
	@Test
	public void chooserAlipayChoice() throws Exception {
		launchAs(6);
		PayTask.setNextResult(true);
		chooseIn("diamonds10", 1);
		JSONObject order = newOrder(1);
		assertEquals("12", order.getString("total"));
		assertTrue(server.payOrder(order.getString("id")));
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("diamonds10")));
		chooseIn("diamonds3", 1); // PayTask answers cancelled
		newOrder(2);
		assertTrue(GameTestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList("diamonds10"), delivered());
	}

	/** The Alipay flavour (PACKAGE_TYPE 2) launches with its own catalogue, iapitemlist1. */
	@Test
	public void alipayFlavourCatalogue() throws Exception {
		launchAs(2);
		assertEquals("70个金币", game.getIAPItemShowName("diamonds10"));
	}

	/** A WeChat Pay order is created, paid in WeChat, its answer queries the server, and it is delivered and marked. */
	@Test
	public void wechatPurchaseIsDelivered() throws Exception {
		launchAs(20);
		buyWith("diamonds3", 0);
		JSONObject order = newOrder(1);
		assertEquals("100", order.getString("total"));
		assertTrue(GameTestSupport.waitFor(() -> !WXAPIFactory.sentRequests.isEmpty()));
		assertTrue(WXAPIFactory.sentRequests.get(0) instanceof PayReq);
		server.payOrder(order.getString("id"));
		payReply(BaseResp.ErrCode.ERR_OK);
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("diamonds3")));
		assertEquals(Arrays.asList("2,5"), ShadowGameNatives.callsOf("addGameResourceNative"));
		assertEquals(99, game.getExtraInfoInt("totalPay"));
		assertTrue(GameTestSupport.waitFor(() -> "MARKED".equals(server.getOrder(order.optString("id")).optString("state"))));
	}

	/** A cancelled WeChat payment and an order the server has not seen paid deliver nothing. */
	@Test
	public void wechatUnpaidDeliversNothing() throws Exception {
		launchAs(20);
		buyWith("diamonds60", 0);
		newOrder(1);
		assertTrue(GameTestSupport.waitFor(() -> !WXAPIFactory.sentRequests.isEmpty()));
		payReply(BaseResp.ErrCode.ERR_USER_CANCEL);
		payReply(BaseResp.ErrCode.ERR_OK); // WeChat says paid, the pay server does not
		assertTrue(GameTestSupport.waitFor(() -> nonceChecks() == 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivered().isEmpty());
	}

	/** On the Amazon flavour a paid purchase is delivered and reported fulfilled; an unpaid one delivers nothing. */
	@Test
	public void amazonPurchase() throws Exception {
		launchAs(5);
		game.buyIAPItem("diamonds30");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("com.cymelin.restaurant.diamonds30"), PurchasingService.purchasedSkus.subList(PurchasingService.purchasedSkus.size() - 1, PurchasingService.purchasedSkus.size()));
		assertTrue(delivered().isEmpty());
		PurchasingService.setPaid(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		game.buyIAPItem("diamonds30");
		assertTrue(GameTestSupport.waitFor(() -> delivered().contains("diamonds30")));
		assertEquals(Arrays.asList("2,650"), ShadowGameNatives.callsOf("addGameResourceNative"));
		assertEquals(1, PurchasingService.fulfillments.size());
		assertTrue(PurchasingService.fulfillments.get(0).endsWith("FULFILLED"));
		assertEquals(2999, game.getExtraInfoInt("totalPay"));
	}
}
