package com.elvoro.xenta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;

import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.stub.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the update check, with the stand-in update server and the stand-in recorder
 * "office".
 */
public class ServicesTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		UpdateServer.start(0);
		// The URL is taken from the server after it starts rather than built from a fixed address.
		System.setProperty("xenta.update.url", UpdateServer.getVersionUrl());
	}

	/**
	 * A negative type means no active network (null); any other type gives a connected network of
	 * that type.
	 */
	private static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void settingsSwitchesChangeTheNextStart() {
		// Selects every channel of the saved recorder and records the selection, so a start has
		// channels to open in the player.
		for (Channel channel : save(OFFICE).getChannelList()) {
			channel.setIsSelected(1);
		}
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		MainActivity activity = startMain();
		// On mobile data with the default switches, the start stays on the config screen.
		assertEquals(MainActivity.SHOW_MODE_CONFIG, activity.getShowMode());

		activity.getMenuBar().getMenuRightLayout().performClick();
		idle();
		Switch wifi = (Switch) activity.findViewById(R.id.sysconfig_wifi_switch);
		Switch data = (Switch) activity.findViewById(R.id.sysconfig_data_switch);
		// Default switches: Wi-Fi on, mobile data off; the next two clicks flip both.
		assertTrue(wifi.isChecked());
		assertFalse(data.isChecked());
		data.performClick();
		wifi.performClick();
		closeMain();

		activity = startMain();
		idle(1000);
		assertEquals("mobile data on: the player opens", MainActivity.SHOW_MODE_PLAYER, activity.getShowMode());
		closeMain();

		setNetwork(ConnectivityManager.TYPE_WIFI);
		activity = startMain();
		idle(1000);
		assertEquals("Wi-Fi off: the player stays down", MainActivity.SHOW_MODE_CONFIG, activity.getShowMode());
	}

	@Test
	public void newerServerVersionBringsDialogAndDownload() throws Exception {
		final File apk = new File(GlobalApplication.getInstance().getSdCardPath(), "xenta.apk");
		// Removes a leftover APK so that the byte comparison below reads only the new download.
		apk.delete();
		// Version 2 ("1.1") is newer than the app's "1.0", which the dialog message names
		// alongside it.
		UpdateServer.setVersion(2, "1.1");
		startWelcome();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("1.0") && message.contains("1.1"));
		assertNull("nothing goes on before a choice", nextStarted());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final List<Intent> started = new ArrayList<Intent>();
		// Both intents may arrive in either order; each poll drains everything started so far.
		waitFor("MainActivity and the installer", () -> {
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				started.add(i);
			}
			return started.size() == 2;
		});
		assertArrayEquals(UpdateServer.getApk(), Files.readAllBytes(apk.toPath()));
		// The installer intent is the one without a component; it carries a VIEW action and an APK
		// type instead.
		Intent main = started.get(0).getComponent() != null ? started.get(0) : started.get(1);
		Intent install = main == started.get(0) ? started.get(1) : started.get(0);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void equalServerVersionGoesStraightOn() throws Exception {
		UpdateServer.setVersion(1, "1.0");
		startWelcome();
		waitFor("MainActivity", () -> {
			Intent i = nextStarted();
			return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkGoesStraightOnWithoutAsking() throws Exception {
		UpdateServer.setVersion(2, "1.1");
		setNetwork(-1);
		startWelcome();
		waitFor("MainActivity", () -> nextStarted() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With no network, the server is never asked, so no server version is stored.
		assertNull(GlobalApplication.getInstance().getUpdateManager().getServerVersion());
	}
}
