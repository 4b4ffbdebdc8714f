package com.evsara.snsutils;

import android.os.Build;

import java.util.Locale;

/** Device facts for server requests. */
public class SNSMiscUtil {
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** ISO 3166 country of the device locale ("" if none). */
	public static String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}

	/** Bare ISO 639 language code of the device locale, e.g. "zh", "en". */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
