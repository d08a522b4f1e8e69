/*
 * Ticks about once a second on a background thread and has appModel.progressBarUpdate run on the
 * UI thread at each tick, until appModel.launcherContext becomes null.
 */
package com.manager.android.idm.download;

import android.os.AsyncTask;

/**
 * Simple Task For Updating ProgressBar Control on UI Thread without blocking the whole UI 
 */
public class ProgressBarUpdaterTask extends AsyncTask<String, Integer, Long>
{
	private ApplicationModel appModel;
	
	public ProgressBarUpdaterTask(ApplicationModel sender)
	{
		this.appModel  = sender;
	}
	
	@Override
    protected Long doInBackground(String... params) 
    {	
		while(appModel.launcherContext != null)
    	{
    		// An interrupted sleep is only logged; the loop still publishes and keeps running.
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		publishProgress(0);
    	}
	    return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer...progressID)
	{
		appModel.progressBarUpdate();
		super.onProgressUpdate(progressID);
	}
	
	
	@Override
	protected void onPostExecute(Long result) 
	{
		super.onPostExecute(result);
	}
}
