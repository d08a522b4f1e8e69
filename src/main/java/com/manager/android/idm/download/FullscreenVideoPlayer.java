/*
 * Plays one video file full screen and closes itself when playback completes. The path comes from
 * the "videoPath" extra, and playback is started and then moved to the "seek" offset in
 * milliseconds. onCreate and onNewIntent both pass the path through playFileRes, which loads it
 * into the shared VideoView or, for an empty path, stops playback. A new intent swaps in its file
 * but keeps the existing controller and calls neither start nor seekTo.
 */
package com.manager.android.idm.download;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullscreenVideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView videoView;


	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		    setContentView(R.layout.fullscreen_videoplayer_layout);
		    
		    String videofilePath = "";
		    int seekPos = 0;
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	videofilePath = extras.getString("videoPath");
		    	// getInt gives 0 when "seek" is absent, so playback then starts from the
		    	// beginning.
		    	seekPos = extras.getInt("seek");
		    	
		    }
		    
        	
			videoView=(VideoView)findViewById(R.id.myFullVideoView);	
			videoView.setOnCompletionListener(this);	
			if (playFileRes(videofilePath))
	    	{
		      videoView.setMediaController(new MediaController(this));
		      videoView.requestFocus();
		      MediaController controller = new MediaController(this);
		      controller.setAnchorView(videoView);
		      controller.setMediaPlayer(videoView);
		      videoView.setMediaController(controller);
		      
		      videoView.start();
		      videoView.seekTo(seekPos);
	    	}
	  }
	  
	  @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // setIntent makes the getIntent call below return this new intent rather than the one
	        // that created the activity.
	        setIntent(intent);
	        
	        //check from intent the file path 
	        String videofilePath="";
        	Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	videofilePath = extras.getString("videoPath");
		    	
		    	
		    }
		    
        	
        	playFileRes(videofilePath);
	 }
		 
		 
	private boolean playFileRes(String videoFilePath)
	{
		
		boolean hasFile=true;
		  
	   		if (videoFilePath.equals(""))
		    {
		    	videoView.stopPlayback();
		    	hasFile=false;
		    }
		    else
			{
				videoView.setVideoPath(videoFilePath);
			}
	    	
	    	
	    	return hasFile;
	    }


	public void onCompletion(MediaPlayer mp) {
		finish();
	} 
}
