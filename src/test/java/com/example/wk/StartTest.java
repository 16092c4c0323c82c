/*
 * Checks that the app starts on its login screen and saves a picture of that screen. The test
 * launches through AppRun and asserts the activity is a LoginActivity. It then draws the window's
 * decor view into an ARGB_8888 bitmap, under native graphics mode, and writes it as a PNG.
 */
package com.example.wk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.wk.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: the backend stand-in, the Application, then the launcher; its screen is saved to start.png in the build dir. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startsAtLoginAndSavesItsPicture() throws Exception {
		Activity a = AppRun.launch();
		assertTrue(a instanceof LoginActivity);
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// getResource("/") gives the test classes output directory, and start.png goes into its
		// parent directory.
		File out = new File(new File(StartTest.class.getResource("/").toURI()).getParentFile(), "start.png");
		OutputStream o = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		// A non-empty file shows the PNG was actually written.
		assertTrue(out.length() > 0);
	}
}
