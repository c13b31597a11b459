package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.login.WelcomeActivity;

/**
 * The app's start, from the launcher: a device saved in the database shows as a row in MainActivity's list.
 * It also prints what the screen shows and saves it as target/screen.png (README: starting the app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void savedDeviceShowsInTheListAfterTheStart() throws Exception {
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName("Office DVR");
		info.setRegMode(0);
		info.setDeviceIpAddress("127.0.0.1");
		info.setDevicePort("9000");
		GlobalAppManager.getInstance().addDevice(info);
		// A new start reads the devices back from the database.
		Field singleton = GlobalAppManager.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		GlobalAppManager.getInstance().init(RuntimeEnvironment.getApplication());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		SurfaceView logo = (SurfaceView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(logo).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(logo.getHolder());
		}
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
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
