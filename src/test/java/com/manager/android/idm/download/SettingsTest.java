/*
 * Tests the GeneralPrefs settings screen as BrowserActivity opens it from the options menu and
 * reads its result, the clear commands with their confirm dialogs, and the FolderPickDialog that
 * sets the main download folder. openSettings and closeSettings reproduce the start-for-result
 * round trip that the app relies on to pick up changed values. The folder tests check that rows
 * list only folders, that navigation goes up and home, and that ticking a row saves that row's own
 * path.
 */
package com.manager.android.idm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Settings with their clear commands, and the folder pick. */
public class SettingsTest extends AppTestCase {

	/**
	 * Clicks the options item, takes the intent BrowserActivity started for a result, checks its
	 * target, and builds the settings activity from that same intent.
	 */
	private static GeneralPrefs openSettings(BrowserActivity app) {
		shadowOf(app).clickMenuItem(MenuItemTypes.mainOptions);
		Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(GeneralPrefs.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(GeneralPrefs.class, request).setup().get();
	}

	/**
	 * Finishes the settings and delivers their result intent back as RESULT_OK; this delivery is
	 * what makes the app apply the changed values.
	 */
	private static void closeSettings(BrowserActivity app, GeneralPrefs settings) {
		settings.finish();
		shadowOf(app).receiveResult(new Intent(app, GeneralPrefs.class), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
	}

	/**
	 * Calls the preference's click listener directly, presses the given button on the confirm
	 * dialog it opened, and idles the main looper so that work posted by the answer runs before
	 * the checks.
	 */
	private static void answer(GeneralPrefs settings, String key, int button) {
		Preference clear = settings.findPreference(key);
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedSettingsReachTheModelAndTheSavedFile() throws Exception {
		BrowserActivity app = startApp();
		GeneralPrefs settings = openSettings(app);
		((ListPreference) settings.findPreference("parallelDownloadParts")).setValue("8");
		((ListPreference) settings.findPreference("bufferSizeList")).setValue("8192");
		((CheckBoxPreference) settings.findPreference("browserJavaScriptEnabled")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("browserSecretMode")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("downloadFromCellularNetworkEnabled")).setChecked(false);
		closeSettings(app, settings);

		assertEquals(8, app.appModel.uPrefs.parallelDownloadPart);
		assertEquals(8192, app.appModel.uPrefs.bufferSize);
		assertFalse(app.appModel.uPrefs.isJavaScriptEnabled);
		assertFalse(app.webView.getSettings().getJavaScriptEnabled());
		// Turning secret mode on shows up as browser logging turned off.
		assertFalse(app.appModel.uPrefs.isBrowserLogEnabled);
		assertFalse(app.appModel.uPrefs.isMobileNetworkEnabled);

		// The saved file begins with the version "420" and then the item count; the loop skips
		// that many item lines so readSettings420 starts at the settings block.
		BufferedReader reader = new BufferedReader(new FileReader(dataFile("preferences.prf")));
		assertEquals("420", reader.readLine());
		for (int items = Integer.parseInt(reader.readLine()); items > 0; items--)
			reader.readLine();
		UserPrefs saved = new UserPrefs();
		saved.readSettings420(reader);
		reader.close();
		assertEquals(8, saved.parallelDownloadPart);
		assertEquals(8192, saved.bufferSize);
		assertFalse(saved.isJavaScriptEnabled);
		assertFalse(saved.isBrowserLogEnabled);
		assertFalse(saved.isMobileNetworkEnabled);
	}

	@Test
	public void clearCommandsAnsweredNoKeepAndYesClear() {
		BrowserActivity app = startApp();
		// One download item and two playlist entries give each clear command something to remove.
		app.appModel.dItems.add(new DownloadItem(app.appModel));
		app.appModel.uPrefs.playlist = new String[] { "/sdcard/a.mp3", "/sdcard/b.mp3" };
		app.refreshPlaylist();
		int sites = app.appModel.uPrefs.visitedSites.size();

		GeneralPrefs settings = openSettings(app);
		// Answering No keeps the history and shows no toast.
		answer(settings, "clearBrowserHistory", AlertDialog.BUTTON_NEGATIVE);
		closeSettings(app, settings);
		assertEquals(sites, app.appModel.uPrefs.visitedSites.size());
		assertNull(ShadowToast.getLatestToast());

		settings = openSettings(app);
		answer(settings, "clearBrowserHistory", AlertDialog.BUTTON_POSITIVE);
		answer(settings, "clearDownloadList", AlertDialog.BUTTON_POSITIVE);
		answer(settings, "clearPlayList", AlertDialog.BUTTON_POSITIVE);
		closeSettings(app, settings);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.settings_clearbrowserhistory_toast)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.settings_cleardownloadhistory_toast)));
		// The playlist toast is the latest because clearPlayList was answered last.
		assertEquals(app.getString(R.string.settings_clearplaylist_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.appModel.uPrefs.visitedSites.size());
		assertEquals(0, app.appModel.dItems.size());
		assertEquals(0, app.appModel.uPrefs.playlist.length);
		// Clearing the playlist also empties the player tab's rows.
		assertEquals(0, ((LinearLayout) app.findViewById(R.id.playerListLayout)).getChildCount());
		app.addressBar.setText("yahoo");
		waitFor(() -> app.suggestAdapter.getCount() == 1);
	}

	@Test
	public void folderPickBrowsesSubFoldersAndSavesTheTickedOne() throws Exception {
		// Two folders and a plain file under the main folder; only the folders should be listed.
		File main = new File(DefaultPrefs.downloadMainFolder);
		new File(main, "Music").mkdirs();
		new File(main, "Video/Clips").mkdirs();
		write(new File(main, "notes.txt"), "not a folder");

		// Built without an intent, as when the settings are opened on their own.
		GeneralPrefs settings = Robolectric.buildActivity(GeneralPrefs.class).setup().get();
		Preference folder = settings.findPreference("downloadMainFolder");
		// Clicking the folder preference starts FolderPickDialog for a result, and the dialog is
		// then built from that intent.
		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		FolderPickDialog dialog = Robolectric.buildActivity(FolderPickDialog.class, pick.intent).setup().get();
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.filesItemListLayout);
		assertEquals(main.getAbsolutePath(), text(dialog, R.id.folderPathText));
		// Music and Video are listed; notes.txt is not.
		assertEquals(2, rows.getChildCount());

		row(rows, "Video").rootView.performClick();
		assertEquals(new File(main, "Video").getAbsolutePath(), text(dialog, R.id.folderPathText));
		assertEquals(1, rows.getChildCount());
		// Two steps up go from Video to the main folder and then past it to its parent, so
		// navigation is not stopped at the main folder.
		shadowOf(dialog).clickMenuItem(MenuItemTypes.fileParentFolder);
		assertEquals(main.getAbsolutePath(), text(dialog, R.id.folderPathText));
		shadowOf(dialog).clickMenuItem(MenuItemTypes.fileParentFolder);
		assertEquals(main.getParent(), text(dialog, R.id.folderPathText));
		shadowOf(dialog).clickMenuItem(MenuItemTypes.fileHomeFolder);
		assertEquals(main.getAbsolutePath(), text(dialog, R.id.folderPathText));

		// Ticking a row's checkbox saves that folder, sets RESULT_OK and finishes the dialog
		// without any further step.
		row(rows, "Video").checkBox.performClick();
		String picked = new File(main, "Video").getAbsolutePath();
		assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(dialog).getString("downloadMainFolder", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
		// Delivering the result to the settings shows the picked path as the preference summary.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals(picked, folder.getSummary());

		// A new download dialog now files music under the picked folder.
		Activity download = Robolectric.buildActivity(DownloadFileDialog.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/song.mp3"))).setup().get();
		assertEquals(picked + "/Music/", text(download, R.id.downloadDialogFolderPathText));
	}

	@Test
	public void folderPickRowsKeepTheirFolderWhenTheFolderChanges() throws Exception {
		File main = new File(DefaultPrefs.downloadMainFolder);
		new File(main, "Music/Albums").mkdirs();
		new File(main, "Video/Clips").mkdirs();
		// Built without an intent; the rows below are read back by position.
		FolderPickDialog dialog = Robolectric.buildActivity(FolderPickDialog.class).setup().get();
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.filesItemListLayout);
		String first = ((FilesLayout) rows.getChildAt(0)).absolutePath;
		FilesLayout second = (FilesLayout) rows.getChildAt(1);
		// Deleting the first row's folder leaves the second row's click to depend only on the path
		// that row holds.
		deleteTree(new File(first));
		second.rootView.performClick();
		assertEquals(second.absolutePath, text(dialog, R.id.folderPathText));

		// The folder is recreated so that the main folder's listing is the same again after going
		// up.
		new File(first).mkdirs();
		shadowOf(dialog).clickMenuItem(MenuItemTypes.fileParentFolder);
		first = ((FilesLayout) rows.getChildAt(0)).absolutePath;
		second = (FilesLayout) rows.getChildAt(1);
		deleteTree(new File(first));
		// Ticking must save the path of the row that was ticked, even though the folder in the
		// first row was deleted.
		second.checkBox.performClick();
		assertEquals(second.absolutePath, PreferenceManager.getDefaultSharedPreferences(dialog).getString("downloadMainFolder", ""));
	}
}
