package com.manager.android.idm.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher intent under Robolectric, waits until the model has loaded,
 * prints what it holds and shows, and saves a PNG of its window as target/app-window.png.
 * Not a test: README's start command runs it (mvn -B test -Dtest=AppStarter).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter extends AppTestCase {

	@Test
	public void start() throws Exception {
		BrowserActivity app = startApp();
		System.out.println("tab:        " + app.getSupportActionBar().getSelectedTab().getText() + " (" + app.visibleScreen + ")");
		System.out.println("page:       " + app.webView.getUrl());
		System.out.println("downloads:  " + app.appModel.dItems.size() + " in " + app.appModel.uPrefs.downloadMainFolder);
		for (DownloadItem item : app.appModel.dItems)
			System.out.println("            " + item.fileName + " " + item.getStatus() + " " + item.progress);
		System.out.println("sites:      " + app.appModel.uPrefs.visitedSites.size() + " visited, playlist "
				+ app.appModel.uPrefs.playlist.length);
		System.out.println("data file:  " + dataFile(DefinedConstants.DataPrefsFile));

		View window = app.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/app-window.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window:     target/app-window.png");
	}
}
