/*
 * Singleton that holds the app context and serves settings, strings, paths, time, save-file
 * hashing, dialogs and outgoing links to the game. Values are loaded lazily and cached. The config
 * dictionary is one JSON string in the "sns_config" preferences, system info and localized strings
 * come from raw JSON resources, and NSDefaults are plain strings in "sns_defaults". A config
 * lookup falls back to system info when the key was never stored. setContext clears all three
 * caches when the application context changes, and ctx() falls back to the running Application
 * when no context was set. Optional plugin classes in this package are found and called by
 * reflection, and dialogs are moved onto the main thread.
 */
package com.evsara.snsutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;

/** The central singleton: context, preferences, system info, config dictionary, strings, time, save hashing, dialogs, links. */
public class SNSConfigManager {
	/**
	 * Picks the store suffix of the force-update link key: 1, 3 or 6, 16, or any other value.
	 */
	public static int PLATFORM_CURRENT = 0;
	public static Boolean DEBUG_MODE = Boolean.FALSE;
	public static boolean UM_DEBUG_MODE = false;
	public static boolean LOCAL_TIME = false;

	private static final String TAG = "SNSConfigManager";
	private static final String PLUGIN_PACKAGE = "com.evsara.snsutils.";
	/**
	 * First field of the save envelope that addHashToSaveData writes.
	 */
	private static final String HASH_VERSION = "01";
	/**
	 * Appended to the data before hashing, both when adding and when verifying, so changing it
	 * makes every existing save fail verification.
	 */
	private static final String HASH_SALT = "SNS_SAVE_SALT_PLACEHOLDER";
	private static SNSConfigManager s_manager;

	private Activity activity;
	private Context appContext;
	private JSONObject config, systemInfo, localize;
	private SNSGameDataListener gameDataListener;
	private SNSFacebookListener facebookListener;
	private SNSPopupWindowListener popupListener;
	/**
	 * Edit field of the latest edit-mode showDialog, read back by getShowDialogEditTextValue.
	 */
	private EditText dialogEditText;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized SNSConfigManager getConfigManager() {
		if (s_manager == null) {
			s_manager = new SNSConfigManager();
		}
		return s_manager;
	}

	// ---- plugins ----

	public static Object callPluginMethod(String cls, String getter, String method, Object... args) {
		// An explicit null array is treated as a call with no arguments.
		if (args == null) args = new Object[0];
		try {
			Object target = pluginInstance(cls, getter);
			// The method is chosen at call time by name and by the runtime types of the arguments;
			// the first match wins.
			Method m = target == null ? null : findMethod(target.getClass(), method, args);
			if (m != null) return m.invoke(target, args);
			Log.d(TAG, "plugin method absent: " + cls + "." + method);
		} catch (InvocationTargetException e) {
			// The exception thrown inside the plugin method is unwrapped for the log.
			Log.e(TAG, "plugin method failed: " + cls + "." + method, e.getCause());
		} catch (Throwable e) {
			Log.e(TAG, "plugin call failed: " + cls + "." + method, e);
		}
		// null covers an absent class, getter or method, a failure, and a method that returns
		// nothing.
		return null;
	}

	public static SNSPluginBase getPlugin(String cls, String getter) {
		try {
			Object o = pluginInstance(cls, getter);
			if (o instanceof SNSPluginBase) return (SNSPluginBase) o;
		} catch (Throwable e) {
			Log.e(TAG, "plugin absent: " + cls, e);
		}
		// Never null: callers get a plain SNSPluginBase when the plugin is absent or of another
		// type.
		return new SNSPluginBase();
	}

	private static Object pluginInstance(String cls, String getter) throws Exception {
		Class<?> c;
		try {
			// The class name is PLUGIN_PACKAGE plus cls, e.g. "FooHelper" becomes
			// "com.evsara.snsutils.FooHelper".
			c = Class.forName(PLUGIN_PACKAGE + cls);
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "plugin absent: " + cls);
			return null;
		}
		Method m = findMethod(c, getter, new Object[0]);
		// The getter must take no arguments and is invoked on null, so it has to be static.
		return m == null ? null : m.invoke(null);
	}

	private static Method findMethod(Class<?> c, String name, Object[] args) {
		// Public methods, inherited ones included, are searched first, then the class's own
		// declared ones, so non-public methods are found too.
		for (Method[] ms : new Method[][] { c.getMethods(), c.getDeclaredMethods() }) {
			for (Method m : ms) {
				if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
					// Needed to invoke a non-public match.
					m.setAccessible(true);
					return m;
				}
			}
		}
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one. Primitive
			// parameters are compared through their boxes, so an Integer fits int, but there is no
			// widening: an Integer does not fit long.
			if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) return false;
		}
		return true;
	}

	private static Class<?> box(Class<?> c) {
		return c == int.class ? Integer.class : c == boolean.class ? Boolean.class : c == long.class ? Long.class
				: c == float.class ? Float.class : c == double.class ? Double.class : c == short.class ? Short.class
				: c == byte.class ? Byte.class : c == char.class ? Character.class : c;
	}

	// ---- context and listeners ----

	public synchronized void setContext(Context c) {
		if (c == null) return;
		// Only an Activity replaces the stored activity; any other context leaves the previous one
		// in place.
		if (c instanceof Activity) activity = (Activity) c;
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		// A different application context drops the cached JSON so that it is read again through
		// the new context.
		if (app != appContext) {
			config = null;
			systemInfo = null;
			localize = null;
		}
		appContext = app;
	}

	public Context getContext() {
		// The activity is preferred so that dialogs and started activities have a window to attach
		// to.
		return activity != null ? activity : appContext;
	}

	/** The app context, or the running application when setContext has not been called yet. */
	private Context ctx() {
		if (appContext != null) return appContext;
		try {
			// Any failure here yields null, and then prefs() returns null and getResourceID
			// returns 0.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public void onDestroy() {
		// Flushes the config before the activity reference is dropped.
		saveConfigInfo();
		activity = null;
	}

	public void setGameDataListener(SNSGameDataListener l) {
		gameDataListener = l;
	}

	public SNSGameDataListener getGameDataListener() {
		return gameDataListener;
	}

	public void registerSNSFacebookListener(SNSFacebookListener l) {
		facebookListener = l;
	}

	public SNSFacebookListener getSNSFacebookListener() {
		return facebookListener;
	}

	public void registerPopupWindowlistener(final SNSPopupWindowListener l) {
		popupListener = l;
		// Starts at once only when the offer image is already on disk; otherwise
		// loadPopupWindowImages starts it after the download.
		if (l != null && getPopupWindowImagePath() != null) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					l.startPopupWindow();
				}
			});
		}
	}

	public String getPopupWindowImagePath() {
		return promoFile("kPopupOfferImage");
	}

	public String getPopupWindowCloseImagePath() {
		return promoFile("kPopupOfferCloseImage");
	}

	/** The file in getConfigPath() named by a config value when it exists, else null. */
	private String promoFile(String key) {
		String v = getConfigValue(key);
		if (v == null || v.length() == 0) return null;
		File f = new File(getConfigPath(), v);
		// Only an existing regular file counts; a missing file or a directory gives null.
		return f.isFile() ? f.getPath() : null;
	}

	/** Fetches the offer images the config names from the game server's item files; the popup starts once the offer image is there. */
	public void loadPopupWindowImages() {
		String[] keys = { "kPopupOfferImage", "kPopupOfferCloseImage" };
		for (String key : keys) {
			String name = getConfigValue(key);
			// Skips keys with no file name and files already downloaded.
			if (name == null || name.length() == 0 || promoFile(key) != null) continue;
			AsyncFileLoader loader = new AsyncFileLoader(getGameServerURL() + "item_files/" + name, new File(getConfigPath(), name).getPath(), new AsyncFileLoader.FileLoaderCallback() {
				@Override
				public void fileLoaded(AsyncFileLoader loader, boolean success) {
					// Either image can finish first; the popup starts only once the offer image
					// exists.
					if (popupListener != null && getPopupWindowImagePath() != null) popupListener.startPopupWindow();
				}

				@Override
				public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
				}
			});
			loader.load();
		}
	}

	public void buySpecialIAP() {
		String item = getConfigValue("kPopupOfferItem");
		if (item != null && item.length() > 0 && gameDataListener != null) gameDataListener.buyIAPItem(item);
	}

	public int getSpecialIapBonusAmount(String itemID, int count) {
		String item = getConfigValue("kPopupOfferItem");
		int percent = getConfigInt("kPopupOfferBonus");
		// E.g. count 250 with bonus 20 gives 50. Integer division drops fractions, so 3 * 20 / 100
		// gives 0.
		return item != null && item.equals(itemID) && percent > 0 ? count * percent / 100 : 0;
	}

	public void sendNotification(Message msg) {
		if (facebookListener != null) facebookListener.onReceiveFBTicket(msg);
	}

	/** The Facebook helper hands each incoming friend here; nothing reads them back, so none is kept. */
	public void addFriend(JSONObject friend) {
	}

	public void logErrorInfo(String info) {
		Log.d(TAG, String.valueOf(info));
	}

	public void logException(Exception e) {
		Log.e(TAG, "exception", e);
	}

	// ---- NSDefaults (all values kept as strings) ----

	private SharedPreferences prefs(String name) {
		Context c = ctx();
		return c == null ? null : c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getNSDefaultValue(String key) {
		SharedPreferences p = prefs("sns_defaults");
		// null for a missing key or when no context is available.
		return p == null ? null : p.getString(key, null);
	}

	public void setNSDefaultValue(String key, String value) {
		SharedPreferences p = prefs("sns_defaults");
		if (p == null) return;
		// A null value deletes the key instead of storing it.
		if (value == null) {
			p.edit().remove(key).apply();
		} else {
			p.edit().putString(key, value).apply();
		}
	}

	public int getNSDefaultInt(String key) {
		try {
			// A missing value (NPE) or non-numeric text ends in the catch and gives 0.
			return Integer.parseInt(getNSDefaultValue(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void setNSDefaultInt(String key, int value) {
		setNSDefaultValue(key, String.valueOf(value));
	}

	// ---- raw JSON files: system info, localized strings, digest ----

	String readRaw(String name) {
		int id = getResourceID(name, "raw");
		// 0 means no raw resource has that name.
		if (id == 0) return null;
		try (InputStream in = ctx().getResources().openRawResource(id)) {
			return SNSFileUtil.readTextFromInputStream(in);
		} catch (Exception e) {
			logException(e);
			return null;
		}
	}

	private JSONObject readRawJson(String name) {
		String text = readRaw(name);
		try {
			// An empty or blank file yields an empty object rather than an error.
			return text == null || text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
		} catch (Exception e) {
			logException(e);
			return new JSONObject();
		}
	}

	private synchronized JSONObject systemInfo() {
		if (systemInfo != null) return systemInfo;
		JSONObject o = readRawJson("snssystemconfig");
		// Cached only when a context existed, so an early empty result is read again on the next
		// call.
		if (ctx() != null) systemInfo = o;
		return o;
	}

	public String getSystemInfoValue(String key) {
		JSONObject o = systemInfo();
		// null for an absent key, which lets getConfigValue tell it apart from "".
		return o.has(key) ? o.optString(key) : null;
	}

	public int getSystemInfoInt(String key) {
		// optInt gives 0 for an absent or non-numeric value.
		return systemInfo().optInt(key);
	}

	public JSONObject getSystemInfoDict(String key) {
		return systemInfo().optJSONObject(key);
	}

	public String getLocalizedString(String key, String def) {
		JSONObject all;
		synchronized (this) {
			if (localize == null && ctx() != null) localize = readRawJson("snslocalize");
			all = localize != null ? localize : new JSONObject();
		}
		// Device language first, then English, then def; e.g. a key missing under "fr" is looked
		// up under "en".
		for (String lang : new String[] { getLanguageEnv(), "en" }) {
			JSONObject texts = all.optJSONObject(lang);
			if (texts != null && key != null && texts.has(key)) return texts.optString(key);
		}
		return def;
	}

	public String getResourceString(String name, String def) {
		int id = getResourceID(name, "string");
		return id == 0 ? def : ctx().getString(id);
	}

	public int getResourceID(String name, String type) {
		Context c = ctx();
		// 0 also when there is no context, so callers such as readRaw skip the resource.
		return c == null || name == null ? 0 : c.getResources().getIdentifier(name, type, c.getPackageName());
	}

	public boolean verifyAllConfigFiles() {
		JSONObject digest = readRawJson("digest");
		// Each digest key names a raw resource, and its value is the expected MD5 hex, compared
		// case-insensitively. The check stops at the first missing or mismatched file; an empty
		// digest passes.
		for (Iterator<String> it = digest.keys(); it.hasNext();) {
			String name = it.next();
			String text = readRaw(name);
			if (text == null || !digest.optString(name).equalsIgnoreCase(MD5Util.getMD5String(text))) {
				logErrorInfo("config file corrupt: " + name);
				return false;
			}
		}
		return true;
	}

	public void showConfigFileCorrupt() {
		showAlertDialog(getLocalizedString("prompt_systemmsg", "System Message"),
				"Some game files are damaged. Please reinstall the game.",
				new String[] { getLocalizedString("ok", "OK") }, null);
	}

	// ---- config dictionary: persisted values, falling back to the system info defaults ----

	private synchronized JSONObject config() {
		if (config != null) return config;
		SharedPreferences p = prefs("sns_config");
		// Without a context an empty object is returned but not cached, so a later call tries
		// again.
		if (p == null) return new JSONObject();
		try {
			// The whole dictionary is stored as one JSON string under "config".
			config = new JSONObject(p.getString("config", "{}"));
		} catch (Exception e) {
			logException(e);
			config = new JSONObject();
		}
		return config;
	}

	public synchronized int getConfigInt(String key) {
		JSONObject c = config();
		// A stored value wins; otherwise the system info default applies, and a key absent from
		// both gives 0.
		return c.has(key) ? c.optInt(key) : getSystemInfoInt(key);
	}

	public synchronized String getConfigValue(String key) {
		JSONObject c = config();
		return c.has(key) ? c.optString(key) : getSystemInfoValue(key);
	}

	public void setConfigInt(String key, int value) {
		setConfigValue(key, value);
	}

	public synchronized void setConfigValue(String key, Object value) {
		try {
			// org.json's put with a null value removes the key, which is how clearSessionKey
			// clears it.
			config().put(key, value);
		} catch (Exception e) {
			logException(e);
		}
		// Each set writes the whole dictionary; apply() writes to disk asynchronously.
		saveConfigInfo();
	}

	public synchronized void saveConfigInfo() {
		SharedPreferences p = prefs("sns_config");
		// Nothing is written while the config has never been loaded.
		if (p != null && config != null) p.edit().putString("config", config.toString()).apply();
	}

	// ---- identity, servers, device ----

	public String getCurrentUserID() {
		String uid = getConfigValue("uid");
		// An absent or empty uid reads as "0".
		return uid == null || uid.length() == 0 ? "0" : uid;
	}

	public void setCurrentUserID(String uid) {
		setConfigValue("uid", uid);
	}

	public String getSessionKey() {
		return getConfigValue("sessionKey");
	}

	public void clearSessionKey() {
		// After removal, getSessionKey falls back to the system info value, if there is one.
		setConfigValue("sessionKey", null);
	}

	public String getKHMACPrefix() {
		return getConfigValue("kKHMACPrefix");
	}

	public String getServerName() {
		return getSystemInfoValue("kServerName");
	}

	public String getGameServerURL() {
		return "http://" + getServerName() + "/";
	}

	public String getTopgameServiceRoot() {
		return getGameServerURL();
	}

	public String getTopAppID() {
		return getSystemInfoValue("kFlurryCallbackAppID");
	}

	public String getSubAppID() {
		String id = getSystemInfoValue("kSubAppID");
		return id == null || id.length() == 0 ? "0" : id;
	}

	public int getGameGroup() {
		return 1;
	}

	public int getSaveID() {
		// 0 when no save ID was ever stored.
		return getNSDefaultInt("kLocalSaveID");
	}

	public String getCurrentSaveID() {
		return String.valueOf(getSaveID());
	}

	public void setCurrentSaveId(String saveID) {
		setNSDefaultValue("kLocalSaveID", saveID);
	}

	public String getPackageID() {
		return ctx().getPackageName();
	}

	public String getPackageVersion() {
		try {
			String v = ctx().getPackageManager().getPackageInfo(getPackageID(), 0).versionName;
			return v == null ? "" : v;
		} catch (Exception e) {
			logException(e);
			return "";
		}
	}

	public String getLocalMacAddress() {
		// A stored ID wins. ANDROID_ID is read on each call and not stored; only the random UUID
		// fallback is persisted, so it stays stable.
		String id = getNSDefaultValue("kLocalDeviceID");
		if (id == null) {
			id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null) {
			id = UUID.randomUUID().toString();
			setNSDefaultValue("kLocalDeviceID", id);
		}
		return id;
	}

	public Object getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	public boolean isNetworkAvailable(Context c) {
		try {
			ConnectivityManager cm = (ConnectivityManager) (c != null ? c : ctx()).getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			logException(e);
			return false;
		}
	}

	public boolean isGrowMobileEnabled() {
		// Enabled unless the config or system info sets kDisableGrowMobile to a nonzero value.
		return getConfigInt("kDisableGrowMobile") == 0;
	}

	// ---- language ----

	public String getLanguageEnv() {
		return Locale.getDefault().getLanguage();
	}

	public String getCurrentLanguage() {
		return getLanguageEnv();
	}

	public String getOriginalCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public String getUserCountryCode() {
		return getOriginalCountryCode().toUpperCase(Locale.US);
	}

	// ---- time (epoch seconds, device time zone) ----

	public long getCurrentTime() {
		// Whole seconds; the int overloads below take this value cast down.
		return System.currentTimeMillis() / 1000L;
	}

	/** One calendar field of the given epoch seconds (device time zone). */
	private int timeField(long seconds, int field) {
		Calendar c = Calendar.getInstance();
		// Converted back to milliseconds for Calendar, which uses the device's default time zone.
		c.setTimeInMillis(seconds * 1000L);
		return c.get(field);
	}

	public int getTodayDate() {
		return getTodayDate((int) getCurrentTime());
	}

	public int getTodayDate(int t) {
		// Calendar.MONTH is zero-based, hence the +1; the result packs the digits as year * 10000
		// + month * 100 + day.
		return timeField(t, Calendar.YEAR) * 10000 + (timeField(t, Calendar.MONTH) + 1) * 100 + timeField(t, Calendar.DAY_OF_MONTH);
	}

	public int getTodayYear() {
		return timeField(getCurrentTime(), Calendar.YEAR);
	}

	public int getTodayMonth() {
		return timeField(getCurrentTime(), Calendar.MONTH) + 1;
	}

	public int getTodayDay() {
		return timeField(getCurrentTime(), Calendar.DAY_OF_MONTH);
	}

	public int getTodayDay(int t) {
		return timeField(t, Calendar.DAY_OF_MONTH);
	}

	public int getCurrentWeekDay() {
		// Calendar numbering: 1 is Sunday through 7 for Saturday.
		return timeField(getCurrentTime(), Calendar.DAY_OF_WEEK);
	}

	public int getCurrentHour() {
		return timeField(getCurrentTime(), Calendar.HOUR_OF_DAY);
	}

	public int getCurrentHour(int t) {
		return timeField(t, Calendar.HOUR_OF_DAY);
	}

	public int getCurrentMinute() {
		return timeField(getCurrentTime(), Calendar.MINUTE);
	}

	public int getCurrentMinute(int t) {
		return timeField(t, Calendar.MINUTE);
	}

	public int getCurrentSecond() {
		return timeField(getCurrentTime(), Calendar.SECOND);
	}

	public void setCheckTime() {
		// Stored as int seconds through setNSDefaultInt.
		setNSDefaultInt("kLastCheckTime", (int) getCurrentTime());
	}

	// ---- paths (existing directories under the files dir) ----

	private String dir(String name) {
		File f = new File(ctx().getFilesDir(), name);
		// Created on every call; the mkdirs result is ignored because an existing directory also
		// returns false.
		f.mkdirs();
		return f.getPath();
	}

	public String getConfigPath() {
		return dir("config");
	}

	public String getItemImagePath() {
		// The trailing slash lets callers append file names directly.
		return dir("remote") + "/";
	}

	public String getNoticeImagePath() {
		return dir("notice") + "/";
	}

	public String getReportPath() {
		return dir("report") + "/";
	}

	public String getDocumentRootPath() {
		return dir("document") + "/";
	}

	// ---- save data: "01|<md5 hex of data+salt>|<data>" ----

	public String addHashToSaveData(String data) {
		// E.g. data "abc" gives "01|" + 32 hex chars + "|abc"; null stays null.
		return data == null ? null : HASH_VERSION + "|" + MD5Util.getMD5String(data + HASH_SALT) + "|" + data;
	}

	/** Start of the payload inside a hash envelope (pipe at index 0 or 2, 32-char hash, pipe), or -1. */
	private int payloadStart(String s) {
		if (s == null) return -1;
		// Accepts a two-char version before the first pipe or none. For "01|<hash>|d", p = 2, the
		// hash spans indexes 3 to 34, the closing pipe is at 35, and the payload starts at 36.
		int p = s.length() > 2 && s.charAt(2) == '|' ? 2 : s.length() > 0 && s.charAt(0) == '|' ? 0 : -1;
		// At least p + 34 chars are needed, so an empty payload is allowed.
		return p >= 0 && s.length() >= p + 34 && s.charAt(p + 33) == '|' ? p + 34 : -1;
	}

	public boolean verifySaveDataWithHash(String s) {
		int start = payloadStart(s);
		// The 32 chars before the closing pipe are compared with a fresh hash of the payload plus
		// salt.
		return start >= 0 && s.substring(start - 33, start - 1).equalsIgnoreCase(MD5Util.getMD5String(s.substring(start) + HASH_SALT));
	}

	public String stripHashFromSaveData(String s) {
		int start = payloadStart(s);
		// Text without an envelope is returned unchanged.
		return start < 0 ? s : s.substring(start);
	}

	public String readHashedSaveData(String path) {
		String text = SNSFileUtil.readTextFromFile(path);
		// Any text that fails the check, null included, gives null.
		return verifySaveDataWithHash(text) ? stripHashFromSaveData(text) : null;
	}

	public String parseSaveStringFromData(String data) {
		String text = stripHashFromSaveData(data);
		try {
			JSONObject o = new JSONObject(text);
			// Prefers "gameData", then "data", else the whole text; text that is not JSON is
			// returned as it is.
			return o.has("gameData") ? o.optString("gameData") : o.optString("data", text);
		} catch (Exception e) {
			return text;
		}
	}

	public boolean isUserFileExists(String name) {
		return ctx().getFileStreamPath(name).exists();
	}

	public String getSaveDataFromLocalFile() {
		// "save.dat" in the app's private files; any failure, including a missing file, gives
		// null.
		try (InputStream in = ctx().openFileInput("save.dat")) {
			return SNSFileUtil.readTextFromInputStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	public void saveDocumentJson(String json) {
		SNSFileUtil.writeTextToFile(getDocumentRootPath() + "document.json", json);
	}

	public String readDocumentJson() {
		return SNSFileUtil.readTextFromFile(getDocumentRootPath() + "document.json");
	}

	// ---- dialogs (shown on the UI thread, on the current activity) ----

	private void runOnUi(final Runnable r) {
		Runnable safe = new Runnable() {
			@Override
			public void run() {
				try {
					// Errors in UI work are logged rather than thrown on the main thread.
					r.run();
				} catch (Exception e) {
					logException(e);
				}
			}
		};
		// Runs at once on the main thread; from any other thread it is posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			safe.run();
		} else {
			new Handler(Looper.getMainLooper()).post(safe);
		}
	}

	private AlertDialog.Builder builder(String title, String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		if (title != null) b.setTitle(title);
		if (msg != null) b.setMessage(msg);
		return b;
	}

	/** Button i calls l.onButtonClick(i): 0 positive, 1 negative, 2 neutral; more than 3 buttons become a list. */
	public void showAlertDialog(final String title, final String msg, final String[] buttons, final SNSDialogListener l) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				final int n = buttons == null ? 0 : buttons.length;
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// AlertDialog reports positive, negative and neutral as -1, -2 and -3,
						// which -which - 1 maps to 0, 1 and 2; list items arrive as 0 to n - 1
						// already.
						if (l != null) l.onButtonClick(which < 0 ? -which - 1 : which);
					}
				};
				AlertDialog.Builder b;
				if (n > 3) {
					// A list dialog cannot show a message beside its items, so the message becomes
					// the title when there is none.
					b = builder(title != null ? title : msg, null).setItems(buttons, click);
				} else {
					b = builder(title, msg);
					if (n > 0) b.setPositiveButton(buttons[0], click);
					if (n > 1) b.setNegativeButton(buttons[1], click);
					if (n > 2) b.setNeutralButton(buttons[2], click);
				}
				// Cancelable only when there are no buttons; otherwise the user must pick one.
				b.setCancelable(n == 0).show();
			}
		});
	}

	public void showDialog(final String title, final String msg, final String ok, final String cancel, final DialogInterface.OnClickListener l) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = builder(title, msg);
				if (ok != null) b.setPositiveButton(ok, l);
				if (cancel != null) b.setNegativeButton(cancel, l);
				b.show();
			}
		});
	}

	public void showDialog(final String title, final String msg, final String b1, final String b2, final boolean editMode, final DialogInterface.OnClickListener l) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = builder(title, msg);
				// Replaced by every call and set to null when not in edit mode, so the value read
				// back is from the latest dialog.
				dialogEditText = editMode ? new EditText(b.getContext()) : null;
				if (editMode) b.setView(dialogEditText);
				// b1 becomes the negative button and b2 the neutral one; this overload has no
				// positive button.
				if (b1 != null) b.setNegativeButton(b1, l);
				if (b2 != null) b.setNeutralButton(b2, l);
				b.show();
			}
		});
	}

	public String getShowDialogEditTextValue() {
		return dialogEditText == null ? "" : dialogEditText.getText().toString();
	}

	public void showForceUpdateDialog() {
		// Builds the config key suffix, e.g. PLATFORM_CURRENT 16 reads "kForceUpdateLinkQimiao";
		// without that key the store rating link is opened.
		String store = PLATFORM_CURRENT == 1 ? "Amazon" : PLATFORM_CURRENT == 3 || PLATFORM_CURRENT == 6 ? "MM" : PLATFORM_CURRENT == 16 ? "Qimiao" : "Google";
		final String link = getConfigValue("kForceUpdateLink" + store);
		showAlertDialog(getLocalizedString("prompt_systemmsg", "System Message"), "A new version is available. Please update the game to continue.",
				new String[] { getLocalizedString("ok", "OK") }, new SNSDialogListener() {
					@Override
					public void onButtonClick(int idx) {
						openURLByBrowser(link != null ? link : getAppRateLink());
						// Shown again after every tap, so the dialog never lets the game continue.
						showForceUpdateDialog();
					}
				});
	}

	/** Grants and shows a pending gmPrize {hint, coin, leaf, exp, items "<itemID>:<count>"}, then forgets it. */
	public void showInGameNotice() {
		JSONObject prize;
		synchronized (this) {
			// Removed and saved inside the lock before anything is granted, so two callers cannot
			// both grant the same prize.
			prize = config().optJSONObject("gmPrize");
			if (prize == null || gameDataListener == null) return;
			config().remove("gmPrize");
			saveConfigInfo();
		}
		String[] types = { "coin", "leaf", "exp" };
		for (int i = 0; i < types.length; i++) {
			// coin, leaf and exp map to resource types 1, 2 and 3.
			if (prize.optInt(types[i]) > 0) gameDataListener.addGameResource(i + 1, prize.optInt(types[i]));
		}
		// One item as "id:count", e.g. "apple:3" calls onAddItem("apple", 3); any other shape
		// grants no item.
		String[] item = prize.optString("items").split(":");
		if (item.length == 2) gameDataListener.onAddItem(item[0], Integer.parseInt(item[1].trim()));
		String hint = prize.optString("hint");
		if (hint.length() > 0) {
			showAlertDialog(getLocalizedString("prompt_systemmsg", "System Message"), hint, new String[] { getLocalizedString("ok", "OK") }, null);
		}
	}

	public synchronized int getPromotionNoticeUnreadCount() {
		return config().has("gmPrize") ? 1 : 0;
	}

	public void showRatingHint() {
		showAlertDialog(getLocalizedString("GameName", "Restaurant"), "Enjoying the game? Please take a moment to rate it!",
				new String[] { "Rate now", "Later" }, new SNSDialogListener() {
					@Override
					public void onButtonClick(int idx) {
						if (idx == 0) openURLByBrowser(getAppRateLink());
					}
				});
	}

	// ---- links and mail ----

	private void startActivity(Intent intent) {
		Context c = getContext();
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	public void openURLByBrowser(String url) {
		if (url == null || url.trim().length() == 0) return;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
		} catch (Exception e) {
			logException(e);
		}
	}

	public void openDownloadLink() {
		openURLByBrowser(getAppRateLink());
	}

	public String getAppRateLink() {
		// The market: scheme is opened through ACTION_VIEW by openURLByBrowser.
		return "market://details?id=" + getPackageID();
	}

	public String getAppRecommendLink() {
		return getAppRateLink();
	}

	public void writeEmailToSupport() {
		writeEmailToSupport("");
	}

	public void writeEmailToSupport(String body) {
		String info = "\n\n----\nUID: " + getCurrentUserID() + "\nVersion: " + getPackageVersion() + "\nDevice: " + getDeviceInfo();
		sendEmail(getSystemInfoValue("kSupportEmail"), getLocalizedString("GameName", "Restaurant") + " Support", (body == null ? "" : body) + info);
	}

	public void sendEmail(String to, String subject, String body) {
		sendEmail(to, subject, body, null);
	}

	public void sendEmail(String to, String subject, String body, Bitmap attachment) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
					.putExtra(Intent.EXTRA_EMAIL, new String[] { to == null ? "" : to })
					.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
			if (attachment != null) {
				// The same cache file is overwritten by each attachment.
				File f = new File(ctx().getCacheDir(), "attachment.png");
				try (FileOutputStream out = new FileOutputStream(f)) {
					attachment.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// Attaching switches the MIME type from message/rfc822 to image/png.
				intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			}
			// The chooser lets the user pick the mail app; a failure to start is only logged.
			startActivity(Intent.createChooser(intent, "Send email"));
		} catch (Exception e) {
			logException(e);
		}
	}
}
