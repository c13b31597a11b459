/*
 * Edits a channel's main and sub stream encode settings in two round trips to the recorder.
 * showCustomView opens the panel, shows a progress bar and queues a refresh command on the
 * channel's device. The device thread then calls mesRefreshCustomInfo, which reads the settings
 * and posts the spinner fill back through the activity's handler. Each stream's spinners are
 * filled from the channel's ability profile, and the value lists kept beside them let confirmClick
 * turn a spinner position back into a value. mChannel is set on show and cleared on init, and the
 * confirm command goes to that channel's device.
 */
package com.elvoro.xenta.realplay;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.ChannelRemoteManager;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.EncodeProfile;

import java.util.ArrayList;

/**
 * The custom stream panel, opened from the stream panel's right button. Showing it reads the
 * channel's encode settings from the recorder on the device thread (COMMAND_STREAM_REFRESH) and
 * fills the main and sub stream choices from them; confirm sends the chosen settings back with
 * COMMAND_PREVIEW_SET_CUSTOM, which PreviewPlayer.messSetCustomParams applies.
 */
public class PreviewCustomSelView {

	/**
	 * Each is told after the panel has been hidden: confirm once the set command has been sent,
	 * cancel with nothing sent.
	 */
	public interface ICustomDelegate {
		void confirmButtonClick();
		void cancelButtonClick();
	}

	private MainActivity mActivity;
	private ICustomDelegate mCustomDelegate;
	private View mCustomLayout;
	private CheckBox mMainAudio;
	private Spinner mMainResolution;
	private Spinner mMainFrameRate;
	private Spinner mMainBitRate;
	private CheckBox mSubAudio;
	private Spinner mSubResolution;
	private Spinner mSubFrameRate;
	private Spinner mSubBitRate;
	/**
	 * The channel the panel was opened for, and the one confirmClick sends to. showCustomView sets
	 * it before making the panel visible, and initCustomView nulls it while hiding the panel.
	 */
	private Channel mChannel;

	/**
	 * The values behind each resolution and bit-rate spinner, in spinner order. refreshStreamViews
	 * refills them together with the adapters, and confirmClick indexes them with the selected
	 * position. Frame rates need no list, since position i stands for rate i + 1.
	 */
	private ArrayList<Integer> mMainResolutions = new ArrayList<Integer>();
	private ArrayList<Long> mMainBitRates = new ArrayList<Long>();
	private ArrayList<Integer> mSubResolutions = new ArrayList<Integer>();
	private ArrayList<Long> mSubBitRates = new ArrayList<Long>();

	public PreviewCustomSelView(MainActivity activity) {
		mActivity = activity;
		findViews();
		setListener();
	}

	private void findViews() {
		mCustomLayout = mActivity.findViewById(R.id.preview_custom_layout);
		mMainAudio = (CheckBox) mActivity.findViewById(R.id.preview_custom_main_audio);
		mMainResolution = (Spinner) mActivity.findViewById(R.id.preview_custom_main_resolution);
		mMainFrameRate = (Spinner) mActivity.findViewById(R.id.preview_custom_main_framerate);
		mMainBitRate = (Spinner) mActivity.findViewById(R.id.preview_custom_main_bitrate);
		mSubAudio = (CheckBox) mActivity.findViewById(R.id.preview_custom_sub_audio);
		mSubResolution = (Spinner) mActivity.findViewById(R.id.preview_custom_sub_resolution);
		mSubFrameRate = (Spinner) mActivity.findViewById(R.id.preview_custom_sub_framerate);
		mSubBitRate = (Spinner) mActivity.findViewById(R.id.preview_custom_sub_bitrate);
	}

	private void setListener() {
		mActivity.findViewById(R.id.preview_custom_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmClick();
			}
		});
		mActivity.findViewById(R.id.preview_custom_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCustomLayout.setVisibility(View.GONE);
				mCustomDelegate.cancelButtonClick();
			}
		});
	}

	public void setCustomDelegate(ICustomDelegate delegate) {
		mCustomDelegate = delegate;
	}

	/**
	 * Closes the panel; the preview calls it each time it is entered.
	 */
	public void initCustomView() {
		mCustomLayout.setVisibility(View.GONE);
		mChannel = null;
	}

	/**
	 * Opens the panel for the focused channel and asks its recorder for the encode settings.
	 */
	public void showCustomView(Channel channel) {
		// A null channel leaves the panel closed and sends nothing.
		if (channel == null) {
			return;
		}
		mChannel = channel;
		mCustomLayout.setVisibility(View.VISIBLE);
		// The progress bar stays up until the runnable posted by mesRefreshCustomInfo hides it, on
		// success or failure alike.
		mActivity.getBaseProgressBar().showProgressBarMode();
		mActivity.getBaseProgressBar().setProgressBarDesText(R.string.remote_config_channel_get_encode);
		mActivity.getBaseProgressBar().setVisibility(View.VISIBLE);

		Bundle bundle = new Bundle();
		bundle.putString("Command", Device.COMMAND_STREAM_REFRESH);
		bundle.putParcelable("CHANNEL", channel);
		channel.getDevice().sendCtrlChannelsMes(bundle);
	}

	/**
	 * Runs on the device thread: reads the encode settings into the channel and posts them.
	 */
	public void mesRefreshCustomInfo(Bundle bundle) {
		final Channel channel = (Channel) bundle.getParcelable("CHANNEL");
		Device device = channel.getDevice();
		// A closed device is opened here on the device thread. If opening fails, the && below
		// skips the encode read, and the failure branch runs.
		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		final boolean isGet = device.getIsDeviceOpen() && channel.getEncodeInfoSDK();

		// View work goes to the activity's handler instead of being done on this thread. channel
		// is final so the runnable can read it.
		mActivity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				mActivity.getBaseProgressBar().setVisibility(View.GONE);
				if (isGet) {
					refreshViews(channel.getChannelRemoteManager());
				} else {
					// On failure the panel closes again with a toast, and the spinners keep
					// whatever they held before.
					mCustomLayout.setVisibility(View.GONE);
					Toast.makeText(mActivity, R.string.remote_config_channel_get_encode_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void refreshViews(ChannelRemoteManager remoteManager) {
		ChannelRemoteManager.EncodeCurentSel encodeSel = remoteManager.getEncodeCurentSel();
		refreshStreamViews(encodeSel.getMainEncodeSel(), remoteManager.getCurAbllity().getMainProfile(),
				mMainAudio, mMainResolution, mMainFrameRate, mMainBitRate, mMainResolutions, mMainBitRates);
		refreshStreamViews(encodeSel.getSubEncodeSel(), remoteManager.getCurAbllity().getSubProfile(),
				mSubAudio, mSubResolution, mSubFrameRate, mSubBitRate, mSubResolutions, mSubBitRates);
	}

	private void refreshStreamViews(ChannelRemoteManager.EncodeSel encodeSel, EncodeProfile profile,
			CheckBox audio, Spinner resolution, Spinner frameRate, Spinner bitRate,
			ArrayList<Integer> resolutions, ArrayList<Long> bitRates) {
		ChannelRemoteManager.EncodeCFG cfg = encodeSel.getEncodeCFG();
		audio.setChecked(cfg.getAudio());

		// Cleared and refilled from the profile so that list indices match the new adapter's
		// positions one for one.
		resolutions.clear();
		resolutions.addAll(profile.getResolutionArrayList());
		ArrayList<String> resolutionNames = new ArrayList<String>();
		for (Integer code : resolutions) {
			resolutionNames.add(ChannelRemoteManager.getResolutionName(code));
		}
		resolution.setAdapter(newAdapter(resolutionNames));
		// indexOf gives -1 when the current resolution is not in the profile's list, and Math.max
		// turns that into the first entry.
		resolution.setSelection(Math.max(0, resolutions.indexOf(cfg.getResolution())));

		ArrayList<String> frameRates = new ArrayList<String>();
		// Entries run from 1 up to the profile's maximum, so the entry at position i holds i + 1.
		for (long i = 1; i <= profile.getMaxFrameRate(); i++) {
			frameRates.add(String.valueOf(i));
		}
		frameRate.setAdapter(newAdapter(frameRates));
		// The current rate is capped at the list size and turned into an index. With a maximum of
		// 25 and a current rate of 30, min gives 25 and the selection is 24, which shows 25. A
		// current rate of 0 gives -1, which is clamped to 0.
		frameRate.setSelection((int) Math.max(0, Math.min(cfg.getFrameRate(), frameRates.size()) - 1));

		bitRates.clear();
		bitRates.addAll(profile.getBitRateArrayList());
		ArrayList<String> bitRateNames = new ArrayList<String>();
		for (Long rate : bitRates) {
			bitRateNames.add(String.valueOf(rate));
		}
		bitRate.setAdapter(newAdapter(bitRateNames));
		// Falls back to the first entry, as for resolution, when the current bit rate is not in
		// the profile's list.
		bitRate.setSelection(Math.max(0, bitRates.indexOf(cfg.getBitRate())));
	}

	private ArrayAdapter<String> newAdapter(ArrayList<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void confirmClick() {
		Bundle bundle = new Bundle();
		bundle.putString("Command", Device.COMMAND_PREVIEW_SET_CUSTOM);
		bundle.putBoolean("MAIN_AUDIO", mMainAudio.isChecked());
		bundle.putInt("MAIN_RESOLUTION", mMainResolutions.get(mMainResolution.getSelectedItemPosition()));
		// Position + 1 undoes the index mapping used in refreshStreamViews, so position 24 sends
		// 25.
		bundle.putLong("MAIN_FRAME_RATE", mMainFrameRate.getSelectedItemPosition() + 1);
		bundle.putLong("MAIN_BIT_RATE", mMainBitRates.get(mMainBitRate.getSelectedItemPosition()));
		bundle.putBoolean("SUB_AUDIO", mSubAudio.isChecked());
		bundle.putInt("SUB_RESOLUTION", mSubResolutions.get(mSubResolution.getSelectedItemPosition()));
		bundle.putLong("SUB_FRAME_RATE", mSubFrameRate.getSelectedItemPosition() + 1);
		bundle.putLong("SUB_BIT_RATE", mSubBitRates.get(mSubBitRate.getSelectedItemPosition()));
		bundle.putParcelable("CHANNEL", mChannel);

		mActivity.getBaseProgressBar().showProgressBarMode();
		mActivity.getBaseProgressBar().setProgressBarDesText("");
		mActivity.getBaseProgressBar().setVisibility(View.VISIBLE);
		// Sent by the same device path as the refresh in showCustomView. The panel hides and the
		// delegate runs right after the send.
		mChannel.getDevice().sendCtrlChannelsMes(bundle);

		mCustomLayout.setVisibility(View.GONE);
		mCustomDelegate.confirmButtonClick();
	}
}
