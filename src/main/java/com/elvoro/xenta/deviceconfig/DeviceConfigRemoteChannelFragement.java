/*
 * Fills the form from GlobalAppManager's temporary channel each time the screen is created. Save
 * writes the edited values into that channel's ChannelRemoteManager and hands the device a bundle
 * carrying the command and the channel. mesConfigChannel handles that command: handleConfigChannel
 * opens the device if needed and stores the OSD values, then uiAfterConfigChannel posts the
 * outcome to the UI thread. Navigation replaces this fragment inside
 * deviceconfig_fragment_container.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.ChannelRemoteManager;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

/**
 * Channel (OSD) settings of the temporary channel: the name shown on the picture and whether the
 * name and the time are shown. The channel row opens the channel picker, which puts the picked
 * channel into the temporary channel and comes back here, so this screen never resets it. Save
 * stores the values on the recorder through COMMAND_REMOTE_CHANNEL_SET.
 */
public class DeviceConfigRemoteChannelFragement extends BaseControlFragment {
	/**
	 * Also serves as the fragment tag that getClassName hands to replace.
	 */
	private static final String TAG = "DeviceConfigRemoteChannelFragement";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	private View mChannelLayout;
	private TextView mChannelTextView;
	private EditText mNameEditText;
	private CheckBox mShowNameCheckBox;
	private CheckBox mShowTimeCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_channel_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews needs mActivity, which the super call sets, and setListener needs the views
		// that findViews found.
		findViews();
		setListener();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_channel_navigationbar);
		// The bar's buttons are looked up only inside this screen's bar, so a bar elsewhere in the
		// activity with the same ids cannot match.
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_channel_setting_item);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);

		mChannelLayout = mActivity.findViewById(R.id.remote_channel_channel_layout);
		mChannelTextView = (TextView) mActivity.findViewById(R.id.remote_channel_channel_text);
		mNameEditText = (EditText) mActivity.findViewById(R.id.remote_channel_name_edittext);
		mShowNameCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_channel_show_name_checkbox);
		mShowTimeCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_channel_show_time_checkbox);

		// Read on every creation, so coming back from the channel picker shows the picked channel.
		Channel channel = GlobalAppManager.getInstance().getTmpChannel();
		ChannelRemoteManager remoteManager = channel.getChannelRemoteManager();
		// Channel ids start at 0 but are shown from 1: id 0 reads as channel 1.
		mChannelTextView.setText(getString(R.string.channel) + " " + (channel.getChannelId() + 1));
		mNameEditText.setText(remoteManager.getOSDChannelName());
		mShowNameCheckBox.setChecked(remoteManager.getOSDIsShowName());
		mShowTimeCheckBox.setChecked(remoteManager.getOSDIsShowTime());
	}

	private void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the keyboard before leaving, so it does not stay over the next screen.
				hideSoftInput();
				gotoRemoteConfigFragment();
			}
		});

		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				gotoChannelSelFragment();
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				Channel channel = GlobalAppManager.getInstance().getTmpChannel();
				ChannelRemoteManager remoteManager = channel.getChannelRemoteManager();
				// The edits go into the temporary channel first, because that channel is what the
				// bundle carries to the device.
				remoteManager.setOSDChannelName(mNameEditText.getText().toString());
				remoteManager.setOSDIsShowName(mShowNameCheckBox.isChecked());
				remoteManager.setOSDIsShowTime(mShowTimeCheckBox.isChecked());

				Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(channel.getDeviceId());
				// With no matching device nothing is sent and no progress is shown.
				if (null != device) {
					// Stays visible until uiAfterConfigChannel hides it.
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
					Bundle bundle = new Bundle();
					bundle.putString("Command", Device.COMMAND_REMOTE_CHANNEL_SET);
					bundle.putParcelable("CHANNEL", channel);
					device.sendCtrlChannelsMes(bundle);
				}
			}
		});
	}

	/**
	 * Runs on the device thread. 0: stored, -1: no channel or device, or the recorder refused,
	 * 66: the device stayed closed.
	 */
	int handleConfigChannel(Bundle bundle) {
		// Starts at -1, so every early return and a refused setOSDInfo report -1.
		int errorCode = -1;
		Channel channel = bundle.getParcelable("CHANNEL");
		if (null == channel) {
			return errorCode;
		}
		Device device = channel.getDevice();
		if (null == device) {
			return errorCode;
		}

		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		// Checked again because the single openDevice attempt may fail.
		if (device.getIsDeviceOpen()) {
			if (channel.setOSDInfo()) {
				// The app's own channel takes the stored values.
				Channel glChannel = GlobalAppManager.getInstance().getChannlByChannel(channel);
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

	void uiAfterConfigChannel(final int errorCode) {
		// Posted through mUIHandler because the result comes from the device thread and views and
		// toasts belong to the UI thread.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
				if (0 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_set_success, Toast.LENGTH_SHORT).show();
				} else if (-1 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_channel_set_fail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void mesConfigChannel(Bundle bundle) {
		// Handling finishes before the UI update is queued, so the progress bar is hidden only
		// once the outcome is known.
		int errorCode = handleConfigChannel(bundle);
		uiAfterConfigChannel(errorCode);
	}

	public void gotoChannelSelFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteChSelFragment chSelFragment = new DeviceConfigRemoteChSelFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, chSelFragment,
				DeviceConfigRemoteChSelFragment.getClassName());
		// Not added to the back stack, so the system back key does not return here from the
		// picker.
		fragmentTransaction.commit();
	}

	public void gotoRemoteConfigFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteConfigFragment remoteConfigFragment = new DeviceConfigRemoteConfigFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, remoteConfigFragment,
				DeviceConfigRemoteConfigFragment.getClassName());
		fragmentTransaction.commit();
	}

	/**
	 * Gives other screens the tag under which this fragment is added.
	 */
	public static String getClassName() {
		return TAG;
	}
}
