package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.stub.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Alarms (JOBS §8) from the device list's alarm panel: arming and push on/off on the stand-in
 * recorder "office" (127.0.0.1:9000), with push off cancelled at the stand-in push server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final String OFFICE = "127.0.0.1";
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private Device mDevice;

	@Before
	public void setUp() throws Exception {
		Live.reset();
		resetAppManager();
		int port = PushServer.start(0);
		System.setProperty("xenta.udp.server.ip", "127.0.0.1");
		System.setProperty("xenta.udp.server.port", String.valueOf(port));
		System.setProperty("xenta.udp.push.port", String.valueOf(port));

		// the office recorder as the edit screen saves it: push capable, so its row has the alarm icon
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName("Office DVR");
		info.setRegMode(0);
		info.setDeviceIpAddress(OFFICE);
		info.setDevicePort("9000");
		info.setChannelCount(4);
		info.setDeviceType(1);
		GlobalAppManager.getInstance().addDevice(info);
		start();
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
		PushServer.stop();
	}

	/** The app keeps GlobalAppManager in a static; a start reads the devices from the database again. */
	private static void resetAppManager() throws Exception {
		GlobalAppManager.getInstance().closeDB();
		Field field = GlobalAppManager.class.getDeclaredField("singleton");
		field.setAccessible(true);
		field.set(null, null);
		GlobalAppManager.getInstance().init(RuntimeEnvironment.getApplication());
	}

	private void start() throws Exception {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mDevice = GlobalAppManager.getInstance().getDeviceAtIndex(0);
		idle();
		waitFor("push registration", () -> GlobalApplication.getInstance().getPushManager().getRegisterID() != null);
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

	/** A view of the device's row as the list shows it. */
	private View row(int id) {
		ListView list = (ListView) mActivity.findViewById(R.id.deviceconfig_list_fragment_listview);
		return list.getChildAt(0).findViewById(id);
	}

	/** Waits for the device thread's answer: the progress bar goes again. */
	private void clickAndWait(int id) throws Exception {
		row(id).performClick();
		waitFor("the device thread", () -> !mActivity.getBaseProgressBar().getIsProgressBarVisible());
	}

	/** Which of arm, home, disarm the panel shows selected. */
	private String panelState() {
		return (row(R.id.device_alarm_arm).isSelected() ? "arm " : "")
				+ (row(R.id.device_alarm_home_layout).isSelected() ? "home " : "")
				+ (row(R.id.device_alarm_disarm_layout).isSelected() ? "disarm " : "");
	}

	/** Push on through the panel; the device keeps the recorder's push UID, handle and key. */
	private void pushOn() throws Exception {
		clickAndWait(R.id.device_list_alarm);
		clickAndWait(R.id.device_alarm_push_layout);
		assertTrue(mDevice.getIsPushOn());
		assertEquals("PUSH-OFFICE-0001", mDevice.getPushUID());
		assertEquals(101, mDevice.getPushHandle());
		assertEquals("K0FF1CE0001", mDevice.getPushUIDKey());
	}

	private String pushText() {
		return ((TextView) row(R.id.device_alarm_push_text)).getText().toString();
	}

	@Test
	public void armHomeDisarmReachTheRecorderAndThePanelShowsThem() throws Exception {
		assertEquals(View.VISIBLE, row(R.id.device_list_alarm).getVisibility());
		assertEquals(View.GONE, row(R.id.device_list_alarm_set_layout).getVisibility());
		clickAndWait(R.id.device_list_alarm);
		assertEquals(View.VISIBLE, row(R.id.device_list_alarm_set_layout).getVisibility());
		assertEquals("the recorder's state on opening", "disarm ", panelState());

		clickAndWait(R.id.device_alarm_arm);
		assertEquals(0, Live.getArmType(OFFICE));
		assertEquals("arm ", panelState());
		clickAndWait(R.id.device_alarm_home_layout);
		assertEquals(1, Live.getArmType(OFFICE));
		assertEquals("home ", panelState());
		clickAndWait(R.id.device_alarm_disarm_layout);
		assertEquals(2, Live.getArmType(OFFICE));
		assertEquals("disarm ", panelState());
	}

	@Test
	public void pushOnThenOffThroughThePanelCancelsAtThePushServer() throws Exception {
		assertEquals(mActivity.getString(R.string.base_alarm_pushoff), pushText());
		pushOn();
		assertTrue(row(R.id.device_alarm_push_layout).isSelected());
		assertEquals(mActivity.getString(R.string.base_alarm_pushon), pushText());
		// the recorder now pushes its alarms to the app's push id (the app is not on top here: a notification)
		Live.raiseAlarm(OFFICE, 0x1, 0);
		assertEquals(1, shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// the next start reads push on, UID, handle and key from the database; off cancels with them
		mController.pause().stop().destroy();
		resetAppManager();
		start();
		assertEquals(mActivity.getString(R.string.base_alarm_pushon), pushText());
		clickAndWait(R.id.device_list_alarm);
		clickAndWait(R.id.device_alarm_push_layout);
		assertEquals(Collections.singletonList("PUSH-OFFICE-0001"), PushServer.getCancelledUIDs());
		assertFalse(mDevice.getIsPushOn());
		assertFalse(row(R.id.device_alarm_push_layout).isSelected());
		assertEquals(mActivity.getString(R.string.base_alarm_pushoff), pushText());
	}

	@Test
	public void aCancelThePushServerRefusesKeepsPushOn() throws Exception {
		pushOn();
		mDevice.setPushUIDKey("K-STALE");
		clickAndWait(R.id.device_alarm_push_layout);
		assertTrue(PushServer.getCancelledUIDs().isEmpty());
		assertTrue(mDevice.getIsPushOn());
		assertEquals(mActivity.getString(R.string.base_alarm_pushon), pushText());
		assertEquals(mActivity.getString(R.string.base_alarm_close_push_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
