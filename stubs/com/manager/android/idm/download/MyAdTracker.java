/*
 * Stand-in for the ad network's install tracker, which is not served here: it takes the
 * install referrer handed on by MyAdBroadcastReciever and records it in the app's log.
 */
package com.manager.android.idm.download;

import android.os.AsyncTask;

public class MyAdTracker extends AsyncTask<String, Void, Long> {

	@Override
	protected Long doInBackground(String... referrers) {
		for (String referrer : referrers) {
			ApplicationModel.appendLog("install referrer: " + referrer);
		}
		return null;
	}
}
