package com.manager.android.idm.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
		
		BufferedInputStream is = null;
		RandomAccessFile raf = null;
		 try {
			 
			  String pageUrl = params[0];
			  String spriteUrl = params[1];
			  
			  
	            URL url = new URL(pageUrl); 
	            URLConnection conexion = url.openConnection();
	            conexion.connect();

	           
	            // downlod the file
	            is = new BufferedInputStream(conexion.getInputStream());
	            
	            
	    		File testDirectory = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder);
	    		if (!testDirectory.exists())
	    			testDirectory.mkdirs();
	           
	            
	      		// The page is written beside the old one, which it replaces only once it is whole, so
	      		// a failed or cancelled download leaves the old page as it was.
	      		File f=new File(DefinedConstants.DataHomePagePath + ".part");
	      		
	      		// The old part file is deleted first so a shorter download leaves no old bytes behind.
	      		f.delete();
	      		f.createNewFile();
	            
	            
	            raf = new RandomAccessFile(f, "rw");
				raf.seek(0);
				
	            
				byte[] buffer=new byte[1024]; 
				int count=0;
				boolean cancelled = false;
				
	            while ((count = is.read(buffer)) != -1) {
					
	            	raf.write(buffer,0,count);
					
	            	// Cancellation is checked after each 1024-byte block is written.
	            	if (isCancelled()) {
	            		cancelled = true;
	            		break;
	            	}

	            }
	            is.close();
	            raf.close();
				
	            // a cancelled task does not update the sprite
	            if (cancelled) return null;
	            f.renameTo(new File(DefinedConstants.DataHomePagePath));
	            
	          //now we need to update the sprite brush
	            
	    		File imagesDirectory = new File(Environment.getExternalStorageDirectory() + "/idmnivax/images/");
	    		if (!imagesDirectory.exists())
	    			imagesDirectory.mkdirs();

	            InputStream stream = (InputStream) new URL(spriteUrl).getContent();
	            Drawable d = Drawable.createFromStream(stream, "src");
	            stream.close();
	            
	            // The cast assumes the sprite decodes to a bitmap; any error is caught below and
	            // the task still returns null.
	            Bitmap bmp = ((BitmapDrawable)d).getBitmap();
	            FileOutputStream fos = new FileOutputStream(DefinedConstants.DataHomePageSprite);
	            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	            fos.close();
	           

	          } 
	          catch(Exception e) {
	        	  e.printStackTrace();
	        	  try { if (is != null) is.close(); if (raf != null) raf.close(); } catch (IOException ce) { }
	          }		
		
		
		return null;
	}

}
