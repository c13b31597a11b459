/*
 * Builds a read-only list of the recorder's disks from the temporary device that GlobalAppManager
 * holds. onActivityCreated first sets up the navigation bar, then inflates one row per DeviceHDD
 * into the disk container, and shows the placeholder text only when the list is empty. The back
 * button has the only listener, and it swaps this screen for DeviceConfigRemoteConfigFragment in
 * the shared fragment container.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.DeviceRemoteMagager;
import com.elvoro.xenta.global.GlobalAppManager;

import java.util.ArrayList;

/**
 * Shows the recorder's disks read into the temporary device: one row per disk with its label,
 * capacity, free space and whether it is formatted and mounted. Nothing here is editable.
 */
public class DeviceConfigRemoteDeviceFragment extends BaseControlFragment {
	/**
	 * Also serves as the fragment tag that getClassName hands to callers.
	 */
	private static final String TAG = "DeviceConfigRemoteDeviceFragment";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	private LinearLayout mHDDContainer;
	private TextView mNoHDDTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findViews looks ids up through mActivity rather than through this returned view, so they
		// resolve only once the framework has attached this layout, which it has done by
		// onActivityCreated.
		return inflater.inflate(R.layout.remote_config_device_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters because setListener uses mLeftButton, which findViews assigns.
		findViews();
		setListener();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_device_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_device_setting_item);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		// This screen has nothing to save, so the right button keeps its space in the bar but is
		// not shown.
		mRightButton.setVisibility(View.INVISIBLE);

		mHDDContainer = (LinearLayout) mActivity.findViewById(R.id.remote_device_hdd_container);
		mNoHDDTextView = (TextView) mActivity.findViewById(R.id.remote_device_no_hdd_text);

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// The list is read again on every creation, so coming back to this screen shows whatever
		// the temporary device holds at that moment.
		ArrayList<DeviceRemoteMagager.DeviceHDD> hdds = GlobalAppManager.getInstance().getTmpDevice()
				.getDeviceRemoteMagager().getDeviceHDDs();
		// An empty list shows only the placeholder and adds no rows; otherwise the placeholder is
		// removed from the layout.
		mNoHDDTextView.setVisibility(hdds.isEmpty() ? View.VISIBLE : View.GONE);
		// For each disk, the label gets a string resource and a space in front of it, capacity and
		// free space are printed as stored with " MB" added, and the format and mount flags become
		// the yes or no string.
		for (DeviceRemoteMagager.DeviceHDD hdd : hdds) {
			// The row is inflated against the container to get its layout params but is not
			// attached (false), so addView below attaches it exactly once.
			View item = inflater.inflate(R.layout.remote_config_hdd_item, mHDDContainer, false);
			((TextView) item.findViewById(R.id.remote_hdd_label_text)).setText(
					getString(R.string.devcfg_remote_hdd_label) + " " + hdd.getHDDLable());
			((TextView) item.findViewById(R.id.remote_hdd_capacity_text)).setText(hdd.getHDDCapacity() + " MB");
			((TextView) item.findViewById(R.id.remote_hdd_free_text)).setText(hdd.getHDDFreespace() + " MB");
			((TextView) item.findViewById(R.id.remote_hdd_format_text)).setText(
					hdd.getHDDFomat() ? R.string.devcfg_yes : R.string.devcfg_no);
			((TextView) item.findViewById(R.id.remote_hdd_mount_text)).setText(
					hdd.getHDDMout() ? R.string.devcfg_yes : R.string.devcfg_no);
			mHDDContainer.addView(item);
		}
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
	 * A new settings-list fragment replaces this one on every call, and the transaction is not
	 * added to the back stack.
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
