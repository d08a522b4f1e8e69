package com.manager.android.idm.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.FileServer;

/**
 * Each test starts from empty external storage and a stub server on 127.0.0.1 serving an empty
 * folder; the app's remote addresses point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final File storage = new File("target/test-storage").getAbsoluteFile();
	public static final File served = new File("target/test-served").getAbsoluteFile();
	public static FileServer server;
	/** The controller of the app that startApp started last. */
	public static ActivityController<BrowserActivity> started;

	@Before
	public void setUpStorageAndServer() throws IOException {
		deleteTree(storage);
		deleteTree(served);
		storage.mkdirs();
		served.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		if (server == null)
			server = new FileServer(served, 0);
		server.ignoreRange = false;
		server.chunkDelayMillis = 0;
		server.requests.clear();
		server.failOnce.clear();
		DefaultPrefs.remotePrefsUrl = server.url("prefs?v=");
		DefaultPrefs.gcmRegistryUrl = server.url("register?id=");
	}

	/**
	 * Starts the app from its launcher intent and waits until the model has loaded and its start
	 * task is done: that task saves preferences.prf, then asks the server for remote preferences.
	 */
	public static BrowserActivity startApp() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.manager.android.idm.download");
		final int asked = requests("prefs?v=");
		started = Robolectric.buildActivity(BrowserActivity.class, launcher).setup();
		final BrowserActivity activity = started.get();
		waitFor(() -> activity.modelLoaded && requests("prefs?v=") > asked);
		return activity;
	}

	/** How many requests the stub server had for paths that start with this text. */
	public static int requests(String path) {
		int count = 0;
		for (String request : server.requests.toArray(new String[0]))
			if (request.startsWith("GET /" + path))
				count++;
		return count;
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The FilesLayout row of a list that shows the file of this name. */
	public static FilesLayout row(LinearLayout rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((FilesLayout) rows.getChildAt(i)).absolutePath.endsWith("/" + name))
				return (FilesLayout) rows.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}

	public static File dataFile(String name) {
		return new File(storage, DefinedConstants.DataFilesFolder + "/" + name);
	}

	public static List<String> readLines(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}
}
