package com.elvoro.xenta.deviceconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

import java.util.ArrayList;

/**
 * Lists the bit rates (kbps) of the temporary channel's current stream: the main profile's list
 * for stream 0, the sub profile's for stream 1, in the list's own order. The rate the stream is
 * set to now is marked.
 */
public class RemoteBitRateAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	public RemoteBitRateAdapter(MainActivity mainActivity) {
		mLayoutInflater = LayoutInflater.from(mainActivity);
	}

	private ArrayList<Long> getBitRates() {
		return DeviceConfigRemoteEncodeFragment.getCurProfile().getBitRateArrayList();
	}

	@Override
	public int getCount() {
		return getBitRates().size();
	}

	@Override
	public Object getItem(int position) {
		return getBitRates().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.deviceconfig_register_mode_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.deviceregister_option_textview);
		ImageView selView = (ImageView) convertView.findViewById(R.id.deviceregister_option_button);

		long curBitRate = DeviceConfigRemoteEncodeFragment.getCurEncodeSel().getEncodeCFG().getBitRate();
		long bitRate = getBitRates().get(position);
		textView.setText(bitRate + " kbps");
		selView.setSelected(bitRate == curBitRate);
		return convertView;
	}
}
