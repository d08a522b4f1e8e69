package com.manager.android.idm.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the home page to DefinedConstants.DataHomePagePath and the sprite image as a PNG;
 * params[0] is the page URL and params[1] the sprite URL.
 */
public class HomePageUpdaterTask extends AsyncTask<String, Long, Long> {

	@Override
	protected Long doInBackground(String... params) {
		
		
		 try {
			 
			  String pageUrl = params[0];
			  String spriteUrl = params[1];
			  
			  
	            URL url = new URL(pageUrl); 
	            URLConnection conexion = url.openConnection();
	            conexion.connect();

	           
	            // downlod the file
	            BufferedInputStream is = new BufferedInputStream(conexion.getInputStream());
	            
	            
	    		File testDirectory = new File(Environment.getExternalStorageDirectory() + "/idmnivax");
	    		if (!testDirectory.exists())
	    			testDirectory.mkdirs();
	           
	            
	      		File f=new File(DefinedConstants.DataHomePagePath);
	      		
	      		// The old file is deleted first so a shorter download leaves no old bytes behind.
	      		f.delete();
	      		f.createNewFile();
	            
	            
	            RandomAccessFile  raf = new RandomAccessFile(DefinedConstants.DataHomePagePath, "rw");
				raf.seek(0);
				
	            
				byte[] baytdata=new byte[1024]; 
				int count=0;
				boolean cancelled = false;
				
	            while ((count = is.read(baytdata)) != -1) {
					
	            	raf.write(baytdata,0,count);
					
	            	// Cancellation is checked after each 1024-byte block is written, so a
	            	// cancelled run can leave a partial page on disk.
	            	if (isCancelled()) {
	            		cancelled = true;
	            		break;
	            	}

	            }
	            is.close();
	            raf.close();
				
	            // a cancelled task does not update the sprite
	            if (cancelled) return null;
	            
	          //now we need to update the sprite brush
	            
	    		File testDirectory1 = new File(Environment.getExternalStorageDirectory() + "/idmnivax/images/");
	    		if (!testDirectory1.exists())
	    			testDirectory1.mkdirs();

	            InputStream stream = (InputStream) new URL(spriteUrl).getContent();
	            Drawable d = Drawable.createFromStream(stream, "src");
	            
	            // The cast assumes the sprite decodes to a bitmap; any error is caught below and
	            // the task still returns null.
	            Bitmap bmp = ((BitmapDrawable)d).getBitmap();
	            bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(DefinedConstants.DataHomePageSprite));
	           

	          } 
	          catch(Exception e) { e.printStackTrace();}		
		
		
		return null;
	}

}
