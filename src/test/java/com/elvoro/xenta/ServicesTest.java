package com.elvoro.xenta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Switch;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.login.WelcomeActivity;
import com.elvoro.xenta.stub.PushServer;
import com.elvoro.xenta.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Settings and the update check (JOBS §11) and the push side of alarms (§8), with the stand-in
 * update server, push server and push provider, and the stand-in recorder "office" (127.0.0.1:9000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServicesTest.TestApplication.class)
public class ServicesTest {
	/** The app's own Application; only Robolectric's onTerminate after each test must not exit the JVM. */
	public static class TestApplication extends GlobalApplication {
		@Override
		public void onTerminate() {
			quitThread();
		}
	}

	private Application mApp;
	private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Live.reset();
		Field field = GlobalAppManager.class.getDeclaredField("singleton");
		field.setAccessible(true);
		field.set(null, null);
		GlobalAppManager.getInstance().init(mApp);
		UpdateServer.start(0);
		System.setProperty("xenta.update.url", UpdateServer.getVersionUrl());
		int port = PushServer.start(0);
		System.setProperty("xenta.udp.server.ip", "127.0.0.1");
		System.setProperty("xenta.udp.server.port", String.valueOf(port));
		System.setProperty("xenta.udp.push.port", String.valueOf(port));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : mControllers) {
			c.pause().stop().destroy();
		}
		UpdateServer.stop();
		PushServer.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
			idle();
		}
		fail("timed out waiting for " + what);
	}

	private MainActivity startMain(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mControllers.add(c);
		idle();
		return c.get();
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The launcher's start: WelcomeActivity's surface appears and its fade thread runs. */
	private void startWelcome() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ViewGroup content = (ViewGroup) c.get().findViewById(android.R.id.content);
		SurfaceView view = (SurfaceView) content.getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	private Device saveOfficeWithChannelsSelected() {
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName("Office DVR");
		info.setRegMode(0);
		info.setDeviceIpAddress("127.0.0.1");
		info.setDevicePort("9000");
		info.setChannelCount(4);
		GlobalAppManager.getInstance().addDevice(info);
		Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(info.getDeviceID());
		for (Channel channel : device.getChannelList()) {
			channel.setIsSelected(1);
		}
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		return device;
	}

	/** Push on as the device list does it: the provider's id goes to the recorder, the device keeps UID, handle and key. */
	private Device officeWithPushOn() throws Exception {
		final Device device = saveOfficeWithChannelsSelected();
		waitFor("push registration", () -> GlobalApplication.getInstance().getPushManager().getRegisterID() != null);
		assertTrue(device.openDevice() >= 0);
		assertTrue(device.addPushToServer());
		GlobalAppManager.getInstance().updateDevice(device);
		assertEquals("PUSH-OFFICE-0001", device.getPushUID());
		return device;
	}

	@Test
	public void settingsSwitchesChangeTheNextStart() {
		saveOfficeWithChannelsSelected();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		MainActivity activity = startMain(null);
		assertEquals(MainActivity.SHOW_MODE_CONFIG, activity.getShowMode());

		activity.getMenuBar().getMenuRightLayout().performClick();
		idle();
		Switch wifi = (Switch) activity.findViewById(R.id.sysconfig_wifi_switch);
		Switch data = (Switch) activity.findViewById(R.id.sysconfig_data_switch);
		assertTrue(wifi.isChecked());
		assertFalse(data.isChecked());
		data.performClick();
		wifi.performClick();
		mControllers.remove(0).pause().stop().destroy();

		activity = startMain(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("mobile data on: the player opens", MainActivity.SHOW_MODE_PLAYER, activity.getShowMode());
		mControllers.remove(0).pause().stop().destroy();

		setNetwork(ConnectivityManager.TYPE_WIFI);
		activity = startMain(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Wi-Fi off: the player stays down", MainActivity.SHOW_MODE_CONFIG, activity.getShowMode());
	}

	@Test
	public void newerServerVersionBringsDialogAndDownload() throws Exception {
		final File apk = new File(GlobalApplication.getInstance().getSdCardPath(), "xenta.apk");
		apk.delete();
		UpdateServer.setVersion(2, "1.1");
		startWelcome();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("1.0") && message.contains("1.1"));
		assertNull("nothing goes on before a choice", nextStarted());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final List<Intent> started = new ArrayList<Intent>();
		waitFor("MainActivity and the installer", () -> {
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				started.add(i);
			}
			return started.size() == 2;
		});
		assertArrayEquals(UpdateServer.getApk(), Files.readAllBytes(apk.toPath()));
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
		assertNull(GlobalApplication.getInstance().getUpdateManager().getServerVersion());
	}

	/** The push server (push off is in AlarmTest) also answers the e-mail query with the P2P recorders mailing to that address. */
	@Test
	public void emailQueryGetsTheRecordersOfThatAddress() throws Exception {
		Device device = saveOfficeWithChannelsSelected();
		assertTrue(device.sendQueryToServer("logistics@mail.example"));
		assertEquals("XNTA8C3D2E1F0", device.getReceiveInfo().getUdpDeviceInfos().get(0).getDeviceUID());
	}

	@Test
	public void alarmPushOnTopShowsTheDialogAndOkOpensTheAlarmedChannels() throws Exception {
		final MainActivity activity = startMain(null);
		officeWithPushOn();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(mApp, MainActivity.class);
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Live.raiseAlarm("127.0.0.1", 0x3, 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("alarm dialog", dialog);
		assertEquals("Alarm Motion detection on device Office DVR. Open live view?", shadowOf(dialog).getMessage().toString());
		assertEquals(0, shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		final List<Channel> alarmed = GlobalAppManager.getInstance().getAlarmSelChannels();
		assertEquals(2, alarmed.size());
		assertEquals(0, alarmed.get(0).getChannelId());
		assertEquals(1, alarmed.get(1).getChannelId());
		waitFor("the alarmed channels in preview", () -> activity.getIsInPreviewPlayer()
				&& alarmed.get(0).getIsChannelOpen() && alarmed.get(1).getIsChannelOpen());
	}

	@Test
	public void alarmPushInTheBackgroundNotifiesAndTheNotificationOpensTheDialog() throws Exception {
		startMain(null);
		officeWithPushOn();
		mControllers.remove(0).pause().stop().destroy();

		Live.raiseAlarm("127.0.0.1", 0x2, 1);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(nm).getAllNotifications();
		assertEquals(1, notifications.size());
		Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("IsFromNotify", false));
		assertEquals("2", intent.getStringExtra("ALMCHN"));
		assertNull("no dialog before the tap", ShadowAlertDialog.getLatestAlertDialog());

		startMain(intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("alarm dialog", dialog);
		assertEquals("Alarm Video loss on device Office DVR. Open live view?", shadowOf(dialog).getMessage().toString());
	}
}
