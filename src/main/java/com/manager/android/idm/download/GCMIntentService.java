package com.manager.android.idm.download;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives GCM push messages for the sender id in DefaultPrefs.gcmProjectId and shows each one as
 * a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	
	
	private static final String senderID = DefaultPrefs.gcmProjectId;
	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * A no-argument constructor is needed because the system creates the service itself.
	 */
	public GCMIntentService() {
		super(senderID);
	}

	/**
     * Called on errors.
     *
     * @param context application's context.
     * @param errorId error id returned by the GCM service.
     */
    @Override
    protected void onError(Context context, String errorId) {

    }

    /**
     * Called on message receipt.
     *
     * @param context application's context.
     * @param intent intent containing the message payload as
     * extras (it's up to the sender to define the extra names).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onMessage(Context context, Intent intent) { 
    	
    	String title = getResources().getString(R.string.app_name);
    	String conText = intent.getStringExtra("message");
    	Intent aIntent = new Intent(this, BrowserActivity.class);
        aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent, and SINGLE_TOP reuses a
	    // BrowserActivity already on top.
	    PendingIntent pIntent = PendingIntent.getActivity(this, 0, aIntent,PendingIntent.FLAG_CANCEL_CURRENT);

	    
        Notification.Builder notiB =  new Notification.Builder(this);
	    notiB.setContentTitle(title);
	    notiB.setContentText(conText).setSmallIcon(R.drawable.ic_launcher);
	    notiB.setContentIntent(pIntent);
    
      NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      
      Notification not = notiB.build();

  		not.flags |= Notification.FLAG_AUTO_CANCEL;
      	// Id 0 is always used, so a newer message replaces the notification still showing;
      	// AUTO_CANCEL removes it when tapped.
      	notificationManager.notify(0, not);
 
    }

    /**
     * Called after the device has been registered; submits the
     * registration id to the server.
     *
     * @param context application's context.
     * @param registrationId registration id returned by the GCM service.
     */
          @Override
    protected void onRegistered(Context context, String registrationId) {

        	  String id = Installation.id();
        	  // The installation id and the GCM registration id are sent as query text in a GET
        	  // request; a failure is only logged, and registration is not retried here.
        	  String url = DefaultPrefs.gcmRegistryUrl+id+"&gcmr="+registrationId;
        	  
              HttpClient httpclient = new DefaultHttpClient();
      	      HttpGet httpget = new HttpGet(url);
      	      try {
      	         
      	         httpclient.execute(httpget);
      	      
      	      }
      	      catch (Exception e)
      	      {
      	    	  //add exception log
					e.printStackTrace();
					ApplicationModel.appendLog(e.getMessage());
      	      }
      	      finally
      	      {
      	    	  httpclient.getConnectionManager().shutdown();
      	      }
    }

    /**
     * Called when the device has been unregistered.
     *
     * @param context application's context.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
          //does nothing
    }

	
	
    /**
     * Return an array of all the application's sender Ids.
     */
    @Override
    protected String[] getSenderIds(Context context) {
        return super.getSenderIds(context);
    }

}
