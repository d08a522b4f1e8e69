/*
 * Downloads one byte range of a file over HTTP and writes it at the same offset in the target
 * file, so several of these tasks can fill one file side by side. doInBackground sends a Range
 * request built from the owner DownloadItem's url, cookie, user agent, referrer and credentials,
 * then streams the response into a RandomAccessFile. As it writes, it records this part's progress
 * in owner.downloadedSizes at index downloaderId. It ends by calling owner.setCompleted or
 * owner.setInterupted with that id, on success, on cancellation or on any exception.
 */
package com.manager.android.idm.download;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

/**
 * Asynch Task For Running One Part Of File Downloading
 * Based on range header for http request
 *
 */

class PartDownloaderTask extends AsyncTask<String, Long, Long>
{

    private long count = 0;
    private long startPos = 0;
    private long currPos = 0;
    private long endPos = 0;
    private long startTime;
    private long downloadSpeed;
    

    private URLConnection conexion;
    private DownloadItem owner;
    private String targetPath;

    private int downloaderId = 0;
    private int bufferSize = DefaultPrefs.bufferSize; 

    private boolean isInterupted = false;
    
    /**
     * offset is how many bytes of this part are already on disk, so reading resumes at start +
     * offset; for example, start 1000, end 1999 and offset 300 request bytes=1300-1999 and seek to
     * 1300.
     */
    public PartDownloaderTask(DownloadItem viewOwner, 
    							int downId, 
    							int buffSize, 
    							long offset,
    							long start,
    							long end)
    {
    	this.owner = viewOwner;
    	this.downloaderId = downId;
    	this.bufferSize = buffSize;
    	this.startPos = start;
    	this.endPos = end;
    	this.currPos = start + offset;
    }

    @Override
    protected Long doInBackground(String... aurl)
    {
    	isInterupted = false;
    	BufferedInputStream input = null;
    	RandomAccessFile raf = null;
    	try
        {
	    	URL url = new URL(owner.url);
			Log.d("arvel", "PART DOWNLOAD ID:" + downloaderId + " with start:" + startPos + " - end:" + endPos);
			conexion = url.openConnection();
			conexion.setRequestProperty("Accept-Charset", "UTF-8");
			// Each optional header is sent only when its value has more than one character.
			if (owner.cookie != null && owner.cookie.length() > 1) 
			{
				conexion.setRequestProperty("Cookie", owner.cookie);
			}
			if (owner.userAgent != null && owner.userAgent.length() > 1)
			{
				conexion.setRequestProperty("User-Agent", owner.userAgent);
			}
			if (owner.fromPage != null && owner.fromPage.length() > 1)
			{
				conexion.setRequestProperty("Referer", owner.fromPage);
			}
			if (owner.auth != null && owner.auth.length() > 1)
			{
				conexion.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(owner.auth.getBytes(), Base64.DEFAULT));
			}
	        // An HTTP range end is inclusive, so endPos is the last byte this part fetches.
	        conexion.setRequestProperty("Range", "bytes=" + currPos + "-" + endPos);
	        
	    	 // Connect to server...
	        conexion.connect();
	        
	        // Connection established
	        input = new BufferedInputStream(conexion.getInputStream());
	        
	        //Check target folder exists otherwise create it.
	        File testDirectory = new File(owner.parentFolder);
	        if(!testDirectory.exists())
	        {
	        	testDirectory.mkdirs();
	        }
	        targetPath = testDirectory +"/"+ owner.fileName;
	        // Compares canonical paths, so a file name such as ../x that resolves outside
	        // parentFolder is refused before anything is written.
	        if(!isInsideFolder(new File(testDirectory.getPath() + "/"), new File(targetPath)))
	        {
	        	input.close();
	        	throw new IOException("Invalid file name: " + owner.fileName);
	        }
	        // Mode rw creates the file if it is absent, and seeking past the current end lets
	        // parts write their ranges in any order.
	        raf = new RandomAccessFile(targetPath, "rw");
	        raf.seek(currPos);
	        Log.d("arvel", "part download target:" + targetPath);
	        // Each part stores the same path on the shared owner.
	        owner.sdCardPath = targetPath;
	        
	        byte buffer[] = new byte[bufferSize];
	        
	        startTime = Calendar.getInstance().getTimeInMillis();
	        
	        downloadSpeed = 0;
	        long lastTime = startTime;
	        long currTime;
	        
	        while( (count = input.read(buffer)) != -1)
	        {
	           //Write data to target buffer and increase current position
	        	currPos += count;
	        	raf.write(buffer, 0, (int)count);
	        	currTime = Calendar.getInstance().getTimeInMillis();
	        	if( lastTime + 10L < currTime )
        		{
		        	// The reported size is relative to this part's start: with start 1000 and
		        	// currPos 1300 it is 300.
		        	owner.downloadedSizes.set(downloaderId, currPos - startPos);
		        	//This is to prevent UI flooding...
        		}
	        	
	        	// Cancellation is checked after each chunk is written, so a cancelled part keeps
	        	// every byte read so far on disk and returns null.
	        	if(isCancelled() == true)
        		{
	        		isInterupted = true;
	   		        input.close();
	   		        raf.close();
	        		owner.setInterupted(downloaderId);
					return null;
        		}
	        }

	        // Finished reading...
	        if(isCancelled() == true)
	        {
	        	isInterupted = true;
	        	input.close();
	        	raf.close();
	        	owner.setInterupted(downloaderId);
	        	return null;
	        }
	        input.close();
	        raf.close();
	        owner.setCompleted(downloaderId);
	        // Returns the absolute file position after the last byte, not the number of bytes this
	        // part read.
	        return currPos;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	ApplicationModel.appendLog(e.getMessage());
        	try
        	{
        		if (input != null) input.close();
        		if (raf != null) raf.close();
        	}
        	catch (IOException ce)
        	{
        	}
        	isInterupted = true;
        	this.publishProgress(currPos);
        	//Download perhaps interupted.. check it
        	owner.setInterupted(downloaderId);
			// Any failure, including a refused file name, closes the streams quietly and marks the
			// part interrupted; returning currPos shows how far it got.
			return currPos;
        }
    }

    private static boolean isInsideFolder(File base, File target) throws IOException
    {
    	String basePath = base.getCanonicalPath();
    	String filePath = target.getCanonicalPath();
    	// Adding the separator stops a sibling folder that shares the prefix from passing: base
    	// /a/dl rejects /a/dl2/x.
    	if (!basePath.endsWith(File.separator))
    	{
    		basePath += File.separator;
    	}
    	return filePath.startsWith(basePath);
    }
 }
