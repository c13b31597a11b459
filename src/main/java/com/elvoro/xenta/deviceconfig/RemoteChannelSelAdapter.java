package com.elvoro.xenta.deviceconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;

/**
 * Lists the channels of the device that owns the selected channel, in the device's own order, so
 * a row position is the channel position. The row of the selected channel is marked. The selected
 * channel is kept by reference and read when rows are drawn, so a caller changes the mark by
 * changing that object and calling notifyDataSetChanged.
 */
public class RemoteChannelSelAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Channel mSelChannel;

	public RemoteChannelSelAdapter(MainActivity mainActivity) {
		mContext = mainActivity;
		mLayoutInflater = LayoutInflater.from(mainActivity);
	}

	public void setSelChannel(Channel channel) {
		mSelChannel = channel;
	}

	private Device getDevice() {
		return GlobalAppManager.getInstance().getDeviceByDeviceID(mSelChannel.getDeviceId());
	}

	@Override
	public int getCount() {
		Device device = getDevice();
		return (null == device) ? 0 : device.getChannelList().size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice().getChannelAtPosition(position);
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

		Channel channel = getDevice().getChannelAtPosition(position);
		textView.setText(mContext.getString(R.string.channel) + " " + (position + 1));
		selView.setSelected(null != channel && channel.getChannelId() == mSelChannel.getChannelId());
		return convertView;
	}
}
