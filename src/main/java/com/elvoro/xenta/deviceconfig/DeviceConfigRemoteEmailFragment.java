/*
 * Edits the e-mail alarm settings held in the temporary device's DeviceRemoteMagager. findViews
 * loads every field from it once. The interval picker writes its choice back at once, while the
 * text fields and check boxes are copied only when save is pressed. Save bundles the command with
 * the app's own device, found by the temporary device's id, and hands it to that device.
 * mesEmailInfoSet runs handleEmailInfoSet, which pushes the temporary device's values to the
 * recorder, and then passes the resulting code to uiAfterEmailInfoSet, which shows it as a toast
 * on the UI thread.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceRemoteMagager;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

/**
 * E-mail alarm settings of the temporary device: SSL, SMTP server and port, sender and password,
 * three receivers, attach picture and the send interval. Save copies the fields into the
 * temporary device and stores them on the recorder through COMMAND_REMOTE_EMAIL_SET, sent with the
 * app's own device.
 */
public class DeviceConfigRemoteEmailFragment extends BaseControlFragment {
	private static final String TAG = "DeviceConfigRemoteEmailFragment";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	private CheckBox mSSLCheckBox;
	private EditText mServerEditText;
	private EditText mPortEditText;
	private EditText mSenderEditText;
	private EditText mPasswordEditText;
	private EditText mRecAddr1EditText;
	private EditText mRecAddr2EditText;
	private EditText mRecAddr3EditText;
	private CheckBox mAttachCheckBox;
	private View mIntervalLayout;
	private TextView mIntervalTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_email_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}

	/**
	 * Not cached: every caller, including handleEmailInfoSet off the UI thread, reads whatever
	 * temporary device GlobalAppManager holds at the time of the call.
	 */
	private DeviceRemoteMagager getRemoteMagager() {
		return GlobalAppManager.getInstance().getTmpDevice().getDeviceRemoteMagager();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_email_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_email_setting_item);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);

		mSSLCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_email_ssl_checkbox);
		mServerEditText = (EditText) mActivity.findViewById(R.id.remote_email_server_edittext);
		mPortEditText = (EditText) mActivity.findViewById(R.id.remote_email_port_edittext);
		mSenderEditText = (EditText) mActivity.findViewById(R.id.remote_email_sender_edittext);
		mPasswordEditText = (EditText) mActivity.findViewById(R.id.remote_email_password_edittext);
		mRecAddr1EditText = (EditText) mActivity.findViewById(R.id.remote_email_receiver1_edittext);
		mRecAddr2EditText = (EditText) mActivity.findViewById(R.id.remote_email_receiver2_edittext);
		mRecAddr3EditText = (EditText) mActivity.findViewById(R.id.remote_email_receiver3_edittext);
		mAttachCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_email_attach_checkbox);
		mIntervalLayout = mActivity.findViewById(R.id.remote_email_interval_layout);
		mIntervalTextView = (TextView) mActivity.findViewById(R.id.remote_email_interval_text);

		DeviceRemoteMagager remoteMagager = getRemoteMagager();
		mSSLCheckBox.setChecked(remoteMagager.getIsEnableSSl());
		mServerEditText.setText(remoteMagager.getSMTPServer());
		// The port is kept as text and becomes a number only in handleEmailInfoSet.
		mPortEditText.setText(remoteMagager.getSMTPPort());
		mSenderEditText.setText(remoteMagager.getSenderAddr());
		mPasswordEditText.setText(remoteMagager.getPassword());
		mRecAddr1EditText.setText(remoteMagager.getRecAdd1());
		mRecAddr2EditText.setText(remoteMagager.getRecAdd2());
		mRecAddr3EditText.setText(remoteMagager.getRecAdd3());
		mAttachCheckBox.setChecked(remoteMagager.getIsAttachPictrue());
		// The stored interval is an index, and here it is turned into display text.
		mIntervalTextView.setText(DeviceRemoteMagager.getEmailIntervalString(remoteMagager.getInterval()));
	}

	private void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back drops edited text fields, but an interval picked in the dialog has
				// already been written to the temporary device and stays there.
				hideSoftInput();
				gotoRemoteConfigFragment();
			}
		});

		mIntervalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// The stored value is used as the checked row and the tapped row number is stored
				// unchanged with setInterval, so these rows must follow the order of the interval
				// index values.
				String[] items = new String[] { DeviceRemoteMagager.getEmailIntervalString(DeviceRemoteMagager.INTERVAL_30_SEC),
						DeviceRemoteMagager.getEmailIntervalString(DeviceRemoteMagager.INTERVAL_1_MIN),
						DeviceRemoteMagager.getEmailIntervalString(DeviceRemoteMagager.INTERVAL_5_MIN),
						DeviceRemoteMagager.getEmailIntervalString(DeviceRemoteMagager.INTERVAL_10_MIN) };
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
						.setTitle(R.string.devcfg_remote_email_interval)
						.setSingleChoiceItems(items, getRemoteMagager().getInterval(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Written straight into the temporary device, apart from save.
								getRemoteMagager().setInterval(which);
								mIntervalTextView.setText(DeviceRemoteMagager.getEmailIntervalString(which));
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
				// show() has already created the dialog's window, so getWindow() returns it here.
				alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is copied into the temporary device. The port goes in as raw text, so
				// an empty or non-numeric port is caught only when handleEmailInfoSet parses it.
				hideSoftInput();
				DeviceRemoteMagager remoteMagager = getRemoteMagager();
				remoteMagager.setIsEnableSSl(mSSLCheckBox.isChecked());
				remoteMagager.setSMTPServer(mServerEditText.getText().toString());
				remoteMagager.setSMTPPort(mPortEditText.getText().toString());
				remoteMagager.setSenderAddr(mSenderEditText.getText().toString());
				remoteMagager.setPassword(mPasswordEditText.getText().toString());
				remoteMagager.setRecAdd1(mRecAddr1EditText.getText().toString());
				remoteMagager.setRecAdd2(mRecAddr2EditText.getText().toString());
				remoteMagager.setRecAdd3(mRecAddr3EditText.getText().toString());
				remoteMagager.setIsAttachPictrue(mAttachCheckBox.isChecked());

				// If no app device has the temporary device's id, nothing is sent and the progress
				// bar never appears.
				Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(
						GlobalAppManager.getInstance().getTmpDevice().getDeviceId());
				if (null != device) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
					Bundle bundle = new Bundle();
					bundle.putString("Command", Device.COMMAND_REMOTE_EMAIL_SET);
					// handleEmailInfoSet takes the device back out under this same "DEVICE" key.
					bundle.putParcelable("DEVICE", device);
					device.sendCtrlChannelsMes(bundle);
				}
			}
		});
	}

	/**
	 * Runs on the device thread and stores the temporary device's e-mail settings. 0: stored,
	 * -1: no device, a port that is not a number, or the recorder refused, 66: the device stayed
	 * closed.
	 */
	int handleEmailInfoSet(Bundle bundle) {
		int errorCode = -1;
		try {
			Device device = bundle.getParcelable("DEVICE");
			if (null == device) {
				return errorCode;
			}

			// There is a single open attempt; if openDevice does not leave the device open, the
			// result is 66 rather than -1.
			if (!device.getIsDeviceOpen()) {
				device.openDevice();
			}
			if (device.getIsDeviceOpen()) {
				// The values come from the temporary device, while the call goes to the bundled
				// device.
				DeviceRemoteMagager remoteMagager = getRemoteMagager();
				if (device.setEmailInfoSDK(remoteMagager.getIsEnableSSl(), remoteMagager.getSMTPServer(),
						Integer.parseInt(remoteMagager.getSMTPPort()), remoteMagager.getSenderAddr(),
						remoteMagager.getPassword(), remoteMagager.getRecAdd1(), remoteMagager.getRecAdd2(),
						remoteMagager.getRecAdd3(), remoteMagager.getIsAttachPictrue(),
						DeviceRemoteMagager.getIntervalTime(remoteMagager.getInterval()))) {
					device.getDeviceRemoteMagager().getNetWork().cloneNetWork(remoteMagager.getNetWork());
					// The code stays -1 when setEmailInfoSDK returns false.
					errorCode = 0;
				}
			} else {
				errorCode = 66;
			}
		} catch (NumberFormatException e) {
			errorCode = -1;
		}
		return errorCode;
	}

	void uiAfterEmailInfoSet(final int errorCode) {
		// Posted to mUIHandler because the caller may be off the UI thread, and this code touches
		// views and shows toasts.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
				if (0 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_set_success, Toast.LENGTH_SHORT).show();
				} else if (-1 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_email_set_fail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The device work and the report run in order on the caller's thread; only the UI part of the
	 * report is moved to the UI thread.
	 */
	public void mesEmailInfoSet(Bundle bundle) {
		int errorCode = handleEmailInfoSet(bundle);
		uiAfterEmailInfoSet(errorCode);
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
