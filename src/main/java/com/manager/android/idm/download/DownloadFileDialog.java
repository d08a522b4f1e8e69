/*
 * Shows a dialog-style screen for one link, taken either from the launching intent's data URI or
 * from shared EXTRA_TEXT, and lets the user download it, open it in BrowserActivity, search it as
 * a YouTube video or watch it. onCreate reads the part count and main folder from the default
 * SharedPreferences, wires the controls and then calls controlUrl. controlUrl guesses a MIME type
 * from the link's extension and uses it to fill the file name, remote path, folder label and icon,
 * and to choose which buttons show. The action methods read the two text fields back, so whatever
 * the user typed there is what gets sent. When the intent carried fromApp "true", download and
 * search hand their data back through setResult; otherwise they start BrowserActivity.
 */
package com.manager.android.idm.download;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Each action handler ends with finish(), so the dialog serves one choice; only the More,
 * part-count and folder controls leave it open.
 */
public class DownloadFileDialog extends Activity{
	
	/**
	 * Number of parallel parts, cycled 1, 2, 4, 8 by the part button; onCreate replaces this 4
	 * with the stored preference.
	 */
	private Integer partCount=4;
	private SharedPreferences prefs = null;
	/**
	 * Passed back in result intents when calledFromApp; only the data path of controlUrl sets it,
	 * and it becomes null if that intent has no "fromPage" extra.
	 */
	private String fromPage="";
	/**
	 * Category extra from the launching intent; "video" in any case forces the download layout and
	 * the video type in controlUrl even when no MIME type is found, and it is echoed back in
	 * result intents.
	 */
	private String categoryEx="";
	/**
	 * Chooses between returning a result to the caller and starting BrowserActivity in
	 * downloadFile and searchYoutubeVideo; it stays false for a shared-text launch.
	 */
	private boolean calledFromApp=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog_layout);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// parseInt throws NumberFormatException if the stored string is not an integer, which
		// stops the activity from starting; the fallback is DefaultPrefs.parallelDownloadPart
		// turned into a string.
		partCount=Integer.parseInt(prefs.getString("parallelDownloadParts","" + DefaultPrefs.parallelDownloadPart));
		TextView partText=(TextView)findViewById(R.id.downloadDialogPartCountText);
		partText.setText(""+partCount);
		
		// This bare main folder stays as the label unless controlUrl takes the data-path download
		// branch, which appends a type subfolder.
		String mainFolder=prefs.getString("downloadMainFolder",DefaultPrefs.downloadMainFolder);
		TextView folderText=(TextView)findViewById(R.id.downloadDialogFolderPathText);
		folderText.setText(mainFolder);
		
		Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		watch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {								
				watchVideo();
			}
		});
		
		Button download=(Button)findViewById(R.id.downloadDialogDownloadButton);
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {								
				downloadFile();
			}
		});
		
		
		Button browse=(Button)findViewById(R.id.downloadDialogBrowseButton);
		browse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {								
				browseUrl();
			}
		});
		
		Button search=(Button)findViewById(R.id.downloadDialogSearchButton);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {								
				searchYoutubeVideo();
			}
		});
		
		// Tapping outside the inner window closes the dialog without calling setResult, so the
		// caller gets the default cancelled result.
		LinearLayout root=(LinearLayout)findViewById(R.id.downloadDialogRootLayout);
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();									
			}
		});
		
		LinearLayout main=(LinearLayout)findViewById(R.id.downloadDialogMainWindow);
		// The empty listener makes the inner window consume its own taps, so touches inside it
		// never reach the root listener above and close the dialog.
		main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nothing 
				
			}
		});
		
		
		FrameLayout more=(FrameLayout)findViewById(R.id.downloadDialogMoreButton);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout options=(LinearLayout)findViewById(R.id.downloadDialogMoreOptions);
				if(options.getVisibility()!=View.VISIBLE)
					options.setVisibility(View.VISIBLE);
				else
					options.setVisibility(View.GONE);
			}
		});
		
		// Starts the extra options hidden; controlUrl hides them again for each layout it sets.
		LinearLayout options=(LinearLayout)findViewById(R.id.downloadDialogMoreOptions);
		options.setVisibility(View.GONE);
		
		
		// Opens FolderPickDialog; its return is handled in onActivityResult.
		LinearLayout folderPick=(LinearLayout)findViewById(R.id.downloadDialogFolderPick);
		folderPick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFolderPickIntent();
			}
		});
		
		

		LinearLayout part=(LinearLayout)findViewById(R.id.downloadDialogPartCountButton);
		part.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles 1 → 2 → 4 → 8 → 1; any other stored value, such as 3, falls to default,
				// stays unchanged and is still written back below.
				switch (partCount) {
				case 1:
					partCount=2;
					break;
				case 2:
					partCount=4;
					break;
				case 4:
					partCount=8;
					break;
				case 8:
					partCount=1;
					break;
				default:
					
					break;
				}
				TextView partText=(TextView)findViewById(R.id.downloadDialogPartCountText);
				partText.setText(String.valueOf(partCount));
				// commit() writes synchronously, before the dialog can be closed; none of the
				// intents built here carry the count, so it is kept only in this preference.
				prefs.edit().putString("parallelDownloadParts",String.valueOf(partCount)).commit();
			}
		});
		
		// Must run before the selection below, because it fills the file name field that the
		// selection measures.
		controlUrl();
		
		EditText fileName=(EditText)findViewById(R.id.downloadDialogFileNameText);
		//selects the filenames without extension
		int dotIndex=fileName.getText().toString().lastIndexOf(".");
		// dotIndex > 0 skips a name whose only dot is its first character: for "clip.mp4" the
		// first four characters are selected, while ".hidden" or a name with no dot gets
		// everything selected.
		if(dotIndex>0){
			fileName.setSelection(0,dotIndex);
		}else{
			// selects all the text on the file name field
			fileName.selectAll();
		}
	}

	
	/**
	 * From an app caller, hands url, file name, fromPage and categoryEx back as the result and
	 * closes. Otherwise it opens BrowserActivity with the link as both data and fromPage and with
	 * the category fixed to "video".
	 */
	private void searchYoutubeVideo() {
		if(calledFromApp){
			Intent intnt = new Intent();
			intnt.putExtra("url",((EditText)findViewById(R.id.downloadDialogRemotePathText)).getText().toString() );
			intnt.putExtra("fileName",((EditText)findViewById(R.id.downloadDialogFileNameText)).getText().toString());
			intnt.putExtra("fromPage",fromPage);
			intnt.putExtra("category",categoryEx);
			intnt.putExtra("type", "youtube_search");
			setResult(RESULT_OK, intnt);
	       	finish();
		}else{
			Intent downloaderActivity=new Intent(getBaseContext(),BrowserActivity.class);

   		   	TextView url = ((TextView)findViewById(R.id.downloadDialogRemotePathText));
   		   			              
   		   	downloaderActivity.putExtra("url", url.getText().toString());
   		   	// Uri.parse does not validate, so any text left in the field is passed on as the data
   		   	// URI.
   		   	downloaderActivity.setData(Uri.parse(url.getText().toString()));
   		 	downloaderActivity.putExtra("fileName",((EditText)findViewById(R.id.downloadDialogFileNameText)).getText().toString());	
   		 	downloaderActivity.putExtra("fromPage",url.getText().toString());	
   		 	downloaderActivity.putExtra("category","video");
   		 	downloaderActivity.putExtra("type", "youtube_search");
   		 	startActivity(downloaderActivity);
			// This result carries no data; the link travels in the BrowserActivity intent started
			// above.
			setResult(RESULT_OK);
		
			
			finish();
		}
	}


	/**
	 * The url sent here is read from the remote path field, which holds the link whatever name the
	 * file name field shows.
	 */
	private void browseUrl(){
		// Open Url selected at the download dialog
		
		
		Intent downloaderActivity=new Intent(getBaseContext(),BrowserActivity.class);

		   // This ignores calledFromApp and never returns a result to an app caller;
		   // BrowserActivity gets only the url and type "browse", with no file name or category.
		   EditText url = ((EditText)findViewById(R.id.downloadDialogRemotePathText));
		   Log.d("devlog","Browse Intent:"+url.getText());
		   downloaderActivity.putExtra("url", url.getText().toString());
		   downloaderActivity.setData(Uri.parse(url.getText().toString()));
		   downloaderActivity.putExtra("type", "browse");
		   startActivity(downloaderActivity);
		   setResult(RESULT_OK);
		
		
		finish();
	}
	
	/**
	 * Same split as searchYoutubeVideo, except for type "download" and, when not called from an
	 * app, category "other" in place of "video". The name sent is whatever the user left in the
	 * field, not the name derived in controlUrl.
	 */
	private void downloadFile() {
		// download the file on the url selected on the screen
		// this method does not select any folder
		if(calledFromApp){
			Intent intnt = new Intent();
			intnt.putExtra("url",((EditText)findViewById(R.id.downloadDialogRemotePathText)).getText().toString() );
			intnt.putExtra("fileName",((EditText)findViewById(R.id.downloadDialogFileNameText)).getText().toString());
			intnt.putExtra("fromPage",fromPage);
			intnt.putExtra("category",categoryEx);
			intnt.putExtra("type", "download");
			setResult(RESULT_OK, intnt);
	       	finish();
		}else{
			Intent downloaderActivity=new Intent(getBaseContext(),BrowserActivity.class);

   		   	EditText url = ((EditText)findViewById(R.id.downloadDialogRemotePathText));
   		   	downloaderActivity.putExtra("url", url.getText().toString());
   		   	downloaderActivity.setData(Uri.parse(url.getText().toString()));
   		 	downloaderActivity.putExtra("fileName",((EditText)findViewById(R.id.downloadDialogFileNameText)).getText().toString());	
   		 	// The fromPage field is not used on this path; the link itself goes out as fromPage.
   		 	downloaderActivity.putExtra("fromPage",url.getText().toString());	
   		 	downloaderActivity.putExtra("category","other");
   		 	downloaderActivity.putExtra("type", "download");
   		 	startActivity(downloaderActivity);
			setResult(RESULT_OK);
		
			
			finish();
		}
	}

	/**
	 * Returns the link as "videoPath" with type "stop_video" and closes, whether or not
	 * calledFromApp is set; unlike the other actions, it never starts an activity.
	 */
	private void watchVideo() {
		Intent intnt = new Intent();
		intnt.putExtra("videoPath",((EditText)findViewById(R.id.downloadDialogRemotePathText)).getText().toString() );
		intnt.putExtra("type", "stop_video");
		setResult(RESULT_OK, intnt);
       	finish();
	}


	private void controlUrl() {
		String url;
		Intent i=getIntent();
		if(i!=null){
			if(i.getData()!=null){
				Uri data=i.getData();
				fromPage=i.getStringExtra("fromPage");
				categoryEx=i.getStringExtra("category");
				String fromApp=i.getStringExtra("fromApp");
				// Only the exact string "true" sets the flag; a missing extra or "TRUE" leaves it
				// false.
				if(fromApp!=null&& fromApp.equals("true")){
					calledFromApp=true;
				}else{
					calledFromApp=false;
				}
				url=data.toString();
				 Log.d("devlog","URL 1"+url);
				// replaces the vd:// scheme with http://
		    	url= url.replaceFirst("vd://", "http://");

		    	MimeTypeMap myMime = MimeTypeMap.getSingleton();
		    	// detect mime type of url selected for download
		    	String fExt=fileExt(url);
		    	String mimeType = null;
		     	if(fExt!=null){
		    		// substring(1) drops the leading dot, so ".mp4" gives "mp4", which MimeTypeMap
		    		// maps to "video/mp4"; an unknown extension gives null.
		    		mimeType = myMime.getMimeTypeFromExtension(fExt.substring(1));
		    	}
	
		    	String category="none"; 
		    	// find the category of the mime type detected above
		    	if(mimeType!=null){
		    		// Keeps the part before the slash, so "video/mp4" yields "video" and
		    		// "application/zip" yields "application"; with no MIME type the category stays
		    		// "none".
		    		category=mimeType.substring(0,mimeType.indexOf("/"));
		    	}
		    	
		 	   	// Resets the buttons to the download layout, with Download and More shown and the
		 	   	// rest hidden, before the checks below change it.
		 	   	Button download=(Button)findViewById(R.id.downloadDialogDownloadButton);
		 	   	download.setVisibility(View.VISIBLE);
				
		 	   	FrameLayout more=(FrameLayout)findViewById(R.id.downloadDialogMoreButton);
		 	 	more.setVisibility(View.VISIBLE);
		 	
		 	 	
		 	   	LinearLayout options=(LinearLayout)findViewById(R.id.downloadDialogMoreOptions);
		 	   	options.setVisibility(View.GONE);
		 	   	
		 	   	Button search=(Button)findViewById(R.id.downloadDialogSearchButton);
		 	   	search.setVisibility(View.GONE);
		 	   	
		 	   	Button browse=(Button)findViewById(R.id.downloadDialogBrowseButton);
		 	   	browse.setVisibility(View.GONE);
		 		
		 	   	Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	   	watch.setVisibility(View.GONE);
		 	   	// YouTube links get the search and watch buttons
		 	   	if(url.toLowerCase().contains("youtube")&&(DefaultPrefs.type.equals("1")||DefaultPrefs.type.equals("11"))){
		 	   		Log.d("devlog","Youtube "+url);
			 		
			 		
			 		download.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
			 		options.setVisibility(View.GONE);
			 		browse.setVisibility(View.GONE);
			 		watch.setVisibility(View.VISIBLE);
			 	}
		    	if(fExt!=null&&myMime.hasMimeType(mimeType)&&!category.equalsIgnoreCase("text")
		    			&&!mimeType.equals("application/xhtml+xml")&&!mimeType.equals("application/xml")&&!mimeType.equals("application/xhtml")
		    			||categoryEx!=null &&categoryEx.equalsIgnoreCase("video"))
		    	{
		    		//detected a download file if mime type is not uknown and category is not text
					DownloadItem dItem=new DownloadItem(null);
					// dItem is a local working object whose fields feed the text fields and icon
					// below; it is not passed to anything else here, and its fromPage is the link,
					// not the fromPage extra.
					dItem.url=url;
					dItem.fromPage=url;
		
					dItem.fileName=url.substring(url.lastIndexOf("/")+1);
					// Keeps at most three characters after the last dot. "clip.mp4abc" becomes
					// "clip.mp4". A name with no dot stays whole.
					if(dItem.fileName.lastIndexOf('.')>=0)
						dItem.fileName=dItem.fileName.substring(0,Math.min(dItem.fileName.lastIndexOf('.')+4,dItem.fileName.length()));
		    
				    Log.d("devlog","URL 2"+url);

				    
				    // Reads the main folder fresh and appends a subfolder by type; zip files share
				    // "/Other/" with unknown types, though their icon differs.
				    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				    String fullPath=prefs.getString("downloadMainFolder",DefaultPrefs.downloadMainFolder);
				    // The checks run in this order, so a "video" category extra wins only when the
				    // MIME category is not audio: an .mp3 link stays music.
				    if(category.equalsIgnoreCase("audio")){
				    	dItem.fileType=FileTypes.music;
				    	fullPath=fullPath+"/Music/";
					}else if(category.equalsIgnoreCase("video")||(categoryEx!=null &&categoryEx.equalsIgnoreCase("video"))){
						dItem.fileType=FileTypes.video;
						fullPath=fullPath+"/Video/";
					}else if(category.equalsIgnoreCase("image")){
						dItem.fileType=FileTypes.image;
						fullPath=fullPath+"/Image/";
					}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".apk")){
						dItem.fileType=FileTypes.apk;
						fullPath=fullPath+"/Apk/";
					}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".zip")){
						dItem.fileType=FileTypes.zip;
						fullPath=fullPath+"/Other/";
					}else{
						dItem.fileType=FileTypes.other;
						fullPath=fullPath+"/Other/";
					}
				    TextView folderText=(TextView)findViewById(R.id.downloadDialogFolderPathText);
					folderText.setText(fullPath);
						
					dItem.setStatus(DownloadStatus.initialized);
					dItem.userAgent="Default";
					dItem.cookie=".";
					dItem.auth=".";
		
					EditText fileName=(EditText)findViewById(R.id.downloadDialogFileNameText);
					// A non-empty "fileName" extra overrides the derived name; the browser branch
					// below also accepts an empty one.
					if(i.getStringExtra("fileName")!=null&&!i.getStringExtra("fileName").equals(""))
						fileName.setText(i.getStringExtra("fileName"));
					else
						fileName.setText(dItem.fileName);
						
					// Video also shows Watch; the other types leave Watch as the reset above or
					// the YouTube check set it.
					if(dItem.fileType==FileTypes.video){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.video_file);
		    		
	 	 	   			 watch=(Button)findViewById(R.id.downloadDialogWatchButton);
	 	 	   			watch.setVisibility(View.VISIBLE);
	
					}else if(dItem.fileType==FileTypes.apk){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.apk_file);
		    		
					}else if(dItem.fileType==FileTypes.music){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.music_file);
		    		
					}else if(dItem.fileType==FileTypes.image){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.image_file);
					}else if(dItem.fileType==FileTypes.zip){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.file_zip);
					}else if(dItem.fileType==FileTypes.other){
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.open);
					}else{
						ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
						fileTypeImage.setImageResource(R.drawable.browser);
					}
					
					EditText filePath=(EditText)findViewById(R.id.downloadDialogRemotePathText);
					filePath.setText(dItem.url);
					
		    	}else{
		    		//Open at browser:(unkown mime type or category o text)
		    		
		    		download.setVisibility(View.VISIBLE);
			 	   	// This layout shows both Download and Browse and hides More; the YouTube check
			 	   	// is repeated after it because these lines undo the earlier one.
			 	   	more.setVisibility(View.GONE);
			 	   	options.setVisibility(View.GONE);
		    		search.setVisibility(View.GONE);
		    		browse.setVisibility(View.VISIBLE);
		    		if(url.toLowerCase().contains("youtube")&&(DefaultPrefs.type.equals("1")||DefaultPrefs.type.equals("11"))){
		    			 Log.d("devlog","Youtube "+url);
		    	 		
		    	 		download.setVisibility(View.GONE);
		    			search.setVisibility(View.VISIBLE);
		    			more.setVisibility(View.GONE);
		    	 		options.setVisibility(View.GONE);
		    	 		browse.setVisibility(View.GONE);
		    	 		watch.setVisibility(View.VISIBLE);
		    	 	}
		    		
		    		 Log.d("devlog","URL 3"+url);
		    		EditText fileName=(EditText)findViewById(R.id.downloadDialogFileNameText);
		    		// Any non-null "fileName" extra, even an empty one, is used; otherwise the
		    		// whole link fills the name field, and onCreate then selects it up to its last
		    		// dot.
		    		if(i.getStringExtra("fileName")!=null)
		    			fileName.setText(i.getStringExtra("fileName"));
		    		else
		    			fileName.setText(url);
		    	
	 				ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
		    		fileTypeImage.setImageResource(R.drawable.browser);
		    		
		    		EditText filePath=(EditText)findViewById(R.id.downloadDialogRemotePathText);
		    		filePath.setText(url);
		    	}
	
			}else{
				//no url -> no data
				url=i.getStringExtra(Intent.EXTRA_TEXT);
				// Without data, the shared text is taken whole as the link; if it is null too,
				// nothing is filled and the layout's own defaults stay, with calledFromApp still
				// false.
				if(url!=null){
					 Log.d("devlog","URL 4"+url);
	
					// replaces the vd:// scheme with http://
			    	url= url.replaceFirst("vd://", "http://");
	
			    	MimeTypeMap myMime = MimeTypeMap.getSingleton();
			    	// detect mime type of url selected for download
			    	String fExt=fileExt(url);
			    	String mimeType = null;
			     	if(fExt!=null){
			    		mimeType = myMime.getMimeTypeFromExtension(fExt.substring(1));
			    	}
		
			    	String category="none"; 
			    	// find the category of the mime type detected above
			    	if(mimeType!=null){
			    		category=mimeType.substring(0,mimeType.indexOf("/"));
			    	}
			    	
			 	   	Button download=(Button)findViewById(R.id.downloadDialogDownloadButton);
			 	   	download.setVisibility(View.VISIBLE);
					
			 	   	FrameLayout more=(FrameLayout)findViewById(R.id.downloadDialogMoreButton);
			 	 	more.setVisibility(View.VISIBLE);
			 	
			 	 	
			 	   	LinearLayout options=(LinearLayout)findViewById(R.id.downloadDialogMoreOptions);
			 	   	options.setVisibility(View.GONE);
			 	   	
			 	   	Button search=(Button)findViewById(R.id.downloadDialogSearchButton);
			 	   	search.setVisibility(View.GONE);
			 	   	
			 	   	Button browse=(Button)findViewById(R.id.downloadDialogBrowseButton);
			 	   	browse.setVisibility(View.GONE);
			 	   	// This YouTube check leaves Watch alone; on this path only the file-type
			 	   	// checks below set Watch.
			 	   	if(url.toLowerCase().contains("youtube")&&(DefaultPrefs.type.equals("1")||DefaultPrefs.type.equals("11"))){
				 		
				 		
				 		download.setVisibility(View.GONE);
						search.setVisibility(View.VISIBLE);
						more.setVisibility(View.GONE);
				 		options.setVisibility(View.GONE);
				 		browse.setVisibility(View.GONE);
			 	 	}
			    	
			    	if(fExt!=null&&myMime.hasMimeType(mimeType)&&!category.equalsIgnoreCase("text")
			    			&&!mimeType.equals("application/xhtml+xml")&&!mimeType.equals("application/xml")&&!mimeType.equals("application/xhtml")
			    			||categoryEx!=null &&categoryEx.equalsIgnoreCase("video"))
			    	{
			    		//detected a download file if mime type is not uknown and category is not text
						 Log.d("devlog","URL 5"+url);
						// Same type derivation as the data path, but with no extension trim, no
						// "fileName" extra and no folder label update, so the label keeps the main
						// folder set in onCreate.
						DownloadItem dItem=new DownloadItem(null);
						dItem.url=url;
						dItem.fromPage=url;
			
						dItem.fileName=url.substring(url.lastIndexOf("/")+1);
			    
			    		if(category.equalsIgnoreCase("audio")){
			    			dItem.fileType=FileTypes.music;
						}else if(category.equalsIgnoreCase("video")||(categoryEx!=null &&categoryEx.equalsIgnoreCase("video"))){
							dItem.fileType=FileTypes.video;
						}else if(category.equalsIgnoreCase("image")){
			    			dItem.fileType=FileTypes.image;
						}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".apk")){
							dItem.fileType=FileTypes.apk;
						}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".zip")){
							dItem.fileType=FileTypes.zip;
						}else{
			    			dItem.fileType=FileTypes.other;
						}
						
						dItem.setStatus(DownloadStatus.initialized);
						dItem.userAgent="Default";
						dItem.cookie=".";
						dItem.auth=".";
			
						EditText fileName=(EditText)findViewById(R.id.downloadDialogFileNameText);
						fileName.setText(dItem.fileName);
						
						// Here every file type sets Watch explicitly, showing it only for video.
						if(dItem.fileType==FileTypes.video){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.video_file);
			    		
		 	 	   			Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.VISIBLE);    			
						}else if(dItem.fileType==FileTypes.apk){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.apk_file);
			    		
		 	 	   			Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}else if(dItem.fileType==FileTypes.music){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.music_file);
			    		
		 	 	   			Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}else if(dItem.fileType==FileTypes.image){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.image_file);
		 	 	   			Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}else if(dItem.fileType==FileTypes.zip){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.file_zip);
		 	 	   			Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}else if(dItem.fileType==FileTypes.other){
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.open);
							Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}else{
							ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
							fileTypeImage.setImageResource(R.drawable.browser);
							Button watch=(Button)findViewById(R.id.downloadDialogWatchButton);
		 	 	   			watch.setVisibility(View.GONE);
						}
						
						EditText filePath=(EditText)findViewById(R.id.downloadDialogRemotePathText);
						filePath.setText(dItem.url);
						
			    	}else{
			    		//Open at browser:(unkown mime type or category o text)
			    		 Log.d("devlog","URL 6"+url);
			    		// These settings replace whatever the YouTube check chose: a shared link
			    		// that is not a file shows Browse only, with Download hidden, unlike the
			    		// data path.
			    		download.setVisibility(View.GONE);
				 	   	more.setVisibility(View.GONE);
				 	   	options.setVisibility(View.GONE);				 	  			    		
			    		search.setVisibility(View.GONE);
			    		browse.setVisibility(View.VISIBLE);
			    		EditText fileName=(EditText)findViewById(R.id.downloadDialogFileNameText);
			    		if(i.getStringExtra("fileName")!=null)
			    			fileName.setText(i.getStringExtra("fileName"));
			    		else
			    			fileName.setText(url);
			    	
		 				ImageView fileTypeImage=(ImageView)findViewById(R.id.downloadDialogFileNameTypeImage);
			    		fileTypeImage.setImageResource(R.drawable.browser);
			    		
			    		EditText filePath=(EditText)findViewById(R.id.downloadDialogRemotePathText);
			    		filePath.setText(url);
			    	}
				}
			}
		}
	}
	private String fileName (String url){
        if(url.indexOf("?")>-1){
            url=url.substring(0,url.indexOf("?"));
        }
        int splIndex=url.lastIndexOf("/");
        String ext = url.substring(splIndex+1);
        return ext.toLowerCase(Locale.getDefault());
	}
	static String fileExt (String url){
        if(url!=null){
        	if(url.indexOf("?")>0){
	        	url=url.substring(0,url.indexOf("?"));
	    	}
            if (url.lastIndexOf(".")== -1){
                return "none";
            }else if(url.lastIndexOf(".")!=-1){
                String ext = url.substring(url.lastIndexOf("."));
                if(ext.indexOf("%") > -1)
                	ext=ext.substring(0,ext.indexOf("%"));
                if(ext.indexOf("/") > -1)
                    ext=ext.substring(0,ext.indexOf("/"));
                return ext.toLowerCase(Locale.getDefault());
            }
        }
        return "none";
	}

	/**
	 * Redraws the part count and folder label after the folder picker returns. The link is read
	 * back from the remote path field, so edits made there change the folder guess. The label is
	 * rebuilt only when the extension maps to a downloadable MIME type, and the "video" category
	 * extra is not considered, so in that case the label stays as it was.
	 */
	private void refreshInterfaceElements(){
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		partCount=Integer.parseInt(prefs.getString("parallelDownloadParts","" + DefaultPrefs.parallelDownloadPart));
		TextView partText=(TextView)findViewById(R.id.downloadDialogPartCountText);
		partText.setText(""+partCount);
		
		prefs.getString("downloadMainFolder",DefaultPrefs.downloadMainFolder);

		String url= ((EditText)findViewById(R.id.downloadDialogRemotePathText)).getText().toString();
			
    	// replaces the vd:// scheme with http://
    	url= url.replaceFirst("vd://", "http://");

    	MimeTypeMap myMime = MimeTypeMap.getSingleton();
    	// detect mime type of url selected for download
    	String fExt=fileExt(url);
    	String mimeType = null;
     	if(fExt!=null){
    		mimeType = myMime.getMimeTypeFromExtension(fExt.substring(1));
    	}

    	String category="none"; 
    	// find the category of the mime type detected above
    	if(mimeType!=null){
    		category=mimeType.substring(0,mimeType.indexOf("/"));
    	}
    	
    	if(fExt!=null&&myMime.hasMimeType(mimeType)&&!category.equalsIgnoreCase("text")
    			&&!mimeType.equals("application/xhtml+xml")&&!mimeType.equals("application/xml")&&!mimeType.equals("application/xhtml"))
    	{
	    	 // Rebuilds the label from the preference as it is now, with the same subfolder rules
	    	 // as controlUrl.
	    	 prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			    String fullPath=prefs.getString("downloadMainFolder",DefaultPrefs.downloadMainFolder);
			    if(category.equalsIgnoreCase("audio")){
			    	fullPath=fullPath+"/Music/";
				}else if(category.equalsIgnoreCase("video")){
					fullPath=fullPath+"/Video/";
				}else if(category.equalsIgnoreCase("image")){
					fullPath=fullPath+"/Image/";
				}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".apk")){
					fullPath=fullPath+"/Apk/";
				}else if(fileExt(url)!=null&&fileExt(url).equalsIgnoreCase(".zip")){
					fullPath=fullPath+"/Other/";
	
				}else{
					fullPath=fullPath+"/Other/";
	
				}
			    TextView folderText=(TextView)findViewById(R.id.downloadDialogFolderPathText);
				folderText.setText(fullPath);
    	}
		
	}
	/**
	 * Request code 123 ties this launch to the check in onActivityResult; the two must change
	 * together.
	 */
	private void startFolderPickIntent(){
    	Intent folderPickDialogIntent=new Intent(this,FolderPickDialog.class);
    	startActivityForResult(folderPickDialogIntent,123);
    }
	
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// resultCode is not checked, so the labels are refreshed even when the picker is
	    	// cancelled; other request codes go straight to the superclass.
	    	if(requestCode==123){
	    		refreshInterfaceElements();
	    	}
	    	super.onActivityResult(requestCode, resultCode, data);
	    }

}
