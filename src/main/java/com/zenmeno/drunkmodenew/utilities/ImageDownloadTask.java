/*
 * Downloads an image from a URL on a background thread, re-encodes it as PNG into the given file,
 * and reports the file, or null on any failure, to a FileSavedListener. execute must be given the
 * URL string as its first argument. doInBackground passes that string to downloadImage, and
 * onPostExecute turns its boolean result into the callback on the main thread.
 */
package com.zenmeno.drunkmodenew.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadTask extends AsyncTask {

    File outputFile;
    FileSavedListener callback;

    @Override
    protected Object doInBackground(Object[] params) {
    	return downloadImage( (String) params[0] );
    }

    @Override
    protected void onPostExecute(Object result) {
    	notifyCallback((Boolean) result);
    }

    public ImageDownloadTask(File outputFile, FileSavedListener callback) {
    	this.outputFile = outputFile;
    	this.callback = callback;
    }


    /**
     * Any failure returns false: a network error, a non-success status, a body that cannot be
     * decoded (a null bitmap makes compress throw, which the catch handles) or a write error. The
     * response is closed on every path where one was received.
     */
    protected Boolean downloadImage(String... params) {
    	 OkHttpClient okHttpClient = new OkHttpClient();

         Request request = new Request.Builder()
                 .url(params[0])
                 .build();

         Response result = null;

         try {
             result = okHttpClient.newCall(request).execute();
         } catch (IOException e) {
             e.printStackTrace();
         }

         if(result != null && result.isSuccessful()) {
        	try(FileOutputStream out = new FileOutputStream(outputFile)){
           		Bitmap bitmap = BitmapFactory.decodeStream(result.body().byteStream());
           		// PNG is lossless, so compress ignores the quality value 85.
           		bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
        	  	out.flush();
        	  	return true;
        	}catch (Exception e) {
        	   Log.e("Error", e.getMessage());
        	   e.printStackTrace();
        	}finally{
        		result.close();
        	}
         }else if(result != null){
        	 result.close();
         }
		return false;
    }

    /**
     * The listener receives null on failure and outputFile on success.
     */
    protected void notifyCallback(Boolean result) {
		callback.onFileSaved(result ? outputFile : null);
    }

   
}
