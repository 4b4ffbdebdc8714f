package com.evsara.snsutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Text helpers. */
public class SNSStringUtil {
	/** English plural of word when count != 1: consonant+y -> ies; s, x, ch, sh -> es; else s. */
	public static String getPluralWord(String word, int count) {
		if (word == null || count == 1 || word.trim().length() == 0) return word;
		String w = word.toLowerCase(Locale.US);
		int n = w.length();
		if (n > 1 && w.endsWith("y") && "aeiou".indexOf(w.charAt(n - 2)) < 0) {
			return word.substring(0, n - 1) + (Character.isUpperCase(word.charAt(n - 1)) ? "IES" : "ies");
		}
		String suffix = (w.endsWith("s") || w.endsWith("x") || w.endsWith("ch") || w.endsWith("sh")) ? "es" : "s";
		return word + (Character.isUpperCase(word.charAt(n - 1)) ? suffix.toUpperCase(Locale.US) : suffix);
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; null on failure. */
	public static Date convertStringToDate(String str) {
		if (str == null) return null;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			fmt.setLenient(false);
			return fmt.parse(str.trim());
		} catch (Exception e) {
			return null;
		}
	}
}
