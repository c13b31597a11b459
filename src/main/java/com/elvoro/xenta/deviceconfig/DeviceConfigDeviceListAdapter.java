/*
 * Backs the device list screen: one row per device held by GlobalAppManager, followed by one extra
 * row holding an add button. Each getView call inflates a fresh row and a fresh DeviceListHolder,
 * fills them from the device at that position, and wires listeners that forward every tap to the
 * one IDeviceListAdpaterDelegate set through setDeviceListAdapterDelegate. The open or closed
 * state of each row's arm panel is kept in mArmShownDevices by device ID, because a holder does
 * not outlive a rebuild. refreshData makes the list call getView again, which rereads
 * GlobalAppManager.
 */
package com.elvoro.xenta.deviceconfig;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.component.AlwaysMarqueeTextView;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;

public class DeviceConfigDeviceListAdapter extends BaseAdapter{
	/**
	 * Receives every click from all device rows and from the add button, so it must be set before
	 * the list can be tapped.
	 */
	private IDeviceListAdpaterDelegate mAddButtonClickDelegate;

	private String TAG = "DeviceConfigDeviceListAdapter";
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;
	private MainActivity mActivity;
	/** Device IDs whose arm panel is open, so a rebuilt row keeps the panel as it was. */
	private SparseBooleanArray mArmShownDevices = new SparseBooleanArray();
	
	/**
	 * Each callback gets the clicked view and the position captured when the row was built, which
	 * is the device's index in GlobalAppManager.
	 */
	public interface IDeviceListAdpaterDelegate{
		void addButtonClick(View view);
		void itemEditButtonClick(View view, int position);
		void itemSetButtonClick(View view, int position);
		void itemAlarmButtonClick(View view, int position);
		void itemRemoveButtonClick(View view, int position);
		void itemLatoutClick(View view, int position);
		void itemArmButtonClick(View view, int position);
		void itemDisArmButtonClick(View view, int position);
		void itemPushButtonClick(View view, int position);
		void itemHomeButtonClick(View view, int position);
	}
	
	/**
	 * Used only on the add-button row, which has no device position.
	 */
	public class AddButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			mAddButtonClickDelegate.addButtonClick(view);
		}
		
	}
	
	/**
	 * One instance is shared by all eight clickable views of a row and picks the callback by the
	 * clicked view's ID; any other ID falls to default and does nothing.
	 */
	public class ItemButtonClickListener implements OnClickListener{
		int mPosition;
		DeviceListHolder mViewHolder;
		
		public ItemButtonClickListener(DeviceListHolder viewHolder, int position){
			mPosition = position;
			mViewHolder = viewHolder;
		}
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.device_list_alarm:
				// The open/closed flag lives on the holder, and getView makes a new holder every
				// call, so the adapter also keeps it per device for the rebuilt row.
				if(mViewHolder.isAramLayoutShow == true){
					mViewHolder.isAramLayoutShow = false;
					mViewHolder.armLayout.setVisibility(View.GONE);
				}else{
					mViewHolder.isAramLayoutShow = true;
					mViewHolder.armLayout.setVisibility(View.VISIBLE);
					// The delegate hears about the alarm button only when the panel opens, not
					// when it closes.
					mAddButtonClickDelegate.itemAlarmButtonClick(view, mPosition);
				}
				// The state is stored by device ID rather than by position; the device is looked
				// up again from the captured position at click time.
				mArmShownDevices.put(GlobalAppManager.getInstance().getDeviceAtIndex(mPosition).getDeviceId(), mViewHolder.isAramLayoutShow);
				break;
			case R.id.device_list_set:
				mAddButtonClickDelegate.itemSetButtonClick(view, mPosition);
				break;
			case R.id.device_list_edit:
				mAddButtonClickDelegate.itemEditButtonClick(view, mPosition);
				break;
			case R.id.device_list_remove:
				mAddButtonClickDelegate.itemRemoveButtonClick(view, mPosition);
				break;
			case R.id.device_alarm_push_layout:
				mAddButtonClickDelegate.itemPushButtonClick(view, mPosition);
				break;
			case R.id.device_alarm_arm:
				mAddButtonClickDelegate.itemArmButtonClick(view, mPosition);
				break;
			case R.id.device_alarm_home_layout:
				mAddButtonClickDelegate.itemHomeButtonClick(view, mPosition);
				break;
			case R.id.device_alarm_disarm_layout:
				mAddButtonClickDelegate.itemDisArmButtonClick(view, mPosition);
				break;
			
			default: 
				break;
			}
		}
		
	}
	
	public class ItemLayoutClickListener implements OnClickListener{
		int mPosition;
		
		/**
		 * Fires for taps on the device info area, which getView makes clickable.
		 */
		public ItemLayoutClickListener(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View view) {
			mAddButtonClickDelegate.itemLatoutClick(view, mPosition);
		}
		
	}
	
	public DeviceConfigDeviceListAdapter(MainActivity mainActivity){
		mContext = mainActivity;
		mActivity = mainActivity;
		mLayoutInflater = LayoutInflater.from(mainActivity);		
	}
	
	/**
	 * With 3 devices this returns 4: positions 0 to 2 are devices and position 3 is the add
	 * button.
	 */
	@Override
	public int getCount() {
		// +1 for the add button
		return GlobalAppManager.getInstance().getDevicesCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// the last position is the add button, which has no device
		if (position == GlobalAppManager.getInstance().getDevicesCount()) {
			return null;
		}

		return GlobalAppManager.getInstance().getDeviceAtIndex(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when devices are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		View rView = null;
		int count = GlobalAppManager.getInstance().getDevicesCount();
		
		// The position equal to the device count is the last one, and gets the add-button layout
		// instead of a device row.
		if (position == count) {
			// The view passed in for reuse is not used; a new view is inflated on every call,
			// which is why the holder is also new each time.
			rView = mLayoutInflater.inflate(R.layout.devicemanager_list_add_button, null);
			Button addButton = (Button)rView.findViewById(R.id.devicemanager_list_add_button);
			addButton.setText(R.string.device_list_add_new_device);
			AddButtonClickListener listener = new AddButtonClickListener();
			addButton.setOnClickListener(listener);
		} else {
			rView = mLayoutInflater.inflate(R.layout.deviceconfig_device_list_item, null);
			DeviceListHolder viewHolder = new DeviceListHolder();
			viewHolder.deviceInfoLayout = (LinearLayout)rView.findViewById(R.id.device_contain_info_layout);
			viewHolder.deviceName = (AlwaysMarqueeTextView)rView.findViewById(R.id.deviceconfig_list_device_name);
			viewHolder.info = (AlwaysMarqueeTextView)rView.findViewById(R.id.deviceconfig_list_device_info);
			viewHolder.channelCount = (AlwaysMarqueeTextView)rView.findViewById(R.id.deviceconfig_list_device_channelcount);
			viewHolder.alarmButton = (ImageButton)rView.findViewById(R.id.device_list_alarm);
			viewHolder.editButton = (ImageButton)rView.findViewById(R.id.device_list_edit);
			viewHolder.setButton = (ImageButton)rView.findViewById(R.id.device_list_set);
			viewHolder.removeButton = (ImageButton)rView.findViewById(R.id.device_list_remove);
			viewHolder.armLayout = (LinearLayout)rView.findViewById(R.id.device_list_alarm_set_layout);
			viewHolder.pushLayout = (LinearLayout)rView.findViewById(R.id.device_alarm_push_layout);
			viewHolder.pushImageView = (ImageView)rView.findViewById(R.id.device_alarm_push_image);
			viewHolder.pushTextView = (TextView)rView.findViewById(R.id.device_alarm_push_text);
			viewHolder.armSetLayout = (LinearLayout)rView.findViewById(R.id.device_alarm_arm);
			viewHolder.artImageView = (ImageView)rView.findViewById(R.id.device_alarm_arm_image);
			viewHolder.homeSetLayout = (LinearLayout)rView.findViewById(R.id.device_alarm_home_layout);
			viewHolder.homeImageView = (ImageView)rView.findViewById(R.id.device_alarm_home_image);
			viewHolder.disArmSetLayout = (LinearLayout)rView.findViewById(R.id.device_alarm_disarm_layout);
			viewHolder.disArmImageView = (ImageView)rView.findViewById(R.id.device_alarm_disarm_image);
			
			// If the device is null, the row keeps only its listeners and the layout's default
			// texts and visibility.
			Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
			// The listeners capture this position, so a row built before the device list changed
			// reports its old position until the list rebuilds it.
			ItemButtonClickListener itemButtonClickListener = new ItemButtonClickListener(viewHolder, position);
			viewHolder.alarmButton.setOnClickListener(itemButtonClickListener);
			viewHolder.editButton.setOnClickListener(itemButtonClickListener);
			viewHolder.setButton.setOnClickListener(itemButtonClickListener);
			viewHolder.removeButton.setOnClickListener(itemButtonClickListener);
			viewHolder.pushLayout.setOnClickListener(itemButtonClickListener);
			viewHolder.armSetLayout.setOnClickListener(itemButtonClickListener);
			viewHolder.homeSetLayout.setOnClickListener(itemButtonClickListener);
			viewHolder.disArmSetLayout.setOnClickListener(itemButtonClickListener);
			
			ItemLayoutClickListener layoutClickListener = new ItemLayoutClickListener(position);
			viewHolder.deviceInfoLayout.setClickable(true);
			viewHolder.deviceInfoLayout.setOnClickListener(layoutClickListener);
			
			if(device != null){
				if(true == device.getIsPushOn()){
					viewHolder.pushLayout.setSelected(true);
					viewHolder.pushTextView.setText(R.string.base_alarm_pushon);
				}else{
					viewHolder.pushLayout.setSelected(false);
					viewHolder.pushTextView.setText(R.string.base_alarm_pushoff);
				}
				
				// SparseBooleanArray.get returns false for an ID never stored, so a device's panel
				// starts closed.
				viewHolder.isAramLayoutShow = mArmShownDevices.get(device.getDeviceId());
				if(viewHolder.isAramLayoutShow == true){
					viewHolder.armLayout.setVisibility(View.VISIBLE);
				}else{
					viewHolder.armLayout.setVisibility(View.GONE);
				}
				
				// Type 0 hides the alarm button but keeps its space (INVISIBLE, not GONE); type 1
				// shows it; any other type keeps the visibility of the freshly inflated layout.
				if(device.getDeviceInfoType() == 0){
					
					viewHolder.alarmButton.setVisibility(View.INVISIBLE);
				}else if(1 == device.getDeviceInfoType()){
					viewHolder.alarmButton.setVisibility(View.VISIBLE);
				}
				viewHolder.deviceName.setText(device.getDeviceName());
				// IP registration shows the IP/domain, UID the UID, e-mail the email, as
				// "<label> : <value>".
				// Any other mode leaves the info text untouched.
				if(device.getRegMode() == Device.REMODE_IP){
					String IPTag = mContext.getResources().getString(R.string.deviceconfig_deviceinfo_ip_domain);
					viewHolder.info.setText(IPTag + " : " + device.getDeviceIpAddress());
				}else if(device.getRegMode() == Device.REMODE_UID){
					String UIDTag = mContext.getResources().getString(R.string.deviceconfig_deviceinfo_uid);
					viewHolder.info.setText(UIDTag + " : " + device.getDeviceUid());
				}else if(device.getRegMode() == Device.REMODE_EMAIL){
					String emailTag = mContext.getResources().getString(R.string.deviceconfig_deviceinfo_email);
					viewHolder.info.setText(emailTag + " : " + device.getDeviceEmail());
				}
				String channelString = mContext.getResources().getString(R.string.channel);
				// For example, a device with 4 channels shows the channel label followed by " :
				// 4".
				viewHolder.channelCount.setText(channelString + " : " + String.valueOf(device.getChannelCount()));
			}
		}
		
		return rView;
	}

	/**
	 * Takes the list fragment, which must implement IDeviceListAdpaterDelegate for this assignment
	 * to compile.
	 */
	public void setDeviceListAdapterDelegate(DeviceConfigListFragment mDelegate){
		mAddButtonClickDelegate = mDelegate;
	}
	
	/**
	 * notifyDataSetChanged makes the list rebuild its rows, which rereads the devices, their push
	 * flags and the stored panel states.
	 */
	public void refreshData(){
		this.notifyDataSetChanged();
	}
}
