package com.evsara.snsutils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

/**
 * Loads the game's native library once per process: an updated copy in the app's files dir when
 * present, else the packaged library. Off-device the library is absent: the error is logged and the
 * natives then answer through Robolectric's instrumentation.
 */
public class SNSNativeLibLoader {
	private static final String TAG = "SNSNativeLibLoader";
	private static final HashSet<String> s_tried = new HashSet<String>();

	public static synchronized void initNativeLib(Context ctx, String libName, String fileName) {
		if(!s_tried.add(libName))
			return;
		try {
			File updated = (ctx == null || fileName == null) ? null : new File(ctx.getFilesDir(), fileName);
			if(updated != null && updated.isFile()) {
				try {
					System.load(updated.getAbsolutePath());
					Log.i(TAG, "loaded " + updated);
					return;
				} catch (UnsatisfiedLinkError e) {
					Log.w(TAG, "updated copy failed, using the packaged one: " + e);
				}
			}
			System.loadLibrary(libName);
			Log.i(TAG, "loaded lib" + libName);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "cannot load " + libName + ": " + e.getMessage());
		} catch (SecurityException e) {
			Log.e(TAG, "cannot load " + libName + ": " + e.getMessage());
		}
	}
}
