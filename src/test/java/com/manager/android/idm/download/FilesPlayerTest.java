/*
 * Exercises the files tab (navigation index 2) and the player tab (index 3) of BrowserActivity. In
 * the files tab it checks folder navigation, size labels, type icons, thumbnails built in the
 * background, and the parent and home menu items. In the player tab it checks that tapped files
 * join the playlist, that the progress bar tracks a Robolectric media player, that pause and play
 * work, and that the playlist survives a fresh activity. NATIVE graphics mode lets PNGs really be
 * encoded and decoded.
 */
package com.manager.android.idm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The files tab with thumbnails and the player tab with its progress bar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesPlayerTest extends AppTestCase {

	/**
	 * Text of the row's size label, which shows a byte size for files and an entry count for
	 * folders.
	 */
	private static String size(FilesLayout row) {
		return text(row, R.id.fileSizeLabel);
	}

	/**
	 * The resource id the row's icon was built from; a thumbnail drawn from a file has no such id,
	 * so the value changes once the thumbnail is in place.
	 */
	private static int icon(FilesLayout row) {
		return shadowOf(((ImageView) row.findViewById(R.id.fileTypeImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void filesTabListsOpensGoesUpAndMakesThumbnails() throws Exception {
		BrowserActivity app = startApp();
		File box = new File(app.appModel.uPrefs.downloadOtherFolder, "box");
		new File(box, "sub").mkdirs();
		write(new File(box, "sub/a.txt"), "a");
		// 3000 NUL characters; at one byte each that is 3000 / 1024 ≈ 2.93 KB, which the label
		// shows as 2.9KB.
		write(new File(box, "tune.mp3"), new String(new char[3000]));
		FileOutputStream png = new FileOutputStream(new File(box, "pic.png"));
		// A 200 x 100 image gives the thumbnail code something to scale down.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		// Index 2 of the action bar navigation is the files tab, which opens at the main download
		// folder.
		app.getSupportActionBar().setSelectedNavigationItem(2);
		LinearLayout rows = (LinearLayout) app.findViewById(R.id.filesListLayout);
		assertEquals(app.appModel.uPrefs.downloadMainFolder, app.filesFolder.getPath());
		row(rows, "Other").rootView.performClick();
		row(rows, "box").rootView.performClick();
		// Three entries in box: the sub folder, tune.mp3 and pic.png.
		assertEquals(3, rows.getChildCount());
		assertEquals("1 items", size(row(rows, "sub")));
		assertEquals(R.drawable.folder, icon(row(rows, "sub")));
		assertEquals("2.9KB", size(row(rows, "tune.mp3")));
		assertEquals(R.drawable.music_file, icon(row(rows, "tune.mp3")));

		// The thumbnail is cached in the data folder under the hash of the image's absolute path,
		// with .png added.
		String thumb = dataFile(row(rows, "pic.png").getPathHash(new File(box, "pic.png").getAbsolutePath()) + ".png").getPath();
		assertEquals(R.drawable.image_file, icon(row(rows, "pic.png")));
		// The generic image icon is shown first and is replaced once the thumbnail has been made.
		waitFor(() -> icon(row(rows, "pic.png")) != R.drawable.image_file);
		Bitmap thumbnail = BitmapFactory.decodeFile(thumb);
		// The 200 x 100 source becomes a square 64 x 64 thumbnail.
		assertEquals(64, thumbnail.getWidth());
		assertEquals(64, thumbnail.getHeight());

		row(rows, "sub").rootView.performClick();
		assertEquals(1, rows.getChildCount());
		// Two steps up go from sub to box and then to Other.
		shadowOf(app).clickMenuItem(MenuItemTypes.fileParentFolder);
		shadowOf(app).clickMenuItem(MenuItemTypes.fileParentFolder);
		assertEquals(app.appModel.uPrefs.downloadOtherFolder, app.filesFolder.getPath());
		shadowOf(app).clickMenuItem(MenuItemTypes.fileHomeFolder);
		assertEquals(app.appModel.uPrefs.downloadMainFolder, app.filesFolder.getPath());
	}

	@Test
	public void playlistPlaysWithProgressAndSurvivesARestart() throws Exception {
		BrowserActivity app = startApp();
		File song = new File(app.appModel.uPrefs.downloadMusicFolder, "song.mp3");
		write(song, "not really music");
		// Registers a 60000 ms duration for the file's path, so the shadow media player can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		app.getSupportActionBar().setSelectedNavigationItem(2);
		LinearLayout files = (LinearLayout) app.findViewById(R.id.filesListLayout);
		row(files, "Music").rootView.performClick();
		row(files, "song.mp3").rootView.performClick();
		// Tapping the song twice leaves it in the playlist only once, but each tap counts as a
		// play.
		row(files, "song.mp3").rootView.performClick();
		assertArrayEquals(new String[] { song.getAbsolutePath() }, app.appModel.uPrefs.playlist);
		assertEquals(2, app.appModel.uPrefs.playedMusicCount);

		app.getSupportActionBar().setSelectedNavigationItem(3);
		LinearLayout playlist = (LinearLayout) app.findViewById(R.id.playerListLayout);
		assertEquals(1, playlist.getChildCount());
		row(playlist, "song.mp3").rootView.performClick();
		assertEquals(3, app.appModel.uPrefs.playedMusicCount);
		assertTrue(app.appModel.playerProgress);
		// Moves the main looper's clock on five seconds so that the scheduled progress updates
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ProgressBar bar = (ProgressBar) app.findViewById(R.id.playerProgressBar);
		waitFor(() -> bar.getProgress() >= 5000);
		// The bar's maximum is the media duration in milliseconds.
		assertEquals(60000, bar.getMax());

		shadowOf(app).clickMenuItem(MenuItemTypes.mediaPauseMedia);
		assertFalse(app.mediaPlayer.isPlaying());
		shadowOf(app).clickMenuItem(MenuItemTypes.mediaPlayMedia);
		assertTrue(app.mediaPlayer.isPlaying());

		// started is paused before a new activity is built, and the new one must find the same
		// playlist.
		started.pause();
		BrowserActivity again = startApp();
		assertArrayEquals(new String[] { song.getAbsolutePath() }, again.appModel.uPrefs.playlist);
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.playerListLayout)).getChildCount());
	}
}
