/*
 * Drives MainActivity under Robolectric through device management: adding, editing and removing
 * devices; finding them by LAN search, push-server query and QR scan; and reading and writing a
 * recorder's remote settings. Small helpers wrap view lookups, clicks scoped to a navigation bar,
 * row clicks and polling on the shared mActivity. Each test then reads as user steps followed by
 * checks on the views, on GlobalAppManager's in-memory list and on the database. Screens are
 * fragments found by their class-name tags. Remote tests follow one order: open the menu, open an
 * item, change values, save, go back and reopen, so the final checks see what the reopened screen
 * loads.
 */
package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.xenta.Zxing.CaptureActivity;
import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.deviceconfig.DeviceConfigDeviceSearchFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigEditFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigListFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRegModeFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteChSelFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteChannelFragement;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteConfigFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteDeviceFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteEmailFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteEncodeBitSelFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteEncodeChSelFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemoteEncodeFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigRemteRecordFragment;
import com.elvoro.xenta.deviceconfig.DeviceConfigSysInfoFragment;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Managing devices, finding them and their remote settings, from MainActivity
 * with the stand-in recorders "office" and "warehouse".
 */
public class DeviceConfigTest extends AppTestSupport {

	/**
	 * Every device-list test starts here, so each one fails at once if MainActivity does not open
	 * on the list screen.
	 */
	private void start() {
		startMain();
		assertShown(DeviceConfigListFragment.getClassName());
	}

	/**
	 * A fragment counts as shown only if it is found by its tag, is resumed and has a view. A
	 * fragment that is still starting, or has been removed, fails the check.
	 */
	private boolean isShown(String tag) {
		Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isResumed() && fragment.getView() != null;
	}

	private void assertShown(String tag) {
		assertTrue(tag + " is not shown", isShown(tag));
	}

	/**
	 * Polls until the screen is shown. This is for screens that appear only after asynchronous
	 * work, such as reading settings from a recorder.
	 */
	private void waitForScreen(final String tag) throws Exception {
		waitFor(tag, () -> isShown(tag));
	}

	/**
	 * Looks only under the activity's content root. Any TextView subclass works, EditText and
	 * CheckBox included; a missing id or a non-TextView view makes the cast or call throw.
	 */
	private String text(int id) {
		return text(mActivity.findViewById(android.R.id.content), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	/**
	 * The left and right buttons use the same ids on every screen, so the lookup is scoped to the
	 * given navigation bar to reach the button of the screen in use.
	 */
	private void navButton(int navigationBarId, int buttonId) {
		find(navigationBarId).findViewById(buttonId).performClick();
		idle();
	}

	private ListView deviceList() {
		return (ListView) find(R.id.deviceconfig_list_fragment_listview);
	}

	private void clickInRow(int position, int viewId) {
		rowView(deviceList(), position).findViewById(viewId).performClick();
		idle();
	}

	/**
	 * Reset clears the latest toast after a match, so a later wait for the same text cannot pass
	 * on this old toast.
	 */
	private void waitForToast(final int resId) throws Exception {
		waitFor("toast " + string(resId), () -> string(resId).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/**
	 * The add button sits in the row just after the last device, at the index equal to the device
	 * count. With no devices it is row 0; after one is saved it is row 1.
	 */
	private void openAddedDevice() {
		clickInRow(GlobalAppManager.getInstance().getDevicesCount(), R.id.devicemanager_list_add_button);
		assertShown(DeviceConfigEditFragment.getClassName());
	}

	/**
	 * Reads the database, not the in-memory list, so a count here shows what a save or delete
	 * actually stored.
	 */
	private int storedDeviceCount() {
		return GlobalAppManager.getInstance().getDbEngine().getDeviceInfoList().size();
	}

	// ---- manage devices ----

	@Test
	public void addedDeviceWithDefaultsIsSavedListedAndKeptAfterRestart() throws Exception {
		start();
		openAddedDevice();
		// These are the defaults a new device is expected to show: P2P mode, so the UID block is
		// visible and the IP block is gone.
		assertEquals("My Device", text(R.id.deviceinfo_name_edittext));
		assertEquals("9000", text(R.id.deviceinfo_port_edittext));
		assertEquals("admin", text(R.id.deviceinfo_user_edittext));
		assertEquals("12345", text(R.id.deviceinfo_password_edittext));
		assertEquals(string(R.string.deviceconfig_deviceinfo_p2p), text(R.id.deviceinfo_regtype_textview));
		assertEquals(View.VISIBLE, find(R.id.deviceinfo_uid_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.deviceinfo_ip_layout).getVisibility());

		navButton(R.id.device_info_navigationbar, R.id.base_right_button);
		idle(1100);
		// This comes only after idle(1100), and it proves the right button stored the device
		// before the screen is left.
		assertEquals(1, storedDeviceCount());
		navButton(R.id.device_info_navigationbar, R.id.base_left_button);
		assertShown(DeviceConfigListFragment.getClassName());
		// Two rows for one device, because the list keeps its add row after the devices.
		assertEquals(2, deviceList().getAdapter().getCount());
		assertEquals("My Device", text(rowView(deviceList(), 0), R.id.deviceconfig_list_device_name));

		// After restart, the device list must come back from storage, and index 0 holds the saved
		// device.
		restart();
		start();
		assertEquals(2, deviceList().getAdapter().getCount());
		assertEquals("My Device", GlobalAppManager.getInstance().getDeviceAtIndex(0).getDeviceName());
	}

	@Test
	public void registerModeRowSwitchesToIpAndASecondDeviceOnTheSameHostIsRefused() throws Exception {
		start();
		openAddedDevice();
		find(R.id.deviceinfo_regtype_layout).performClick();
		idle();
		assertShown(DeviceConfigRegModeFragment.getClassName());
		// Row 0 of the register-mode list is the IP/domain mode, as the checks that follow show:
		// the IP block appears and the UID block goes.
		clickRow((ListView) find(R.id.deviceconfig_register_listview), 0);
		assertShown(DeviceConfigEditFragment.getClassName());
		assertEquals(string(R.string.deviceconfig_deviceinfo_ip_domain), text(R.id.deviceinfo_regtype_textview));
		assertEquals(View.VISIBLE, find(R.id.deviceinfo_ip_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.deviceinfo_uid_layout).getVisibility());
		type(R.id.deviceinfo_ip_edittext, OFFICE);
		navButton(R.id.device_info_navigationbar, R.id.base_right_button);
		idle(1100);
		assertEquals(1, storedDeviceCount());
		navButton(R.id.device_info_navigationbar, R.id.base_left_button);

		openAddedDevice();
		find(R.id.deviceinfo_regtype_layout).performClick();
		idle();
		clickRow((ListView) find(R.id.deviceconfig_register_listview), 0);
		type(R.id.deviceinfo_ip_edittext, OFFICE);
		navButton(R.id.device_info_navigationbar, R.id.base_right_button);
		// The duplicate IP is refused at once with a toast. Both the database and the in-memory
		// list still hold only the first device.
		assertEquals(string(R.string.deviceconfig_deviceinfo_ip_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedDeviceCount());
		assertEquals(1, GlobalAppManager.getInstance().getDevicesCount());
	}

	@Test
	public void sameUidIsRefused() throws Exception {
		start();
		openAddedDevice();
		type(R.id.deviceinfo_uid_edittext, WAREHOUSE_UID);
		navButton(R.id.device_info_navigationbar, R.id.base_right_button);
		idle(1100);
		navButton(R.id.device_info_navigationbar, R.id.base_left_button);
		openAddedDevice();
		// The second UID differs from the first only in letter case, so the test expects the
		// duplicate check to ignore case.
		type(R.id.deviceinfo_uid_edittext, WAREHOUSE_UID.toLowerCase());
		navButton(R.id.device_info_navigationbar, R.id.base_right_button);
		assertEquals(string(R.string.deviceconfig_deviceinfo_uid_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedDeviceCount());
	}

	@Test
	public void editIconOpensTheSavedDeviceAndRemoveDeletesItAfterAsking() throws Exception {
		save(OFFICE);
		start();
		clickInRow(0, R.id.device_list_edit);
		assertShown(DeviceConfigEditFragment.getClassName());
		// The edit screen shows the values of the device saved through save(OFFICE), its channel
		// count of 4 included.
		assertEquals("Office DVR", text(R.id.deviceinfo_name_edittext));
		assertEquals(OFFICE, text(R.id.deviceinfo_ip_edittext));
		assertEquals("4", text(R.id.deviceinfo_channelcount_textview));
		navButton(R.id.device_info_navigationbar, R.id.base_left_button);

		clickInRow(0, R.id.device_list_remove);
		// Clicking remove only asks; the database still holds the device until the dialog's
		// positive button is clicked.
		assertEquals(1, storedDeviceCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, GlobalAppManager.getInstance().getDevicesCount());
		assertEquals(0, storedDeviceCount());
		// With no devices left, the adapter still has one row: the add row.
		assertEquals(1, deviceList().getAdapter().getCount());
	}

	// ---- find devices ----

	@Test
	public void lanSearchListsTheRecorderAndPickingItFillsTheEditScreen() throws Exception {
		start();
		// The device list's right navigation button opens the LAN search screen.
		navButton(R.id.device_list_navigationbar, R.id.base_right_button);
		assertShown(DeviceConfigDeviceSearchFragment.getClassName());
		final ListView list = (ListView) find(R.id.deviceconfig_search_device_list_listview);
		// Search results arrive asynchronously, so this polls until the adapter exists and holds
		// exactly one recorder.
		waitFor("the search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = rowView(list, 0);
		assertEquals("Office DVR", text(row, R.id.device_search_item_name));
		assertEquals("127.0.0.1:9000", text(row, R.id.device_search_item_address));

		clickRow(list, 0);
		assertShown(DeviceConfigEditFragment.getClassName());
		assertEquals("Office DVR", text(R.id.deviceinfo_name_edittext));
		assertEquals(OFFICE, text(R.id.deviceinfo_ip_edittext));
		assertEquals("9000", text(R.id.deviceinfo_port_edittext));
		// Picking a search result switches the device to IP/domain mode and copies its name,
		// address and port.
		assertEquals(string(R.string.deviceconfig_deviceinfo_ip_domain), text(R.id.deviceinfo_regtype_textview));
		assertEquals(View.VISIBLE, find(R.id.deviceinfo_ip_layout).getVisibility());
	}

	/** Adding a device by e-mail: the push server answers with the P2P recorders that mail to the address. */
	@Test
	public void emailQueryGetsTheRecordersOfThatAddress() throws Exception {
		// The push server must be running before the query, or sendQueryToServer has nothing to
		// answer it.
		startPushServer();
		Device device = save(OFFICE);
		assertTrue(device.sendQueryToServer("logistics@mail.example"));
		// The answer's first UDP device entry carries WAREHOUSE_UID, the P2P recorder tied to the
		// queried address.
		assertEquals(WAREHOUSE_UID, device.getReceiveInfo().getUdpDeviceInfos().get(0).getDeviceUID());
	}

	/** An NV21 camera frame, 640x480 like Robolectric's camera, with a QR code of the text on white. */
	private static byte[] qrFrame(String text) throws Exception {
		// The size matches the Robolectric camera preview, so the scanner decodes the frame at the
		// resolution it expects.
		int width = 640;
		int height = 480;
		// NV21 holds a full-size luma plane plus a half-size interleaved chroma plane: 640*480*3/2
		// = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// The value 128 is neutral chroma, so the whole frame carries no colour. The next fill
		// then makes the 307200 luma bytes white.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 255);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				if (matrix.get(x, y)) {
					// Dark modules are drawn into the luma plane offset by 120 and 40. This
					// centres the 400x400 code: (640-400)/2 = 120 and (480-400)/2 = 40.
					frame[(y + 40) * width + x + 120] = 0;
				}
			}
		}
		return frame;
	}

	private CaptureActivity startScanner() {
		find(R.id.deviceinfo_qrcode_button).performClick();
		// The QR button must start CaptureActivity for a result. That intent is then used to build
		// the scanner activity itself.
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// Camera permission is granted before the activity is built, so the scanner's setup finds
		// it already allowed.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// Creating the preview surface is the step the test uses before it expects the scanner's
		// camera to exist.
		surfaceCreated((SurfaceView) capture.findViewById(R.id.capture_preview_view));
		return capture;
	}

	@Test
	public void scannedCodeLandsInTheUidField() throws Exception {
		start();
		openAddedDevice();
		final CaptureActivity capture = startScanner();
		// The scanner's camera is read from its private field, so the test can push preview frames
		// into it.
		final Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertNotNull(camera);

		// the camera keeps sending frames; those without a code change nothing
		for (int i = 0; i < 10; i++) {
			// An all-zero buffer of preview size holds no code, so none of these frames may finish
			// the scanner.
			shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
			Thread.sleep(50);
			idle();
		}
		assertFalse(capture.isFinishing());
		final byte[] frame = qrFrame(WAREHOUSE_UID);
		// The QR frame is sent again on each poll, so the test does not depend on any single frame
		// being the one that gets decoded.
		waitFor("the scanner to finish", () -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return capture.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The decoded text comes back under the "result" extra.
		assertEquals(WAREHOUSE_UID, result.getStringExtra("result"));

		// The scanner's result is handed to MainActivity by hand through its shadow, since the two
		// activities were built separately.
		shadowOf(mActivity).receiveResult(new Intent(mActivity, CaptureActivity.class), Activity.RESULT_OK, result);
		idle();
		assertEquals(WAREHOUSE_UID, text(R.id.deviceinfo_uid_edittext));
		// Both the field and GlobalAppManager's editing device must carry the scanned UID.
		assertEquals(WAREHOUSE_UID, GlobalAppManager.getInstance().getEdittingDevice().getDeviceUid());
	}

	@Test
	public void scannerBackIsCancelledAndLeavesTheUid() throws Exception {
		start();
		openAddedDevice();
		CaptureActivity capture = startScanner();
		// Back ends the scan with RESULT_CANCELED and no result intent. Feeding that back must
		// leave the UID field empty.
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		shadowOf(mActivity).receiveResult(new Intent(mActivity, CaptureActivity.class), Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("", text(R.id.deviceinfo_uid_edittext));
	}

	// ---- remote settings ----

	private void openRemoteMenu() throws Exception {
		// Each remote test works on the saved office device at row 0. Its set icon opens the
		// remote menu, which appears only after the recorder answers.
		save(OFFICE);
		start();
		clickInRow(0, R.id.device_list_set);
		waitForScreen(DeviceConfigRemoteConfigFragment.getClassName());
	}

	private void openMenuItem(int itemId, String screenTag) throws Exception {
		find(itemId).performClick();
		idle();
		waitForScreen(screenTag);
	}

	private void backToMenu(int navigationBarId) throws Exception {
		navButton(navigationBarId, R.id.base_left_button);
		waitForScreen(DeviceConfigRemoteConfigFragment.getClassName());
	}

	/** Saves the screen's settings on the recorder, goes back to the menu and opens the screen again. */
	private void saveAndReopen(int navigationBarId, int itemId, String screenTag) throws Exception {
		// The success toast is awaited before leaving, so the reopened screen loads after the
		// recorder has accepted the save.
		navButton(navigationBarId, R.id.base_right_button);
		waitForToast(R.string.devcfg_remote_set_success);
		backToMenu(navigationBarId);
		openMenuItem(itemId, screenTag);
	}

	/**
	 * Clicks an item of the most recent AlertDialog's list, then lets the main looper settle so
	 * the screen shows the choice.
	 */
	private static void chooseInDialog(int item) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(item);
		idle();
	}

	private boolean checked(int id) {
		return ((CheckBox) find(id)).isChecked();
	}

	@Test
	public void channelSettingsSaveOnTheRecorderAndThePickerReadsThemBack() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_display_channel_setting_item, DeviceConfigRemoteChannelFragement.getClassName());
		assertEquals(string(R.string.channel) + " 1", text(R.id.remote_channel_channel_text));
		assertEquals("Front door", text(R.id.remote_channel_name_edittext));
		assertTrue(checked(R.id.remote_channel_show_time_checkbox));

		type(R.id.remote_channel_name_edittext, "Front gate");
		find(R.id.remote_channel_show_time_checkbox).performClick();
		// The save happens before switching channels, so the later read of channel 1 shows the
		// changed values.
		navButton(R.id.remote_channel_navigationbar, R.id.base_right_button);
		waitForToast(R.string.devcfg_remote_set_success);

		// the picker reads the channel picked from the recorder
		find(R.id.remote_channel_channel_layout).performClick();
		idle();
		assertShown(DeviceConfigRemoteChSelFragment.getClassName());
		// Row 1 of the picker is channel 2, which the recorder names "Hall". The wait ends once
		// the edit screen shows that name.
		clickRow((ListView) find(R.id.remote_channel_sel_listview), 1);
		waitFor("channel 2", () -> isShown(DeviceConfigRemoteChannelFragement.getClassName())
				&& "Hall".equals(text(R.id.remote_channel_name_edittext)));
		find(R.id.remote_channel_channel_layout).performClick();
		idle();
		clickRow((ListView) find(R.id.remote_channel_sel_listview), 0);
		waitFor("channel 1", () -> isShown(DeviceConfigRemoteChannelFragement.getClassName())
				&& "Front gate".equals(text(R.id.remote_channel_name_edittext)));
		// Show time was toggled off before the save, while show name was left untouched and must
		// still be checked.
		assertFalse(checked(R.id.remote_channel_show_time_checkbox));
		assertTrue(checked(R.id.remote_channel_show_name_checkbox));
	}

	@Test
	public void encodeSettingsWithTheBitRatePickerSaveOnTheRecorder() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_record_encode_setting_item, DeviceConfigRemoteEncodeFragment.getClassName());
		assertEquals(string(R.string.devcfg_remote_encode_main_stream), text(R.id.remote_encode_stream_text));
		assertEquals("1080P", text(R.id.remote_encode_resolution_text));
		assertEquals("2048 kbps", text(R.id.remote_encode_bitrate_text));
		assertTrue(checked(R.id.remote_encode_audio_checkbox));

		find(R.id.remote_encode_bitrate_layout).performClick();
		idle();
		assertShown(DeviceConfigRemoteEncodeBitSelFragment.getClassName());
		ListView rates = (ListView) find(R.id.remote_encode_bitrate_sel_listview);
		// The bit-rate picker lists five rates; row 1 is "768 kbps".
		assertEquals(5, rates.getAdapter().getCount());
		clickRow(rates, 1);
		assertShown(DeviceConfigRemoteEncodeFragment.getClassName());
		assertEquals("768 kbps", text(R.id.remote_encode_bitrate_text));
		find(R.id.remote_encode_resolution_layout).performClick();
		chooseInDialog(1);
		assertEquals("720P", text(R.id.remote_encode_resolution_text));
		find(R.id.remote_encode_audio_checkbox).performClick();
		// Bit rate, resolution and the toggled audio box are all saved together, then checked
		// after the screen is reopened.
		saveAndReopen(R.id.remote_encode_navigationbar, R.id.remote_record_encode_setting_item, DeviceConfigRemoteEncodeFragment.getClassName());
		assertEquals("768 kbps", text(R.id.remote_encode_bitrate_text));
		assertEquals("720P", text(R.id.remote_encode_resolution_text));
		assertFalse(checked(R.id.remote_encode_audio_checkbox));

		// the sub stream has its own values; another channel keeps the recorder's first encode
		find(R.id.remote_encode_stream_layout).performClick();
		// Stream dialog item 1 is the sub stream, which shows its own resolution and bit rate
		// rather than the main stream's.
		chooseInDialog(1);
		assertEquals("CIF", text(R.id.remote_encode_resolution_text));
		assertEquals("256 kbps", text(R.id.remote_encode_bitrate_text));
		find(R.id.remote_encode_channel_layout).performClick();
		idle();
		assertShown(DeviceConfigRemoteEncodeChSelFragment.getClassName());
		clickRow((ListView) find(R.id.remote_encode_channel_sel_listview), 1);
		waitForScreen(DeviceConfigRemoteEncodeFragment.getClassName());
		assertEquals(string(R.string.channel) + " 2", text(R.id.remote_encode_channel_text));
		// Channel 2 still shows 2048 kbps, so the earlier save changed only channel 1's main
		// stream.
		assertEquals("2048 kbps", text(R.id.remote_encode_bitrate_text));
	}

	@Test
	public void recordOptionsSaveOnTheRecorderAndAreReadBack() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_record_option_setting_item, DeviceConfigRemteRecordFragment.getClassName());
		assertTrue(checked(R.id.remote_record_overwrite_checkbox));
		assertFalse(checked(R.id.remote_record_prerecord_checkbox));
		assertEquals("45min", text(R.id.remote_record_duration_text));
		assertEquals("2min", text(R.id.remote_record_post_text));

		find(R.id.remote_record_overwrite_checkbox).performClick();
		find(R.id.remote_record_prerecord_checkbox).performClick();
		find(R.id.remote_record_duration_layout).performClick();
		// Duration item 2 comes back as "60min" and post-record item 3 as "10min" after reopening.
		chooseInDialog(2);
		find(R.id.remote_record_post_layout).performClick();
		chooseInDialog(3);
		saveAndReopen(R.id.remote_record_navigationbar, R.id.remote_record_option_setting_item, DeviceConfigRemteRecordFragment.getClassName());
		assertFalse(checked(R.id.remote_record_overwrite_checkbox));
		assertTrue(checked(R.id.remote_record_prerecord_checkbox));
		assertEquals("60min", text(R.id.remote_record_duration_text));
		assertEquals("10min", text(R.id.remote_record_post_text));
	}

	@Test
	public void emailSettingsSaveOnTheRecorderAndAreReadBack() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_network_email_setting_item, DeviceConfigRemoteEmailFragment.getClassName());
		assertEquals("smtp.mail.example", text(R.id.remote_email_server_edittext));
		assertEquals("25", text(R.id.remote_email_port_edittext));
		assertEquals("owner@mail.example", text(R.id.remote_email_receiver1_edittext));
		assertFalse(checked(R.id.remote_email_ssl_checkbox));

		type(R.id.remote_email_server_edittext, "smtp.new.example");
		type(R.id.remote_email_port_edittext, "587");
		type(R.id.remote_email_receiver3_edittext, "night@mail.example");
		find(R.id.remote_email_ssl_checkbox).performClick();
		find(R.id.remote_email_interval_layout).performClick();
		// Interval item 3 comes back as "10min" after the save and reopen.
		chooseInDialog(3);
		saveAndReopen(R.id.remote_email_navigationbar, R.id.remote_network_email_setting_item, DeviceConfigRemoteEmailFragment.getClassName());
		assertEquals("smtp.new.example", text(R.id.remote_email_server_edittext));
		assertEquals("587", text(R.id.remote_email_port_edittext));
		assertEquals("night@mail.example", text(R.id.remote_email_receiver3_edittext));
		assertTrue(checked(R.id.remote_email_ssl_checkbox));
		assertEquals("10min", text(R.id.remote_email_interval_text));
	}

	@Test
	public void emailPortThatIsNotANumberIsRefused() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_network_email_setting_item, DeviceConfigRemoteEmailFragment.getClassName());
		// An empty port is not a number, so the save must fail with the email failure toast and
		// stay on the email screen.
		type(R.id.remote_email_port_edittext, "");
		navButton(R.id.remote_email_navigationbar, R.id.base_right_button);
		waitForToast(R.string.devcfg_remote_email_set_fail);
		assertShown(DeviceConfigRemoteEmailFragment.getClassName());
	}

	@Test
	public void hddAndSystemScreensShowTheRecordersData() throws Exception {
		openRemoteMenu();
		openMenuItem(R.id.remote_device_deviceInfo_item, DeviceConfigRemoteDeviceFragment.getClassName());
		LinearLayout disks = (LinearLayout) find(R.id.remote_device_hdd_container);
		assertEquals(3, disks.getChildCount()); // the "no disks" line and two disks
		View first = disks.getChildAt(1);
		// Disk rows take a 1-based index label, or a name such as eSATA. The second disk reports
		// that it is not mounted.
		assertEquals(string(R.string.devcfg_remote_hdd_label) + " 1", text(first, R.id.remote_hdd_label_text));
		assertEquals("953869 MB", text(first, R.id.remote_hdd_capacity_text));
		assertEquals("402117 MB", text(first, R.id.remote_hdd_free_text));
		View second = disks.getChildAt(2);
		assertEquals(string(R.string.devcfg_remote_hdd_label) + " eSATA", text(second, R.id.remote_hdd_label_text));
		assertEquals(string(R.string.devcfg_no), text(second, R.id.remote_hdd_mount_text));

		backToMenu(R.id.remote_device_navigationbar);
		openMenuItem(R.id.remote_system_system_info_item, DeviceConfigSysInfoFragment.getClassName());
		assertEquals("Office DVR", text(R.id.remote_sysinfo_name_text));
		assertEquals("XR-404H", text(R.id.remote_sysinfo_model_text));
		assertEquals("FW 3.1.8", text(R.id.remote_sysinfo_firmware_text));
		assertEquals("4 channel H.264 DVR", text(R.id.remote_sysinfo_details_text));
	}

	@Test
	public void failedReadShowsItsToastAndStaysOnTheMenu() throws Exception {
		openRemoteMenu();
		// Dropping the office link makes the settings read fail. The failure may show as either
		// the read toast or the open toast, so both are accepted.
		Live.dropLink(OFFICE);
		find(R.id.remote_record_option_setting_item).performClick();
		final String recordFail = string(R.string.remote_config_channel_get_recording_fail);
		final String openFail = string(R.string.error_device_open_failed);
		waitFor("the failure toast", () -> recordFail.equals(ShadowToast.getTextOfLatestToast())
				|| openFail.equals(ShadowToast.getTextOfLatestToast()));
		// The extra idle gives a late screen change time to happen before the test checks that the
		// menu stays and the record screen was never added.
		idle(500);
		assertShown(DeviceConfigRemoteConfigFragment.getClassName());
		assertNull(mActivity.getFragmentManager().findFragmentByTag(DeviceConfigRemteRecordFragment.getClassName()));
	}
}
