/*
 * Central Observable model shared by the activity and several AsyncTasks. It holds the download
 * list, user prefs and icon drawables, plus an mState/mAction pair that tells observers which
 * event the next notification is about. Every notification sets that pair first, then calls
 * setChanged, then notifyObservers with an argument that depends on the event: a download index,
 * the value 50, a file path or nothing. State is saved to the data file in format 420, the format
 * ApplicationInitializerTask reads back. Persisting, applying stored preferences and scheduling
 * background tasks are all routed through here.
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;

public class ApplicationModel extends Observable {
	
	/**
	 * Observers read this pair to interpret the notifyObservers argument, so both must be set
	 * before setChanged and notifyObservers.
	 */
	public ModelStates mState;
	public LauncherModelActions mAction;
	/**
	 * Supplies resources and SharedPreferences and receives UI callbacks; it must be non-null from
	 * construction on.
	 */
	public BrowserActivity launcherContext;
	public ArrayList<DownloadItem> dItems;
	public UserPrefs uPrefs;
	public Drawable splashImage;
	public ArrayList<Drawable> searchEngineDrawables;
	public ArrayList<Drawable> bookmarkIconDrawables;
	/**
	 * Created by startPlayerProgress; progressBarUpdate dereferences it, so startPlayerProgress
	 * must have run first.
	 */
	public ProgressBarUpdaterTask progressUpdater;
	/**
	 * The shown code only ever writes false here.
	 */
	public boolean playerProgress = false;
	/**
	 * fileThumbsCreation cancels the previous task before starting a new one, so at most one
	 * thumbnail scan is meant to be active.
	 */
	public FileThumbImageUpdater fileThumbUpdater;
	
	public ApplicationModel(BrowserActivity senderContext) {
		
		this.uPrefs = new UserPrefs();
		this.dItems = new ArrayList<DownloadItem>();
		this.searchEngineDrawables = new ArrayList<Drawable>();
		this.bookmarkIconDrawables = new ArrayList<Drawable>();
		
		this.launcherContext = senderContext;
		this.searchEngineDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_google));
		this.searchEngineDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_youtube));
		this.searchEngineDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_yahoo));
		this.searchEngineDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_twitter));
		
		// These four icons are placeholders; ApplicationInitializerTask replaces the list with one
		// icon per bookmark site.
		this.bookmarkIconDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_google));
		this.bookmarkIconDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_youtube));
		this.bookmarkIconDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_yahoo));
		this.bookmarkIconDrawables.add( launcherContext.getResources().getDrawable(R.drawable.search_twitter));
		
	}
	
    /**
     * The string arguments are ignored by doInBackground.
     */
    @SuppressLint("NewApi")
    public void initializeModelAsync () {
    	ApplicationInitializerTask appInitializer = new ApplicationInitializerTask(this);
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
    		appInitializer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new String[] {"", ""});
    	else 
    		appInitializer.execute(new String[] {});
    }
    
    /**
     * FileOutputStream truncates any existing file, so each call rewrites the whole file, and a
     * failure partway can leave it partially written. Errors are only logged.
     */
    public void dataFileWriter() {
		FileOutputStream foss = null;
		try {
			File dataFile = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder, DefinedConstants.DataPrefsFile);
			dataFile.createNewFile();
			foss  = new FileOutputStream(dataFile);
			OutputStreamWriter osw = new OutputStreamWriter(foss);
			BufferedWriter buffwriter = new BufferedWriter(osw);
			
			dataWriter420(buffwriter);

			// The flush must come before closing the stream, otherwise buffered text would be
			// lost, because the writers themselves are never closed.
			buffwriter.flush();
			foss.close();
		}catch(Exception e) {
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
			try { if(foss != null) foss.close(); } catch (IOException ce) { }
		}
	}
	
	/**
	 * Writes "420", the item count, one line per item, then settings. Serialize420 must return
	 * exactly one line, because the reader consumes one readLine per item.
	 */
	private void dataWriter420(BufferedWriter buffwriter) throws IOException {
		buffwriter.write("420");
		buffwriter.newLine();
		
		buffwriter.write(""+dItems.size());
		buffwriter.newLine();
		
		for(int i = 0 ; i < dItems.size() ; i++) {
			buffwriter.write(this.dItems.get(i).Serialize420());
			buffwriter.newLine();
		}
		
		uPrefs.writeSettings420(buffwriter);
	}
	
	/**
	 * applyOptions already saves the data file, so it is written twice here. Observers receive 50
	 * with the mainActivityDatasLoaded action.
	 */
	public void remotePrefFinished() {
		applyOptions();
		this.mState = ModelStates.mainActivity;
		this.mAction = LauncherModelActions.mainActivityDatasLoaded;
		this.setChanged();
		this.notifyObservers(50);
		
		dataFileWriter();
	}

	/**
	 * Types "0" to "2" and any unknown type do nothing, and a null type throws. For type "3" in
	 * release builds, an APK download of updateUrl is queued; the file name is the text after the
	 * last '/', so ".../app.apk" gives "app.apk". The item only becomes started when no other item
	 * is downloading. Observers are not notified and the list is not saved here.
	 */
	public void newVersionAvailable(String updateType, String updateUrl, String updateText) {
		if(updateType.equals("0")||updateType.equals("1")||updateType.equals("2")) {}
		else if(updateType.equals("3")) {
			if(!BuildConfig.DEBUG){
				DownloadItem dItem = new DownloadItem(this);
				dItem.url = updateUrl; dItem.fileName = updateUrl.substring(updateUrl.lastIndexOf("/")+1); dItem.fromPage = updateUrl;
				dItem.fileType = FileTypes.apk;
				dItem.setStatus(DownloadStatus.initialized); 
				
				boolean isdownloading = false;
				for(int i = 0 ; i < dItems.size() ; i++) 
					if(dItems.get(i).getStatus() == DownloadStatus.downloading) isdownloading = true;
				if(!isdownloading) dItem.setStatus(DownloadStatus.started); 
				
				dItems.add(dItem);
			}
		}
	}
	
    public void optionsCommanderRequest(OptionsCommander commander) {
    	String command = commander.getCurrentCommand();
    	
    	// Every branch must call nextCommand, or the loop would never end; unrecognised commands
    	// are skipped.
    	while(command != null) {
    		if(command.equals(OptionsCommander.deleteBrowserHistoryCommand)) {
    			this.uPrefs.visitedSites = new ArrayList<SiteParams>();
    			Toast tst = Toast.makeText(launcherContext, launcherContext.getResources().getString(R.string.settings_clearbrowserhistory_toast), Toast.LENGTH_SHORT);
    			// The toast's message view gets a transparent background.
    			TextView v = (TextView) tst.getView().findViewById(android.R.id.message);
    	        v.setBackgroundColor(Color.TRANSPARENT);
    	        tst.show(); 
    	        commander.nextCommand();
    	        
    			launcherContext.updateVisitedSites();
    		}else if(command.equals(OptionsCommander.deleteDownloadListCommand)) {
    			// The list is cleared in place, so every holder of this reference sees it empty.
    			// Nothing is saved or notified here.
    			this.dItems.clear();
    			Toast tst = Toast.makeText(launcherContext, launcherContext.getResources().getString(R.string.settings_cleardownloadhistory_toast), Toast.LENGTH_SHORT);
    			TextView v = (TextView) tst.getView().findViewById(android.R.id.message);
    	        v.setBackgroundColor(Color.TRANSPARENT);
    	        tst.show(); 
    	        commander.nextCommand();
    		}else if(command.equals(OptionsCommander.deletePlayListCommand)) {
    			this.uPrefs.playlist = new String[0];
    			Toast tst = Toast.makeText(launcherContext, launcherContext.getResources().getString(R.string.settings_clearplaylist_toast), Toast.LENGTH_SHORT);
    			TextView v = (TextView) tst.getView().findViewById(android.R.id.message);
    	        v.setBackgroundColor(Color.TRANSPARENT);
    	        tst.show(); 
    	        commander.nextCommand();
    	        
    			launcherContext.refreshPlaylist();
    		}else {
    			commander.nextCommand();
    		}
    		command = commander.getCurrentCommand();
    	}
    }
    
    
    /**
     * List preferences are stored as strings, so the buffer size and part count are parsed, and a
     * non-numeric value throws NumberFormatException. uPrefs.userAgent must be non-null for the
     * comparison.
     */
    public void applyOptions() {
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(launcherContext.getBaseContext());
    	
		if(!this.uPrefs.userAgent.equals(prefs.getString("userAgentList", DefaultPrefs.userAgent))) {
			this.uPrefs.userAgent = prefs.getString("userAgentList", DefaultPrefs.userAgent);
			// The activity is told only when the stored agent differs from the current one.
			launcherContext.userAgentChanged();
		}else {
			this.uPrefs.userAgent = prefs.getString("userAgentList", DefaultPrefs.userAgent);
		}
		this.uPrefs.bufferSize = Integer.parseInt(prefs.getString("bufferSizeList", DefaultPrefs.bufferSize+""));
		// Secret mode is the inverse of browser logging
		this.uPrefs.isBrowserLogEnabled = !prefs.getBoolean("browserSecretMode", !DefaultPrefs.isBrowserLogEnabled);
		this.uPrefs.isJavaScriptEnabled = prefs.getBoolean("browserJavaScriptEnabled", DefaultPrefs.isJavaScriptEnabled);
		this.uPrefs.isMobileNetworkEnabled = prefs.getBoolean("downloadFromCellularNetworkEnabled", DefaultPrefs.isMobileNetworkEnabled);
		this.uPrefs.isNotificationsEnabled = prefs.getBoolean("downloadNotificationsEnabled", DefaultPrefs.isNotificationsEnabled);
		this.uPrefs.isDownloadSoundEnabled = prefs.getBoolean("downloadSoundEnabled", DefaultPrefs.isDownloadSoundEnabled);
		this.uPrefs.parallelDownloadPart = Integer.parseInt(prefs.getString("parallelDownloadParts", DefaultPrefs.parallelDownloadPart+""));
		this.uPrefs.downloadMainFolder = prefs.getString("downloadMainFolder", DefaultPrefs.downloadMainFolder);
		// Runs after downloadMainFolder is updated, so the directories use the new value.
		this.launcherContext.downloadDirectoriesInit();

		this.dataFileWriter();
    }
    
    /**
     * Finds d by equals with a linear search; if it is absent, the index ends equal to size and no
     * notification is sent. Observers receive the list index.
     */
    public void updateDItem(DownloadItem d) {
    	this.mState = ModelStates.downloads;
    	this.mAction = LauncherModelActions.downloadUpdate;
    	int indx;
    	for(indx = 0 ; indx < dItems.size() ; indx++) {
			if(dItems.get(indx).equals(d))
				break;
    	}
    	if(indx < dItems.size()) {
    		this.setChanged();
    		this.notifyObservers(indx);
    	}
    }
    
    /**
     * Same as updateDItem, but it also saves the data file whether or not the item was found.
     */
    public void updateStoppedDItem(DownloadItem d) {
    	this.mState = ModelStates.downloads;
    	this.mAction = LauncherModelActions.downloadUpdate;
    	int indx;
    	for(indx = 0 ; indx < dItems.size() ; indx++) {
			if(dItems.get(indx).equals(d))
				break;
    	}
    	if(indx < dItems.size()) {
    		this.setChanged();
    		this.notifyObservers(indx);
    	}
    	
    	dataFileWriter();
    }
    
    /**
     * Uses the downloadFinished action rather than downloadUpdate, and always saves afterwards.
     */
    public void updateFinishedDItem(DownloadItem d) {
    	this.mState = ModelStates.downloads;
    	this.mAction = LauncherModelActions.downloadFinished;
    	int indx;
    	for(indx = 0 ; indx < dItems.size() ; indx++) 
			if(dItems.get(indx).equals(d)) break;
    	if(indx < dItems.size()) {
    		this.setChanged();
    		this.notifyObservers(indx);
    	}
    	
    	this.dataFileWriter();
    }
    
    /**
     * Wraps the domain's hashCode in "a" markers; a negative hash gives names like "a-42a", and a
     * null url gives the fixed "a123456789a".
     */
    public String getDomainHash(String url) {
    	String result = "a123456789a";
    	if(url != null) result = "a" + getDomain(url).hashCode() + "a";
    	return result;
    }
    
    public String getDomain(String url) {
    	String result = "none";
    	if(url != null) {
	    	try {
	        	int start = url.indexOf('/');
	        	int end = url.indexOf('/', start + 2);
	            if(end>0) {
	            	if(url.substring(start + 2, end)!=null)
	            		result = url.substring(start + 2, end);
	            }
	            else {
	            	if(url.substring(start + 2)!=null)
	                    result = url.substring(start + 2);
	            }
	    	}catch(Exception e) {
	    		result = "none";
	    		e.printStackTrace();
	    	}
    	}
    	return result;
    }

    /**
     * Same extraction as getDomain, wrapped in parentheses but without a catch, so malformed input
     * throws StringIndexOutOfBoundsException to the caller.
     */
    public String getDownloadDomain(String url) {
    	String result;
    	if(url != null) {
    		int start = url.indexOf('/');
        	int end = url.indexOf('/', start + 2);
            if(end>0) result = "(" + url.substring(start + 2, end) + ")";
            else result = "(" + url.substring(start + 2) + ")";
    	}else {
    		result = "(none)";
    	}
    	return result;
    }
    
	/**
	 * Static, so it works without a model. A null text, such as a null exception message, is
	 * appended as "null". FileWriter is opened in append mode, so existing entries are kept.
	 */
	public static void appendLog(String text) {
		String s = Calendar.getInstance().getTime().toString() + " : " + text;
		File testDirectory = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder);
		if(!testDirectory.exists()) 
			testDirectory.mkdirs();
		
		File logFile = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder, DefinedConstants.DataLogsFile);
		if (!logFile.exists()) 
			try { logFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
		
		BufferedWriter buf = null;
		try {
			buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(s);
			buf.newLine();
			buf.close();
			
		}catch (IOException e) {
			e.printStackTrace();
			try { if(buf != null) buf.close(); } catch (IOException ce) { }
		}
	}
	
    /**
     * Creates a new task on each call; any exception while starting it is ignored.
     */
    @SuppressLint("NewApi")
    public void startPlayerProgress () {
    	progressUpdater = new ProgressBarUpdaterTask(this);
    	try {
	    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
	    		progressUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	    	else 
	    		progressUpdater.execute(new String[] {});
    	}catch(Exception e) { }
    }

    /**
     * Called repeatedly by the progress task. When the activity is paused, it stops the task with
     * interruption instead of notifying; otherwise observers get a player update with no argument.
     */
    public void progressBarUpdate() {
    	if(launcherContext.isPaused) {
    		playerProgress = false;
    		progressUpdater.cancel(true);
    	}else {
    		this.mState = ModelStates.player;
    		this.mAction = LauncherModelActions.playerProgressUpdate;
			this.setChanged();
			this.notifyObservers(); 
    	}
    }
    
    /**
     * Cancels the previous scan first, so switching folders quickly leaves only the latest
     * folder's thumbnails being produced.
     */
    public void fileThumbsCreation(String folderPath) {
    	if(fileThumbUpdater != null && !fileThumbUpdater.isCancelled()) 
    		fileThumbUpdater.cancel(true);
    	
    	fileThumbUpdater = new FileThumbImageUpdater(this);
    	try {
    		String[] strList = new String[] {folderPath};
	    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
	    		fileThumbUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strList);
	    	else 
	    		fileThumbUpdater.execute(strList);
    	}catch(Exception e) { }
    }
    
    /**
     * Observers receive the absolute path of the file whose thumbnail is ready.
     */
    public void updateThumbImage(String fileAbsPath) {
    	this.mState = ModelStates.fileManager;
    	this.mAction = LauncherModelActions.fileThumbImageUpdate;
		this.setChanged();
		this.notifyObservers(fileAbsPath); 
    }

}
