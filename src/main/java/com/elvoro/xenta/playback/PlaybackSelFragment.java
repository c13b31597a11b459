/*
 * Drives the playback choice held in PlaybackSelInfo from its lists and buttons. A search runs in
 * three steps. searchButtonClick posts COMMAND_PLAYBACK_SEARCH_FILES to the device thread, and
 * mesSearchPlayBackFiles runs the search there through handleSearchPlayBackFiles.
 * uiAfterSearchPlayBackFiles then posts the result back to the UI thread. findViews creates the
 * adapters in onActivityCreated, so refreshViews works only after that. The list rows stay in step
 * with mChannels and with the stored files, so a clicked position indexes them directly.
 */
package com.elvoro.xenta.playback;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.player.PlayerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Picks what to play back: a channel, a start time on the calendar wheels, then one of the files
 * the recorder has from that time to the end of that day. The choice lives in
 * GlobalApplication's PlaybackSelInfo; picking a file returns to the playback player, which plays
 * it.
 */
public class PlaybackSelFragment extends BaseControlFragment {
	private static final String TAG = "PlaybackSelFragment";

	private Button mBackButton;
	private Button mSearchButton;
	private ListView mChannelListView;
	private RelativeLayout mTimeLayout;
	private TextView mTimeText;
	private ListView mFileListView;
	private TextView mFileEmptyText;

	/**
	 * Row i of the channel list is mChannels.get(i), which the item click relies on; refreshViews
	 * rebuilds both together.
	 */
	private ArrayList<Channel> mChannels = new ArrayList<Channel>();
	private ArrayAdapter<String> mChannelAdapter;
	/**
	 * Rows are built from PlaybackSelInfo's files in the same order, so a row position is the file
	 * index.
	 */
	private ArrayAdapter<String> mFileAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playback_sel_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setListener attaches to the views and adapters that findViews sets, so it must come
		// second.
		findViews();
		setListener();
	}

	private void findViews() {
		mBackButton = (Button) mActivity.findViewById(R.id.playback_sel_back_button);
		mSearchButton = (Button) mActivity.findViewById(R.id.playback_sel_search_button);
		mChannelListView = (ListView) mActivity.findViewById(R.id.playback_sel_channel_listview);
		mTimeLayout = (RelativeLayout) mActivity.findViewById(R.id.playback_sel_time_layout);
		mTimeText = (TextView) mActivity.findViewById(R.id.playback_sel_time_text);
		mFileListView = (ListView) mActivity.findViewById(R.id.playback_sel_file_listview);
		mFileEmptyText = (TextView) mActivity.findViewById(R.id.playback_sel_file_empty);

		// The single-choice row layout shows the check that refreshViews sets with setItemChecked.
		mChannelAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice);
		mChannelListView.setAdapter(mChannelAdapter);
		mFileAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
		mFileListView.setAdapter(mFileAdapter);
	}

	private void setListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPlaybackPlayer();
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButtonClick();
			}
		});

		mTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
			}
		});

		mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setChannel drops the old files only when the channel changes, so clicking the
				// checked channel again keeps the list. The list is redrawn either way.
				getSelInfo().setChannel(mChannels.get(position));
				refreshFileList();
			}
		});

		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The file index stays -1 until this click, so the player has nothing to play
				// before a row is picked.
				getSelInfo().setFileIndex(position);
				gotoPlaybackPlayer();
			}
		});
	}

	private PlaybackSelInfo getSelInfo() {
		return GlobalApplication.getInstance().getPlaybackSelInfo();
	}

	/**
	 * Lists every channel of the saved devices, with the chosen one checked, the start time and
	 * the files of the last search; PlayerFragment calls it each time before it shows this screen.
	 */
	public void refreshViews() {
		PlaybackSelInfo selInfo = getSelInfo();
		// Fetched again on each call so the positions match the adapter rows rebuilt below.
		mChannels = GlobalAppManager.getInstance().getAllChannels();
		mChannelAdapter.clear();
		for (Channel channel : mChannels) {
			mChannelAdapter.add(mActivity.getString(R.string.playback_channel_name,
					channel.getDevice().getDeviceName(), channel.getChannelId() + 1));
		}
		mChannelListView.clearChoices();
		// indexOf matches through equals. A chosen channel that is no longer among the saved
		// devices is cleared, and setChannel then drops its files too.
		int selPosition = mChannels.indexOf(selInfo.getChannel());
		if (selPosition >= 0) {
			mChannelListView.setItemChecked(selPosition, true);
		} else {
			selInfo.setChannel(null);
		}
		refreshTimeText();
		refreshFileList();
	}

	private void refreshTimeText() {
		PlaybackCalendarInfo info = getSelInfo().getCalendarInfo();
		// Locale.US keeps the digits ASCII; month 3, day 7, 9:05 shows as 03-07 09:05.
		mTimeText.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", info.getStartYear(),
				info.getStartMonth(), info.getStartDay(), info.getStartHour(), info.getStartMin()));
	}

	private void refreshFileList() {
		// File times are epoch millis, shown as the time of day in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
		mFileAdapter.clear();
		for (Channel.PlayBackFile file : getSelInfo().getFiles()) {
			mFileAdapter.add(format.format(new Date(file.getStartTime())) + " - "
					+ format.format(new Date(file.getEndTime())) + "  " + file.getFileName());
		}
		// The empty hint is hidden on every redraw. Only uiAfterSearchPlayBackFiles shows it,
		// after a search that found nothing, so a new channel or time never claims there are no
		// files.
		mFileEmptyText.setVisibility(View.GONE);
	}

	/**
	 * Opens the wheels on the chosen start time. Closing the window (its OK button or a touch
	 * outside) stores the wheels' time and a new search is needed.
	 */
	private void showCalendar() {
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.playback_calendar_pop, null);
		// The window gets the shared PlaybackCalendarInfo, so the time it stores is what the next
		// search reads.
		final PlaybackStartCalendarPopWindow calendarPopWindow = new PlaybackStartCalendarPopWindow(
				getSelInfo().getCalendarInfo(), contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		calendarPopWindow.setStartCalendarInterface(new PlaybackStartCalendarPopWindow.StartCalendarInterface() {
			@Override
			public void startDateAction(PlaybackCalendarInfo calendarInfo) {
				// The old results belong to the old time, so they are replaced with an empty list,
				// which also resets the file index.
				getSelInfo().setFiles(new ArrayList<Channel.PlayBackFile>());
				refreshTimeText();
				refreshFileList();
			}
		});
		contentView.findViewById(R.id.playback_calendar_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarPopWindow.dismiss();
			}
		});
		// Focusable and outside-touchable let a touch outside close the window. A background
		// drawable is set because PopupWindow needs one for outside touches to dismiss it on older
		// platform versions.
		calendarPopWindow.setFocusable(true);
		calendarPopWindow.setOutsideTouchable(true);
		calendarPopWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		calendarPopWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	private void searchButtonClick() {
		Channel channel = getSelInfo().getChannel();
		// Checked on the UI thread so that an empty choice gives a message and no command is
		// posted.
		if (channel == null) {
			Toast.makeText(mActivity, R.string.playback_channel_none, Toast.LENGTH_SHORT).show();
			return;
		}
		Device device = channel.getDevice();
		if (device == null) {
			Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, InfoManager.ERROR_DEVICE_IS_NULL),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The bar stays up until uiAfterSearchPlayBackFiles hides it, on success or on error.
		mProgressBar.setProgressBarDesText(R.string.playback_searching);
		mProgressBar.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		// No channel goes into the bundle: the search reads the channel and time from
		// PlaybackSelInfo when it runs.
		bundle.putString("Command", Device.COMMAND_PLAYBACK_SEARCH_FILES);
		device.sendCtrlChannelsMes(bundle);
	}

	/**
	 * Returns 0 when the search ran (the files, maybe none, are stored in the PlaybackSelInfo),
	 * ERROR_DEVICE_OPEN_FAIL when the device stays closed, and ERROR_SEARCH_PLAYBACK_FILE_FAIL
	 * when the search could not be opened or failed.
	 */
	public int handleSearchPlayBackFiles() {
		PlaybackSelInfo selInfo = getSelInfo();
		Channel channel = selInfo.getChannel();
		if (channel == null) {
			// These two codes are not special-cased later; uiAfterSearchPlayBackFiles shows them
			// through getErrorStringByID.
			return InfoManager.ERROR_CHANNEL_IS_NULL;
		}
		Device device = channel.getDevice();
		if (device == null) {
			return InfoManager.ERROR_DEVICE_IS_NULL;
		}
		// A closed device gets one open attempt, and checking the flag again tells whether it
		// worked.
		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		if (!device.getIsDeviceOpen()) {
			return InfoManager.ERROR_DEVICE_OPEN_FAIL;
		}
		if (!device.openPlayBackSearch()) {
			return InfoManager.ERROR_SEARCH_PLAYBACK_FILE_FAIL;
		}
		PlaybackCalendarInfo calendarInfo = selInfo.getCalendarInfo();
		// For a start of day 7 at 09:05, the search covers 09:05:00 to 23:59:59.999 of day 7.
		ArrayList<Channel.PlayBackFile> files = channel.searchPlayBackFiles(calendarInfo.getStartTime(),
				calendarInfo.getEndTime());
		// The search session is closed before the result is checked, so a failed search leaves it
		// closed too.
		device.closePlayBackSearch();
		if (files == null) {
			return InfoManager.ERROR_SEARCH_PLAYBACK_FILE_FAIL;
		}
		// setFiles resets the file index to -1, so no earlier pick carries over to the new list.
		selInfo.setFiles(files);
		return 0;
	}

	public void uiAfterSearchPlayBackFiles(final int errorCode) {
		// This is called from the device thread, so the view work is posted to the UI thread.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				// The list is redrawn even on failure; the stored files change only on success, so
				// a failed search shows the previous result.
				refreshFileList();
				if (errorCode == 0) {
					if (getSelInfo().getFiles().isEmpty()) {
						mFileEmptyText.setVisibility(View.VISIBLE);
					}
				} else if (errorCode == InfoManager.ERROR_SEARCH_PLAYBACK_FILE_FAIL) {
					Toast.makeText(mActivity, R.string.playback_search_fail, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on the device thread (COMMAND_PLAYBACK_SEARCH_FILES); the channel and time come from
	 * the PlaybackSelInfo.
	 */
	public void mesSearchPlayBackFiles() {
		int errorCode = handleSearchPlayBackFiles();
		uiAfterSearchPlayBackFiles(errorCode);
	}

	/**
	 * Hides this screen and shows the player in playback mode, which plays the chosen file.
	 */
	public void gotoPlaybackPlayer() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		PlayerFragment playerFragment = mActivity.getPlayerFragment();
		fragmentTransaction.hide(this);
		fragmentTransaction.show(playerFragment);
		fragmentTransaction.commit();
		playerFragment.setModeSel(PlayerFragment.PLAYER_MODE_PLAYBACK);
		// Hiding and showing fragments does not resume them, so onResume is called directly. It
		// starts the chosen file when playback is not already running.
		playerFragment.getPlaybackFragment().onResume();
		// Lets the player rotate with the user's setting.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public static String getClassName() {
		return TAG;
	}
}
