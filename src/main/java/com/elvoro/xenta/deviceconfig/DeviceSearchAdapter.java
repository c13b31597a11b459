/*
 * Keeps no copy of the search results and reads GlobalAppManager's list again on every call. After
 * that list changes, the owner must call notifyDataSetChanged so that getCount and getView see the
 * same size. A position past the current end would throw in get().
 */
package com.elvoro.xenta.deviceconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;

/**
 * Lists the recorders found by the LAN search, in the order of GlobalAppManager's search list,
 * so a row position indexes that list. Each row shows the name and "ip:port".
 */
public class DeviceSearchAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	public DeviceSearchAdapter(MainActivity mainActivity) {
		mLayoutInflater = LayoutInflater.from(mainActivity);
	}

	@Override
	public int getCount() {
		return GlobalAppManager.getInstance().getSearchDevices().size();
	}

	@Override
	public Object getItem(int position) {
		return GlobalAppManager.getInstance().getSearchDevices().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is only the position, so it names a different device once the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the text fields are set again below, so no stale name or
		// address remains. Passing false lets the ListView attach the row itself.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.deviceconfig_device_search_item, parent, false);
		}
		TextView nameTextView = (TextView) convertView.findViewById(R.id.device_search_item_name);
		TextView addressTextView = (TextView) convertView.findViewById(R.id.device_search_item_address);

		Device device = GlobalAppManager.getInstance().getSearchDevices().get(position);
		nameTextView.setText(device.getDeviceName());
		// The port is appended after a colon with no formatting.
		addressTextView.setText(device.getDeviceIpAddress() + ":" + device.getDevicePort());
		return convertView;
	}
}
