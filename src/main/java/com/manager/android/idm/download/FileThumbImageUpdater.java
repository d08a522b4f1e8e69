/*
 * Builds small PNG thumbnails for the files of one folder on a background thread and reports each
 * one to the UI. doInBackground lists the folder newest first and skips subfolders and files whose
 * thumbnail already exists. For videos, images and APKs it writes a 64x64 PNG into a thumbnail
 * folder on external storage, named with getPathHash. After each file it writes, it publishes that
 * file's path, and onProgressUpdate passes the path on the UI thread to the ApplicationModel given
 * to the constructor. At most 15 thumbnails are written per run.
 */
package com.manager.android.idm.download;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileThumbImageUpdater extends AsyncTask<String, String, Long>{

	ApplicationModel aModel;
	
	public FileThumbImageUpdater(ApplicationModel _senderModel) {
		aModel=_senderModel;
    }

	@Override
    protected Long doInBackground(String... strings) {
		// Expects the folder path without a trailing slash as the first argument, since the
		// comparison below adds one. The thumbnail folder itself is never scanned, so its own PNGs
		// get no thumbnails.
		String parentFolderPath=strings[0];
		String rootPath=Environment.getExternalStorageDirectory()+"/idmnivax/";
		if(!rootPath.equalsIgnoreCase(parentFolderPath+"/")){
			try
	    	{
				int updateCount=0;
				File currentFolder = new File(parentFolderPath);
		    	if (currentFolder != null && currentFolder.exists()) {
		            File[] files = currentFolder.listFiles();
		            if(files!=null && files.length>1){
		            	// Sorts by newest modification time first, so the 15-file limit is spent
		            	// on the most recent files.
		            	Arrays.sort(files, new Comparator<File>(){
						     @Override
						     public int compare(File object1, File object2){
						    	 return (object1.lastModified()>object2.lastModified() ? -1:(object1.lastModified()<object2.lastModified() ? 1 : 0));
						     }
						});
		            }
		            if(files!=null){
		            	// Only thumbnails actually written count toward the limit; skipped files
		            	// and failures do not.
		            	for (int j = 0; j < files.length && updateCount<15; ++j) {
		    	            if(!files[j].exists()
			        		   || files[j].isDirectory()){
			        		   continue;
			        	    }
			        	   
		    	            String flPath=files[j].getAbsolutePath();
		    	            // The name depends only on the path's hash code, so FilesLayout can
		    	            // find the same PNG by hashing the same absolute path.
		    	            String thumbPath=rootPath+getPathHash(files[j].getAbsolutePath())+".png";
		                   
		    	            File f=new File(thumbPath);
		                   	// An existing thumbnail is never rebuilt, even if the source file has
		                   	// changed since it was made.
		                   	if(!f.exists() || f.isDirectory()){
		                   		MimeTypeMap myMime;
		                        String mimeType = "none/none"; // Default Value
		                        String category = "none";
		                        // Each file has its own try, so one unreadable file does not end
		                        // the scan.
		                        try
		    	            	{
		                            myMime = MimeTypeMap.getSingleton();
		                            if(myMime!=null && fileExt(flPath)!=null)
		                            	mimeType = myMime.getMimeTypeFromExtension(fileExt(flPath).substring(1));
		                        
		                            // The category is the part before the slash, as 'video' in
		                            // 'video/mp4'; a null MIME type leaves it 'none', which
		                            // matches no branch below.
		                            if(mimeType!=null){
		                            	category=mimeType.substring(0, mimeType.indexOf("/"));
		                            }
		    	            	
		    	            		if(category.equalsIgnoreCase("video")){
		    	            			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			    		            		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(flPath,
			    				        		MediaStore.Video.Thumbnails.MICRO_KIND);
							                    // Resized to a fixed 64x64 without filtering,
							                    // regardless of aspect ratio.
							                    Bitmap bmpRz = Bitmap.createScaledBitmap(bmp, 64, 64, false);
							                    FileOutputStream fos = new FileOutputStream(thumbPath);
							                    bmpRz.compress(Bitmap.CompressFormat.PNG, 100, fos);
							                    fos.close();
							                    updateCount++;
							                    publishProgress(flPath);
		    			            	}
			    		            }else if(category.equalsIgnoreCase("image")){
							            Bitmap bmp = BitmapFactory.decodeFile(flPath);
							                 
							            if(bmp!=null){
							               Bitmap bmpRz = Bitmap.createScaledBitmap(bmp, 64, 64, false);
							               FileOutputStream fos = new FileOutputStream(thumbPath);
							               bmpRz.compress(Bitmap.CompressFormat.PNG, 100, fos);
							               fos.close();
			    		            	   updateCount++;
			    		            	   publishProgress(flPath);
							            }
		    	            		}else if(fileExt(flPath)!=null && fileExt(flPath).equalsIgnoreCase(".apk")){
		    	            			 PackageInfo packageInfo;
		    			            	 packageInfo = aModel.launcherContext.getPackageManager().getPackageArchiveInfo(flPath,0);
		    			            	 packageInfo.applicationInfo.sourceDir = flPath;
		    			            	 packageInfo.applicationInfo.publicSourceDir = flPath;
		    			            	 // An icon that is not a BitmapDrawable throws here, and
		    			            	 // the catch below skips that file.
		    			            	 BitmapDrawable aBitmapDrawable =(BitmapDrawable)packageInfo.applicationInfo.loadIcon(aModel.launcherContext.getPackageManager());
		    			            	 Bitmap bmp=aBitmapDrawable.getBitmap();
		    			            	 if(bmp!=null){
							                 Bitmap bmpRz = Bitmap.createScaledBitmap(bmp, 64, 64, false);
							                 FileOutputStream fos = new FileOutputStream(thumbPath);
							                 bmpRz.compress(Bitmap.CompressFormat.PNG, 100, fos);
							                 fos.close();
		    			            	     updateCount++;
		    			            	     publishProgress(flPath);
							             }
			    			        }
		    	            	}
		                        catch (Exception e)
		                        {
		                        }
		    	            }
		            	}
		            }
		    	}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
		}
		
        // The result is not used; all output goes through publishProgress.
        return null;
    }
	
	@Override
    protected void onProgressUpdate(String... values) {
             // Runs on the UI thread, once per thumbnail written, with that file's path.
             if(values!=null && values.length>0){
            	 aModel.updateThumbImage(values[0]);
            }

        super.onProgressUpdate(values);
    }
	
	/**
	 * Returns 'b', the string's hashCode and 'b'. The hash may be negative, giving names like
	 * b-42b, and a null path gets a fixed name. Different paths with equal hash codes share one
	 * thumbnail file.
	 */
	public String getPathHash(String url)
    {
        String result = "b123456789b";
		
        if(url!=null)
        {
            result = "b"+url.hashCode()+"b";
        }

        return result;
    }
	
	/**
	 * Returns the lowercased extension including its dot, or 'none' when there is no dot, so it is
	 * never null. Any query after '?' is dropped first, and the extension is cut at '%' or '/':
	 * 'dir/Photo.JPG?s=1' gives '.jpg'.
	 */
	private String fileExt(String url) {
        String retValueStr = "none";
        if (url != null) {
            if (url.indexOf("?") > 0) {
                url = url.substring(0, url.indexOf("?"));
            }
            if (url.lastIndexOf(".") == -1) {
            	retValueStr = "none";
            } else if (url.lastIndexOf(".") != -1) {
                String ext = url.substring(url.lastIndexOf("."));
                if (ext.indexOf("%") > -1) {
                    ext = ext.substring(0, ext.indexOf("%"));
                }
                if (ext.indexOf("/") > -1) {
                    ext = ext.substring(0, ext.indexOf("/"));
                }
                retValueStr = ext.toLowerCase(Locale.getDefault());
            }
        }
        
            return retValueStr;

    }

}
