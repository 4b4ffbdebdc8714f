/*
 * Hashes strings with MD5 over their UTF-8 bytes and formats digests as lower-case hex.
 */
package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests as lower-case hex (same as PHP md5()). */
public class MD5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5String(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null input is hashed as the empty string.
			return bufferToHex(md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first; the mask undoes sign extension, so byte -1 gives (b >> 4) & 0xf =
			// 15 and becomes "ff".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}
}
