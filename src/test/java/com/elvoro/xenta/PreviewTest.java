/*
 * Drives MainActivity's live preview for the OFFICE recorder through clicks and hand-built
 * MotionEvents, then checks the player's mode, page, focus, streams, recordings, snapshots and
 * encode settings. Most tests begin with openOffice, which saves the recorder, starts the
 * activity, clicks its row and sets mOffice and mCh1 for the checks that follow. The helpers
 * player, cell and showsFrame look the PreviewPlayer and a channel's cell up again on each call
 * instead of keeping them. Frames and stream status arrive asynchronously, so conditions on them
 * go through waitFor rather than a single assertion.
 */
package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.component.LiveFrameLayout;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.realplay.PreviewPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * Live preview from MainActivity with the stand-in recorder "office" saved; its row in
 * the device list is tapped to open it.
 */
public class PreviewTest extends AppTestSupport {
	/**
	 * The Device that save returns in openOffice; it stays null in tests that never call
	 * openOffice.
	 */
	private Device mOffice;
	/**
	 * Channel at position 0 of mOffice, set only once the player is showing.
	 */
	private Channel mCh1;

	private PreviewPlayer player() {
		return mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
	}

	private LiveFrameLayout cell(Channel channel) {
		return player().getLiveFrameByChannel(channel);
	}

	/**
	 * True only while the channel is open and its cell's live_image holds a drawable, so a cell
	 * that drew a frame before its channel closed does not count.
	 */
	private boolean showsFrame(Channel channel) {
		return channel.getIsChannelOpen()
				&& ((ImageView) cell(channel).findViewById(R.id.live_image)).getDrawable() != null;
	}

	/** Saves the office recorder, starts the app, taps its row and waits until channel 1 shows frames. */
	private void openOffice() throws Exception {
		mOffice = save(OFFICE);
		startMain();
		// Before any row is clicked, the player container is hidden and the menu bar is shown.
		assertEquals(View.INVISIBLE, find(R.id.main_player_container).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.menu_bar_layout).getVisibility());
		ListView list = (ListView) find(R.id.deviceconfig_list_fragment_listview);
		// The click goes to the row's info layout, not to the row view itself.
		rowView(list, 0).findViewById(R.id.device_contain_info_layout).performClick();
		waitFor("the player", () -> mActivity.getIsInPreviewPlayer());
		mCh1 = mOffice.getChannelAtPosition(0);
		// Waits for four live cells and a picture on channel 1; the other channels may still be
		// loading when this returns.
		waitFor("frames", () -> player().getLiveChannelCount() == 4 && showsFrame(mCh1));
	}

	/**
	 * Down time is 0 and the event time is the caller's, so callers pass rising times to keep a
	 * gesture's events in order.
	 */
	private static MotionEvent touch(int action, float x, float y, long time) {
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	/**
	 * Two pointers at y 60, placed symmetrically around x 160 and 2 * spread apart: spread 20 puts
	 * them at 140 and 180, spread 80 at 80 and 240.
	 */
	private static MotionEvent twoFingers(int action, float spread, long time) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second pointer needs an id that differs from the first pointer's default 0.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 160 - spread;
		coords[1].x = 160 + spread;
		coords[0].y = coords[1].y = 60;
		return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * A down and an up at (20, 20), 50 ms apart.
	 */
	private static void tap(View view, long time) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20, time));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20, time + 50));
	}

	@Test
	public void tappingADeviceRowShowsFramesInTheCellsAndTheBitRate() throws Exception {
		openOffice();
		final Channel ch2 = mOffice.getChannelAtPosition(1);
		final Channel ch3 = mOffice.getChannelAtPosition(2);
		// Channels at positions 1 and 3 must show frames as well; position 2 is checked separately
		// below.
		waitFor("every cell", () -> showsFrame(ch2) && showsFrame(mOffice.getChannelAtPosition(3)));
		// channel 3 has no video: its stream fails and the cell offers to reconnect
		waitFor("the failed cell", () -> cell(ch3).getLiveReconnectView().getVisibility() == View.VISIBLE);
		assertFalse(ch3.getIsChannelOpen());
		final TextView bitRate = (TextView) find(R.id.preview_bitrate_bar_text);
		// The pattern needs a nonzero digit before " kbps", so "0 kbps" keeps the wait going.
		waitFor("a bit rate", () -> bitRate.getText().toString().matches(".*[1-9].* kbps"));
	}

	@Test
	public void aRefusedOpenSaysSoAndSelectsNothing() throws Exception {
		DeviceInfo info = recorder(OFFICE);
		// A password that differs from the saved recorder's, so the open is refused.
		info.setPassword("54321");
		save(info);
		startMain();
		ListView list = (ListView) find(R.id.deviceconfig_list_fragment_listview);
		rowView(list, 0).findViewById(R.id.device_contain_info_layout).performClick();
		final String refused = string(R.string.device_edit_no_channels_count);
		waitFor("the toast", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mActivity.getIsInPreviewPlayer());
		// A refused open must leave no channel selected.
		assertTrue(GlobalAppManager.getInstance().getSelChannels().isEmpty());
	}

	@Test
	public void layoutChooserSwipeTapDoubleTapAndPinch() throws Exception {
		openOffice();
		find(R.id.preview_toolbar_chchoose).performClick();
		idle(400);
		assertEquals(View.VISIBLE, find(R.id.preview_chchoose_layout).getVisibility());
		find(R.id.preview_chchoose_one).performClick();
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_ONE, player().getChChooseMode());
		ViewGroup dots = (ViewGroup) find(R.id.player_preview_pageindicator);
		idle(200);
		// Child 3 visible and child 4 gone means exactly four dots, one per channel when each page
		// holds a single cell.
		assertEquals(View.VISIBLE, dots.getChildAt(3).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(4).getVisibility());

		View pages = find(R.id.preview_liveviewgroup_container);
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 60, t));
		// Moves from x 260 down to 20 in steps of 40, which is seven moves 10 ms apart; the up at
		// x 10 ends a right-to-left swipe.
		for (int x = 260; x >= 20; x -= 40) {
			pages.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 60, t += 10));
		}
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 60, t + 10));
		idle(500);
		// A right-to-left swipe goes to the next page, index 1, whose dot reads "2".
		assertEquals(1, player().getCurPage());
		assertEquals("2", ((TextView) dots.getChildAt(1)).getText().toString());
		final Channel ch2 = mOffice.getChannelAtPosition(1);
		// Turning to page 2 starts channel 2's stream and closes channel 1's.
		waitFor("page 2's stream", () -> showsFrame(ch2) && !mCh1.getIsChannelOpen());

		// a double tap on the single cell goes back to the grid of 4
		t = SystemClock.uptimeMillis();
		tap(cell(ch2), t);
		// Each tap lasts 50 ms and the second begins 100 ms after the first, close enough to count
		// as a double tap.
		tap(cell(ch2), t + 100);
		idle(500);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_FOUR, player().getChChooseMode());

		// a tap moves the focus (and its border) to the cell
		LiveFrameLayout first = cell(mCh1);
		tap(first, SystemClock.uptimeMillis());
		idle(500);
		assertEquals(0, player().getInCurPageIndex());
		assertNotNull(first.getForeground());
		// Only the focused cell carries a foreground border.
		assertEquals(null, cell(ch2).getForeground());

		// spreading two fingers over the grid shows one cell
		waitFor("the grid's streams", () -> showsFrame(mCh1));
		t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 60, t));
		// Pointer index 1 is packed into the action bits to make a second-finger down; the two
		// fingers start 40 px apart (140 and 180).
		pages.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, t + 10));
		// The fingers move to 80 and 240, 160 px apart, four times the starting distance.
		pages.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, t + 20));
		idle(500);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_ONE, player().getChChooseMode());
	}

	@Test
	public void snapshotWritesAJpegWithTheShutterSound() throws Exception {
		// Gives every media source a 300 ms duration and no preparation delay, so the shutter
		// sound still counts as playing right after the click.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		openOffice();
		File folder = new File(GlobalApplication.getInstance().getSdCardPath());
		find(R.id.preview_toolbar_capture).performClick();
		// Exactly one .jpg is expected, so the folder must not hold JPEGs from earlier runs.
		File[] jpegs = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, jpegs.length);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(jpegs[0])) {
			assertEquals(2, in.read(head));
		}
		// A JPEG begins with the start-of-image marker FF D8.
		assertTrue(head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
		assertTrue(GlobalApplication.getInstance().getMediaPlayer().isPlaying());
		// a second snapshot while the sound still plays plays it again (the player fails calls in a wrong state as a device's does)
		shadowOf(GlobalApplication.getInstance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		find(R.id.preview_toolbar_capture).performClick();
		assertTrue(GlobalApplication.getInstance().getMediaPlayer().isPlaying());
	}

	@Test
	public void recordWritesTheStreamToAFileAndShowsTheMark() throws Exception {
		openOffice();
		// The record mark shown on channel 1's cell.
		View mark = cell(mCh1).getLiveRecordSinal();
		find(R.id.preview_toolbar_record).performClick();
		assertTrue(mCh1.getIsRecord());
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(find(R.id.preview_toolbar_record).isSelected());
		// Real time passes so the stream's thread writes frames to the file before recording
		// stops.
		Thread.sleep(600);
		find(R.id.preview_toolbar_record).performClick();
		assertFalse(mCh1.getIsRecord());
		assertEquals(View.INVISIBLE, mark.getVisibility());
		File[] files = new File(GlobalApplication.getInstance().getSdCardPath()).listFiles((dir, name) -> name.endsWith(".rec"));
		assertEquals(1, files.length);
		assertTrue(files[0].length() > 0);
	}

	@Test
	public void landscapeButtonsDoWhatTheirPortraitTwinsDo() throws Exception {
		openOffice();
		// "+land" adds landscape to the current qualifiers; configurationChange then passes the
		// new configuration to the activity.
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		idle();
		View bar = player().getLandscapeToolBar();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, find(R.id.preview_toolbar_area).getVisibility());

		bar.findViewById(R.id.landscape_record).performClick();
		assertTrue(mCh1.getIsRecord());
		// A click on the landscape record button also selects its portrait twin, so both bars stay
		// in step.
		assertTrue(find(R.id.preview_toolbar_record).isSelected());
		assertTrue(bar.findViewById(R.id.landscape_record).isSelected());

		bar.findViewById(R.id.landscape_chchoose).performClick();
		bar.findViewById(R.id.landscape_nine).performClick();
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_NINE, player().getChChooseMode());

		bar.findViewById(R.id.landscape_stop_cur).performClick();
		waitFor("the focused channel to stop", () -> !mCh1.getIsChannelOpen());
		// Stopping the focused channel also ends its recording.
		assertFalse(mCh1.getIsRecord());
		waitFor("the stop button's state", () -> bar.findViewById(R.id.landscape_stop_cur).isSelected());
	}

	@Test
	public void theRecordersReconnectEventRestartsItsChannels() throws Exception {
		openOffice();
		final Channel ch2 = mOffice.getChannelAtPosition(1);
		waitFor("channel 2", () -> showsFrame(ch2));
		// A test control of the Live recorder simulation that cuts the recorder's link; the app's
		// channels must close on their own.
		Live.dropLink(OFFICE);
		waitFor("the link lost", () -> !mCh1.getIsChannelOpen() && !ch2.getIsChannelOpen());
		Live.restoreLink(OFFICE);
		// The channels reopen after the link returns, without the test doing anything.
		waitFor("the streams back", () -> mCh1.getIsChannelOpen() && ch2.getIsChannelOpen());
		assertTrue(mOffice.getIsDeviceOpen());
	}

	@Test
	public void ptzDragAndButtonsReachTheRecorderAndFoldRestoresTheGrid() throws Exception {
		openOffice();
		find(R.id.preview_toolbar_ptz).performClick();
		idle(400);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_ONE, player().getChChooseMode());
		View area = find(R.id.ptz_direction_layout);
		assertEquals(View.VISIBLE, area.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 100) to (200, 110), mostly to the right.
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100, t));
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 110, t + 10));
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 110, t + 20));
		tap(find(R.id.preview_toolbar_ptz_zoom_add), t + 30);
		tap(find(R.id.preview_toolbar_ptz_auto_icon), t + 100);
		waitFor("the recorder's log", () -> Live.getPtzLog(OFFICE).size() == 6);
		// Three actions (drag, zoom, auto) give six logged commands in the order sent, each pair
		// ending in command 16.
		assertEquals(Arrays.asList(7, 16, 10, 16, 14, 16), Live.getPtzLog(OFFICE));

		find(R.id.preview_toolbar_ptz_navigation).performClick();
		idle(400);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_FOUR, player().getChChooseMode());
		// Leaving PTZ hides the direction area and brings back the grid of four.
		assertEquals(View.INVISIBLE, area.getVisibility());
	}

	@Test
	public void clearRestartsTheFocusedChannelOnTheMainStream() throws Exception {
		openOffice();
		find(R.id.preview_toolbar_quality).performClick();
		idle(400);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_ONE, player().getChChooseMode());
		// Width of a frame on the current stream, kept so the switch to the main stream can be
		// seen as a change in width.
		final int fluentWidth = mCh1.getBitmap().getWidth();
		find(R.id.preview_toolbar_stream_clear_layout).performClick();
		// Stream selection 2 is "clear".
		assertEquals(2, player().getStreamSel());
		waitFor("the main stream", () -> {
			Bitmap frame = mCh1.getBitmap();
			return mCh1.getIsChannelOpen() && frame != null && frame.getWidth() != fluentWidth;
		});
		assertEquals(2, mCh1.getStreamSel());

		find(R.id.preview_toolbar_stream_navigation).performClick();
		idle(400);
		assertEquals(PreviewPlayer.CHANNEL_CHOOSE_FOUR, player().getChChooseMode());
	}

	private void openCustom() throws Exception {
		// The click targets the right part of the stream navigation bar, which opens the custom
		// encode panel.
		find(R.id.preview_toolbar_stream_navigation).findViewById(R.id.preivew_toolbar_right_layout).performClick();
		assertEquals(View.VISIBLE, find(R.id.preview_custom_layout).getVisibility());
		// The settings have been read once the progress bar is hidden and the main bit rate
		// spinner has items.
		waitFor("the encode settings", () -> !mActivity.getBaseProgressBar().getIsProgressBarVisible()
				&& ((Spinner) find(R.id.preview_custom_main_bitrate)).getCount() > 0);
	}

	@Test
	public void customReadsTheEncodeSettingsAndSetsNewOnes() throws Exception {
		openOffice();
		find(R.id.preview_toolbar_quality).performClick();
		idle(400);
		openCustom();
		Spinner bitRate = (Spinner) find(R.id.preview_custom_main_bitrate);
		assertEquals("2048", bitRate.getSelectedItem());
		// Item 2 of the bit rate list is "1024".
		bitRate.setSelection(2);
		assertEquals("1024", bitRate.getSelectedItem());
		find(R.id.preview_custom_confirm).performClick();
		assertEquals(View.GONE, find(R.id.preview_custom_layout).getVisibility());
		waitFor("the set", () -> !mActivity.getBaseProgressBar().getIsProgressBarVisible());

		// Resets the local selection, so the check after reopening sees the value read back from
		// the recorder, not this spinner's leftover state.
		bitRate.setSelection(0);
		openCustom();
		assertEquals("1024", ((Spinner) find(R.id.preview_custom_main_bitrate)).getSelectedItem());
		assertNotEquals(0, ((Spinner) find(R.id.preview_custom_sub_resolution)).getCount());
	}
}
