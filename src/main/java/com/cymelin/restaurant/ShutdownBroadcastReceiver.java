/*
 * Logs each broadcast it receives. It also holds a helper that reads a text file named "shutdown"
 * from a folder under the external storage root.
 */
package com.cymelin.restaurant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

public class ShutdownBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "ShutdownBroadcastReceiver";
	private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	
	private String DIR = "com.cymelin.restaurant";
	
	private String FILENAME = "shutdown";
    
	@Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "oren Shut down this system, "+ TAG + " onReceive()");
        
        intent.getAction().equals(ACTION_SHUTDOWN);
    }


	/**
	 * Builds the path root/com.cymelin.restaurant/shutdown and returns the whole file with "\n"
	 * after every line, so lines "a" and "b" give "a\nb\n". Returns null when storage is not
	 * mounted or when opening or reading throws, such as for a missing file.
	 */
	private String read() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//外部存储可用
			final File file = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString()) //获取根目录
									.append(File.separator).append(DIR).append(File.separator)			//选择文件夹
									.append(FILENAME)													//选择文件
									.toString());
			
			// Creating the parent folder leaves the directory in place even when the file is
			// absent; opening the file then still fails and null is returned.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			//读取文件内容
			StringBuilder sb = new StringBuilder();
			Scanner scan = null;
			try {
			scan = new Scanner(new FileInputStream(file));
				while(scan.hasNextLine()) {
					sb.append(scan.nextLine() + "\n");
				}
				
				Log.i(TAG, "oren ShutdownBroadcastReceiver content = " + sb.toString());
				
                return sb.toString(); //返回读取的字符串
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both the return path and the exception path, so the stream behind the
				// Scanner is closed either way.
				if(scan != null)
				scan.close();
			}
		} else {
			Log.i("oren", "oren 读取失败，SD卡不存在！");
		}
		
		return null;
		
	}
}
