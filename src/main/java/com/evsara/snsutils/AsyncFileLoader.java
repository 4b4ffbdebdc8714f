/*
 * Downloads one URL to a local file on a worker thread. When the path ends in .zip, it unpacks the
 * archive beside the file and leaves an empty file of the same name plus a "~" marker file. load()
 * starts the worker, which runs loadFileFromUrl and posts 1 or 0 to handler, and handler calls
 * onLoadFinish on its looper thread. Success reaches the listener's fileLoaded, while failure
 * schedules load() again after 10 seconds through delayHandler with no retry count, so fileLoaded
 * is only ever called with true. Progress goes to fileLoadingPercent from the worker thread, not
 * the looper thread.
 */
package com.evsara.snsutils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncFileLoader {
	
	public interface FileLoaderCallback
	{
		public void fileLoaded(AsyncFileLoader loader, boolean success);
		public void fileLoadingPercent(AsyncFileLoader loader, int percent);
	}
	
	static final String TAG = "AsyncFileLoader"; 
	String _fileURL = null;
	String _filePath = null;
	FileLoaderCallback _listener = null;
	int percent = 0;
	/**
	 * Both handlers bind to the looper of the thread that constructs the loader, so construction
	 * needs a thread that has a Looper.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs on the UI thread; message.what is 1 when the worker thread succeeded.
        	AsyncFileLoader.this.onLoadFinish(message.what == 1);
        }
    };
    
    
	/**
	 * Holds any object the caller attaches; loading never reads it.
	 */
	Object userData = null;
	
    Handler delayHandler = new Handler();
    
	AsyncFileLoader(String fileURL, String filePath, FileLoaderCallback listener)
	{
		_fileURL = fileURL;
		_filePath = filePath;
		_listener = listener;
	}
	
	public void setUserData(Object objData){
		this.userData = objData;
	}
	public Object getUserData() {
		return this.userData;
	}
	
	public String getFileURL(){
		return this._fileURL;
	}
	
	public String getFilePath(){
		return this._filePath;
	}
	
	public void load() {
		new Thread() {
		        @Override
		        public void run() {
		        	boolean res = loadFileFromUrl();
		        	Message message = handler.obtainMessage(res?1:0);
		        	handler.sendMessage(message);
		        }                
		}.start();
	}
	
	/**
	 * Runs on the worker thread and returns false for an empty download, a failed unzip or any
	 * exception, each of which leads to a retry through onLoadFinish; true means the file, and for
	 * zips its unpacked contents, is in place.
	 */
	public boolean loadFileFromUrl() {
		String fileURL = _fileURL;
		try {
			
			Log.d(TAG,"loadFileFromUrl:"+fileURL);
            URL url = new URL(fileURL);
            URLConnection conn = url.openConnection();
            conn.connect();
            int fileSize = conn.getContentLength();
            InputStream is = (InputStream) url.getContent();
            FileOutputStream fos = null;
            byte[] buffer = new byte[4096];  
            int totalLen = 0;
            try {
            // Opening the stream replaces any earlier file at this path.
            fos = new FileOutputStream(_filePath);
            int len1 = is.read(buffer);
            while ( len1 > 0 ) {  
    	        fos.write(buffer,0,len1);
    	        totalLen += len1;
    	        len1 = is.read(buffer);
    	        // The share is computed after the next read. For example, 2048 of 4096 bytes gives
    	        // 50. Without a length (-1) the last share is kept.
    	        if(fileSize > 0) percent = (int) ((float)totalLen/fileSize*100);
    	        // Capped at 99 so that 100 is reported only after a successful unzip; a plain file
    	        // never reports 100.
    	        if(percent > 99) percent = 99;
    	        _listener.fileLoadingPercent(this, percent);
    	    }  
            } finally {
	        // The finally closes both streams even when a read or write throws; the exception then
	        // reaches the outer catch and gives false.
	        is.close();
	        if(fos != null) fos.close();
            }

	        if(totalLen == 0) {
	        	Log.d(TAG,"TotalLen zero:"+totalLen);
	        	return false;
	        }
	        
	        if(_filePath.substring(_filePath.length()-4).equals(".zip")){
	        	Log.d(TAG,"unzip:"+_filePath);
		        // Scans back to the last '/'; for /data/app/res.zip the base becomes /data/app/
		        // and the name res.zip.
		        int baseEndIndex = _filePath.length() - 1;
		        while(_filePath.charAt(baseEndIndex) != '/'){
		        	baseEndIndex--;
		        	if(baseEndIndex == 0)
		        		break;
		        }
		        
		        String zipBaseDir = _filePath.substring(0, baseEndIndex+1);
		        String zipFileName = _filePath.substring(baseEndIndex+1);
		        
		        if(SNSFileUtil.unpackZip(zipBaseDir, zipFileName) == false) {
		        	Log.d(TAG,"Unzip failed:%d" + totalLen);
		        	return false;
		        }
		        
		        File file = new File(_filePath);
				file.delete();
				file.createNewFile();
				File completeFlagFile = new File(_filePath + "~");
				completeFlagFile.createNewFile();
				
				{
					// If the archive unpacked a copy/universe folder, it is moved up to universe
					// in the base directory.
					File copyDir = new File(zipBaseDir + "copy"+File.separator+"universe");
					if(copyDir.exists() &&
						copyDir.renameTo(new File(zipBaseDir + "universe"))){
						copyDir.delete();
					}
				}
				
		        _listener.fileLoadingPercent(this, 100);
		        Log.d(TAG,"unzip success:"+_filePath);
	        }
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
    private void onLoadFinish(boolean isSuccess){
    	if(isSuccess){
    		_listener.fileLoaded(this, isSuccess);
    	} else{
    		// retry after 10 seconds
    		delayHandler.postDelayed (new Runnable() {  
    	            @Override
    	            public void run() {
    	                load();                      	            	            	
    	            }
    	    }, 10000);
    	}
    }
}
