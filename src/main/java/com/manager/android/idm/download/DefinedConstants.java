/*
 * Fixed file names and absolute paths for the app's data folder on external storage: the log,
 * preference and installation id files, plus a local home page and its images, with the paths
 * built once at class load.
 */
package com.manager.android.idm.download;

import android.os.Environment;

/**
 * Defined Constants
 */
final class DefinedConstants {
	
	public static final String DataFilesFolder = "/idmnivax";
	public static final String DataLogsFile = "logs.txt";
	public static final String DataPrefsFile = "preferences.prf";
	public static final String DataUuidFile = "installion";
	
	public static final String DataHomePage = "file://"+ Environment.getExternalStorageDirectory() + DataFilesFolder +"/index.html";
	public static final String DataHomePagePath = Environment.getExternalStorageDirectory() + DataFilesFolder +"/index.html";
	public static final String DataHomePageSprite = Environment.getExternalStorageDirectory() + DataFilesFolder +"/images/sprite.png";
	public static final String DataHomePageTrans = Environment.getExternalStorageDirectory() + DataFilesFolder +"/images/trans.png";
	public static final String DataHomePageBg2 = Environment.getExternalStorageDirectory() + DataFilesFolder +"/images/bg2.png";
}
