/*
 * Checks how the app starts from its preferences.prf data file, using AppTestCase helpers to write
 * or read that file and startApp to launch. A first start writes defaults; after items, sites and
 * a search engine are saved, a second start reads them back. Files in older layouts are written by
 * hand and must load. A file that cannot be parsed must be replaced by defaults.
 */
package com.manager.android.idm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** Start: preferences.prf written, read back in every layout, a corrupt file replaced. */
public class StartTest extends AppTestCase {

	@Test
	public void firstStartWritesDefaultsAndSecondStartReadsThemBack() throws Exception {
		BrowserActivity first = startApp();
		List<String> lines = readLines(dataFile("preferences.prf"));
		// The first line holds the layout version, 420 for a file this code writes.
		assertEquals("420", lines.get(0));
		// The second line is the download item count, zero on a fresh start.
		assertEquals("0", lines.get(1));
		assertEquals(DefinedConstants.DataHomePage, lines.get(2));
		// the whole layout is written, up to its last value
		assertEquals(DefaultPrefs.videoSearchSiteUrl1, lines.get(lines.size() - 1));
		assertTrue(lines.contains(DefaultPrefs.appShortUrl));
		assertEquals(DefinedConstants.DataHomePage, first.webView.getUrl());
		assertTrue(new File(first.appModel.uPrefs.downloadMusicFolder).isDirectory());

		// Adds a finished music item, a visited site and a changed engine id, then saves with
		// dataFileWriter so the next start has them to read.
		DownloadItem item = new DownloadItem(first.appModel);
		item.url = "http://127.0.0.1/song.mp3";
		item.fileName = "song.mp3";
		item.fileType = FileTypes.music;
		item.setStatus(DownloadStatus.finished);
		first.appModel.dItems.add(item);
		first.recordVisitedSite("http://example.org/page", "Example");
		first.appModel.uPrefs.selectedSearchEngineId = 3;
		first.appModel.dataFileWriter();

		// This start finds the saved file, so it reads it instead of writing defaults.
		BrowserActivity second = startApp();
		UserPrefs prefs = second.appModel.uPrefs;
		assertEquals(1, second.appModel.dItems.size());
		assertEquals("song.mp3", second.appModel.dItems.get(0).fileName);
		assertEquals(DownloadStatus.finished, second.appModel.dItems.get(0).getStatus());
		assertEquals(FileTypes.music, second.appModel.dItems.get(0).fileType);
		SiteParams site = prefs.visitedSites.get(prefs.visitedSites.size() - 1);
		assertEquals("http://example.org/page", site.url);
		assertEquals("Example", site.title);
		assertEquals("example.org", site.domain);
		assertEquals(3, prefs.selectedSearchEngineId);
	}

	@Test
	public void olderLayoutsAreRead() throws Exception {
		String sites = "2\nhttp://m.example.com/a\nhttp://www.example.net\n";
		// An older layout with ';'-separated records, then a home page, a site count of 2 with its
		// urls, a flag and the downloaded item count.
		write(dataFile("preferences.prf"), "1\n"
				+ "http://h/a.mp3;a.mp3;/sd/a.mp3;music;initialized;300;x;x;1/3KB;http://h/page-of-a\n"
				+ "1\n"
				+ "http://h/b.apk;b.apk;/sd/b.apk;apk;500;1234;http://h/page-of-b\n"
				+ "file:///home100\n" + sites + "false\n7\n");
		UserPrefs prefs = startApp().appModel.uPrefs;
		assertEquals(2, prefs.visitedSites.size());
		assertEquals("m.example.com", prefs.visitedSites.get(0).domain);
		assertEquals("www.example.net", prefs.visitedSites.get(1).domain);
		// The 7 comes from the file's last line.
		assertEquals(7, prefs.downloadedItemCount);
		assertEquals("file:///home100", prefs.homePageUrl);

		// The record's last field is left open, so appending auth completes it.
		String record = "http://h/c.zip#_#c.zip#_#/sd/c.zip#_#zip#_#finished#_#900#_#6#_#7#_#8#_#9#_#900B#_#42"
				+ "#_#http://h/page-of-c#_#13#_#14#_#15#_#16#_#true#_#false#_#cookie=1#_#agent#_#";
		// a record with an empty auth has 21 fields, one with auth 22
		for (String version : new String[] { "400", "410" }) {
			// Layout 400 gets an auth value and 410 an empty one; both must load.
			String auth = version.equals("400") ? "user:pass" : "";
			write(dataFile("preferences.prf"), version + "\n1\n" + record + auth + "\nfile:///home" + version + "\n"
					+ sites + "true\n9\n");
			BrowserActivity app = startApp();
			DownloadItem item = app.appModel.dItems.get(0);
			assertEquals("c.zip", item.fileName);
			assertEquals(FileTypes.zip, item.fileType);
			assertEquals(900, item.fileSize);
			assertEquals("http://h/page-of-c", item.fromPage);
			// once saved again, an empty auth is written as "."
			assertEquals(auth.isEmpty() ? "." : auth, item.auth);
			assertEquals("file:///home" + version, app.appModel.uPrefs.homePageUrl);
			assertEquals("m.example.com", app.appModel.uPrefs.visitedSites.get(0).domain);
			assertEquals(9, app.appModel.uPrefs.downloadedItemCount);
		}
	}

	@Test
	public void corruptFileIsReplacedByDefaults() throws Exception {
		// The first line is not a number, so the file cannot be parsed.
		write(dataFile("preferences.prf"), "not a number\n1\nrubbish\n");
		BrowserActivity app = startApp();
		assertEquals(0, app.appModel.dItems.size());
		// The defaults bring back the full default site list.
		assertEquals(DefaultPrefs.defaultSites.length, app.appModel.uPrefs.visitedSites.size());
		// The file is rewritten in the current layout.
		assertEquals("420", readLines(dataFile("preferences.prf")).get(0));
	}
}
