/*
 * Fills a read-only system info screen from the temporary device and leads back to the remote
 * config screen. onCreateView inflates the layout, and onActivityCreated then looks up the views,
 * fills them and wires the back button, in that order. The views are found through mActivity
 * rather than the fragment's own view, so the lookup must wait until the layout is attached to the
 * activity. The values are copied once, so later changes in the device's remote manager show only
 * when the fragment is created again.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.DeviceRemoteMagager;
import com.elvoro.xenta.global.GlobalAppManager;

/**
 * Shows the recorder's system info read into the temporary device: name, model, build, hardware,
 * config and firmware versions and details. Nothing here is editable.
 */
public class DeviceConfigSysInfoFragment extends BaseControlFragment {
	/**
	 * Also serves as the fragment tag that getClassName hands out.
	 */
	private static final String TAG = "DeviceConfigSysInfoFragment";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_sysinfo_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}

	/**
	 * The navigation bar controls are looked up inside the bar's layout, so other screens can
	 * reuse the same button and title IDs.
	 */
	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_sysinfo_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_system_info_item);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the right button's space in the bar, so the bar's
		// layout does not shift.
		mRightButton.setVisibility(View.INVISIBLE);

		// A temporary device must already be set, because this chain is dereferenced without any
		// null checks.
		DeviceRemoteMagager remoteMagager = GlobalAppManager.getInstance().getTmpDevice().getDeviceRemoteMagager();
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_name_text)).setText(remoteMagager.getDeviceName());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_model_text)).setText(remoteMagager.getModel());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_build_text)).setText(remoteMagager.getBuildNo());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_hardware_text)).setText(remoteMagager.getHwNo());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_config_text)).setText(remoteMagager.getCfgVer());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_firmware_text)).setText(remoteMagager.getFwVer());
		((TextView) mActivity.findViewById(R.id.remote_sysinfo_details_text)).setText(remoteMagager.getDetails());
	}

	private void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRemoteConfigFragment();
			}
		});
	}

	/**
	 * replace removes this fragment from the container and adds a new remote config fragment. No
	 * back stack entry is added, so the system back key does not return to this screen.
	 */
	public void gotoRemoteConfigFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteConfigFragment remoteConfigFragment = new DeviceConfigRemoteConfigFragment();
		// The tag is the other fragment's class name, so a later findFragmentByTag with that name
		// finds it.
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, remoteConfigFragment,
				DeviceConfigRemoteConfigFragment.getClassName());
		fragmentTransaction.commit();
	}

	public static String getClassName() {
		return TAG;
	}
}
