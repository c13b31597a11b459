package com.elvoro.xenta.channelselector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.component.CheckBoxImageView;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks the channels the live preview shows. Each device row is followed by its channel rows; a
 * device's box shows whether all, some or none of its channels are ticked, and tapping it ticks or
 * clears them all. The ticks are only stored on confirm; back leaves the stored choice as it was.
 */
public class ChannelSelFragment extends BaseControlFragment {
	private static final String TAG = "ChannelSelFragment";

	private Button mBackButton;
	private Button mConfirmButton;
	private ListView mChannelListView;
	private ChannelSelAdapter mChannelSelAdapter;

	/** One entry per row: a Device for a device row, a Channel for a channel row. */
	private ArrayList<Object> mRows = new ArrayList<Object>();
	private HashSet<Channel> mSelChannels = new HashSet<Channel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_sel_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}

	private void findViews() {
		mBackButton = (Button) mActivity.findViewById(R.id.channel_sel_back_button);
		mConfirmButton = (Button) mActivity.findViewById(R.id.channel_sel_confirm_button);
		mChannelListView = (ListView) mActivity.findViewById(R.id.channel_sel_listview);
		mChannelSelAdapter = new ChannelSelAdapter(mActivity);
		mChannelListView.setAdapter(mChannelSelAdapter);
	}

	private void setListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPreviewFragmentFromOther();
			}
		});

		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmButtonClick();
			}
		});

		mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rowClick(position);
			}
		});
	}

	/**
	 * Rebuilds the rows from the saved devices and ticks the channels selected now; PlayerFragment
	 * calls it each time before it shows this screen.
	 */
	public void refreshViews() {
		mRows.clear();
		mSelChannels.clear();
		List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
		for (Device device : devices) {
			mRows.add(device);
			for (Channel channel : device.getChannelList()) {
				mRows.add(channel);
				if (channel.getIsSelected() == 1) {
					mSelChannels.add(channel);
				}
			}
		}
		mChannelSelAdapter.notifyDataSetChanged();
	}

	private void rowClick(int position) {
		Object row = mRows.get(position);
		if (row instanceof Device) {
			Device device = (Device) row;
			if (getDeviceCheckType(device) == CheckBoxImageView.ALL) {
				mSelChannels.removeAll(device.getChannelList());
			} else {
				mSelChannels.addAll(device.getChannelList());
			}
		} else {
			Channel channel = (Channel) row;
			if (mSelChannels.contains(channel)) {
				mSelChannels.remove(channel);
			} else {
				mSelChannels.add(channel);
			}
		}
		mChannelSelAdapter.notifyDataSetChanged();
	}

	private int getDeviceCheckType(Device device) {
		int count = 0;
		for (Channel channel : device.getChannelList()) {
			if (mSelChannels.contains(channel)) {
				count++;
			}
		}
		if (count == 0) {
			return CheckBoxImageView.NO;
		}
		return count == device.getChannelList().size() ? CheckBoxImageView.ALL : CheckBoxImageView.SOME;
	}

	/**
	 * Stores the ticks in the database (getSelChannels reads them back) and returns to the
	 * preview, which shows exactly these channels. The preview's streams were stopped when this
	 * screen opened.
	 */
	private void confirmButtonClick() {
		GlobalAppManager.getInstance().setAllChannelsNotSel();
		for (Channel channel : mSelChannels) {
			channel.setIsSelected(1);
		}
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW);
		gotoPreviewFragmentFromOther();
	}

	private class ChannelSelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ChannelSelAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_sel_list_item, parent, false);
			}
			CheckBoxImageView checkBox = (CheckBoxImageView) convertView.findViewById(R.id.channel_sel_item_check);
			TextView name = (TextView) convertView.findViewById(R.id.channel_sel_item_name);
			float density = mActivity.getResources().getDisplayMetrics().density;

			Object row = mRows.get(position);
			if (row instanceof Device) {
				Device device = (Device) row;
				convertView.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
				convertView.setBackgroundColor(0xFFDDE3E8);
				name.setText(device.getDeviceName());
				checkBox.setCheckBoxType(getDeviceCheckType(device));
			} else {
				Channel channel = (Channel) row;
				convertView.setPadding((int) (40 * density), 0, (int) (12 * density), 0);
				convertView.setBackgroundColor(0xFFFFFFFF);
				name.setText(mActivity.getString(R.string.channel_sel_channel_name, channel.getChannelId() + 1));
				checkBox.setCheckBoxType(mSelChannels.contains(channel) ? CheckBoxImageView.ALL : CheckBoxImageView.NO);
			}
			return convertView;
		}
	}

	public static String getClassName() {
		return TAG;
	}
}
