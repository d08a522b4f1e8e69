/*
 * Holds the built-in default settings as mutable public static fields: version markers, start and
 * bookmark pages, search engine entries, browser and ad switches, messaging endpoints, download
 * folders and transfer tuning. None of the fields is final, so any code in the package can
 * reassign a value, and every later reader sees the change. Same-named fields read from
 * aModel.uPrefs by DownloadItem include the folder paths, bufferSize, parallelDownloadPart and
 * isMobileNetworkEnabled.
 */
package com.manager.android.idm.download;

import android.os.Environment;

/**
 * Default Preferences
 */
final class DefaultPrefs {
	
	public static String type = "1";
	public static String vers = "421";
	public static String defaultUrl = "Default";
	public static String topAppsUrl = "http://top-apps.example/";
	public static String appShortUrl = "http://vendor-site.example/";
	public static String admobAccountIdBanner = "ADMOB_BANNER_ID";
	public static String admobAccountIdMRect = "ADMOB_MRECT_ID";
	/**
	 * Five start-page addresses, kept apart from defaultBookmarks below, so editing one list
	 * leaves the other as it is.
	 */
	public static String[] defaultSites = new String[]{ "http://www.google.com", "http://www.youtube.com", "http://m.yahoo.com", "http://twitter.com", "http://facebook.com"};
	public static String[] defaultBookmarks = new String[]{ "http://www.google.com", "http://m.youtube.com", "http://m.yahoo.com", "http://mobile.twitter.com", "http://m.facebook.com"};
	/**
	 * A flat list read in groups of three: display name, query URL ending in its search parameter,
	 * and icon URL. The twelve entries make four engines, so a new engine must add exactly three
	 * strings in that order.
	 */
	public static String[] searchSites = new String[]{ "Google", "https://www.google.com/search?q=", "http://vendor-site.example/idm/img/search_google.png", "Youtube", "http://www.youtube.com/results?search_query=", "http://vendor-site.example/idm/search_youtube.png", "Yahoo", "http://m.yahoo.com/w/search?p=", "http://vendor-site.example/idm/img/search_yahoo.png", "Twitter", "https://mobile.twitter.com/search?q=", "http://www.vendor-site.example/idm/img/search_twitter.png"};
	public static boolean isBrowserLogEnabled = true;
	public static boolean isJavaScriptEnabled = true;
	public static String userAgent = "Default";
	public static boolean isAlternativeBannerAdsEnabled = false;
	public static String alternativeBannerAdsUrl = "http://www.vendor-alt.example";
	public static boolean isAlternativeFullscreenAdsEnabled = false;
	public static String alternativeFullscreenAdsUrl = "http://www.vendor-alt.example";
	public static Long fullScreenAdRefreshRate = 60000L;
	public static String feedbackUrl = "http://www.internetdownloadmanager.com/";
	public static String rateAppUrl = "http://www.internetdownloadmanager.com/";
	public static String harlemShakeMp3 = "http://vendor-site.example/idm/img/harlem_shake.mp3";
	public static String gcmProjectId = "GCM_PROJECT_ID";
	public static String gcmRegId = "notregistered";
	public static boolean isMobileNetworkEnabled = true;
	/**
	 * The same-named values on aModel.uPrefs are what DownloadItem passes to FirstDownloaderTask
	 * as buffer size and part count each time a transfer is built.
	 */
	public static int bufferSize = 1024;
	public static String homePageVersion = "132";
	public static String homePageLocationUrl = "http://www.internetdownloadmanager.com/";
	public static String homePageSpriteUrl = "http://vendor-site.example/idm/img/sprite.png";
	public static boolean isNotificationsEnabled = true;
	public static boolean isAnimationsEnabled = false;
	public static boolean isDownloadSoundEnabled = false;
	public static boolean isSwipeGesturesEnabled = false;
	public static boolean isDownloaderSpeedEnabled = false;
	public static boolean isDownloaderPartsEnabled = false;
	public static boolean isSendBackgroundEnabled = false;
	public static String userAgentAddition = "/4.05d.1002.m7";
	/**
	 * Each path is evaluated once, when the class first loads, from the external storage root at
	 * that moment. Each sub-folder path repeats the root instead of reading downloadMainFolder, so
	 * reassigning downloadMainFolder later does not move the Apk, Music, Image, Video or Other
	 * folders.
	 */
	public static String downloadMainFolder = Environment.getExternalStorageDirectory().toString() + "/IDM";
	public static String downloadApkFolder = Environment.getExternalStorageDirectory().toString() + "/IDM/Apk";
	public static String downloadMusicFolder = Environment.getExternalStorageDirectory().toString() + "/IDM/Music";
	public static String downloadImageFolder = Environment.getExternalStorageDirectory().toString() + "/IDM/Image";
	public static String downloadVideoFolder = Environment.getExternalStorageDirectory().toString() + "/IDM/Video";
	public static String downloadOtherFolder = Environment.getExternalStorageDirectory().toString() + "/IDM/Other";
	public static boolean isUseMainFolder = true;
	public static int selectedSearchEngineId = 1;
	/**
	 * The default number of parallel parts a single download is split into.
	 */
	public static int parallelDownloadPart = 4;
	public static boolean isInterstatialAdsEnabled = true;
	public static String admobAccountIdInterstatial = "ADMOB_INTERSTITIAL_ID";
	public static boolean policyAccepted = false;
	public static String videoSearchSiteUrl1 = "http://www.dailymotion.com/search/";
	/**
	 * The vendor's servers: RemotePrefsTask appends the version and counters to the first, and
	 * GCMIntentService.onRegistered the installation and registration ids to the second.
	 */
	public static String remotePrefsUrl = "https://remote-prefs.example";
	public static String gcmRegistryUrl = "http://registry.example";
}
