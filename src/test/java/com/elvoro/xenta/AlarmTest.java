package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.stub.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * Alarms on the stand-in recorder "office", saved push capable so that its row in the device
 * list has the alarm panel: arming, push on and off (off cancelled at the stand-in push server), and the
 * recorder's alarm pushes reaching the app on top (a dialog) or in the background (a notification).
 */
public class AlarmTest extends AppTestSupport {
	private Device mDevice;

	@Before
	public void setUp() throws Exception {
		startPushServer();
		// the office recorder as the edit screen saves it: push capable, so its row has the alarm icon
		DeviceInfo info = recorder(OFFICE);
		info.setDeviceType(1);
		save(info);
		start();
	}

	private void start() throws Exception {
		startMain();
		mDevice = GlobalAppManager.getInstance().getDeviceAtIndex(0);
		waitFor("push registration", () -> GlobalApplication.getInstance().getPushManager().getRegisterID() != null);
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
		restart();
		start();
		assertEquals(mActivity.getString(R.string.base_alarm_pushon), pushText());
		clickAndWait(R.id.device_list_alarm);
		clickAndWait(R.id.device_alarm_push_layout);
		assertEquals(Collections.singletonList("PUSH-OFFICE-0001"), PushServer.getCancelledUIDs());
		assertFalse(mDevice.getIsPushOn());
		assertFalse(row(R.id.device_alarm_push_layout).isSelected());
		assertEquals(mActivity.getString(R.string.base_alarm_pushoff), pushText());
		// the push server no longer forwards the recorder's alarms
		Live.raiseAlarm(OFFICE, 0x1, 0);
		assertEquals(1, shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void pushOnIsStoredWhileTheRowIsScrolledAway() throws Exception {
		for (int i = 0; i < 11; i++) {
			save(OFFICE);
		}
		restart();
		start();
		clickAndWait(R.id.device_list_alarm);
		row(R.id.device_alarm_push_layout).performClick();
		// the list scrolls to its end before the answer comes: the device's row is off screen
		ListView list = (ListView) mActivity.findViewById(R.id.deviceconfig_list_fragment_listview);
		list.setSelection(11);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertTrue(list.getFirstVisiblePosition() > 0);
		waitFor("the device thread", () -> !mActivity.getBaseProgressBar().getIsProgressBarVisible());

		restart();
		start();
		assertTrue(mDevice.getIsPushOn());
		assertEquals("PUSH-OFFICE-0001", mDevice.getPushUID());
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

	@Test
	public void alarmPushOnTopShowsTheDialogAndOkOpensTheAlarmedChannels() throws Exception {
		pushOn();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), MainActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Live.raiseAlarm(OFFICE, 0x3, 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("alarm dialog", dialog);
		assertEquals("Alarm Motion detection on device Office DVR. Open live view?", shadowOf(dialog).getMessage().toString());
		assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		final List<Channel> alarmed = GlobalAppManager.getInstance().getAlarmSelChannels();
		assertEquals(2, alarmed.size());
		assertEquals(0, alarmed.get(0).getChannelId());
		assertEquals(1, alarmed.get(1).getChannelId());
		waitFor("the alarmed channels in preview", () -> mActivity.getIsInPreviewPlayer()
				&& alarmed.get(0).getIsChannelOpen() && alarmed.get(1).getIsChannelOpen());
	}

	@Test
	public void alarmPushInTheBackgroundNotifiesAndTheNotificationOpensTheDialog() throws Exception {
		pushOn();
		closeMain();

		Live.raiseAlarm(OFFICE, 0x2, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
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
