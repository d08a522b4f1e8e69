package com.manager.android.idm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** The address bar with suggestions and visited sites, the hand-offs and the full-screen video. */
public class BrowserTest extends AppTestCase {

	private static void type(BrowserActivity app, String text) {
		app.addressBar.setText(text);
		waitFor(() -> app.suggestAdapter.getCount() > 0 && app.suggestAdapter.getItem(0).url.endsWith(text));
	}

	@Test
	public void typedTextSuggestsSearchFirstThenMatchingSites() {
		BrowserActivity app = startApp();
		type(app, "YAHOO");
		assertEquals(2, app.suggestAdapter.getCount());
		assertEquals(1, app.suggestAdapter.getItem(0).actionType);
		assertEquals("Search: YAHOO", app.suggestAdapter.getItem(0).url);
		assertEquals("http://m.yahoo.com", app.suggestAdapter.getItem(1).url);
	}

	@Test
	public void pickingASuggestionOrTypingAnAddressLoadsIt() {
		BrowserActivity app = startApp();
		ShadowWebView web = shadowOf(app.webView);
		type(app, "twitter");
		app.addressBar.getOnItemClickListener().onItemClick(null, null, 1, 1);
		assertEquals("http://twitter.com", web.getLastLoadedUrl());

		app.appModel.uPrefs.selectedSearchEngineId = 2;
		type(app, "cat videos");
		app.addressBar.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("http://www.youtube.com/results?search_query=cat+videos", web.getLastLoadedUrl());

		app.appModel.uPrefs.selectedSearchEngineId = 0;
		type(app, "kittens");
		app.addressBar.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("http://www.youtube.com/results?search_query=cat+videos", web.getLastLoadedUrl());

		app.addressBar.setText("example.org/x");
		app.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.org/x", web.getLastLoadedUrl());
	}

	private static void finishPage(BrowserActivity app, String url) {
		shadowOf(app.webView).performSuccessfulPageLoadClientCallbacks();
		app.webView.loadUrl(url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedPagesAreRecordedUnlessSecretMode() {
		BrowserActivity app = startApp();
		int sites = app.appModel.uPrefs.visitedSites.size();
		finishPage(app, "http://news.example/today");
		finishPage(app, "http://news.example/today");
		SiteParams site = app.appModel.uPrefs.visitedSites.get(sites);
		assertEquals("http://news.example/today", site.url);
		assertEquals("news.example", site.domain);
		assertEquals(2, site.visitCount);
		assertEquals(2, app.appModel.uPrefs.browsedPageCount);
		type(app, "news");
		assertEquals("http://news.example/today", app.suggestAdapter.getItem(1).url);

		app.appModel.uPrefs.isBrowserLogEnabled = false;
		finishPage(app, "http://secret.example/");
		assertEquals(sites + 1, app.appModel.uPrefs.visitedSites.size());
		assertEquals(2, app.appModel.uPrefs.browsedPageCount);
	}

	private static Activity dialogFor(String url, String fileName) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (fileName != null)
			view.putExtra("fileName", fileName);
		return Robolectric.buildActivity(DownloadFileDialog.class, view).setup().get();
	}

	@Test
	public void dialogBrowseAndVideoSearchHandOffsLoadInTheBrowser() {
		BrowserActivity app = startApp();
		Activity dialog = dialogFor("http://example.org/index.html", "My page");
		dialog.findViewById(R.id.downloadDialogBrowseButton).performClick();
		Intent browse = shadowOf(dialog).getNextStartedActivity();
		assertEquals("browse", browse.getStringExtra("type"));
		app.onNewIntent(browse);
		assertEquals("http://example.org/index.html", shadowOf(app.webView).getLastLoadedUrl());

		dialog = dialogFor("http://www.youtube.com/watch?v=abc", "funny cats");
		dialog.findViewById(R.id.downloadDialogSearchButton).performClick();
		app.onNewIntent(shadowOf(dialog).getNextStartedActivity());
		assertEquals(DefaultPrefs.videoSearchSiteUrl1 + "funny+cats", shadowOf(app.webView).getLastLoadedUrl());
	}

	@Test
	public void downloadLinkInPageOpensDialogAndWatchPlaysFullScreen() {
		BrowserActivity app = startApp();
		ShadowWebView web = shadowOf(app.webView);
		web.getDownloadListener().onDownloadStart("http://127.0.0.1/clip.mp4", "agent", "", "video/mp4", 1000);
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(DownloadFileDialog.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1/clip.mp4", request.intent.getDataString());
		assertEquals("true", request.intent.getStringExtra("fromApp"));
		assertEquals(DefinedConstants.DataHomePage, request.intent.getStringExtra("fromPage"));
		assertEquals("video", request.intent.getStringExtra("category"));

		Activity dialog = Robolectric.buildActivity(DownloadFileDialog.class, request.intent).setup().get();
		dialog.findViewById(R.id.downloadDialogWatchButton).performClick();
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals("stop_video", result.getStringExtra("type"));
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, result);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("http://127.0.0.1/clip.mp4", player.getStringExtra("videoPath"));
	}

	@Test
	public void fullscreenPlayerPlaysFromSeekAndFinishesOnCompletion() {
		Intent intent = new Intent().putExtra("videoPath", "/sdcard/clip.mp4").putExtra("seek", 1500);
		FullscreenVideoPlayer player = Robolectric.buildActivity(FullscreenVideoPlayer.class, intent).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.myFullVideoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/sdcard/clip.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals(1500, video.getCurrentPosition());
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		intent = new Intent().putExtra("videoPath", "");
		player = Robolectric.buildActivity(FullscreenVideoPlayer.class, intent).setup().get();
		shadow = shadowOf((VideoView) player.findViewById(R.id.myFullVideoView));
		assertNotEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertFalse(player.isFinishing());
	}
}
