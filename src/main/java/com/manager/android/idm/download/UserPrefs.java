/*
 * Holds the app's settings as public fields and moves them to and from a plain-text stream with
 * one value per line. The constructor seeds every field, mostly from DefaultPrefs, and a caller
 * then runs one of the readSettings methods to overwrite fields from a stream in that method's
 * fixed line order. A list is stored as a count line followed by that many entry lines.
 * writeSettings420 emits exactly the order that readSettings420 parses, so the two must change
 * together. readSettings100 and writeSettings420 catch failures and log them through
 * ApplicationModel.appendLog, while the other readers throw them to the caller.
 */
package com.manager.android.idm.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;

/**
 * Fields are read and written directly by the reader and writer methods below, so adding a field
 * means giving it a line in writeSettings420 and in readSettings420 at the same position.
 */
public class UserPrefs {
	public String appVers;
	public String appShortUrl;
	public String homePageUrl;
	public String topAppsUrl;
	/**
	 * Each reader clears this list only after the count line has parsed, so a stream whose count
	 * line fails to parse leaves the current entries untouched.
	 */
	public ArrayList<SiteParams> visitedSites;
	public int selectedSearchEngineId;
	public String[] searchSites;
	public String videoSearchSiteUrl1;
	public boolean isInterstatialAdsEnabled;
	public String admobAccIdBanner;
	public String admobAccIdMRect;
	public String admobAccountIdInterstatial;
	public boolean isJavaScriptEnabled;
	public String userAgent;
	public boolean isBrowserLogEnabled;
	public String[] bookmarkSites;
	public int downloadedItemCount;
	public int browsedPageCount;
	public int playedMusicCount;
	public String[] playlist;
	public boolean isAlternativeBannerAdsEnabled;
	public String alternateBannerAdUrl;
	public boolean isAlternativeFullscreenAdsEnabled;
	public String alternateFullscreenAdUrl;
	/**
	 * Boxed Long filled by autoboxing from Long.parseLong or the DefaultPrefs value;
	 * writeSettings420 prints it with string concatenation.
	 */
	public Long fullScreenAdRefreshRate;
	public String feedbackUrl;
	public String rateAppUrl;
	public String harlemShakeMp3;
	public boolean isShortcutCreated;
	public String gcmProjectId;
	public String gcmRegId;
	public boolean isMobileNetworkEnabled;
	public int bufferSize;
	public boolean rated;
	public String homePageVersion;
	public String homePageLocationUrl;
	public String homePageSpriteUrl;
	public boolean isDownloadSoundEnabled;
	public String userAgentAddition;
	public boolean isUseMainFolder;
	public String downloadMainFolder;
	public String downloadApkFolder;
	public String downloadMusicFolder;
	public String downloadImageFolder;
	public String downloadVideoFolder;
	public String downloadOtherFolder;
	public int parallelDownloadPart;
	public int appOpenCount;
	public boolean isAnimationsEnabled;
	public boolean isSendBackgroundEnabled;
	public boolean isSwipeGesturesEnabled;
	public boolean policyAccepted;
	public boolean isNotificationsEnabled;
	public boolean isDownloaderSpeedEnabled;
	public boolean isDownloaderPartsEnabled;
	public boolean externalPrefsReaded;

	/**
	 * Fills every field from DefaultPrefs or a zero counter, so a reader that stops early still
	 * leaves usable values.
	 */
	public UserPrefs() {
		appVers = DefaultPrefs.vers;
		appShortUrl = DefaultPrefs.appShortUrl;
		homePageUrl = DefinedConstants.DataHomePage;
		topAppsUrl = DefaultPrefs.topAppsUrl;
		// Seeds one SiteParams per DefaultPrefs.defaultSites entry, with no title and zero visits,
		// storing the value returned by setDomain as its domain.
		visitedSites = new ArrayList<SiteParams>();
		int i;
		for (i = 0; i < DefaultPrefs.defaultSites.length; i++) {
			SiteParams sp = new SiteParams();
			sp.url = DefaultPrefs.defaultSites[i];
			sp.domain = sp.setDomain();
			sp.title = null;
			sp.visitCount = 0;
			visitedSites.add(sp);
		}
		selectedSearchEngineId = DefaultPrefs.selectedSearchEngineId;
		// Assigns the DefaultPrefs array itself rather than a copy; a reader that finds a count
		// line replaces this reference with a new array and never writes into the shared one.
		searchSites = DefaultPrefs.searchSites;
		videoSearchSiteUrl1 = DefaultPrefs.videoSearchSiteUrl1;
		isInterstatialAdsEnabled = DefaultPrefs.isInterstatialAdsEnabled;
		admobAccIdBanner = DefaultPrefs.admobAccountIdBanner;
		admobAccIdMRect = DefaultPrefs.admobAccountIdMRect;
		admobAccountIdInterstatial = DefaultPrefs.admobAccountIdInterstatial;
		isJavaScriptEnabled = DefaultPrefs.isJavaScriptEnabled;
		userAgent = DefaultPrefs.userAgent;
		isBrowserLogEnabled = DefaultPrefs.isBrowserLogEnabled;
		// Shares the DefaultPrefs array in the same way as searchSites until a reader builds a new
		// array.
		bookmarkSites = DefaultPrefs.defaultBookmarks;
		downloadedItemCount = 0;
		browsedPageCount = 0;
		playedMusicCount = 0;
		// An empty array writes as a count line of 0 followed by no entries.
		playlist = new String[] {};
		isAlternativeBannerAdsEnabled = DefaultPrefs.isAlternativeBannerAdsEnabled;
		alternateBannerAdUrl = DefaultPrefs.alternativeBannerAdsUrl;
		isAlternativeFullscreenAdsEnabled = DefaultPrefs.isAlternativeFullscreenAdsEnabled;
		alternateFullscreenAdUrl = DefaultPrefs.alternativeFullscreenAdsUrl;
		fullScreenAdRefreshRate = DefaultPrefs.fullScreenAdRefreshRate;
		feedbackUrl = DefaultPrefs.feedbackUrl;
		rateAppUrl = DefaultPrefs.rateAppUrl;
		harlemShakeMp3 = DefaultPrefs.harlemShakeMp3;
		isShortcutCreated = false;
		gcmProjectId = DefaultPrefs.gcmProjectId;
		gcmRegId = DefaultPrefs.gcmRegId;
		isMobileNetworkEnabled = DefaultPrefs.isMobileNetworkEnabled;
		bufferSize = DefaultPrefs.bufferSize;
		rated = false;
		homePageVersion = DefaultPrefs.homePageVersion;
		homePageLocationUrl = DefaultPrefs.homePageLocationUrl;
		homePageSpriteUrl = DefaultPrefs.homePageSpriteUrl;
		isNotificationsEnabled = DefaultPrefs.isNotificationsEnabled;
		isAnimationsEnabled = DefaultPrefs.isAnimationsEnabled;
		isDownloadSoundEnabled = DefaultPrefs.isDownloadSoundEnabled;
		isSwipeGesturesEnabled = DefaultPrefs.isSwipeGesturesEnabled;
		isDownloaderSpeedEnabled = DefaultPrefs.isDownloaderSpeedEnabled;
		isDownloaderPartsEnabled = DefaultPrefs.isDownloaderPartsEnabled;
		userAgentAddition = DefaultPrefs.userAgentAddition;
		isSendBackgroundEnabled = DefaultPrefs.isSendBackgroundEnabled;
		downloadMainFolder = DefaultPrefs.downloadMainFolder;
		downloadApkFolder = DefaultPrefs.downloadApkFolder;
		downloadMusicFolder = DefaultPrefs.downloadMusicFolder;
		downloadImageFolder = DefaultPrefs.downloadImageFolder;
		downloadVideoFolder = DefaultPrefs.downloadVideoFolder;
		downloadOtherFolder = DefaultPrefs.downloadOtherFolder;
		isUseMainFolder = DefaultPrefs.isUseMainFolder;
		appOpenCount = 0;
		externalPrefsReaded = false;
		parallelDownloadPart = DefaultPrefs.parallelDownloadPart;
		policyAccepted = DefaultPrefs.policyAccepted;
	}

	/**
	 * Reads the shortest layout: home page URL, the visited-site block, log flag, download count,
	 * then six optional lines. Any exception is caught at the end, so fields assigned before the
	 * failing line keep their new values and the rest keep whatever they held before the call.
	 */
	@Deprecated
	public void readSettings100(BufferedReader reader) {
		try {
			String rs;
			rs = reader.readLine();
			homePageUrl = rs;

			// Integer.parseInt throws NumberFormatException on null or non-numeric text, so a
			// missing or bad count line jumps straight to the catch before the list is cleared.
			int ls = Integer.parseInt(reader.readLine());
			visitedSites.clear();
			for (int i = 0; i < ls; i++) {
				SiteParams sp = new SiteParams();
				sp.url = reader.readLine();
				// Site entries here are bare URLs, so title and visit count are reset instead of
				// being read.
				sp.domain = sp.setDomain();
				sp.title = null;
				sp.visitCount = 0;
				visitedSites.add(sp);
			}

			// Boolean.parseBoolean returns true only for "true" in any letter case and false for
			// null, so this line needs no end-of-stream check; the count on the next line does
			// throw on null.
			isBrowserLogEnabled = Boolean.parseBoolean(reader.readLine());
			downloadedItemCount = Integer.parseInt(reader.readLine());

			// From here each line is optional: readLine returns null at end of stream, and the
			// field is then set back to the DefaultPrefs value rather than left as it was.
			rs = reader.readLine();
			if (rs != null) {
				topAppsUrl = rs;
			} else {
				topAppsUrl = DefaultPrefs.topAppsUrl;
			}

			rs = reader.readLine();
			if (rs != null) {
				appShortUrl = rs;
			} else {
				appShortUrl = DefaultPrefs.appShortUrl;
			}

			// Example: lines "2", "a", "b" give searchSites of length 2 holding "a" and "b"; with
			// no line at all the DefaultPrefs array is used.
			rs = reader.readLine();
			if (rs != null) {
				int searchEngines = Integer.parseInt(rs);
				searchSites = new String[searchEngines];
				for (int i = 0; i < searchEngines; i++)
					searchSites[i] = reader.readLine();
			} else {
				searchSites = DefaultPrefs.searchSites;
			}

			rs = reader.readLine();
			if (rs != null) {
				admobAccIdBanner = rs;
			} else {
				admobAccIdBanner = DefaultPrefs.admobAccountIdBanner;
			}

			rs = reader.readLine();
			if (rs != null) {
				admobAccIdMRect = rs;
			} else {
				admobAccIdMRect = DefaultPrefs.admobAccountIdMRect;
			}

			rs = reader.readLine();
			if (rs != null) {
				// A present but non-numeric line makes Long.parseLong throw, which the catch below
				// absorbs.
				fullScreenAdRefreshRate = Long.parseLong(rs);
			} else {
				fullScreenAdRefreshRate = DefaultPrefs.fullScreenAdRefreshRate;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
		}
	}

	/**
	 * Reads the same opening lines as readSettings100 and then a longer run of optional lines.
	 * Unlike readSettings100, a missing line leaves the field at its current value, except the
	 * bookmark and playlist blocks, which reset. Parse and IO errors propagate to the caller, and
	 * fields already assigned stay changed.
	 */
	@Deprecated
	public void readSettings400(BufferedReader reader) throws Exception {
		String rs;
		rs = reader.readLine();
		// Stored without a null check; on an empty stream this becomes null and the count parse on
		// the next line then throws.
		homePageUrl = rs;

		int ls = Integer.parseInt(reader.readLine());
		visitedSites.clear();
		for (int i = 0; i < ls; i++) {
			SiteParams sp = new SiteParams();
			sp.url = reader.readLine();
			sp.domain = sp.setDomain();
			sp.title = null;
			sp.visitCount = 0;
			visitedSites.add(sp);
		}

		// Every line after the site block is guarded only against end of stream; an empty line
		// still reaches the parser, and Integer.parseInt("") throws while Boolean.parseBoolean("")
		// gives false.
		rs = reader.readLine();
		if (rs != null) {
			isBrowserLogEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadedItemCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			topAppsUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			appShortUrl = rs;
		}

		// When the stream ends here, searchSites keeps its current array instead of reverting to
		// DefaultPrefs.
		rs = reader.readLine();
		if (rs != null) {
			int searchEngines = Integer.parseInt(rs);
			searchSites = new String[searchEngines];
			for (int i = 0; i < searchEngines; i++)
				searchSites[i] = reader.readLine();
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdBanner = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdMRect = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isJavaScriptEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgent = rs;
		}

		// Example: lines "1", "x" give a one-entry bookmarkSites; end of stream resets it to
		// DefaultPrefs.defaultBookmarks instead of keeping the current array.
		rs = reader.readLine();
		if (rs != null) {
			int bookmarks = Integer.parseInt(rs);
			bookmarkSites = new String[bookmarks];
			for (int i = 0; i < bookmarks; i++)
				bookmarkSites[i] = reader.readLine();
		} else {
			bookmarkSites = DefaultPrefs.defaultBookmarks;
		}

		rs = reader.readLine();
		if (rs != null) {
			browsedPageCount = Integer.parseInt(rs);
		}

		// Example: a count of "0" gives an empty playlist and reads no entry lines; end of stream
		// also gives an empty array.
		rs = reader.readLine();
		if (rs != null) {
			int songs = Integer.parseInt(rs);
			playlist = new String[songs];
			for (int i = 0; i < songs; i++)
				playlist[i] = reader.readLine();
		} else {
			playlist = new String[] {};
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeBannerAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateBannerAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeFullscreenAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateFullscreenAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			// Only the boxed field is replaced; a missing line keeps its current value.
			fullScreenAdRefreshRate = Long.parseLong(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			feedbackUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			rateAppUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			harlemShakeMp3 = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isShortcutCreated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmProjectId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmRegId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isMobileNetworkEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			bufferSize = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			playedMusicCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			rated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageVersion = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageLocationUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageSpriteUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isNotificationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isAnimationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloadSoundEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isSwipeGesturesEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderSpeedEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderPartsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgentAddition = rs;
		}

		// Last line of this layout; any later lines remain unread in the reader.
		rs = reader.readLine();
		if (rs != null) {
			isSendBackgroundEnabled = Boolean.parseBoolean(rs);
		}
	}

	/**
	 * Same line order as readSettings400 through isSendBackgroundEnabled, then nine more optional
	 * lines: six download folder paths, the main-folder flag, the app open count and the
	 * external-prefs flag. Errors propagate as in readSettings400.
	 */
	@Deprecated
	public void readSettings410(BufferedReader reader) throws Exception {
		String rs;
		rs = reader.readLine();
		homePageUrl = rs;

		int ls = Integer.parseInt(reader.readLine());
		visitedSites.clear();
		for (int i = 0; i < ls; i++) {
			SiteParams sp = new SiteParams();
			sp.url = reader.readLine();
			sp.domain = sp.setDomain();
			sp.title = null;
			sp.visitCount = 0;
			visitedSites.add(sp);
		}

		rs = reader.readLine();
		if (rs != null) {
			isBrowserLogEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadedItemCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			topAppsUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			appShortUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			int searchEngines = Integer.parseInt(rs);
			searchSites = new String[searchEngines];
			for (int i = 0; i < searchEngines; i++)
				searchSites[i] = reader.readLine();
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdBanner = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdMRect = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isJavaScriptEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgent = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			int bookmarks = Integer.parseInt(rs);
			bookmarkSites = new String[bookmarks];
			for (int i = 0; i < bookmarks; i++)
				bookmarkSites[i] = reader.readLine();
		} else {
			bookmarkSites = DefaultPrefs.defaultBookmarks;
		}

		rs = reader.readLine();
		if (rs != null) {
			browsedPageCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			int songs = Integer.parseInt(rs);
			playlist = new String[songs];
			for (int i = 0; i < songs; i++)
				playlist[i] = reader.readLine();
		} else {
			playlist = new String[] {};
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeBannerAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateBannerAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeFullscreenAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateFullscreenAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			fullScreenAdRefreshRate = Long.parseLong(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			feedbackUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			rateAppUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			harlemShakeMp3 = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isShortcutCreated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmProjectId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmRegId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isMobileNetworkEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			bufferSize = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			playedMusicCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			rated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageVersion = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageLocationUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageSpriteUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isNotificationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isAnimationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloadSoundEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isSwipeGesturesEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderSpeedEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderPartsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgentAddition = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isSendBackgroundEnabled = Boolean.parseBoolean(rs);
		}

		// The lines from here on are appended after the readSettings400 order, so a stream that
		// ends at isSendBackgroundEnabled still leaves these fields as they were.
		rs = reader.readLine();
		if (rs != null) {
			downloadMainFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadApkFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadMusicFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadImageFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadVideoFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadOtherFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isUseMainFolder = Boolean.parseBoolean(rs);
		}

		// parseInt accepts a leading sign, so "-1" is stored as-is; no range check is made.
		rs = reader.readLine();
		if (rs != null) {
			appOpenCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			externalPrefsReaded = Boolean.parseBoolean(rs);
		}
	}

	/**
	 * Same order as readSettings410, except that each visited-site line is a serialized SiteParams
	 * and six lines follow externalPrefsReaded. writeSettings420 produces exactly this layout.
	 * Each optional line that is missing leaves its field unchanged, and errors propagate to the
	 * caller with earlier fields already set.
	 */
	public void readSettings420(BufferedReader reader) throws Exception {
		String rs;
		rs = reader.readLine();
		homePageUrl = rs;

		int ls = Integer.parseInt(reader.readLine());
		visitedSites.clear();
		for (int i = 0; i < ls; i++) {
			SiteParams sp = new SiteParams();
			// A line rejected by DeSerialize is still consumed, so the stream stays aligned.
			// Example: count "3" with the middle line rejected gives two entries, and the next
			// read starts after the third line.
			if (sp.DeSerialize(reader.readLine()))
				visitedSites.add(sp);
		}

		rs = reader.readLine();
		if (rs != null) {
			isBrowserLogEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadedItemCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			topAppsUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			appShortUrl = rs;
		}

		// The count is trusted as given: a count of 5 takes the next five lines as search sites
		// whatever they hold.
		rs = reader.readLine();
		if (rs != null) {
			int searchEngines = Integer.parseInt(rs);
			searchSites = new String[searchEngines];
			for (int i = 0; i < searchEngines; i++)
				searchSites[i] = reader.readLine();
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdBanner = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccIdMRect = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isJavaScriptEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgent = rs;
		}

		// A missing count line resets bookmarks to DefaultPrefs.defaultBookmarks, while a missing
		// search-site count above keeps the current array.
		rs = reader.readLine();
		if (rs != null) {
			int bookmarks = Integer.parseInt(rs);
			bookmarkSites = new String[bookmarks];
			for (int i = 0; i < bookmarks; i++)
				bookmarkSites[i] = reader.readLine();
		} else {
			bookmarkSites = DefaultPrefs.defaultBookmarks;
		}

		rs = reader.readLine();
		if (rs != null) {
			browsedPageCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			int songs = Integer.parseInt(rs);
			playlist = new String[songs];
			for (int i = 0; i < songs; i++)
				playlist[i] = reader.readLine();
		} else {
			playlist = new String[] {};
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeBannerAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateBannerAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isAlternativeFullscreenAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			alternateFullscreenAdUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			fullScreenAdRefreshRate = Long.parseLong(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			feedbackUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			rateAppUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			harlemShakeMp3 = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isShortcutCreated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmProjectId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			gcmRegId = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isMobileNetworkEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			bufferSize = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			playedMusicCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			rated = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageVersion = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageLocationUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			homePageSpriteUrl = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isNotificationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isAnimationsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloadSoundEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isSwipeGesturesEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderSpeedEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isDownloaderPartsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			userAgentAddition = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isSendBackgroundEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadMainFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadApkFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadMusicFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadImageFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadVideoFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			downloadOtherFolder = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			isUseMainFolder = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			appOpenCount = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			externalPrefsReaded = Boolean.parseBoolean(rs);
		}

		// These six lines come after the readSettings410 order; a stream that ends at
		// externalPrefsReaded keeps the current values for all six.
		rs = reader.readLine();
		if (rs != null) {
			selectedSearchEngineId = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			parallelDownloadPart = Integer.parseInt(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			isInterstatialAdsEnabled = Boolean.parseBoolean(rs);
		}

		rs = reader.readLine();
		if (rs != null) {
			admobAccountIdInterstatial = rs;
		}

		rs = reader.readLine();
		if (rs != null) {
			policyAccepted = Boolean.parseBoolean(rs);
		}

		// writeSettings420 writes this value without a trailing newline; readLine still returns
		// the final unterminated line.
		rs = reader.readLine();
		if (rs != null) {
			videoSearchSiteUrl1 = rs;
		}
	}

	/**
	 * Writes every persisted field in the order readSettings420 reads them, with each list as a
	 * count line and then one line per entry. The writer is neither flushed nor closed here, so
	 * the caller owns its lifetime. Any exception is printed and logged, and lines written before
	 * it stay in the writer, so the output can be a truncated stream.
	 */
	public void writeSettings420(BufferedWriter writer) {
		try {
			writer.write(homePageUrl);
			writer.newLine();

			// Each site goes through SiteParams.Serialize, and readSettings420 passes the same
			// line to DeSerialize.
			int ls = visitedSites.size();
			writer.write("" + ls);
			writer.newLine();
			for (int i = 0; i < ls; i++) {
				writer.write(visitedSites.get(i).Serialize());
				writer.newLine();
			}

			// Concatenating with "" turns a boolean into "true" or "false", which
			// Boolean.parseBoolean reads back unchanged.
			writer.write("" + isBrowserLogEnabled);
			writer.newLine();
			writer.write("" + downloadedItemCount);
			writer.newLine();
			writer.write(topAppsUrl);
			writer.newLine();
			writer.write(appShortUrl);
			writer.newLine();
			// The count is the array length, so two search sites write "2" and then two lines,
			// matching the reader's loop.
			writer.write("" + searchSites.length);
			writer.newLine();
			for (int i = 0; i < searchSites.length; i++) {
				writer.write(searchSites[i]);
				writer.newLine();
			}

			writer.write(admobAccIdBanner);
			writer.newLine();
			writer.write(admobAccIdMRect);
			writer.newLine();
			writer.write("" + isJavaScriptEnabled);
			writer.newLine();
			writer.write(userAgent);
			writer.newLine();
			// The bookmark count is the current array length; after a reader has run this may
			// differ from the DefaultPrefs array.
			writer.write("" + bookmarkSites.length);
			writer.newLine();
			for (int i = 0; i < bookmarkSites.length; i++) {
				writer.write(bookmarkSites[i]);
				writer.newLine();
			}

			writer.write("" + browsedPageCount);
			writer.newLine();
			// An empty playlist writes a single "0" line and no entries, which reads back as an
			// empty array.
			writer.write("" + playlist.length);
			writer.newLine();
			for (int i = 0; i < playlist.length; i++) {
				writer.write(playlist[i]);
				writer.newLine();
			}

			writer.write("" + isAlternativeBannerAdsEnabled);
			writer.newLine();
			writer.write(alternateBannerAdUrl);
			writer.newLine();
			writer.write("" + isAlternativeFullscreenAdsEnabled);
			writer.newLine();
			writer.write(alternateFullscreenAdUrl);
			writer.newLine();
			// Concatenation writes the Long's decimal text, which Long.parseLong reads back.
			writer.write("" + fullScreenAdRefreshRate);
			writer.newLine();
			writer.write(feedbackUrl);
			writer.newLine();
			writer.write(rateAppUrl);
			writer.newLine();
			writer.write(harlemShakeMp3);
			writer.newLine();
			writer.write("" + isShortcutCreated);
			writer.newLine();
			writer.write(gcmProjectId);
			writer.newLine();
			writer.write(gcmRegId);
			writer.newLine();
			writer.write("" + isMobileNetworkEnabled);
			writer.newLine();
			writer.write("" + bufferSize);
			writer.newLine();
			writer.write("" + playedMusicCount);
			writer.newLine();
			writer.write("" + rated);
			writer.newLine();
			writer.write(homePageVersion);
			writer.newLine();
			writer.write(homePageLocationUrl);
			writer.newLine();
			writer.write(homePageSpriteUrl);
			writer.newLine();
			writer.write("" + isNotificationsEnabled);
			writer.newLine();
			writer.write("" + isAnimationsEnabled);
			writer.newLine();
			writer.write("" + isDownloadSoundEnabled);
			writer.newLine();
			writer.write("" + isSwipeGesturesEnabled);
			writer.newLine();
			writer.write("" + isDownloaderSpeedEnabled);
			writer.newLine();
			writer.write("" + isDownloaderPartsEnabled);
			writer.newLine();
			writer.write(userAgentAddition);
			writer.newLine();
			writer.write("" + isSendBackgroundEnabled);
			writer.newLine();
			writer.write(downloadMainFolder);
			writer.newLine();
			writer.write(downloadApkFolder);
			writer.newLine();
			writer.write(downloadMusicFolder);
			writer.newLine();
			writer.write(downloadImageFolder);
			writer.newLine();
			writer.write(downloadVideoFolder);
			writer.newLine();
			writer.write(downloadOtherFolder);
			writer.newLine();
			writer.write("" + isUseMainFolder);
			writer.newLine();
			writer.write("" + appOpenCount);
			writer.newLine();
			writer.write("" + externalPrefsReaded);
			writer.newLine();
			// The six values from here match the lines readSettings420 adds after
			// externalPrefsReaded, in the same order.
			writer.write("" + selectedSearchEngineId);
			writer.newLine();
			writer.write("" + parallelDownloadPart);
			writer.newLine();
			writer.write("" + isInterstatialAdsEnabled);
			writer.newLine();
			writer.write(admobAccountIdInterstatial);
			writer.newLine();
			writer.write("" + policyAccepted);
			writer.newLine();
			// No newLine follows the last value, so the stream ends without a line terminator.
			writer.write(videoSearchSiteUrl1);
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
		}
	}

}
