package com.manager.android.idm.download;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that lets the user browse folders and pick one as the download main folder; only
 * directories are listed, and ticking a folder's checkbox saves it and closes with RESULT_OK.
 */
public class FolderPickDialog extends SherlockFragmentActivity{

	 private String mainFolder="";
	 private File currentFolder;
	 private ArrayList<File> currentFiles=new ArrayList<File>();
	 private ActionBar myActBar;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.folder_pick_dialog_layout);
			
			initFolderPickActivity();
			
			
			//set up the ActionBar
			myActBar = getSupportActionBar();
			myActBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			myActBar.setTitle(R.string.app_name);
			myActBar.setSubtitle(R.string.tab_text_files);
			myActBar.setDisplayHomeAsUpEnabled(true);
			myActBar.setHomeButtonEnabled(true);

		}
	 
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			//the download home button
			    menu.add(MenuItemGroups.fileMenuGroup, MenuItemTypes.fileHomeFolder, 
				   MenuItemTypes.fileHomeFolder, 
				   R.string.files_home_button).setIcon(R.drawable.home)
				                              .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			    
			 //the download parent folder button
			    menu.add(MenuItemGroups.fileMenuGroup, MenuItemTypes.fileParentFolder, 
				   MenuItemTypes.fileParentFolder, 
				   R.string.files_parent_folder_button).setIcon(R.drawable.parent_folder)
				                                       .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			return super.onCreateOptionsMenu(menu);
		}
	 
	 
	 private void initFolderPickActivity()
	 {
		   //get preferences 
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		   //read the current main download folder
		   mainFolder = prefs.getString("downloadMainFolder", DefaultPrefs.downloadMainFolder);

		   // Browsing starts at the saved main folder, or DefaultPrefs.downloadMainFolder when
		   // nothing has been saved yet.
		   currentFolder = new File(mainFolder);
		   adaptFilesLayouts();
	 }
	 
	 /**
	  * Rebuilds the list for currentFolder from scratch; every navigation step calls this again.
	  */
	 public void adaptFilesLayouts()
	 {
		 TextView filesFolderPathText=(TextView)findViewById(R.id.folderPathText);
		 filesFolderPathText.setText(currentFolder.getAbsolutePath());
		
		 LinearLayout filesparent = (LinearLayout)findViewById(R.id.filesItemListLayout);
		 filesparent.removeAllViews(); 
		
		 // listFiles returns null when the path is not a readable directory, and then the list
		 // stays empty.
		 File[] sortedFiles = currentFolder.listFiles();
		 currentFiles=new ArrayList<File>();
		
		 if (sortedFiles==null){}
		 else
		 {
			 //in this part i add the new items that are fetched
				for (int i=0;i<sortedFiles.length;i++)
				{
					currentFiles.add(sortedFiles[i]);
				}
				
				
				FilesLayout fl;
				for (int i=0;i<currentFiles.size();i++)
				{
					if (currentFiles.get(i).isDirectory())
					{
						String dTitle = currentFiles.get(i).getName();
						
						fl = new FilesLayout(this); 
						fl.checkBox.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								onFileItemCheckChanged((Integer)(v.getTag()),((CheckBox)(v)).isChecked());
							}
						});
						
						LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
																													LinearLayout.LayoutParams.WRAP_CONTENT);
						fl.setLayoutParams(lyp);
						// The tag holds the index into currentFiles, the listing of the whole
						// folder that the rows were built from, files included, so click handlers
						// can find the entry again by position.
						fl.rootView.setTag(i);
						fl.checkBox.setTag(i);
						
						fl.rootView.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								
								//open the clicked folder
								if (((FilesLayout)(v.getParent())).isDirectory)
								{
									// The entry is taken from the listing the rows were built from,
									// so entries added or removed since do not shift it.
									if (currentFiles.size()>(Integer)(v.getTag()))
									{
										currentFolder = currentFiles.get((Integer)(v.getTag()));
										adaptFilesLayouts();
									}
								}
								
							}
						});
						File[] subFiles = currentFiles.get(i).listFiles();
						// The item count falls back to 0 when the subfolder cannot be listed.
						fl.SetParameters(dTitle, currentFiles.get(i).length(), FileTypes.folder, currentFiles.get(i).isDirectory(), currentFiles.get(i).getAbsolutePath(),this, subFiles == null ? 0 : subFiles.length);
			
						filesparent.addView(fl);
					}
					
				}
			}
		 
		 
	 }
	
	 /**
	  * Index is the tag set in adaptFilesLayouts, so it is resolved against currentFiles, the
	  * listing the rows were built from. Unchecking does nothing.
	  */
	 public void onFileItemCheckChanged(Integer index,Boolean checked)
	 {
		if (checked)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			// commit writes synchronously, so the new folder is stored before finish; GeneralPrefs
			// reads it back in onActivityResult.
			prefs.edit().putString("downloadMainFolder", currentFiles.get(index).getAbsolutePath()).commit();
			//exit the dialog and return done result
			setResult(RESULT_OK);
			finish();
			
		}
	 }
	 
	 
	 /**
	  * Home goes back to the saved main folder; parent stops at the filesystem root, where
	  * getParentFile returns null.
	  */
	 @Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
				
					
					//mainDownloadFIles listener
					if (item.getItemId() == MenuItemTypes.fileHomeFolder)
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						
						String mainFolder = prefs.getString("downloadMainFolder", DefaultPrefs.downloadMainFolder);
						//currentfolder that is being displayed
						currentFolder = new File(mainFolder);
						adaptFilesLayouts();
					}
					else if (item.getItemId() == MenuItemTypes.fileParentFolder)
					{
						
						File parentFolder = currentFolder.getParentFile();
						if (parentFolder != null)
						{
							currentFolder = parentFolder;
							adaptFilesLayouts();
						}
					}
					
					return super.onMenuItemSelected(featureId, item);
					
				}

}
