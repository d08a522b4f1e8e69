/*
 * Shows the general settings screen and collects the user's confirmed clear actions in an
 * OptionsCommander. finish hands that list back to the caller as the "commands" extra with
 * RESULT_OK. The download folder entry shows the stored path as its summary and opens
 * FolderPickDialog. When the picker returns, onActivityResult rereads the preference and refreshes
 * the summary whatever the result code. Each of the three clear entries shows a yes/no dialog, and
 * only its yes button adds a command to the shared list.
 */
package com.manager.android.idm.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class GeneralPrefs extends PreferenceActivity{
	
	
	 /**
	  * Created in onCreate, filled by the yes buttons and read in finish, so it holds the choices
	  * made during one visit to this screen.
	  */
	 private OptionsCommander commands;
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  addPreferencesFromResource(R.xml.general_prefs);
	  
	  commands = new OptionsCommander();
	  
	  
		   //get preferences 
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		   // The key is the same one FolderPickDialog writes, and DefaultPrefs supplies the path
		   // when no folder has been chosen yet.
		   String mainFolderPath = prefs.getString("downloadMainFolder", DefaultPrefs.downloadMainFolder);
		   
		   //check listener clicks
		   Preference setDownloadFolder = findPreference("downloadMainFolder");
		   setDownloadFolder.setSummary(mainFolderPath);
		   
		   if (setDownloadFolder!=null){
			   // Returning true from the listener marks the click as handled, so the preference
			   // runs no default action of its own.
			   setDownloadFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				   
				   
				   public boolean onPreferenceClick(Preference preference) {
					
					   //open filepickactivity
					   startFolderPickIntent();
					   return true;
				   }
					});
		   }
		   
		   Preference clearBrwsr = findPreference("clearBrowserHistory");
		   clearBrwsr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			   
			   public boolean onPreferenceClick(Preference preference) {
					
				    //confirm before clearing the browser history
					final AlertDialog deleteAlert = new AlertDialog.Builder(GeneralPrefs.this).create();
					deleteAlert.setTitle(GeneralPrefs.this.getResources().getString(R.string.settings_clearbrowserhistory_alerttitle));
					deleteAlert.setMessage(GeneralPrefs.this.getResources().getString(R.string.settings_clearbrowserhistory_alerttext));
					deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,GeneralPrefs.this.getResources()
							.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
			
					            	// Only a yes records the command; the no button and dismissing
					            	// the dialog leave commands unchanged.
					            	commands.addDeleteBrowserHistoryCommand();
					            	
					            }
					        });
					deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,GeneralPrefs.this.getResources()
							.getString(R.string.no_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            
					            	
					            }
					        });
					deleteAlert.show();			 
					
					return true;
				   }
			   
		   });
		   
		   Preference clearDwnlds = findPreference("clearDownloadList");
		   clearDwnlds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			   
			   public boolean onPreferenceClick(Preference preference) {
					
				    //confirm before clearing the download list
					final AlertDialog deleteAlert = new AlertDialog.Builder(GeneralPrefs.this).create();
					deleteAlert.setTitle(GeneralPrefs.this.getResources().getString(R.string.settings_cleardownloadhistory_alerttitle));
					deleteAlert.setMessage(GeneralPrefs.this.getResources().getString(R.string.settings_cleardownloadhistory_alerttext));
					deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,GeneralPrefs.this.getResources()
							.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	
					            	commands.addDeleteDownloadListCommand();
					            	
					            }
					        });
					deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,GeneralPrefs.this.getResources()
							.getString(R.string.no_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            
					            }
					        });
					deleteAlert.show();			 
					
					return true;
				   }
		   });
		   
		   
		   Preference clearPlaylist = findPreference("clearPlayList");
		   clearPlaylist.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			   
			   public boolean onPreferenceClick(Preference preference) {
					
				    //confirm before clearing the playlist
					final AlertDialog deleteAlert = new AlertDialog.Builder(GeneralPrefs.this).create();
					deleteAlert.setTitle(GeneralPrefs.this.getResources().getString(R.string.settings_clearplaylist_alerttitle));
					deleteAlert.setMessage(GeneralPrefs.this.getResources().getString(R.string.settings_clearplaylist_alerttext));
					deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,GeneralPrefs.this.getResources()
							.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            
					            	commands.addDeletePlayListCommand();
					            	
					            }
					        });
					deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,GeneralPrefs.this.getResources()
							.getString(R.string.no_text), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            
					            }
					        });
					deleteAlert.show();			 
					
					return true;
				   }
		   });
		  
		  
	 }

	 @Override
	 public void finish() {
	    
	     // Prepare data intent 
	     
	     Intent returnIntent = new Intent();
	     
	     // Because finish is overridden, every way of leaving, the back button included, returns
	     // the collected list with RESULT_OK, even when no action was confirmed.
	     returnIntent.putExtra("commands", commands.getFullList());
	     
	     // Activity finished ok, return the data
	     setResult(RESULT_OK, returnIntent); 
	     super.finish();
	 }
	 
	 
	 private void startFolderPickIntent()
	    {
	    	   Intent folderPickDialogIntent = new Intent(this,FolderPickDialog.class);
		       // Request code 123 is never checked in onActivityResult, which treats any returning
		       // activity as the folder picker.
		       startActivityForResult(folderPickDialogIntent, 123);      
	    }
	 
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 	//get preferences 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			String mainFolderPath = prefs.getString("downloadMainFolder", DefaultPrefs.downloadMainFolder);
			   
			//refresh the shown download folder
			Preference setDownloadFolder = findPreference("downloadMainFolder");
			// FolderPickDialog commits the chosen path to preferences before finishing, so
			// rereading the key is enough, and a cancelled pick leaves the old path shown.
			setDownloadFolder.setSummary(mainFolderPath);
			
		   super.onActivityResult(requestCode, resultCode, data);
	 }
}
