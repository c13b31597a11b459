package com.elvoro.xenta.sysconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.global.GlobalApplication;

/**
 * App settings (right menu item): whether the player opens by itself at the next start on Wi-Fi
 * and on mobile data. PlayerFragment reads both when the app starts.
 */
public class SysConfigMainFragment extends BaseControlFragment {
	private static String TAG = "SysConfigMainFragment";
	private Switch mWifiSwitch;
	private Switch mDataSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sysconfig_main_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}

	private void findViews() {
		mWifiSwitch = (Switch) getView().findViewById(R.id.sysconfig_wifi_switch);
		mDataSwitch = (Switch) getView().findViewById(R.id.sysconfig_data_switch);
		mWifiSwitch.setChecked(GlobalApplication.getInstance().getWifiSet());
		mDataSwitch.setChecked(GlobalApplication.getInstance().getDateSet());
	}

	private void setListener() {
		mWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalApplication.getInstance().setWifiSet(isChecked);
			}
		});
		mDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalApplication.getInstance().setDateSet(isChecked);
			}
		});
	}

	/**
	 * Tag used to find this fragment by name.
	 */
	public static String getClassName() {
		return TAG;
	}
}
