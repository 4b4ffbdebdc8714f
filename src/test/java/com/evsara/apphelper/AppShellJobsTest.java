/*
 * Tests the activity shell around the native game, driving SplashActivity and AppActivity against
 * the fake GameServer and the ShadowGameNatives record. ShadowExit replaces the activity's exit so
 * that a confirmed quit is counted rather than ending the test process. setUp clears that count,
 * the alarms, the Facebook requests and the locale so each test starts alike. The helpers launch
 * the game while keeping its ActivityController for lifecycle steps, idle the looper for a given
 * time, and read the dialogs and alarms the shell produced.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.cymelin.restaurant.AppActivity;
import com.evsara.server.GameServer;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The app shell: launch links, lifecycle, Back and exit, notifications, services, dates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGameNatives.class, AppShellJobsTest.ShadowExit.class })
public class AppShellJobsTest {
	/** exit() ends the process with System.exit; here it only counts that it was asked for. */
	@Implements(AppBaseActivity.class)
	public static class ShadowExit extends org.robolectric.shadows.ShadowActivity {
		/**
		 * Static so the test can read it after the activity calls exit; setUp puts it back to 0
		 * before each test.
		 */
		static int exits;
		@Implementation public void exit() { exits++; }
	}

	private static final String GAME = "{\"level\":9,\"dishes\":[\"soup\",\"cake\",\"pie\"],\"chef\":\"Ann the chef\"}";
	private GameServer server;
	// Controller of the latest launch, kept so the lifecycle test can pause, stop, restart and
	// resume the same activity instance.
	private ActivityController<AppActivity> game;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.reset();
		ShadowExit.exits = 0;
		ShadowAlarmManager.reset();
		com.facebook.FakeGraph.clear();
		Locale.setDefault(Locale.US);
		// Moves the Robolectric clock to wall time so that times derived from it stay close to
		// System.currentTimeMillis and Calendar in the date checks.
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	// Same launch as GameTestSupport.launch but keeps the ActivityController in game; the splash
	// must start the next activity within the waitFor limit or the assert fails.
	private AppActivity launch(Uri data) {
		Intent start = new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class).setData(data);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		assertTrue(GameTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		game = Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		return game.get();
	}

	// Waits about ms of looper time. The supplier only turns true on call ms/20, and each waitFor
	// step advances the clock 20 ms before calling it, so idle(1100) runs 55 steps. Values above
	// 10000 are capped at 500 steps.
	private static void idle(int ms) {
		GameTestSupport.waitFor(new java.util.function.BooleanSupplier() {
			int n = ms / 20;
			public boolean getAsBoolean() { return --n <= 0; }
		});
	}

	private static AlertDialog dialog() {
		// getLatestDialog returns any kind of dialog; the cast expects the latest one to be an
		// AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm a) {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(a);
		idle(40);
	}

	// Only the gift JSON is URL-encoded; sig and the extra query text are appended as given, so
	// they must already be URL-safe.
	private static Uri giftLink(String gift, String sig, String more) throws Exception {
		return Uri.parse("topicecream://open?gift=" + URLEncoder.encode(gift, "UTF-8") + "&sig=" + sig + more);
	}

	/** A gift link on the app's scheme is stored, then granted once its MD5 signature matches. */
	@Test
	public void launchLinkGiftIsGrantedAndRequestIdsAndUuidArePassedOn() throws Exception {
		String gift = "{\"from_uid\":\"777\",\"gid\":\"g1\",\"type\":1,\"count\":\"250\",\"hint\":\"A gift from Ann\"}";
		// The signature is the MD5 of the gift's MD5 followed by the salt text, which is the form
		// the shell has to accept for the grant below to happen.
		String sig = MD5Util.getMD5String(MD5Util.getMD5String(gift) + "GIFT_LINK_SALT_PLACEHOLDER");
		launch(giftLink(gift, sig, "&request_ids=11,12&uuid=red-7"));
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		assertEquals(gift, mgr.getNSDefaultValue("gmLinkGift"));
		// Request ids 11 and 12 lead to Graph GETs; the regex passes when at least one of them
		// appears in the fake's request log.
		assertTrue(com.facebook.FakeGraph.requests.toString().matches(".*GET 1[12]\\b.*"));
		// The uuid reaches the game only after a delay, and 3200 ms of looper time is allowed for
		// it.
		idle(3200);
		assertEquals("[red-7]", ShadowGameNatives.callsOf("getFriendWeiXinRedDataCallback").toString());

		SNSGameHelper.getHelper().showEmailLinkPrize();
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("addGameResourceNative").contains("1,250")));
		assertEquals("A gift from Ann", message(dialog()));
		// Granting removes the stored link gift, so a second showEmailLinkPrize has nothing to
		// grant.
		assertNull(mgr.getNSDefaultValue("gmLinkGift"));
	}

	/** A wrong signature, another scheme or a used gift id grants nothing. */
	@Test
	public void badOrForeignOrUsedGiftLinksGrantNothing() throws Exception {
		String gift = "{\"from_uid\":\"777\",\"gid\":\"g2\",\"type\":3,\"count\":\"40\"}";
		String sig = MD5Util.getMD5String(MD5Util.getMD5String(gift) + "GIFT_LINK_SALT_PLACEHOLDER");
		// String.replace swaps every occurrence of the first hex digit for another one, so the
		// signature no longer matches while the gift stays the same.
		launch(giftLink(gift, sig.replace(sig.charAt(0), sig.charAt(0) == 'a' ? 'b' : 'a'), ""));
		SNSServerHelper.getHelper().showEmailLinkPrize();
		idle(200);
		assertTrue(ShadowGameNatives.callsOf("addGameResourceNative").isEmpty());

		// restart keeps the server's data, so the same gift can now be tried with the correct
		// signature and is granted as type 3, count 40.
		GameTestSupport.restart();
		launch(giftLink(gift, sig, ""));
		SNSServerHelper.getHelper().showEmailLinkPrize();
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("addGameResourceNative").contains("3,40")));
		ShadowGameNatives.answers.put("getGameData", GAME);
		// saveGame needs the game's data, so getGameData is answered first; the used gift id then
		// travels inside that save to the next launch.
		SNSGameHelper.getHelper().saveGame(); // the used gift id is kept in the save
		GameTestSupport.restart();
		launch(giftLink(gift, sig, ""));
		SNSServerHelper.getHelper().showEmailLinkPrize();
		idle(200);
		assertTrue(ShadowGameNatives.callsOf("addGameResourceNative").isEmpty());

		// Clearing the stored gift and the server means the foreign-scheme launch starts with
		// nothing stored and, to pass, must store nothing itself.
		SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGift", null);
		GameTestSupport.reset();
		launch(Uri.parse("otherscheme://open?gift=x&sig=y"));
		assertNull(SNSConfigManager.getConfigManager().getNSDefaultValue("gmLinkGift"));
	}

	/** Pause/resume the game; the background uploads the save and schedules notices; return (after 30 s) reloads the status. */
	@Test
	public void lifecyclePausesUploadsSchedulesAndReloads() throws Exception {
		// The game answers with two notices, so going to the background must schedule exactly two
		// alarms.
		ShadowGameNatives.answers.put("getGameData", GAME);
		ShadowGameNatives.answers.put("getRestaurantNotice", "{\"arr\":[{\"infoDate\":600,\"infoTip\":\"Soup is ready\"},"
				+ "{\"infoDate\":900,\"infoTip\":\"Guests wait\"}]}");
		launch(null);
		idle(1100);
		// Drops the calls from start-up so that pauseGame holds only this pause and resume pair,
		// recorded as true then false.
		ShadowGameNatives.calls.clear();
		game.pause();
		idle(100);
		game.resume();
		idle(1100);
		assertEquals("[true, false]", ShadowGameNatives.callsOf("pauseGame").toString());

		// Status requests so far; the quick return below must not add one.
		int status = server.requests("/api/status.php").size();
		game.pause().stop();
		assertTrue(GameTestSupport.waitFor(() -> server.lastRequest("/api/saveGame.php") != null && alarms().size() == 2));
		assertTrue(server.lastRequest("/api/saveGame.php").toString().contains("level"));
		game.restart().start().resume();
		idle(300);
		assertEquals(status, server.requests("/api/status.php").size());
		game.pause().stop();
		// Moves the stored sleepTime back by 60 through reflection, as if the app had been away
		// long enough, so the next resume must request status again.
		Field sleep = SNSServerHelper.class.getDeclaredField("sleepTime");
		sleep.setAccessible(true);
		sleep.setLong(SNSServerHelper.getHelper(), sleep.getLong(SNSServerHelper.getHelper()) - 60);
		game.restart().start().resume();
		assertTrue(GameTestSupport.waitFor(() -> server.requests("/api/status.php").size() > status));
	}

	/** Back asks "Are you sure you want to quit?" once per 3.8 s; No keeps the game, Yes ends it. */
	@Test
	public void backAsksBeforeExitAndYesEndsTheGame() {
		// With the Chinese locale, the prompt and its buttons come from the localized strings.
		Locale.setDefault(Locale.CHINA);
		AppActivity act = launch(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		idle(700);
		AlertDialog d = dialog();
		assertEquals("确定要退出游戏吗？", message(d));
		assertEquals("否", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// A second Back inside the 3.8 s window shows no new dialog, so the same instance is still
		// the latest one.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(700);
		assertTrue(d == dialog());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(40);
		assertEquals(0, ShadowExit.exits);
		assertFalse(act.isFinishing());

		// 3900 ms passes the 3.8 s window, so this Back opens a fresh prompt.
		idle(3900);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(700);
		assertTrue(d != dialog());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(40);
		assertEquals(1, ShadowExit.exits);
		// Confirming calls the native destroy once before exit is counted.
		assertEquals(1, ShadowGameNatives.callsOf("onDestroyNative").size());
	}

	/** An open promo or billing popup is closed by Back, without the exit prompt. */
	@Test
	public void backClosesAnOpenPopupFirst() throws Exception {
		server.putFile("offer.png", GameServer.noticePng());
		server.setConfig("kPopupOfferImage", "offer.png");
		AppActivity act = launch(null);
		// Serving an offer image and naming it in kPopupOfferImage makes the shell show the promo
		// popup after launch.
		assertTrue(GameTestSupport.waitFor(() -> PurchaseJobsTest.popup(act) != null));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		java.util.ArrayList<java.util.HashMap<String, Object>> pays = new java.util.ArrayList<>();
		pays.add(new java.util.HashMap<String, Object>());
		com.evsara.snsutils.SNSMultiIAPBillingHelper billing = com.evsara.snsutils.SNSMultiIAPBillingHelper.getHelper();
		billing.init(act, pays);
		// Opens the billing popup over the promo so that the first Back can be seen to close the
		// billing popup first.
		billing.purchaseProductAuto("gold1", 1);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(billing.isVisible());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(700);
		assertTrue(ShadowAlertDialog.getShownDialogs().size() == 1);
		// Only once no popup is left open does Back reach the exit prompt.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(700);
		assertEquals("Are you sure you want to quit?", message(dialog()));
	}

	/** The game's notices become alarms; the alarm posts the notification, whose tap opens the splash. */
	@Test
	public void notificationsAreScheduledAndPosted() {
		ShadowGameNatives.answers.put("getRestaurantNotice", "{\"arr\":[{\"infoDate\":60,\"infoTip\":\"Soup is ready\"}]}");
		launch(null);
		SNSGameHelper h = SNSGameHelper.getHelper();
		h.freeSpinNote();
		h.livesRefillNote(120);
		h.clockRewardNote();
		h.sendRestaurantNotification();
		// Each of the four calls schedules one alarm: free spin, lives refill, clock reward and
		// the game's notice.
		assertTrue(GameTestSupport.waitFor(() -> alarms().size() == 4));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager.ScheduledAlarm[] at = new ShadowAlarmManager.ScheduledAlarm[10];
		// Indexes the alarms by their PendingIntent request code, which tells the kinds apart; the
		// array holds codes 0 to 9.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms())
			at[shadowOf(a.operation).getRequestCode()] = a;
		// Code 2 (lives, 120 s) triggers 60 s after code 8 (the notice, 60 s): 120 - 60 = 60 s,
		// give or take 1 s.
		assertEquals(60_000, at[2].triggerAtTime - at[8].triggerAtTime, 1000);
		// substring(0, 44) keeps exactly "Time event! Play 5 times in the next 2 hours", the fixed
		// start of the clock reward text.
		assertEquals("Time event! Play 5 times in the next 2 hours", shadowOf(at[3].operation).getSavedIntent().getStringExtra("content").substring(0, 44));
		fire(at[2]);
		// The lives notification and, later, the notice notification are both read under id 1000.
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("Restaurant", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Lives have been refilled. Come on! Let's play! ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// A rescheduled tip carries its new text; a negative delay schedules nothing.
		ShadowGameNatives.answers.put("getRestaurantNotice", "{\"arr\":[{\"infoDate\":60,\"infoTip\":\"Cake is ready\"}]}");
		h.sendRestaurantNotification();
		// The count of 3 shows that the fired lives alarm is gone, that the notice rescheduled
		// under the same request code replaced its old alarm rather than adding one, and that the
		// -5 s delay added none.
		AlarmReceiver.pushNotificationAfterSeconds(AppBaseActivity.slotsCasino, "late", -5, 20);
		idle(100);
		assertEquals(3, alarms().size());
		for (ShadowAlarmManager.ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getRequestCode() == 8)
				fire(a);
		assertEquals("Cake is ready", shadowOf(nm).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Dialogs, localized strings, language, device, version, preferences, config and extra info for the game. */
	@Test
	public void servicesAnswerTheGame() throws Exception {
		server.setConfig("kPopupOfferMode", 3);
		launch(null);
		SNSGameHelper h = SNSGameHelper.getHelper();
		h.showAlert(5, "Title", "Sure?", "OK", "Cancel");
		idle(100);
		// Negative button on the alert tagged 5, then the neutral button on the text-input alert;
		// the natives record true,5 and 1 with an empty text.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		h.showAlert("Name?", "Title", "OK", "Cancel", true);
		idle(100);
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertEquals("[true,5]", ShadowGameNatives.callsOf("alertCallback").toString());
		assertEquals("[1,]", ShadowGameNatives.callsOf("alertCallBackNative").toString());
		h.showDialog("Note", "Saved");
		idle(100);
		assertEquals("Saved", message(dialog()));

		assertEquals("Are you sure you want to quit?", h.getLocalizedString("prompt_askexit"));
		// An unknown key comes back as the key itself rather than as null.
		assertEquals("no_such_key", h.getLocalizedString("no_such_key"));
		assertEquals("en", h.getLanguageCode());
		assertEquals("en", h.getLanguagePath());
		assertEquals(android.os.Build.MODEL, h.getDeviceModel());
		assertTrue(h.getDeviceWidth() > 0 && h.getDeviceHeight() > 0);
		assertEquals("1.0", h.getClientVersion());
		h.setNSDefaultInt("kLevelSeen", 12);
		h.setNSDefaultString("kChef", "Ann");
		assertEquals(12, h.getNSDefaultInt("kLevelSeen"));
		assertEquals("Ann", h.getNSDefaultString("kChef"));
		assertEquals(3, h.getConfigInt("kPopupOfferMode"));

		ShadowGameNatives.answers.put("getGameData", GAME);
		h.setExtraInfoString("kChefHat", "red");
		// saveGame stores extInfo along with the game data, so loadSaveData brings back red over
		// the later blue.
		h.saveGame();
		h.setExtraInfoString("kChefHat", "blue");
		h.loadSaveData();
		assertEquals("red", h.getExtraInfoString("kChefHat"));
	}

	/** The clock for the game, and the daily bonus of the payment tier, granted on OK once a day. */
	@Test
	public void datesAndDailyBonus() {
		launch(null);
		SNSGameHelper h = SNSGameHelper.getHelper();
		Calendar c = Calendar.getInstance();
		assertTrue(Math.abs(h.getCurrentTime() - System.currentTimeMillis() / 1000) < 5);
		// Today as year * 10000 + month * 100 + day, so a 4-digit year with month 3 and day 5 ends
		// in 0305.
		assertEquals(c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH), h.getTodayDate());
		assertEquals(c.get(Calendar.DAY_OF_MONTH), h.getTodayDay());
		assertEquals(c.get(Calendar.DAY_OF_WEEK), h.getCurrentWeekDay());
		assertEquals(c.get(Calendar.HOUR_OF_DAY), h.getCurrentHour());

		// totalPay 4900 falls in the tier whose bonus is 3000 coins; OK grants resource type 1
		// with 3000.
		h.setExtraInfoInt("totalPay", 4900);
		assertTrue(h.checkDailyBonus());
		idle(100);
		assertTrue(message(dialog()).contains("3000 bonus coins"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(GameTestSupport.waitFor(() -> ShadowGameNatives.callsOf("addGameResourceNative").contains("1,3000")));
		// On the same day the bonus is not offered again.
		assertFalse(h.checkDailyBonus());

		// Putting the stored bonus date one below today's number offers the bonus again, and
		// totalPay 899 falls in the 500-coin tier.
		h.setExtraInfoInt("kSlotDailyBonusDate", h.getTodayDate() - 1);
		h.setExtraInfoInt("totalPay", 899);
		assertTrue(h.checkDailyBonus());
		idle(100);
		assertTrue(message(dialog()).contains("500 bonus coins"));
	}
}
