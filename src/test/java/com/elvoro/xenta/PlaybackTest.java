/*
 * Robolectric tests that drive MainActivity through two flows: choosing live preview channels
 * across two saved devices, and searching, playing and controlling recorded files. Each test
 * starts with setUp saving both devices, and startPlayer must run before any player view is looked
 * up. Channels are compared as ordered "deviceId:channelId" keys, so lists built from different
 * Channel objects can match, as they must after restart. The playback tests build on one another:
 * searchYesterday, then playFirstFile, then seekToMiddle. Each step reads the global
 * PlaybackSelInfo for its file list, its time range and the index of the file that is playing.
 */
package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.calendar.WheelView;
import com.elvoro.xenta.component.CheckBoxImageView;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.playback.PlaybackSelInfo;
import com.elvoro.xenta.realplay.PreviewPlayer;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Channel choice and playback from MainActivity with the stand-in recorders
 * "office" and "warehouse" saved.
 */
public class PlaybackTest extends AppTestSupport {
	/**
	 * Set anew before each test by setUp, from the devices that save returns.
	 */
	private Device mOffice;
	private Device mWarehouse;

	@Before
	public void setUp() {
		mOffice = save(OFFICE);
		mWarehouse = save(WAREHOUSE_UID);
	}

	/**
	 * Asserts the preview player is showing after the pause, so any later failure points at the
	 * flow under test rather than at start-up.
	 */
	private void startPlayer() {
		startMain();
		mActivity.gotoPlayerFragment();
		idle(1000);
		assertTrue(mActivity.getIsInPreviewPlayer());
	}

	/**
	 * Device rows and channel rows both carry the same check view, so this reads the tri-state box
	 * of either kind of row.
	 */
	private static int checkType(ListView listView, int position) {
		return ((CheckBoxImageView) rowView(listView, position).findViewById(R.id.channel_sel_item_check)).getCheckBoxType();
	}

	/**
	 * Walks positions 0 to getLiveChannelCount() - 1, so the result keeps the player's order and
	 * assertEquals on it is order-sensitive.
	 */
	private List<Channel> previewChannels() {
		PreviewPlayer player = mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 0; i < player.getLiveChannelCount(); i++) {
			channels.add(player.getPositionChannel(i));
		}
		return channels;
	}

	/**
	 * For example, a device id d with channel id 0 gives "d:0", the form the back-key test builds
	 * by hand.
	 */
	private static String key(Channel channel) {
		return channel.getDeviceId() + ":" + channel.getChannelId();
	}

	/**
	 * Keeps the input order, one key per channel.
	 */
	private static List<String> keys(List<Channel> channels) {
		List<String> keys = new ArrayList<String>();
		for (Channel channel : channels) {
			keys.add(key(channel));
		}
		return keys;
	}

	@Test
	public void channelChoiceAcrossTwoDevicesShowsInPreviewAndSurvivesRestart() throws Exception {
		final Channel oldChannel = mOffice.getChannelAtPosition(0);
		// The flag alone is not enough: updateChannelsSelInfo must run so the global selection
		// holds the channel before the player starts.
		oldChannel.setIsSelected(1);
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		startPlayer();
		// The old stream must be open first, or the later check that confirming closed it would
		// prove nothing.
		waitFor("the old stream", () -> oldChannel.getIsChannelOpen());

		find(R.id.player_channel_sel_button).performClick();
		idle();
		assertTrue(mActivity.getIsInPreviewChannelFragment());
		ListView list = (ListView) find(R.id.channel_sel_listview);
		// rows: 0 office, 1-4 its channels, 5 warehouse, 6-13 its channels
		assertEquals(14, list.getAdapter().getCount());
		// SOME because only one of the office's four channels is selected.
		assertEquals(CheckBoxImageView.SOME, checkType(list, 0));
		// Here, clicking the device row goes from SOME to ALL, then from ALL to NO.
		clickRow(list, 0);
		assertEquals(CheckBoxImageView.ALL, checkType(list, 0));
		clickRow(list, 0);
		assertEquals(CheckBoxImageView.NO, checkType(list, 0));
		// Row 2 is the office's second channel (position 1), and row 6 is the warehouse's first
		// channel.
		clickRow(list, 2);
		clickRow(list, 6);
		assertEquals(CheckBoxImageView.SOME, checkType(list, 0));
		// One of the warehouse's eight channels is selected, so its device row shows SOME.
		assertEquals(CheckBoxImageView.SOME, checkType(list, 5));
		assertEquals(CheckBoxImageView.ALL, checkType(list, 6));

		find(R.id.channel_sel_confirm_button).performClick();
		idle();
		assertTrue(mActivity.getIsInPreviewPlayer());
		final Channel officeCh2 = mOffice.getChannelAtPosition(1);
		final Channel warehouseCh1 = mWarehouse.getChannelAtPosition(0);
		List<String> chosen = keys(Arrays.asList(officeCh2, warehouseCh1));
		// The office comes first, matching the order of the list rows.
		assertEquals(chosen, keys(previewChannels()));
		waitFor("the chosen streams", () -> officeCh2.getIsChannelOpen() && warehouseCh1.getIsChannelOpen());
		// Confirming replaces the selection, so the stream opened before it must be closed.
		assertFalse(oldChannel.getIsChannelOpen());

		// restart: a new process reads the devices and the choice from the database
		restart();
		startPlayer();
		// Both the global selection and the preview player's positions must match the saved
		// choice.
		assertEquals(chosen, keys(GlobalAppManager.getInstance().getSelChannels()));
		assertEquals(chosen, keys(previewChannels()));
	}

	@Test
	public void channelSelectorBackKeepsTheChoice() throws Exception {
		mOffice.getChannelAtPosition(0).setIsSelected(1);
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		startPlayer();
		find(R.id.player_channel_sel_button).performClick();
		idle();
		// Row 5 is the warehouse device row; pressing back must discard this click.
		clickRow((ListView) find(R.id.channel_sel_listview), 5);
		find(R.id.channel_sel_back_button).performClick();
		idle();
		assertTrue(mActivity.getIsInPreviewPlayer());
		// Only the office's first channel remains selected, and its channel id is 0.
		assertEquals(Arrays.asList(mOffice.getDeviceId() + ":0"),
				keys(GlobalAppManager.getInstance().getSelChannels()));
		assertEquals(1, previewChannels().size());
	}

	/** Playback tab, channel button, channel row, start time on the wheels (yesterday 00:00), search. */
	private ListView searchYesterday(int channelRow) throws Exception {
		// The playback tab lives inside the player fragment, so the preview player is started
		// first.
		startPlayer();
		find(R.id.preview_mode_player_layout).performClick();
		idle();
		assertTrue(mActivity.getIsInPlaybackPlayer());
		find(R.id.player_channel_sel_button).performClick();
		idle();
		assertTrue(mActivity.getIsInPlaybackSelFragment());
		clickRow((ListView) find(R.id.playback_sel_channel_listview), channelRow);

		find(R.id.playback_sel_time_layout).performClick();
		idle();
		// The time picker is shown as a popup window, which is reached through the Robolectric
		// shadow of the application.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// Calendar.add rolls over the month and the year, so on the first day of a month this
		// yields the previous month's last day.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		((WheelView) content.findViewById(R.id.start_year)).setCurrentItem(day.get(Calendar.YEAR));
		((WheelView) content.findViewById(R.id.start_month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) content.findViewById(R.id.start_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) content.findViewById(R.id.start_mins)).setCurrentItem(0);
		// The hour wheel is set to item 2 and then dragged down two items, so reaching 0 shows
		// that the touch drag moved it back by whole items.
		WheelView hours = (WheelView) content.findViewById(R.id.start_hour);
		hours.setCurrentItem(2);
		dragDown(hours, 2);
		assertEquals(0, hours.getCurrentItem());
		content.findViewById(R.id.playback_calendar_ok).performClick();
		idle();
		// Calendar.MONTH counts from zero, so month index 0 prints as "01".
		String date = String.format("%04d-%02d-%02d 00:00", day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals(date, ((TextView) find(R.id.playback_sel_time_text)).getText().toString());

		find(R.id.playback_sel_search_button).performClick();
		// The search counts as finished once the base progress bar is hidden.
		waitFor("the search", () -> !mActivity.getBaseProgressBar().getIsProgressBarVisible());
		return (ListView) find(R.id.playback_sel_file_listview);
	}

	/** Drags a wheel down by whole items, slowly, so it does not fling. */
	private static void dragDown(WheelView wheel, int items) {
		// One item is taken as twice 18sp in pixels; at a density scale of 1 that is 36 px, so two
		// items move 72 px.
		float itemHeight = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				wheel.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// MOVE and UP sit at the same point, one second apart, so the final movement has no
		// velocity.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 10 + items * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10 + items * itemHeight, 0));
	}

	/**
	 * Holds the search range, the files found and the index of the file that is playing, shared by
	 * the playback screens.
	 */
	private PlaybackSelInfo selInfo() {
		return GlobalApplication.getInstance().getPlaybackSelInfo();
	}

	/** Searches office channel 1 and plays the first file found. */
	private Channel playFirstFile() throws Exception {
		ListView files = searchYesterday(0);
		assertTrue(files.getAdapter().getCount() > 0);
		long start = selInfo().getCalendarInfo().getStartTime();
		// Every file found must start inside the searched range, whose start is inclusive and
		// whose end is exclusive.
		for (Channel.PlayBackFile file : selInfo().getFiles()) {
			assertTrue(file.getStartTime() >= start && file.getStartTime() < selInfo().getCalendarInfo().getEndTime());
		}
		// Picking a file switches back to the playback player.
		clickRow(files, 0);
		assertTrue(mActivity.getIsInPlaybackPlayer());
		final Channel channel = mOffice.getChannelAtPosition(0);
		final ImageView image = (ImageView) find(R.id.playback_image);
		final TextView time = (TextView) find(R.id.playback_time);
		// Playing counts as a frame drawn and a time shown, not just an open stream.
		waitFor("frames and time", () -> channel.getIsPlayBackOpen() && image.getDrawable() != null
				&& time.getText().length() > 0);
		return channel;
	}

	@Test
	public void searchAndPlayAFileThenLeavingClosesIt() throws Exception {
		final Channel channel = playFirstFile();
		Channel.PlayBackFile file = selInfo().getSelFile();
		assertEquals(file.getFileName(), ((TextView) find(R.id.playback_file_name)).getText().toString());
		// Formatted in the default time zone, the same way the day is taken for the time label.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(file.getStartTime()));
		assertTrue(((TextView) find(R.id.playback_time)).getText().toString().startsWith(day));

		// A copy of the configuration is passed directly to onConfigurationChanged rather than
		// rotating the device.
		Configuration cfg = new Configuration(mActivity.getResources().getConfiguration());
		cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mActivity.onConfigurationChanged(cfg);
		// Landscape hides both the navigation bar and the info layout; portrait brings the
		// navigation bar back.
		assertEquals(View.GONE, find(R.id.player_navigationbar).getVisibility());
		assertEquals(View.GONE, find(R.id.playback_info_layout).getVisibility());
		cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
		mActivity.onConfigurationChanged(cfg);
		assertEquals(View.VISIBLE, find(R.id.player_navigationbar).getVisibility());

		// Leaving for the preview tab must close the playback stream.
		find(R.id.preview_mode_preview_layout).performClick();
		waitFor("playback closed", () -> !channel.getIsPlayBackOpen());
		assertTrue(mActivity.getIsInPreviewPlayer());
	}

	@Test
	public void pauseSeekNextAndStop() throws Exception {
		final Channel channel = playFirstFile();
		final Button pause = (Button) find(R.id.playback_pause_button);
		pause.performClick();
		// Pausing flips the button text to the play string.
		waitFor("pause", () -> channel.getIsPlayBackPause()
				&& pause.getText().toString().equals(mActivity.getString(R.string.playback_play)));
		long pausedAt = channel.getPlayBackTime();
		// A real sleep lets background threads run, and idle lets the looper run; the time must
		// still be frozen.
		Thread.sleep(300);
		idle(500);
		assertEquals(pausedAt, channel.getPlayBackTime());
		pause.performClick();
		waitFor("resume", () -> !channel.getIsPlayBackPause());

		seekToMiddle(channel);

		// This needs at least two files from the search; it waits for index 1 and a time at or
		// after that file's start.
		find(R.id.playback_next_button).performClick();
		waitFor("next file", () -> selInfo().getFileIndex() == 1 && channel.getIsPlayBackOpen()
				&& channel.getPlayBackTime() >= selInfo().getFiles().get(1).getStartTime());

		find(R.id.playback_stop_button).performClick();
		waitFor("stop", () -> !channel.getIsPlayBackOpen());
	}

	/** Moves the playing file to its middle through the seek bar; returns that time. */
	private long seekToMiddle(final Channel channel) throws Exception {
		final Channel.PlayBackFile file = selInfo().getSelFile();
		SeekBar seekBar = (SeekBar) find(R.id.playback_seekbar);
		// Calling start and stop tracking around setProgress imitates a user drag on the seek bar.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(seekBar.getMax() / 2);
		listener.onStopTrackingTouch(seekBar);
		// Progress is treated as seconds from the file start: a max of 601 gives progress 300, so
		// the target is start + 300000 ms.
		final long target = file.getStartTime() + (seekBar.getMax() / 2) * 1000L;
		waitFor("seek", () -> channel.getPlayBackTime() >= target && channel.getPlayBackTime() < file.getEndTime());
		return target;
	}

	@Test
	public void reconnectRestartsPlaybackWhereItWas() throws Exception {
		final Channel channel = playFirstFile();
		final long target = seekToMiddle(channel);
		// Lets playback run past the seek before the link is dropped.
		idle(600);
		Live.dropLink(OFFICE);
		waitFor("link lost", () -> !channel.getIsPlayBackOpen());
		Live.restoreLink(OFFICE);
		waitFor("playing again", () -> channel.getIsPlayBackOpen() && channel.getPlayBackTime() >= target);
		// After reconnecting, the same file must still be playing, not the next one.
		assertEquals(0, selInfo().getFileIndex());
	}

	@Test
	public void searchOnAChannelWithoutVideoFindsNothing() throws Exception {
		// Row 2 of the playback channel list has no recordings, so the empty view must show
		// instead.
		ListView files = searchYesterday(2);
		assertEquals(0, files.getAdapter().getCount());
		assertEquals(View.VISIBLE, find(R.id.playback_sel_file_empty).getVisibility());
	}
}
