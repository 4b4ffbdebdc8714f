package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.toplib.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SNSZBarViewActivityTest {

	/** J26: the QR screen shows the link as a QR image that decodes back to the same link. */
	@Test
	public void showsTheLinkAsADecodableQrImage() throws Exception {
		String link = "http://link.example/link.php?appID=restaurant&info=42";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SNSZBarViewActivity.class).putExtra("code", link);
		SNSZBarViewActivity act = Robolectric.buildActivity(SNSZBarViewActivity.class, it).setup().get();
		assertEquals(link, ((TextView) act.findViewById(R.id.zbar_text)).getText().toString());
		Bitmap bmp = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.zbar_pic)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)));
		assertEquals(link, new MultiFormatReader().decode(bin).getText());
	}
}
