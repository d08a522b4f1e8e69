/*
 * Drives the download dialog, the download engine inside BrowserActivity and the rows of the
 * downloads tab under Robolectric, against the test server that answers from files that serve
 * writes into the served folder. Downloads start either by a hand-off intent from
 * DownloadFileDialog or directly through startDownload, which calls onNewIntent the same way. The
 * tests then poll item status with waitFor, compare the saved file with the served bytes, and
 * count the requests the server recorded. Part counts come from parallelDownloadParts before the
 * app starts, or from uPrefs.parallelDownloadPart once it is running.
 */
package com.manager.android.idm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The download dialog, the download engine and the downloads tab. */
public class DownloadTest extends AppTestCase {

	/**
	 * Writes size pseudo-random bytes under name into the served folder and returns them, so the
	 * test can compare them byte for byte with the downloaded file.
	 */
	private static byte[] serve(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with size makes the content the same on every run; two files of equal size get
		// identical bytes.
		new Random(size).nextBytes(bytes);
		Files.write(new File(served, name).toPath(), bytes);
		return bytes;
	}

	/**
	 * setup() takes the dialog through create, start and resume, so its views are already filled
	 * from the ACTION_VIEW link when this returns.
	 */
	private static Activity dialogFor(String url) {
		return Robolectric.buildActivity(DownloadFileDialog.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
	}

	/**
	 * A view counts as shown only when it is VISIBLE; INVISIBLE and GONE both give false.
	 */
	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void dialogShowsWhatTheLinkOffers() {
		// A link ending in .mp3 gets the Music subfolder of the main download folder, takes its
		// file name from the last path segment, and offers Download but not Browse.
		Activity dialog = dialogFor("http://127.0.0.1/music/song.mp3");
		assertEquals(DefaultPrefs.downloadMainFolder + "/Music/", text(dialog, R.id.downloadDialogFolderPathText));
		assertEquals("song.mp3", text(dialog, R.id.downloadDialogFileNameText));
		assertTrue(shown(dialog, R.id.downloadDialogDownloadButton));
		assertFalse(shown(dialog, R.id.downloadDialogBrowseButton));

		// A page link is offered for browsing.
		dialog = dialogFor("http://example.org/page.html");
		assertTrue(shown(dialog, R.id.downloadDialogBrowseButton));

		// A YouTube watch link is offered for search and watch, not for direct download.
		dialog = dialogFor("http://www.youtube.com/watch?v=abc");
		assertTrue(shown(dialog, R.id.downloadDialogSearchButton));
		assertTrue(shown(dialog, R.id.downloadDialogWatchButton));
		assertFalse(shown(dialog, R.id.downloadDialogDownloadButton));

		// a video link without an extension keeps its whole name
		Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/stream/holiday")).putExtra("category", "video");
		// The category extra, not the extension, decides the Video folder here.
		dialog = Robolectric.buildActivity(DownloadFileDialog.class, video).setup().get();
		assertEquals("holiday", text(dialog, R.id.downloadDialogFileNameText));
		assertEquals(DefaultPrefs.downloadMainFolder + "/Video/", text(dialog, R.id.downloadDialogFolderPathText));

		// Each click moves the part count one step on, and the new value is written to the shared
		// preferences as a string as well as to the label.
		for (String parts : new String[] { "8", "1", "2", "4" }) {
			dialog.findViewById(R.id.downloadDialogPartCountButton).performClick();
			assertEquals(parts, text(dialog, R.id.downloadDialogPartCountText));
			assertEquals(parts, PreferenceManager.getDefaultSharedPreferences(dialog).getString("parallelDownloadParts", ""));
		}
	}

	@Test
	public void downloadsInOnePartInFourPartsAndWithoutRangeSupport() throws Exception {
		byte[] song = serve("song.mp3", 100000);
		byte[] movie = serve("movie.mp4", 120000);
		byte[] archive = serve("archive.zip", 90000);

		// a hand-off that arrives before the model has loaded is handled once it has
		Activity dialog = dialogFor(server.url("song.mp3"));
		// Pressing Download starts another activity instead of downloading in the dialog; the test
		// takes that intent and hands it to BrowserActivity itself.
		dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();
		Intent handOff = shadowOf(dialog).getNextStartedActivity();
		assertEquals("download", handOff.getStringExtra("type"));
		// commit() writes synchronously, so the app built on the next line already reads one part.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("parallelDownloadParts", "1").commit();
		final BrowserActivity app = Robolectric.buildActivity(BrowserActivity.class, handOff).setup().get();
		// The item only appears after the model has loaded, which shows the hand-off was kept
		// until then and not dropped.
		waitFor(() -> app.modelLoaded && app.appModel.dItems.size() == 1);
		assertEquals(VisibleScreenTypes.downloadManager, app.visibleScreen);
		final DownloadItem one = app.appModel.dItems.get(0);
		waitFor(() -> one.getStatus() == DownloadStatus.finished);
		assertEquals(FileTypes.music, one.fileType);
		assertArrayEquals(song, Files.readAllBytes(new File(app.appModel.uPrefs.downloadMusicFolder, "song.mp3").toPath()));
		// With one part, exactly one request reaches the server for the file.
		assertEquals(1, requests("song.mp3"));

		// Changed on the live prefs, so only downloads started after this use four parts.
		app.appModel.uPrefs.parallelDownloadPart = 4;
		final DownloadItem four = download(app, "movie.mp4", "video");
		assertEquals(FileTypes.video, four.fileType);
		assertArrayEquals(movie, Files.readAllBytes(new File(app.appModel.uPrefs.downloadVideoFolder, "movie.mp4").toPath()));
		// A multi-part download first asks for bytes 0-1.
		assertTrue(server.requests.contains("GET /movie.mp4 Range: bytes=0-1"));
		// Five requests in all; with the 0-1 probe counted, that leaves one request per part.
		assertEquals(5, requests("movie.mp4"));

		// The server now answers every request with the whole file; the download must still end up
		// complete and correct.
		server.ignoreRange = true;
		final DownloadItem whole = download(app, "archive.zip", "application");
		assertEquals(FileTypes.zip, whole.fileType);
		assertArrayEquals(archive, Files.readAllBytes(new File(app.appModel.uPrefs.downloadOtherFolder, "archive.zip").toPath()));

		for (int i = 0; i < 3; i++)
			assertTrue(readLines(dataFile("preferences.prf")).get(2 + i).contains("#_#finished#_#"));
		// The third row belongs to the third download.
		assertTrue(text(app.downloadRows.get(2), R.id.downloadSizeLabel).startsWith("Finished"));
	}

	/**
	 * Starts the download and returns the item only after it has finished.
	 */
	private static DownloadItem download(BrowserActivity app, String name, String category) {
		return finish(startDownload(app, name, category));
	}

	/** Waits until the item has finished, or has stopped and is paused. */
	private static DownloadItem finish(DownloadItem item) {
		// Stopping on paused too means a download that gives up ends the wait at once, and the
		// assertion below then reports the status it ended with.
		waitFor(() -> item.getStatus() == DownloadStatus.finished || item.paused);
		assertEquals(DownloadStatus.finished, item.getStatus());
		return item;
	}

	/**
	 * Builds the same type=download intent that the dialog hands off, with the server page as
	 * fromPage.
	 */
	private static DownloadItem startDownload(BrowserActivity app, String name, String category) {
		app.onNewIntent(new Intent().putExtra("type", "download").putExtra("url", server.url(name))
				.putExtra("fileName", name).putExtra("fromPage", server.url("")).putExtra("category", category));
		// Takes the last item because onNewIntent appends the new download to dItems.
		return app.appModel.dItems.get(app.appModel.dItems.size() - 1);
	}

	@Test
	public void rowsFollowPauseResumeAndRestartFromTheMenu() throws Exception {
		byte[] clip = serve("clip.mp4", 400000);
		// The delay slows the server so that the pause below lands while the parts are still
		// running.
		server.chunkDelayMillis = 100;
		BrowserActivity app = startApp();
		final DownloadItem item = startDownload(app, "clip.mp4", "video");
		DownloadsLayout row = app.downloadRows.get(0);
		waitFor(() -> text(row, R.id.downloadSizeLabel).startsWith("Downloading"));
		// Eight bars per row; only the first four are visible, one for each of the four parts in
		// use.
		int[] bars = { R.id.downloadProgressView1, R.id.downloadProgressView2, R.id.downloadProgressView3, R.id.downloadProgressView4,
				R.id.downloadProgressView5, R.id.downloadProgressView6, R.id.downloadProgressView7, R.id.downloadProgressView8 };
		for (int i = 0; i < bars.length; i++)
			assertEquals(i < 4, row.findViewById(bars[i]).getVisibility() == View.VISIBLE);

		// Clicking the row ticks its checkbox, and the menu commands below act on checked rows.
		row.rootView.performClick();
		assertTrue(row.checkBox.isChecked());
		shadowOf(app).clickMenuItem(MenuItemTypes.downPauseDownload);
		// A paused download goes back to initialized with paused set, rather than staying in a
		// downloading state.
		assertEquals(DownloadStatus.initialized, item.getStatus());
		assertTrue(item.paused);
		assertTrue(text(row, R.id.downloadSizeLabel).startsWith("Paused"));
		// After 300 ms the item still holds less than the 400000 bytes, so the parts really
		// stopped.
		Thread.sleep(300);
		assertTrue(item.getTotalDownloadSize() < clip.length);

		shadowOf(app).clickMenuItem(MenuItemTypes.downResumeDownload);
		waitFor(() -> item.getStatus() == DownloadStatus.finished);
		assertArrayEquals(clip, Files.readAllBytes(new File(item.sdCardPath).toPath()));
		assertTrue(text(row, R.id.downloadSizeLabel).startsWith("Finished"));
		// the resumed parts asked only for what was missing
		assertEquals(1, requests("clip.mp4 Range: bytes=0-100000"));

		// Without the delay, the restart finishes quickly.
		server.chunkDelayMillis = 0;
		shadowOf(app).clickMenuItem(MenuItemTypes.downRestartDownload);
		waitFor(() -> item.getStatus() == DownloadStatus.finished);
		// A restart asks for the first part's full range a second time, unlike the resume above,
		// which asked for it only once.
		assertEquals(2, requests("clip.mp4 Range: bytes=0-100000"));
		assertArrayEquals(clip, Files.readAllBytes(new File(item.sdCardPath).toPath()));
	}

	@Test
	public void failedPartsAreAskedForOnceMoreAndResumesFinish() throws Exception {
		byte[] clip = serve("clip.mp4", 400000);
		// A short delay keeps the parts running at the same time.
		server.chunkDelayMillis = 20;
		BrowserActivity app = startApp();
		// The second of the four parts fails on its first request.
		server.failOnce.add("bytes=99999-200001");
		DownloadItem fresh = download(app, "clip.mp4", "video");
		assertArrayEquals(clip, Files.readAllBytes(new File(fresh.sdCardPath).toPath()));
		// The failed part was requested exactly once more, and the file still came out whole.
		assertEquals(2, requests("clip.mp4 Range: bytes=99999-200001"));

		// three of four parts had finished, and the last one fails once
		byte[] firstParts = Arrays.copyOf(clip, clip.length);
		// Zeroes the last 400000 - 300003 = 99997 bytes, as if the fourth part had never been
		// written.
		Arrays.fill(firstParts, 300003, clip.length, (byte) 0);
		Files.write(new File(fresh.sdCardPath).toPath(), firstParts);
		server.requests.clear();
		server.failOnce.add("bytes=299997-400000");
		// Statuses 1, 1, 1, 0 mark the first three parts as done and the fourth as not.
		resume(app, "clip.mp4", 1, 1, 1, 0);
		assertArrayEquals(clip, Files.readAllBytes(new File(fresh.sdCardPath).toPath()));
		// Only the fourth part was asked for: once failing, once more succeeding.
		assertEquals(2, requests("clip.mp4 Range: bytes=299997-400000"));

		// saved in two parts, resumed in four: it starts over
		new File(fresh.sdCardPath).delete();
		// Two saved part states against four configured parts; with the file deleted, a correct
		// result shows the whole file was fetched again.
		resume(app, "clip.mp4", 0, 2);
		assertArrayEquals(clip, Files.readAllBytes(new File(fresh.sdCardPath).toPath()));
	}

	/** A saved item with these part states, set going again as the resume menu item does. */
	private static void resume(BrowserActivity app, String name, Integer... partStatus) {
		DownloadItem item = new DownloadItem(app.appModel);
		item.url = server.url(name);
		item.fileName = name;
		item.fileType = FileTypes.video;
		item.setStatus(DownloadStatus.initialized);
		for (int i = 0; i < partStatus.length; i++) {
			item.downloadedSizes.add(0L);
			item.downloadedStatus.add(partStatus[i]);
		}
		app.appModel.dItems.add(item);
		item.startDownload();
		finish(item);
	}

	@Test
	public void filesTooSmallForTheRangeProbeDownloadWhole() throws Exception {
		// Files of one and two bytes, at or below the size of the 0-1 probe, must still download
		// whole.
		byte[] one = serve("one.bin", 1);
		byte[] two = serve("two.bin", 2);
		BrowserActivity app = startApp();
		DownloadItem item = download(app, "one.bin", "application");
		assertArrayEquals(one, Files.readAllBytes(new File(item.sdCardPath).toPath()));
		// With Range ignored, the two-byte file comes back whole in a single reply.
		server.ignoreRange = true;
		item = download(app, "two.bin", "application");
		assertArrayEquals(two, Files.readAllBytes(new File(item.sdCardPath).toPath()));
	}

	@Test
	public void missingFileLeavesItemResumableAndCellularOffDownloadsNothing() throws Exception {
		BrowserActivity app = startApp();
		// The server has no missing.mp3, so this download cannot complete.
		final DownloadItem missing = startDownload(app, "missing.mp3", "audio");
		// A failed fetch leaves the item paused and initialized, so it can be resumed later.
		waitFor(() -> missing.paused);
		assertEquals(DownloadStatus.initialized, missing.getStatus());
		// The saved line for the first item records initialized, not finished.
		assertTrue(readLines(dataFile("preferences.prf")).get(2).contains("#_#initialized#_#"));

		serve("song.mp3", 1000);
		// Cellular downloads are switched off in the prefs, and Wi-Fi is reported as disconnected,
		// so no network is allowed.
		app.appModel.uPrefs.isMobileNetworkEnabled = false;
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		DownloadItem song = startDownload(app, "song.mp3", "audio");
		// The app asks for the cellular network with a toast instead of starting the download.
		assertEquals(app.getString(R.string.toast_opencellnetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadStatus.initialized, song.getStatus());
		// The pause gives a wrongly started download time to reach the server.
		Thread.sleep(200);
		assertEquals(0, requests("song.mp3"));
		assertTrue(text(app.downloadRows.get(1), R.id.downloadSizeLabel).startsWith("Waiting"));
	}
}
