/*
 * Scans QR codes from camera frames and returns the decoded text as this activity's result.
 * onResume asks for the camera permission when it is needed; startScan then opens
 * CameraFrameSource and posts pullFrame on the main looper. pullFrame decodes every queued frame
 * and posts itself again every 100 ms until one decodes. The flags resumed, scanning and done are
 * shared by the lifecycle callbacks. done stops any restart once a result is set, scanning pairs
 * each open with one close, and resumed keeps a late permission grant from starting the camera
 * while paused.
 */
package com.code.lib2DBCode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.code.camera.CameraFrameSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Camera QR scanner, started for result by SNSZBarHelper.scan2DBCode (request 188).
 * Decoded: RESULT_OK with String extra "result"; no camera or no permission: result 1;
 * Back: RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";
	/**
	 * Sent when the camera cannot be opened or the permission is refused; it differs from
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_GAVE_UP = 1;
	static final int REQUEST_CAMERA = 1;
	static final long FRAME_INTERVAL_MS = 100;

	/**
	 * Bound to the main looper, so pullFrame, decode and finishWith all run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One reader serves every frame; decode resets it after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean resumed = false, scanning = false, done = false;

	private final Runnable pullFrame = new Runnable() {
		@Override
		public void run() {
			// Stops a run that is still queued after scanning stopped or a result was set.
			if(!scanning || done)
				return;
			CameraFrameSource.Frame f;
			// Drains every frame queued since the last tick and returns on the first one that
			// decodes, so no later frame is read.
			while((f = CameraFrameSource.nextFrame()) != null) {
				String text = decode(f);
				if(text != null) {
					finishWith(text);
					return;
				}
			}
			// Waits for the next tick only when the queue is empty and nothing decoded.
			handler.postDelayed(this, FRAME_INTERVAL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// onResume can still run after a result or cancel; done keeps it from reopening the
		// camera.
		if(done)
			return;
		// Runtime permissions apply from API 23; on older systems the manifest grant is enough.
		if(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		else
			startScan();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode != REQUEST_CAMERA)
			return;
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A grant that arrives while paused starts nothing; the next onResume finds the
			// permission granted and calls startScan.
			if(resumed)
				startScan();
		} else
			giveUp();
	}

	@Override
	protected void onPause() {
		// Cleared before stopScan so that a permission result arriving while paused does not
		// restart the camera.
		resumed = false;
		stopScan();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		done = true;
		stopScan();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void startScan() {
		// onResume can call this repeatedly, so a second call must not open the camera twice.
		if(scanning)
			return;
		// When open fails, scanning is still false, so giveUp's stopScan does not call close.
		if(!CameraFrameSource.open(this)) {
			Log.w(TAG, "no camera");
			giveUp();
			return;
		}
		scanning = true;
		handler.post(pullFrame);
	}

	private void stopScan() {
		// close runs only after a successful open.
		if(!scanning)
			return;
		scanning = false;
		handler.removeCallbacks(pullFrame);
		CameraFrameSource.close();
	}

	private void giveUp() {
		done = true;
		stopScan();
		setResult(RESULT_GAVE_UP);
		finish();
	}

	private void finishWith(String text) {
		done = true;
		stopScan();
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Decoded text of a frame, or null when it holds no readable code. */
	String decode(CameraFrameSource.Frame f) {
		LuminanceSource src;
		try {
			if(f.bitmap != null) {
				int w = f.bitmap.getWidth(), h = f.bitmap.getHeight();
				// One int per pixel, e.g. a 640x480 bitmap needs 307200 entries.
				int[] pixels = new int[w * h];
				f.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				src = new RGBLuminanceSource(w, h, pixels);
			} else
				src = new PlanarYUVLuminanceSource(f.luminance, f.width, f.height, 0, 0, f.width, f.height, false);
		} catch (IllegalArgumentException e) {
			// A frame whose size does not match its data counts as holding no code.
			Log.w(TAG, "bad frame: " + e.getMessage());
			return null;
		}
		try {
			Result r = reader.decode(new BinaryBitmap(new HybridBinarizer(src)));
			return r.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after both success and failure, so the next frame starts from a fresh reader
			// state.
			reader.reset();
		}
	}
}
