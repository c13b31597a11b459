package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;

/**
 * The device form: it inflates the edit layout, holds its views and fills them from the editing
 * device. DeviceConfigEditFragment adds the listeners and the actions. The views are found and
 * filled through private methods only, because the subclass has its own initViews and setListener,
 * which it calls itself after this class is done.
 */
public class DeviceConfigInfoFragment extends BaseControlFragment {
	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected Button mRightButton;
	protected TextView mTitle;

	protected Button mStartLiveButton;

	protected EditText mDeviceNameEditText;
	protected EditText mIpDomainAddressEditText;
	protected EditText mIpDomainPortEditText;
	protected EditText mUidEditText;
	protected EditText mEmailDomainEditText;
	protected EditText mUserNameEditText;
	protected EditText mPasswordEditText;
	protected TextView mChannelCountEditText;

	protected View mRegTypeLayout;
	private TextView mRegTypeTextView;
	protected View mRqCodeButton;
	protected View mIpSearchButton;

	protected View mClearDeviceName;
	protected View mClearIp;
	protected View mClearPort;
	protected View mClearEmail;
	protected View mClearUser;
	protected View mClearQrCode;
	protected View mClearPassWord;

	// rows shown or hidden by the register mode
	private LinearLayout mIpLayout;
	private LinearLayout mPortLayout;
	private LinearLayout mUidLayout;
	private LinearLayout mEmailLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deviceconfig_info_fragment, container, false);
	}

	/**
	 * super runs first, because it sets mActivity, which the lookups below need.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		fillFromDevice();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.device_info_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);

		mDeviceNameEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_name_edittext);
		mClearDeviceName = mActivity.findViewById(R.id.deviceinfo_name_clear);

		mRegTypeLayout = mActivity.findViewById(R.id.deviceinfo_regtype_layout);
		mRegTypeTextView = (TextView) mActivity.findViewById(R.id.deviceinfo_regtype_textview);

		mIpLayout = (LinearLayout) mActivity.findViewById(R.id.deviceinfo_ip_layout);
		mIpDomainAddressEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_ip_edittext);
		mClearIp = mActivity.findViewById(R.id.deviceinfo_ip_clear);
		mIpSearchButton = mActivity.findViewById(R.id.deviceinfo_ip_search_button);

		mPortLayout = (LinearLayout) mActivity.findViewById(R.id.deviceinfo_port_layout);
		mIpDomainPortEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_port_edittext);
		mClearPort = mActivity.findViewById(R.id.deviceinfo_port_clear);

		mUidLayout = (LinearLayout) mActivity.findViewById(R.id.deviceinfo_uid_layout);
		mUidEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_uid_edittext);
		mClearQrCode = mActivity.findViewById(R.id.deviceinfo_uid_clear);
		mRqCodeButton = mActivity.findViewById(R.id.deviceinfo_qrcode_button);

		mEmailLayout = (LinearLayout) mActivity.findViewById(R.id.deviceinfo_email_layout);
		mEmailDomainEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_email_edittext);
		mClearEmail = mActivity.findViewById(R.id.deviceinfo_email_clear);

		mUserNameEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_user_edittext);
		mClearUser = mActivity.findViewById(R.id.deviceinfo_user_clear);

		mPasswordEditText = (EditText) mActivity.findViewById(R.id.deviceinfo_password_edittext);
		mClearPassWord = mActivity.findViewById(R.id.deviceinfo_password_clear);

		mChannelCountEditText = (TextView) mActivity.findViewById(R.id.deviceinfo_channelcount_textview);
		mStartLiveButton = (Button) mActivity.findViewById(R.id.deviceinfo_start_live_button);
	}

	/**
	 * Writes the editing device into the form and shows the rows of its register mode: mode 0
	 * the IP and port rows (with the IP search), mode 1 the UID row (with the QR button), mode 2
	 * the e-mail row. A clear button shows only when its field holds text.
	 */
	private void fillFromDevice() {
		Device device = GlobalAppManager.getInstance().getEdittingDevice();
		if (null == device) {
			return;
		}

		setField(mDeviceNameEditText, mClearDeviceName, device.getDeviceName());
		setField(mIpDomainAddressEditText, mClearIp, device.getDeviceIpAddress());
		setField(mIpDomainPortEditText, mClearPort, device.getDevicePort());
		setField(mUidEditText, mClearQrCode, device.getDeviceUid());
		setField(mEmailDomainEditText, mClearEmail, device.getDeviceEmail());
		setField(mUserNameEditText, mClearUser, device.getUserName());
		setField(mPasswordEditText, mClearPassWord, device.getPassword());

		// The stored copy holds the count learnt from the last open.
		Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
		int channelCount = (null != glDevice) ? glDevice.getChannelCount() : device.getChannelCount();
		mChannelCountEditText.setText(String.valueOf(channelCount));

		int regMode = device.getRegMode();
		if (Device.REMODE_IP == regMode) {
			mRegTypeTextView.setText(R.string.deviceconfig_deviceinfo_ip_domain);
		} else if (Device.REMODE_UID == regMode) {
			mRegTypeTextView.setText(R.string.deviceconfig_deviceinfo_p2p);
		} else if (Device.REMODE_EMAIL == regMode) {
			mRegTypeTextView.setText(R.string.deviceconfig_deviceinfo_email);
		}
		mIpLayout.setVisibility(Device.REMODE_IP == regMode ? View.VISIBLE : View.GONE);
		mPortLayout.setVisibility(Device.REMODE_IP == regMode ? View.VISIBLE : View.GONE);
		mUidLayout.setVisibility(Device.REMODE_UID == regMode ? View.VISIBLE : View.GONE);
		mEmailLayout.setVisibility(Device.REMODE_EMAIL == regMode ? View.VISIBLE : View.GONE);
	}

	private void setField(EditText editText, View clearButton, String text) {
		editText.setText(text);
		clearButton.setVisibility((null != text && !text.equals("")) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows the device list in place of this screen. The menu bar is left as it is; the caller
	 * restores it when it needs to.
	 */
	public void gotoDeviceListFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigListFragment deviceConfigListFragment = new DeviceConfigListFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigListFragment,
				DeviceConfigListFragment.getClassName());
		fragmentTransaction.commit();
	}
}
