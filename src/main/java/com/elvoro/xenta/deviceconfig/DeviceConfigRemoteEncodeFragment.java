/*
 * Edits the encode settings of the temporary channel held by GlobalAppManager, one stream at a
 * time. The static helpers look up the picked stream's EncodeSel and EncodeProfile from the
 * temporary channel on every call. refreshViews redraws every row from them, and each dialog or
 * check box writes its choice back into that EncodeSel before redrawing. Save sends the temporary
 * channel with COMMAND_REMOTE_ENCODE_SET. handleSetConfigEncode pushes the main and sub stream
 * values to the recorder in one call and, on success, copies them into the app's own channel;
 * uiAfterSetConfigEncode then reports the code on the UI thread.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.ChannelRemoteManager;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.EncodeProfile;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;

/**
 * Encode settings of the temporary channel. The stream row picks the main (0) or sub (1) stream,
 * and the resolution, frame rate, bit rate and audio rows show and change that stream's values.
 * Every change goes straight into the temporary channel, which the channel and bit-rate pickers
 * also write before they create this screen again, so the display is rebuilt from it on every
 * create. Save sends both streams to the recorder through COMMAND_REMOTE_ENCODE_SET.
 */
public class DeviceConfigRemoteEncodeFragment extends BaseControlFragment {
	private static final String TAG = "DeviceConfigRemoteEncodeFragment";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	private View mChannelLayout;
	private TextView mChannelTextView;
	private View mStreamLayout;
	private TextView mStreamTextView;
	private View mResolutionLayout;
	private TextView mResolutionTextView;
	private View mFrameRateLayout;
	private TextView mFrameRateTextView;
	private View mBitRateLayout;
	private TextView mBitRateTextView;
	private CheckBox mAudioCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_encode_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		// refreshViews runs before setListener, so setting the audio box here does not reach its
		// listener. Later redraws do fire it, but it only writes back the value just read for the
		// same stream.
		refreshViews();
		setListener();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_encode_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_encode_item);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);

		mChannelLayout = mActivity.findViewById(R.id.remote_encode_channel_layout);
		mChannelTextView = (TextView) mActivity.findViewById(R.id.remote_encode_channel_text);
		mStreamLayout = mActivity.findViewById(R.id.remote_encode_stream_layout);
		mStreamTextView = (TextView) mActivity.findViewById(R.id.remote_encode_stream_text);
		mResolutionLayout = mActivity.findViewById(R.id.remote_encode_resolution_layout);
		mResolutionTextView = (TextView) mActivity.findViewById(R.id.remote_encode_resolution_text);
		mFrameRateLayout = mActivity.findViewById(R.id.remote_encode_framerate_layout);
		mFrameRateTextView = (TextView) mActivity.findViewById(R.id.remote_encode_framerate_text);
		mBitRateLayout = mActivity.findViewById(R.id.remote_encode_bitrate_layout);
		mBitRateTextView = (TextView) mActivity.findViewById(R.id.remote_encode_bitrate_text);
		mAudioCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_encode_audio_checkbox);
	}

	/**
	 * Static and uncached, so RemoteBitRateAdapter and the listeners here always read the
	 * temporary channel that is current at the time of the call.
	 */
	private static ChannelRemoteManager getRemoteManager() {
		return GlobalAppManager.getInstance().getTmpChannel().getChannelRemoteManager();
	}

	private static boolean isSubStream() {
		// Only 1 picks the sub stream; 0 or any other value counts as the main stream.
		return 1 == getRemoteManager().getEncodeCurentSel().getStreamSel();
	}

	/**
	 * The picked stream's values and, below, its profile in the temporary channel; RemoteBitRateAdapter
	 * reads them too.
	 */
	static ChannelRemoteManager.EncodeSel getCurEncodeSel() {
		ChannelRemoteManager.EncodeCurentSel encodeCurentSel = getRemoteManager().getEncodeCurentSel();
		return isSubStream() ? encodeCurentSel.getSubEncodeSel() : encodeCurentSel.getMainEncodeSel();
	}

	/**
	 * Works like getCurEncodeSel but returns the stream's capabilities: the resolution list and
	 * the maximum frame rate that the pickers offer.
	 */
	static EncodeProfile getCurProfile() {
		ChannelRemoteManager.Ability ability = getRemoteManager().getCurAbllity();
		return isSubStream() ? ability.getSubProfile() : ability.getMainProfile();
	}

	private void refreshViews() {
		Channel channel = GlobalAppManager.getInstance().getTmpChannel();
		ChannelRemoteManager.EncodeCFG encodeCFG = getCurEncodeSel().getEncodeCFG();

		// Channel ids start at zero, so id 0 is shown as the channel string followed by 1.
		mChannelTextView.setText(getString(R.string.channel) + " " + (channel.getChannelId() + 1));
		mStreamTextView.setText(isSubStream() ? R.string.devcfg_remote_encode_sub_stream
				: R.string.devcfg_remote_encode_main_stream);
		mResolutionTextView.setText(ChannelRemoteManager.getResolutionName(encodeCFG.getResolution()));
		// Frame rate and bit rate are printed as stored numbers with the unit added.
		mFrameRateTextView.setText(encodeCFG.getFrameRate() + " fps");
		mBitRateTextView.setText(encodeCFG.getBitRate() + " kbps");
		mAudioCheckBox.setChecked(encodeCFG.getAudio());
	}

	private void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRemoteConfigFragment();
			}
		});

		// The channel and bit-rate pickers are separate screens that replace this one, not
		// dialogs.
		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEncodeChannelSelFragment();
			}
		});

		mBitRateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBitRateSelFragment();
			}
		});

		mStreamLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = new String[] { getString(R.string.devcfg_remote_encode_main_stream),
						getString(R.string.devcfg_remote_encode_sub_stream) };
				// The checked row comes from the current selection: 1 for sub, 0 for main,
				// matching the item order above. The tapped row number becomes the new stream
				// selection.
				showChoiceDialog(R.string.devcfg_remote_encode_stream, items, isSubStream() ? 1 : 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getRemoteManager().getEncodeCurentSel().setStreamSel(which);
								// Redraws so every row shows the newly picked stream's values.
								refreshViews();
								dialog.dismiss();
							}
						});
			}
		});

		mResolutionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is taken once when the dialog opens, so the tapped index points into
				// the same list that built the rows.
				final ArrayList<Integer> resolutions = getCurProfile().getResolutionArrayList();
				String[] items = new String[resolutions.size()];
				for (int i = 0; i < resolutions.size(); i++) {
					items[i] = ChannelRemoteManager.getResolutionName(resolutions.get(i));
				}
				// The stored resolution index is used as the checked row, so it has to be an index
				// into this profile's list.
				showChoiceDialog(R.string.devcfg_remote_encode_resolution, items, getCurEncodeSel().getResolutionSel(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ChannelRemoteManager.EncodeSel encodeSel = getCurEncodeSel();
								// Both the index and the value are stored. The index sets the
								// checked row the next time this dialog opens; the value is what
								// refreshViews shows and what save sends.
								encodeSel.setResolutionSel(which);
								encodeSel.getEncodeCFG().setResolution(resolutions.get(which));
								refreshViews();
								dialog.dismiss();
							}
						});
			}
		});

		mFrameRateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every rate from 1 to the stream's maximum, one per row.
				int maxFrameRate = (int) getCurProfile().getMaxFrameRate();
				// With a maximum of 25 this builds 25 rows, "1 fps" to "25 fps". A fractional
				// maximum loses its fraction in the int cast, and a maximum of 0 gives an empty
				// list.
				String[] items = new String[maxFrameRate];
				for (int i = 0; i < maxFrameRate; i++) {
					items[i] = (i + 1) + " fps";
				}
				// Row i stands for i + 1 fps, so a stored 15 checks row 14. A stored 0 gives -1,
				// which AlertDialog treats as no row checked.
				int checked = (int) getCurEncodeSel().getEncodeCFG().getFrameRate() - 1;
				showChoiceDialog(R.string.devcfg_remote_encode_framerate, items, checked,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Undoes the row offset: tapping row 9 stores 10 fps.
								getCurEncodeSel().getEncodeCFG().setFrameRate(which + 1);
								refreshViews();
								dialog.dismiss();
							}
						});
			}
		});

		mAudioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The change goes to whichever stream is picked at the moment the box changes.
				getCurEncodeSel().getEncodeCFG().setAudio(isChecked);
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The temporary channel itself goes in the bundle. The device found by its device
				// id is used only to send it, and if no device matches, nothing is sent.
				Channel channel = GlobalAppManager.getInstance().getTmpChannel();
				Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(channel.getDeviceId());
				if (null != device) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
					Bundle bundle = new Bundle();
					bundle.putString("Command", Device.COMMAND_REMOTE_ENCODE_SET);
					bundle.putParcelable("CHANNEL", channel);
					device.sendCtrlChannelsMes(bundle);
				}
			}
		});
	}

	/**
	 * Shared by the stream, resolution and frame-rate pickers. A single-choice row does not close
	 * the dialog, so each listener dismisses it itself; Cancel only closes it.
	 */
	private void showChoiceDialog(int titleId, String[] items, int checkedItem,
			DialogInterface.OnClickListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setTitle(titleId)
				.setSingleChoiceItems(items, checkedItem, listener)
				.setNegativeButton(R.string.cancel, null)
				.show();
		alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
	}

	/**
	 * Runs on the device thread. 0: stored, -1: no channel or device, or the recorder refused,
	 * 66: the device stayed closed.
	 */
	int handleSetConfigEncode(Bundle bundle) {
		int errorCode = -1;
		Channel channel = bundle.getParcelable("CHANNEL");
		if (null == channel) {
			return errorCode;
		}
		// The device comes from the bundled channel, not from the device that carried the message.
		Device device = channel.getDevice();
		if (null == device) {
			return errorCode;
		}

		// There is a single open attempt; if the device is still closed after it, the result is
		// 66.
		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		if (device.getIsDeviceOpen()) {
			ChannelRemoteManager.EncodeCurentSel encodeCurentSel = channel.getChannelRemoteManager().getEncodeCurentSel();
			ChannelRemoteManager.EncodeCFG mainCFG = encodeCurentSel.getMainEncodeSel().getEncodeCFG();
			ChannelRemoteManager.EncodeCFG subCFG = encodeCurentSel.getSubEncodeSel().getEncodeCFG();
			// Both streams go in one call whichever stream is shown, so edits made to the other
			// stream in this session are sent as well.
			if (channel.setEncodeInfoSDK(mainCFG.getAudio(), mainCFG.getResolution(), mainCFG.getFrameRate(), mainCFG.getBitRate(),
					subCFG.getAudio(), subCFG.getResolution(), subCFG.getFrameRate(), subCFG.getBitRate())) {
				// The app's own channel takes the stored values.
				Channel glChannel = GlobalAppManager.getInstance().getChannlByChannel(channel);
				// Finding no matching app channel is not treated as an error: the recorder has
				// already taken the values, so the result is still 0.
				if (null != glChannel) {
					glChannel.getChannelRemoteManager().clone(channel.getChannelRemoteManager());
				}
				errorCode = 0;
			}
		} else {
			errorCode = 66;
		}
		return errorCode;
	}

	void uiAfterSetConfigEncode(final int errorCode) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
				// The codes are those of handleSetConfigEncode; from there only 66 reaches the
				// InfoManager branch.
				if (0 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_set_success, Toast.LENGTH_SHORT).show();
				} else if (-1 == errorCode) {
					Toast.makeText(mActivity, R.string.remote_config_channel_set_encode_fail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Runs the device work and then posts the report, in that order, on the caller's thread.
	 */
	public void mesSetConfigEncode(Bundle bundle) {
		int errorCode = handleSetConfigEncode(bundle);
		uiAfterSetConfigEncode(errorCode);
	}

	/**
	 * Edits so far stay in the temporary channel across this switch, and the next creation of this
	 * screen redraws from it.
	 */
	public void gotoEncodeChannelSelFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteEncodeChSelFragment chSelFragment = new DeviceConfigRemoteEncodeChSelFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, chSelFragment,
				DeviceConfigRemoteEncodeChSelFragment.getClassName());
		fragmentTransaction.commit();
	}

	public void gotoBitRateSelFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteEncodeBitSelFragment bitSelFragment = new DeviceConfigRemoteEncodeBitSelFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, bitSelFragment,
				DeviceConfigRemoteEncodeBitSelFragment.getClassName());
		fragmentTransaction.commit();
	}

	/**
	 * Creates a new settings-list fragment on each call and does not add the transaction to the
	 * back stack.
	 */
	public void gotoRemoteConfigFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteConfigFragment remoteConfigFragment = new DeviceConfigRemoteConfigFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, remoteConfigFragment,
				DeviceConfigRemoteConfigFragment.getClassName());
		fragmentTransaction.commit();
	}

	public static String getClassName() {
		return TAG;
	}
}
