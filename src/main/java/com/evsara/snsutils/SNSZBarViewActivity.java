/*
 * Shows a QR code for the "code" extra at 880 pixels with its text below, lets the user email the
 * image, and saves it as a PNG named from the package keyword in the app's external files
 * directory. getZbPath makes the same kind of file without opening the screen, wrapping the
 * payload in the app link first. Both paths write the saved file's location into the shared static
 * zbPath, so it holds whichever file was written last.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.lib2DBCode.EncodingHandler;
import com.google.zxing.WriterException;
import com.evsara.toplib.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SNSZBarViewActivity extends Activity {
	ImageView pZbarPic;
	TextView pZbarText;
	
	Button send_email;
	public static String zbPath;
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layout_zbar);
	Bundle bundle = this.getIntent().getExtras();
	// Concatenation turns the extra into its text form before the emptiness check.
	String pCode = bundle.get("code")+"";
	if(pCode != null && !pCode.equals("") && pCode.length()>=1)
	{
		try {  
    		// On a WriterException the bitmap stays null; the image view then shows nothing and
    		// the save is skipped.
    		qrCodeBitmap = EncodingHandler.createQRCode(pCode,880);  
    		} catch (WriterException e) {  
    		e.printStackTrace();  
    		}  
	
	pZbarPic = (ImageView) findViewById(R.id.zbar_pic);
	pZbarText = (TextView) findViewById(R.id.zbar_text);
	
	send_email = (Button) findViewById(R.id.send_email);
	
	send_email.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Sends the current bitmap with empty recipient, subject and body.
			SNSConfigManager.getConfigManager().sendEmail("", "" , "" , qrCodeBitmap); 
		}
	});
	
	pZbarPic.setImageBitmap(qrCodeBitmap);
	try {
		if(qrCodeBitmap != null)
			saveFile(qrCodeBitmap, PackageType.instance().getPackageAppKeyword()+".png");
	} catch (IOException e) {
		Log.i("trace", "trace IOException = " + e.toString());
		e.printStackTrace();
	}
	
	pZbarText.setText(pCode);
	}
}

/**
 * Instance bitmap used by onCreate and the email button; qrCodeBitmap2 is the static one that
 * getZbPath fills, since it runs without an Activity.
 */
Bitmap qrCodeBitmap;
static Bitmap qrCodeBitmap2;

/**
 * Writes bm as a PNG into the external files directory, creating the folder when it is absent. The
 * path is recorded in zbPath only after the stream closes without error; an IOException leaves
 * zbPath unchanged and reaches the caller.
 */
public void saveFile(Bitmap bm, String fileName) throws IOException {
	// path 为保存图片的文件夹 
	
	String path = getExternalFilesDir(null) + "/"; 
	
	// 判断文件夹是否存在, 不存在则创建
	File dirFile = new File(path); 
	if (!dirFile.exists()) { 
	dirFile.mkdir(); 
	} 
	
	//myCaptureFile = path + fileName 获取文件的路径
	File myCaptureFile = new File(path + fileName); 
	BufferedOutputStream bos = new BufferedOutputStream( 
	new FileOutputStream(myCaptureFile)); 
	try {
	// The quality value 80 has no effect for PNG, which is lossless.
	bm.compress(Bitmap.CompressFormat.PNG, 80, bos); 
	bos.flush(); 
	} finally {
	// Closing in finally releases the file even if compression or flush throws.
	bos.close();
	}
	
	zbPath = myCaptureFile.toString();

}

/**
 * Returns "" for a null or empty code. Otherwise it returns zbPath, which after a failed encode or
 * write still holds the last successful path, or null if none was ever saved.
 */
public static String getZbPath(String pCode)
{
	if(pCode != null && !pCode.equals("") && pCode.length()>=1)
	{
		String appID = SNSConfigManager.getConfigManager().getSystemInfoValue("kFlurryCallbackAppID");
		String url = "http://203.0.113.10/link.php?appID=" + appID + "&info=" + pCode;
		
		try {  
    		qrCodeBitmap2 = EncodingHandler.createQRCode(url,880);  
    		saveFile2(PackageType.instance().getPackageAppKeyword()+".png");
    		} catch (WriterException e) {  
    		e.printStackTrace();  
    		} catch (IOException e) {
			e.printStackTrace();
		}

		return zbPath;
		}
	return "";
	
}

/**
 * Same steps as saveFile but on the static bitmap, with the directory taken from the config
 * manager's context, so getZbPath must set qrCodeBitmap2 before calling it.
 */
private static void saveFile2(String fileName) throws IOException {
	// path 为保存图片的文件夹 
	
	String path = SNSConfigManager.getConfigManager().getContext().getExternalFilesDir(null) + "/"; 
	
	// 判断文件夹是否存在, 不存在则创建
	File dirFile = new File(path); 
	if (!dirFile.exists()) { 
	dirFile.mkdir(); 
	} 
	
	//myCaptureFile = path + fileName 获取文件的路径
	File myCaptureFile = new File(path + fileName); 
	BufferedOutputStream bos = new BufferedOutputStream( 
	new FileOutputStream(myCaptureFile)); 
	try {
	qrCodeBitmap2.compress(Bitmap.CompressFormat.PNG, 80, bos); 
	bos.flush(); 
	} finally {
	bos.close();
	}
	
	zbPath = myCaptureFile.toString();

}
}
