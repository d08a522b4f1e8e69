/*
 * Tests the app's remote inputs against the test server. GCMIntentService turns a RECEIVE intent
 * into a notification that opens BrowserActivity, and a REGISTRATION intent into a register
 * request carrying the installation id. The install-referrer broadcast is logged only when it has
 * a referrer extra. Remote preferences fetched from the served prefs file change the search sites,
 * home page and sprite, and queue an update download; a reply that is not JSON leaves all of these
 * at their defaults.
 */
package com.manager.android.idm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Push messages, the install referrer and remote preferences against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteTest extends AppTestCase {

	/**
	 * Creates the intent service and sends one start command; the work can end after this returns,
	 * so callers wait for its effects.
	 */
	private static void startService(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void pushMessageNotifiesAndRegistrationIsReported() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A push message shows notification 0, titled with the app name and carrying the message
		// text.
		startService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New videos to download"));
		waitFor(() -> shadowOf(notifications).getNotification(0) != null);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New videos to download", notification.extras.getString(Notification.EXTRA_TEXT));
		// The saved intent of the PendingIntent shows the notification opens BrowserActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BrowserActivity.class.getName(), opens.getComponent().getClassName());

		// A registration id is reported to the server together with this installation's id.
		startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// Waits for the first register request, then checks its full query, with gcmr carrying the
		// registration id.
		waitFor(() -> requests("register?id=") == 1);
		assertEquals(1, requests("register?id=" + Installation.id() + "&gcmr=reg-42"));
	}

	@Test
	public void installReferrerIsRecordedOnlyWhenGiven() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The first broadcast has no referrer and must log nothing; the second carries one.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		File log = dataFile(DefinedConstants.DataLogsFile);
		waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("install referrer"));
		// The extra sleep and idle give the broadcast without a referrer time to log anything it
		// would, before the count below.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Splitting on the phrase and subtracting one counts its occurrences; for example "x
		// install referrer: y" splits into two pieces, giving 1. The log text is the failure
		// message.
		assertEquals(logged, 1, logged.split("install referrer").length - 1);
		assertTrue(logged.contains("install referrer: utm_source=test"));
	}

	@Test
	public void remotePreferencesChangeSettingsHomePageAndOfferTheUpdate() throws Exception {
		// The template's {server} placeholders are replaced with the stub server's base URL, so
		// every link in the prefs points back to the test server.
		String json = new String(Files.readAllBytes(Paths.get("src/test/resources/remote-prefs.json")), StandardCharsets.UTF_8);
		write(new File(served, "prefs"), json.replace("{server}", server.url("")));
		write(new File(served, "home.html"), "<html>new home page</html>");
		// Real PNGs from the app's drawables serve as the engine icon and the home page sprite.
		Files.copy(Paths.get("src/main/res/drawable/search.png"), new File(served, "icon.png").toPath());
		Files.copy(Paths.get("src/main/res/drawable/home.png"), new File(served, "sprite.png").toPath());
		byte[] update = "an apk".getBytes();
		Files.write(new File(served, "update.apk").toPath(), update);

		BrowserActivity app = startApp();
		// The update offered in the prefs shows up as the only download item.
		waitFor(() -> app.appModel.dItems.size() == 1);
		UserPrefs prefs = app.appModel.uPrefs;
		// the second engine's icon is missing: the settings after it are read all the same
		assertArrayEquals(new String[] { "Finder", server.url("find?q="), server.url("icon.png"), "Seeker", "http://seeker.example/seek?q=",
				server.url("missing.png") }, prefs.searchSites);
		assertEquals(server.url("start.html"), prefs.homePageUrl);
		assertEquals(server.url("videos/"), prefs.videoSearchSiteUrl1);
		assertEquals("/5.0", prefs.userAgentAddition);
		assertEquals("133", prefs.homePageVersion);

		// The sprite is fetched in the background, so the test waits until it exists and decodes.
		File sprite = new File(DefinedConstants.DataHomePageSprite);
		waitFor(() -> sprite.exists() && BitmapFactory.decodeFile(sprite.getPath()) != null);
		assertEquals("<html>new home page</html>", new String(Files.readAllBytes(Paths.get(DefinedConstants.DataHomePagePath))));
		Bitmap image = BitmapFactory.decodeFile(sprite.getPath());
		assertEquals(48, image.getWidth());

		DownloadItem apk = app.appModel.dItems.get(0);
		// With no other download running, the update download starts by itself.
		assertEquals(DownloadStatus.started, apk.getStatus());
		app.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> apk.getStatus() == DownloadStatus.finished);
		assertArrayEquals(update, Files.readAllBytes(new File(prefs.downloadApkFolder, "update.apk").toPath()));

		// an update offered while another download runs waits to be started by hand
		apk.setStatus(DownloadStatus.downloading);
		app.appModel.newVersionAvailable("3", server.url("update.apk"), "A newer version");
		assertEquals(DownloadStatus.initialized, app.appModel.dItems.get(1).getStatus());
	}

	@Test
	public void replyThatIsNotJsonLeavesSettingsAsTheyWere() throws Exception {
		// An HTML page served where JSON is expected.
		write(new File(served, "prefs"), "<html>maintenance</html>");
		BrowserActivity app = startApp();
		// The sleep and idle give the fetch and any main-thread follow-up time to run before the
		// checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(DefaultPrefs.searchSites, app.appModel.uPrefs.searchSites);
		assertEquals(DefinedConstants.DataHomePage, app.appModel.uPrefs.homePageUrl);
		assertEquals(DefaultPrefs.videoSearchSiteUrl1, app.appModel.uPrefs.videoSearchSiteUrl1);
		assertEquals(0, app.appModel.dItems.size());
		// No home page was downloaded either.
		assertFalse(new File(DefinedConstants.DataHomePagePath).exists());
	}
}
