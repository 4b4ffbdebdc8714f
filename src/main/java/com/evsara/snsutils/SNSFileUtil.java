package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File helpers (UTF-8 text, downloads, zip). None throws a checked exception. */
public class SNSFileUtil {
	static final String TAG = "SNSFileUtil";

	/**
	 * Downloads url to destPath on a worker thread. On the main thread, cb gets (destPath, "1") on
	 * success or (null, "0") on failure (HTTP status >= 300, empty body, I/O error); a partial file is deleted.
	 */
	public static void downloadFile(final String url, final String destPath, final SNSFBFuncCallback cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(url, destPath);
				if (cb == null) return;
				main.post(new Runnable() {
					public void run() {
						if (ok) cb.onFuncCompleted(destPath, "1");
						else cb.onFuncCompleted(null, "0");
					}
				});
			}
		}.start();
	}

	private static boolean download(String url, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 300) return false;
			in = conn.getInputStream();
			File f = new File(destPath);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
			out.close();
			out = null;
			if (total > 0) return true;
		} catch (Exception e) {
			Log.d(TAG, "download failed: " + url + " " + e);
		} finally {
			close(in);
			close(out);
		}
		new File(destPath).delete();
		return false;
	}

	/** Whole file as UTF-8 text; null on error. */
	public static String readTextFromFile(String path) {
		try {
			return readTextFromInputStream(new FileInputStream(path), true);
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces the file's content with text (UTF-8); errors are logged. */
	public static void writeTextToFile(String path, String text) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			writeTextToOutputStream(out, text);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** Reads the rest of the stream as UTF-8 (the stream is left open); null on error. */
	public static String readTextFromInputStream(InputStream in) {
		return readTextFromInputStream(in, false);
	}

	private static String readTextFromInputStream(InputStream in, boolean closeIt) {
		if (in == null) return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (closeIt) close(in);
		}
	}

	/** Writes text as UTF-8 and flushes (the stream is left open); a null text writes nothing. */
	public static void writeTextToOutputStream(OutputStream out, String text) {
		if (out == null) return;
		try {
			if (text != null) out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Unpacks baseDir+zipFileName into baseDir (ends with '/'), creating folders; false on I/O error. */
	public static boolean unpackZip(String baseDir, String zipFileName) {
		ZipInputStream zis = null;
		try {
			File base = new File(baseDir);
			zis = new ZipInputStream(new FileInputStream(new File(base, zipFileName)));
			byte[] buf = new byte[8192];
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File f = new File(base, ze.getName());
				if (ze.isDirectory()) {
					f.mkdirs();
					continue;
				}
				if (f.getParentFile() != null) f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = zis.read(buf)) > 0) out.write(buf, 0, n);
				} finally {
					out.close();
				}
				zis.closeEntry();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(zis);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
