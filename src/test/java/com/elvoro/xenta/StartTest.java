package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start, from the launcher: a device saved in the database shows as a row in MainActivity's list.
 * It also prints what the screen shows and saves it as target/screen.png (README: starting the app).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

	@Test
	public void savedDeviceShowsInTheListAfterTheStart() throws Exception {
		save(OFFICE);
		// A new start reads the devices back from the database.
		restart();

		startWelcome();
		Intent[] next = new Intent[1];
		waitFor("the next activity", () -> (next[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

		MainActivity main = startMain(next[0]);
		ListView list = (ListView) main.findViewById(R.id.deviceconfig_list_fragment_listview);
		StringBuilder rows = new StringBuilder();
		texts(list, rows);
		assertTrue(rows.toString(), rows.toString().contains("Office DVR"));

		View root = main.getWindow().getDecorView();
		StringBuilder screen = new StringBuilder();
		texts(root, screen);
		System.out.println("Screen shows:\n" + screen);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	@Test
	public void aSurfaceMadeAgainDuringTheFadeStartsMainActivityOnce() throws Exception {
		SurfaceView logo = startWelcome();
		// the screen goes off and on while the logo fades in: the surface is made again
		surfaceCreated(logo);
		waitFor("the next activity", () -> nextStarted() != null);
		Thread.sleep(1000);
		idle();
		assertNull(nextStarted());
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
