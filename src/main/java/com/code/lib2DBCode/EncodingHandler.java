/*
 * Renders text as a square, black-on-white QR code bitmap with ZXing.
 */
package com.code.lib2DBCode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/** QR code images. */
public class EncodingHandler {
	/**
	 * Fully opaque ARGB values, as Bitmap.setPixels expects.
	 */
	private static final int BLACK = 0xff000000, WHITE = 0xffffffff;

	/** A widthAndHeight square ARGB_8888 bitmap of contents (UTF-8) as a QR code, black on white. */
	public static Bitmap createQRCode(String contents, int widthAndHeight) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The matrix can be larger than requested when the code needs more modules, so the bitmap
		// takes the matrix's size rather than widthAndHeight. Empty contents throw
		// IllegalArgumentException.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: with w = 200, the module at (3, 1) lands at index 203.
				pixels[y * w + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
