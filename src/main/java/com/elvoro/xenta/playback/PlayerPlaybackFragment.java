package com.elvoro.xenta.playback;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.player.PlayerFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the recording chosen in PlaybackSelFragment on one channel: its frames, its time, a seek
 * bar, play/pause, next file and stop. Each control posts a Device.COMMAND_PLAYBACK_* command and
 * the matching mes* method does the work on the device thread. Leaving playback closes it.
 */
public class PlayerPlaybackFragment extends BaseControlFragment implements MainActivity.IConfigPlayBackDelegate {
	private static final String TAG = "PlayerPlaybackFragment";
	private static final int REFRESH_PERIOD_MS = 500;

	private ImageView mImageView;
	private TextView mHintText;
	private LinearLayout mInfoLayout;
	private TextView mFileNameText;
	private TextView mTimeText;
	private SeekBar mSeekBar;
	private Button mPauseButton;
	private Button mNextButton;
	private Button mStopButton;

	/** True from a START sent until STOP or CLOSE; also tells a reconnect to start again. */
	private volatile boolean mIsPlaybackStarted = false;
	/** The last position shown, where a reconnect goes back to once the link is lost. */
	private volatile long mLastPlayBackTime = -1;
	private boolean mIsNextSent = false;
	private boolean mIsSeekTracking = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_playback_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}

	private void findViews() {
		mImageView = (ImageView) mActivity.findViewById(R.id.playback_image);
		mHintText = (TextView) mActivity.findViewById(R.id.playback_hint);
		mInfoLayout = (LinearLayout) mActivity.findViewById(R.id.playback_info_layout);
		mFileNameText = (TextView) mActivity.findViewById(R.id.playback_file_name);
		mTimeText = (TextView) mActivity.findViewById(R.id.playback_time);
		mSeekBar = (SeekBar) mActivity.findViewById(R.id.playback_seekbar);
		mPauseButton = (Button) mActivity.findViewById(R.id.playback_pause_button);
		mNextButton = (Button) mActivity.findViewById(R.id.playback_next_button);
		mStopButton = (Button) mActivity.findViewById(R.id.playback_stop_button);
	}

	private void setListener() {
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseButtonClick();
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPlaybackStarted) {
					sendPlaybackMes(Device.COMMAND_PLAYBACK_NEXT_FILE, null);
				}
			}
		});

		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPlaybackStarted) {
					mIsPlaybackStarted = false;
					sendPlaybackMes(Device.COMMAND_PLAYBACK_STOP_CHANNEL, null);
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mIsSeekTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsSeekTracking = false;
				Channel.PlayBackFile file = getSelInfo().getSelFile();
				if (mIsPlaybackStarted && file != null) {
					Bundle bundle = new Bundle();
					bundle.putLong("SeekTime", file.getStartTime() + seekBar.getProgress() * 1000L);
					sendPlaybackMes(Device.COMMAND_PLAYBACK_SEEK_CHANNEL, bundle);
				}
			}
		});
	}

	private PlaybackSelInfo getSelInfo() {
		return GlobalApplication.getInstance().getPlaybackSelInfo();
	}

	/**
	 * Called by the lifecycle and directly by PlayerFragment and PlaybackSelFragment. It acts only
	 * while the player shows playback: it starts the chosen file unless it already plays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mActivity == null || !mActivity.getIsInPlaybackPlayer()) {
			return;
		}
		refreshFileInfo();
		mUIHandler.removeCallbacks(mRefreshRunnable);
		mUIHandler.post(mRefreshRunnable);
		if (!mIsPlaybackStarted && getSelInfo().getSelFile() != null) {
			startPlayback();
		}
	}

	/**
	 * Closes the playback and ends a reconnect loop; the device thread closes the device too.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mUIHandler.removeCallbacks(mRefreshRunnable);
		Channel channel = getSelInfo().getChannel();
		if (channel != null && channel.getDevice() != null) {
			channel.getDevice().setShouldReconnecte(false);
		}
		if (mIsPlaybackStarted) {
			mIsPlaybackStarted = false;
			sendPlaybackMes(Device.COMMAND_PLAYBACK_CLOSE_CHANNEL, null);
		}
	}

	private void startPlayback() {
		mIsPlaybackStarted = true;
		mLastPlayBackTime = -1;
		mIsNextSent = false;
		sendPlaybackMes(Device.COMMAND_PLAYBACK_START_CHANNEL, null);
	}

	private void pauseButtonClick() {
		Channel channel = getSelInfo().getChannel();
		if (channel == null || getSelInfo().getSelFile() == null) {
			return;
		}
		if (!mIsPlaybackStarted) {
			startPlayback();
		} else if (channel.getIsPlayBackPause()) {
			sendPlaybackMes(Device.COMMAND_PLAYBACK_RESTART_CHANNEL, null);
		} else {
			sendPlaybackMes(Device.COMMAND_PLAYBACK_PAUSE_CHANNEL, null);
		}
	}

	/**
	 * Posts a playback command for the chosen channel to its device thread. The bundle carries the
	 * channel ("CHANNEL") and its device ("DeviceID").
	 */
	private void sendPlaybackMes(String command, Bundle bundle) {
		Channel channel = getSelInfo().getChannel();
		if (channel == null) {
			return;
		}
		Device device = channel.getDevice();
		if (device == null) {
			return;
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("Command", command);
		bundle.putInt("DeviceID", device.getDeviceId());
		bundle.putParcelable("CHANNEL", channel);
		device.sendCtrlChannelsMes(bundle);
	}

	private void refreshFileInfo() {
		Channel.PlayBackFile file = getSelInfo().getSelFile();
		if (file == null) {
			mHintText.setVisibility(View.VISIBLE);
			mFileNameText.setText("");
			mTimeText.setText("");
			mSeekBar.setMax(0);
			mImageView.setImageBitmap(null);
			return;
		}
		mHintText.setVisibility(View.GONE);
		mFileNameText.setText(file.getFileName());
		mSeekBar.setMax((int) ((file.getEndTime() - file.getStartTime()) / 1000));
	}

	/**
	 * Shows the playing channel's last frame, its time and the pause state, and asks for the next
	 * file once the current one has reached its end.
	 */
	private final Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			Channel channel = getSelInfo().getChannel();
			Channel.PlayBackFile file = getSelInfo().getSelFile();
			if (channel != null && file != null && mIsPlaybackStarted && channel.getIsPlayBackOpen()) {
				Bitmap bitmap = channel.getBitmap();
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				}
				long time = channel.getPlayBackTime();
				if (time >= file.getStartTime() && time <= file.getEndTime()) {
					mLastPlayBackTime = time;
				}
				mTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
				if (!mIsSeekTracking) {
					mSeekBar.setProgress((int) ((time - file.getStartTime()) / 1000));
				}
				mPauseButton.setText(channel.getIsPlayBackPause() ? R.string.playback_play : R.string.playback_pause);
				if (channel.getIsPlayBackEnd() && !mIsNextSent) {
					mIsNextSent = true;
					sendPlaybackMes(Device.COMMAND_PLAYBACK_NEXT_FILE, null);
				}
			} else {
				mPauseButton.setText(R.string.playback_play);
			}
			mUIHandler.postDelayed(this, REFRESH_PERIOD_MS);
		}
	};

	/**
	 * Opens the device if needed and starts the chosen file on the channel, closing what played
	 * before. Returns 0, or an InfoManager error code.
	 */
	private int handlePlaybackStart(Channel channel) {
		Channel.PlayBackFile file = getSelInfo().getSelFile();
		if (channel == null || file == null) {
			return InfoManager.ERROR_CHANNEL_IS_NULL;
		}
		Device device = channel.getDevice();
		if (device == null) {
			return InfoManager.ERROR_DEVICE_IS_NULL;
		}
		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		if (!device.getIsDeviceOpen()) {
			return InfoManager.ERROR_DEVICE_OPEN_FAIL;
		}
		if (channel.getIsPlayBackOpen()) {
			channel.closePlayBack();
		}
		if (!channel.startPlayBack(file)) {
			return InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL;
		}
		return 0;
	}

	private void uiAfterPlaybackStart(final int errorCode) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshFileInfo();
				if (errorCode == 0) {
					mIsNextSent = false;
					return;
				}
				mIsPlaybackStarted = false;
				if (errorCode == InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL) {
					Toast.makeText(mActivity, R.string.playback_start_fail, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void mesPlaybackStartChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		uiAfterPlaybackStart(handlePlaybackStart(channel));
	}

	public void mesPlaybackSeekChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		if (channel != null && channel.getIsPlayBackOpen()) {
			channel.seekPlayBack(bundle.getLong("SeekTime"));
		}
	}

	/**
	 * Plays the file after the current one in the search result; on the last file it only says
	 * so.
	 */
	public void mesPlaybackNextFile(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		PlaybackSelInfo selInfo = getSelInfo();
		int nextIndex = selInfo.getFileIndex() + 1;
		if (nextIndex >= selInfo.getFiles().size()) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.playback_last_file, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		selInfo.setFileIndex(nextIndex);
		uiAfterPlaybackStart(handlePlaybackStart(channel));
	}

	public void mesPlaybackPauseChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		if (channel != null && channel.getIsPlayBackOpen()) {
			channel.pausePlayBack();
		}
	}

	public void mesPlaybackRestartChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		if (channel != null && channel.getIsPlayBackOpen()) {
			channel.restartPlayBack();
		}
	}

	public void mesPlaybackStopChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		if (channel != null && channel.getIsPlayBackOpen()) {
			channel.closePlayBack();
		}
	}

	/**
	 * Leaving playback: the device is closed (closeDevice closes the playback first), as leaving
	 * the preview closes its devices.
	 */
	public void mesPlaybackCloseChannel(Bundle bundle) {
		Channel channel = bundle.getParcelable("CHANNEL");
		if (channel == null) {
			return;
		}
		Device device = channel.getDevice();
		if (device != null && device.getIsDeviceOpen()) {
			device.closeDevice();
		}
	}

	/**
	 * Runs on the device thread when the link of device "DeviceID" drops during playback: the
	 * device is closed and opened again every 2 s until it opens or playback is left, then the
	 * file plays again from where it was.
	 */
	public void mesReconnectPlayback(Bundle bundle) {
		int deviceID = bundle.getInt("DeviceID");
		Channel channel = getSelInfo().getChannel();
		Channel.PlayBackFile file = getSelInfo().getSelFile();
		if (channel == null || channel.getDeviceId() != deviceID) {
			return;
		}
		Device device = channel.getDevice();
		if (device == null) {
			return;
		}
		long lastTime = mLastPlayBackTime;
		device.closeDevice();
		device.setShouldReconnecte(true);
		try {
			while (device.getShouldReconnecte()) {
				if (!mActivity.getIsInPlaybackPlayer()) {
					return;
				}
				if (device.openDevice() >= 0) {
					device.setShouldReconnecte(false);
					break;
				}
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "reconnect interrupted");
			return;
		}
		if (!mIsPlaybackStarted || file == null) {
			return;
		}
		int errorCode = handlePlaybackStart(channel);
		if (errorCode == 0 && lastTime >= file.getStartTime() && lastTime < file.getEndTime()) {
			channel.seekPlayBack(lastTime);
		}
		uiAfterPlaybackStart(errorCode);
	}

	/**
	 * Landscape gives the picture the whole screen: no navigation bar, no file line, no status
	 * bar. Portrait puts them back.
	 */
	@Override
	public void configPlayBack(Configuration cfg) {
		PlayerFragment playerFragment = mActivity.getPlayerFragment();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playerFragment.getNavigationBar().setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.GONE);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playerFragment.getNavigationBar().setVisibility(View.VISIBLE);
			mInfoLayout.setVisibility(View.VISIBLE);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	public static String getClassName() {
		return TAG;
	}
}
