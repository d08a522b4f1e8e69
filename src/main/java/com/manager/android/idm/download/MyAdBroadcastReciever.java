/*
 * Receives broadcasts that carry a "referrer" string extra, logs the value under the
 * ReferralReceiver tag and hands it to a new MyAdTracker task. Broadcasts without that extra are
 * ignored.
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

public class MyAdBroadcastReciever extends BroadcastReceiver {
	
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		 if (intent.getStringExtra("referrer") != null) {
		        Log.v("ReferralReceiver",  intent.getStringExtra("referrer"));
		        if (intent != null)
		        	startAdTracking(intent.getStringExtra("referrer"));
		       }
			
	}

	
	
	@SuppressLint("NewApi")
    private void startAdTracking(String referrer)
	{
    	
    	MyAdTracker myAdTracker = new MyAdTracker();

    	String[] myList = {referrer};
    	// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
    	// executor lets the tracker run in parallel with other tasks; older versions use execute.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		myAdTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,myList);
    	else
    		myAdTracker.execute(myList);
		
	}
	
}
