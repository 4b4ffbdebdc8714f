// Stand-in for the device camera: frames a test supplies (luminance bytes or a Bitmap) are handed to the scanner in order.
package com.code.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * On a device this is the camera preview: open() starts it (false when there is no camera),
 * nextFrame() returns the latest preview frame or null, close() stops it. Here frames come from a
 * static queue that a test fills with push(...); setAvailable(false) plays a device without camera.
 */
public final class CameraFrameSource {
	/** One frame: Y (luminance) plane of width*height bytes, or a Bitmap. */
	public static final class Frame {
		public final byte[] luminance;
		public final int width, height;
		public final Bitmap bitmap;

		Frame(byte[] luminance, int width, int height, Bitmap bitmap) {
			this.luminance = luminance;
			this.width = width;
			this.height = height;
			this.bitmap = bitmap;
		}
	}

	private static final LinkedList<Frame> s_frames = new LinkedList<Frame>();
	private static boolean s_available = true;
	private static boolean s_open = false;

	public static synchronized void push(byte[] luminance, int width, int height) {
		s_frames.add(new Frame(luminance, width, height, null));
	}

	public static synchronized void push(Bitmap bitmap) {
		s_frames.add(new Frame(null, bitmap.getWidth(), bitmap.getHeight(), bitmap));
	}

	public static synchronized void setAvailable(boolean available) {
		s_available = available;
	}

	/** Empties the queue and makes the camera available again. */
	public static synchronized void reset() {
		s_frames.clear();
		s_available = true;
		s_open = false;
	}

	public static synchronized boolean open(Context ctx) {
		s_open = s_available;
		return s_open;
	}

	/** Next frame, or null when none is waiting (or the camera is closed). */
	public static synchronized Frame nextFrame() {
		return s_open ? s_frames.poll() : null;
	}

	public static synchronized void close() {
		s_open = false;
	}
}
