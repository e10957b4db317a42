/*
 * Starts SplashActivity through Screens.launch on a 360x640 dp xhdpi screen. It prints the
 * activity, its fragment, its title, and either the intro URL or the row count, then draws the
 * decor view into target/start.png. The NATIVE graphics mode makes drawing produce real pixels.
 */
package com.selvitia.fitline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Not a test: starts the app as the launcher does, prints its first screen and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		SplashActivity activity = Screens.launch().get();
		PMPhotoList list = Screens.photoList(activity);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " showing "
				+ list.getClass().getSimpleName() + ", title \"" + activity.getSupportActionBar().getTitle() + "\"");
		System.out.println(list.listView.getAdapter().getCount() == 0 ? "Intro page: " + shadowOf(list.webView).getLastLoadedUrl()
				: "Rows: " + list.listView.getAdapter().getCount());
		View decor = activity.getWindow().getDecorView();
		// At xhdpi one dp is two pixels, so the 360 dp wide screen gives a bitmap 720 pixels wide.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target", "start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
