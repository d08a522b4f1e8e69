/*
 * Holds the integer ids given to menu items and compared against getItemId in onMenuItemSelected.
 * The ids sit in blocks of a hundred per screen: main 900–908, browser 200–219, downloads 300–321,
 * files 400–422 and media 500–509. Every value in the class is distinct, so an id alone identifies
 * the item. FolderPickDialog passes fileHomeFolder and fileParentFolder both as item id and as
 * order in Menu.add, so the home button (401) sorts before the parent button (402).
 */
package com.manager.android.idm.download;

public final class MenuItemTypes {


	//MAIN MENU ITEMS
	public static final int mainRoot = 900;
	
	/**
	 * Main menu items count up from 901 above mainRoot; unlike the other blocks, this block does
	 * not share its hundred with its MenuItemGroups value, since mainMenuGroup is 100.
	 */
	public static final int mainOptions = 901;
	public static final int mainRateUs = 902;
	public static final int mainFeedback = 903;
	public static final int mainHelpInstructions = 904;
	public static final int mainCheckForUpdates = 905;	
	public static final int mainShareUs = 906;
	public static final int mainAboutUs = 907;
	public static final int mainExitApp = 908;
	
	
	//BROWSER MENU ITEMS
	public static final int browRoot = 200;
	
	/**
	 * browRoot equals browMenuGroup (200), as the later roots equal their groups; Menu.add takes
	 * the group and the item id as separate arguments.
	 */
	public static final int browLongTab = 201;
	public static final int browLongDownload = 202;
	public static final int browLongCopy = 203;
	public static final int browLongBookmark = 204;
	public static final int browLongShare = 205;
	public static final int browAddressBar = 206;
	public static final int browAllBookmarks = 207;
	public static final int browAllTabs = 208;
	public static final int browAddNewTab = 209;
	public static final int browHomePage = 210;
	public static final int browSearchBar = 211;
	public static final int browSearchInPage = 212;
	public static final int browSpeakSearch = 213;
	public static final int browRefreshPage = 214;
	public static final int browStopLoadingPage = 215;
	public static final int browAddAsBookmark = 216;
	public static final int browHistoryForward = 217;
	public static final int browHistoryBack = 218;
	public static final int browDownloadVideos = 219;
	
	
	//DOWNLOADS MENU ITEMS
	public static final int downRoot = 300;
	
	/**
	 * Download item ids follow downRoot without gaps; a new item would take 322 to keep the block
	 * contiguous and every value distinct.
	 */
	public static final int downStartNewDownload = 301;
	public static final int downSelectAll = 302;
	public static final int downResumeDownload = 303;
	public static final int downPauseDownload = 304;
	public static final int downRestartDownload = 305;
	public static final int downSetupApk = 306;
	public static final int downPlayMusic = 307;
	public static final int downWatchVideo = 308;
	public static final int downViewImage = 309;
	public static final int downOpenFile = 310;
	public static final int downShareFile = 311;
	public static final int downSetRingtone = 312;
	public static final int downSetNotification = 313;
	public static final int downSetAlarm = 314;
	public static final int downSetWallpapaer = 315;
	public static final int downZipFile = 316;
	public static final int downUnzipFile = 317;
	public static final int downRenameFile = 318;
	public static final int downRemoveDownload = 319;
	public static final int downDeleteFile = 320;
	public static final int downAddToPlaylist = 321;
	

	//FILE MENU ITEMS
	public static final int fileRoot = 400;
	
	/**
	 * Ids 401 and 402 are the two that FolderPickDialog adds, and its onMenuItemSelected matches
	 * only these two.
	 */
	public static final int fileHomeFolder = 401;
	public static final int fileParentFolder = 402;
	public static final int fileSelectAll = 403;
	public static final int fileSetupApk = 404;
	public static final int filePlayMusic = 405;
	public static final int fileWatchVideo = 406;
	public static final int fileViewImage = 407;
	public static final int fileOpenFile = 408;
	public static final int fileShareFile = 409;
	public static final int fileSetRingtone = 410;
	public static final int fileSetNotification = 411;
	public static final int fileSetAlarm = 412;
	public static final int fileSetWallpapaer = 413;
	public static final int fileZipFile = 414;
	public static final int fileUnzipFile = 415;
	public static final int fileRenameFile = 416;
	public static final int fileDeleteFile = 417;
	public static final int fileAddToPlaylist = 418;
	public static final int fileDeleteFolder = 419;
	public static final int fileRenameFolder = 420;
	public static final int fileZipFolder = 421;
	public static final int fileSetMainDownloadFolder = 422;
	
	/**
	 * Media ids share the 500 block with mediaMenuGroup and are headed by mediaRoot, like the
	 * other blocks.
	 */
	public static final int mediaRoot = 500;
	public static final int mediaPlayMedia = 501;
	public static final int mediaPauseMedia = 502;
	public static final int mediaNextMedia = 503;
	public static final int mediaPrevMedia = 504;
	public static final int mediaShuffleOnMode = 505;
	public static final int mediaShuffleOffMode = 506;
	public static final int mediaRepeatOnMode = 507;
	public static final int mediaRepeatOffMode = 508;
	public static final int mediaPauseMediaLight = 509;
	
}
