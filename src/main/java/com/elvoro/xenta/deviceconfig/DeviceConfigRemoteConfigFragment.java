/*
 * Shows a remote configuration menu for the device and channel being edited, fetches the chosen
 * settings group from that device, and then opens the screen that edits it. A tap on a menu row
 * shows the progress bar and sends a command string, with the matching Channel or Device in a
 * Bundle, through sendDeviceMes to the device's control channel. The mesGet* methods take a
 * message Bundle holding that same key, run the query in handleGet*, and pass the resulting error
 * code to UIAfterGet*. UIAfterGet* posts to mUIHandler to hide the progress bar and then either
 * navigates or shows a toast. Before each screen switch, the goto* methods refresh the editing
 * Device and Channel from GlobalAppManager and store separate copies with setTmpDevice and
 * setTmpChannel.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.component.BaseProgressBar;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;

public class DeviceConfigRemoteConfigFragment extends BaseControlFragment{
	/**
	 * TAG is also what getClassName reports, so changing it changes the string other code uses as
	 * this fragment's tag.
	 */
	private static final String TAG = "DeviceConfigRemoteConfigFragment";
	
	/**
	 * Navigation bar container; its buttons and title are looked up inside it rather than across
	 * the whole activity.
	 */
	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;
	
	/**
	 * Each menu section pairs a heading TextView with one or more RemoteItemLayout rows; findViews
	 * assigns all of them and setListener gives every row the same ItemClick listener.
	 */
	private TextView mDisplayDescripte;
	private RemoteItemLayout mDisplayItemLayout;

	private TextView mRecordDescripte;
	private RemoteItemLayout mOptionItemLayout;
	private RemoteItemLayout mEncodeItemLayout;
	
	private TextView mNetworkDescripte;
	private RemoteItemLayout mEmailItemLayout;
	
	private TextView mDeviceDescripte;
	private RemoteItemLayout mDeviceInfoItemLayout;
	
	private TextView mSystemDescripte;
	private RemoteItemLayout mSystemRemoteItemLayout;
	
	/**
	 * The lock, shut-down and reboot rows get no item mode or icon in findViews, unlike the rows
	 * above.
	 */
	private TextView mShutDownDescripte;
	private RemoteItemLayout mShutDownItemLayout;
	private RemoteItemLayout mLockItemLayout;
	private RemoteItemLayout mRebootItemLayout;
	
	/**
	 * Each list holds one section's rows in display order, which is the form refreshListbg takes
	 * to pick top, middle, bottom or single backgrounds.
	 */
	private ArrayList<LinearLayout> mDisplays = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mEncodes = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mRecords = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mNetworks = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mDevices = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mSysrems = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> mShutDowns = new ArrayList<LinearLayout>();
	
	/**
	 * Progress bar taken from the activity; ItemClick shows it when a fetch starts and each
	 * UIAfterGet* hides it again.
	 */
	private BaseProgressBar mProgressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached to container here; the fragment manager attaches the returned
		// view itself.
		return inflater.inflate(R.layout.remote_config_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// findViews looks views up through mActivity rather than through the inflated root, so it
		// runs here, once the activity and this fragment's view both exist.
		super.onActivityCreated(savedInstanceState);
		findViews();
	}
	/**
	 * Binds every view field, sets titles, icons and item modes, fills the section lists and then
	 * attaches listeners. Until this runs the fields are null, so the handlers and getters depend
	 * on it having run first.
	 */
	public void findViews(){
		mNavigationLayout = (RelativeLayout)mActivity.findViewById(R.id.remote_config_base_navigationbar);
		
		mLeftButton = (Button)mNavigationLayout.findViewById(R.id.base_left_button);
	    mTitle = (TextView)mNavigationLayout.findViewById(R.id.base_navigationbar_title);
	    mRightButton = (Button)mNavigationLayout.findViewById(R.id.base_right_button);
	    
	    mTitle.setText(R.string.remote_config_base_title);
	    mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
	    mLeftButton.setVisibility(View.VISIBLE);
	    // INVISIBLE hides the right button but keeps its space in the bar, so the title stays
	    // where it is.
	    mRightButton.setVisibility(View.INVISIBLE);


	    mProgressBar = mActivity.getBaseProgressBar();
	    
	    mDisplayDescripte = (TextView)mActivity.findViewById(R.id.remote_display_descripte);
	    mDisplayItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_display_channel_setting_item);
	    // Every row that gets an icon also gets item mode 4; the lock, shut-down and reboot rows
	    // below skip setItemMode.
	    mDisplayItemLayout.setItemMode(4);
	    mDisplayItemLayout.getIconView().setBackgroundResource(R.drawable.remote_osd_icon);
	    
	    mRecordDescripte = (TextView)mActivity.findViewById(R.id.remote_record_descripte);
	    mOptionItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_record_option_setting_item);
	    mOptionItemLayout.setItemMode(4);
	    mOptionItemLayout.getIconView().setBackgroundResource(R.drawable.remote_rcord_icon);
	    
	    mEncodeItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_record_encode_setting_item);
	    mEncodeItemLayout.setItemMode(4);
	    mEncodeItemLayout.getIconView().setBackgroundResource(R.drawable.remote_encode_icon);
	    
	    mNetworkDescripte = (TextView)mActivity.findViewById(R.id.remote_network_descripte);
	    mEmailItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_network_email_setting_item);
	    mEmailItemLayout.setItemMode(4);
	    mEmailItemLayout.getIconView().setBackgroundResource(R.drawable.remote_email_icon);
		
	    mDeviceDescripte = (TextView)mActivity.findViewById(R.id.remote_device_descripte);
	    mDeviceInfoItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_device_deviceInfo_item);
	    mDeviceInfoItemLayout.setItemMode(4);
	    mDeviceInfoItemLayout.getIconView().setBackgroundResource(R.drawable.remote_hdd_icon);

	    mSystemDescripte = (TextView)mActivity.findViewById(R.id.remote_system_descripte);
	    mSystemRemoteItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_system_system_info_item);
	    mSystemRemoteItemLayout.setItemMode(4);
	    mSystemRemoteItemLayout.getIconView().setBackgroundResource(R.drawable.remote_system_icon);

	    mShutDownDescripte = (TextView)mActivity.findViewById(R.id.remote_shutdown_descripte);
	    mShutDownItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_shut_down_item);
	    mLockItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_lock_item);
	    mRebootItemLayout = (RemoteItemLayout)mActivity.findViewById(R.id.remote_reboot_item);
	    
	    mDisplayDescripte.setText(R.string.remote_config_display_item);
	    mDisplayItemLayout.getTextView().setText(R.string.remote_config_channel_setting_item);
	    
	    mRecordDescripte.setText(R.string.remote_config_record_item);
	    mOptionItemLayout.getTextView().setText(R.string.remote_config_record_option);
	    mEncodeItemLayout.getTextView().setText(R.string.remote_config_encode_item);
	    
	    mNetworkDescripte.setText(R.string.remote_config_network_item);
	    mEmailItemLayout.getTextView().setText(R.string.remote_config_email_setting_item);
	    
	    mDeviceDescripte.setText(R.string.remote_config_device_item);
	    mDeviceInfoItemLayout.getTextView().setText(R.string.remote_config_device_setting_item);

	    mSystemDescripte.setText(R.string.remote_config_system_item);
	    mSystemRemoteItemLayout.getTextView().setText(R.string.remote_config_system_info_item);

	    mShutDownDescripte.setText(R.string.remote_config_shut_down_item);
	    mLockItemLayout.getTextView().setText(R.string.remote_config_lock_item);
	    // These three rows hide their more view with GONE, so the view also gives up its space in
	    // the row.
	    mLockItemLayout.getMoreView().setVisibility(View.GONE);
	    mShutDownItemLayout.getTextView().setText(R.string.remote_config_shut_down);
	    mShutDownItemLayout.getMoreView().setVisibility(View.GONE);			
	    mRebootItemLayout.getTextView().setText(R.string.remote_config_reboot);
	    mRebootItemLayout.getMoreView().setVisibility(View.GONE);
	    
	    // The order of the add calls is the order refreshListbg styles the rows. In mShutDowns,
	    // for example, lock gets top, shut down gets mid and reboot gets bottom.
	    mDisplays.add(mDisplayItemLayout);
	    mEncodes.add(mEncodeItemLayout);
	    
	    mRecords.add(mOptionItemLayout);

	    mNetworks.add(mEmailItemLayout);

	    mDevices.add(mDeviceInfoItemLayout);

	    mSysrems.add(mSystemRemoteItemLayout);
	    
	    mShutDowns.add(mLockItemLayout);
	    mShutDowns.add(mShutDownItemLayout);
	    mShutDowns.add(mRebootItemLayout);
	    
	    // Called last, once every field that setListener uses has been assigned.
	    setListener();
	}
	
	/**
	 * The back button returns to the device list; all nine rows share one ItemClick instance,
	 * which dispatches on the clicked view's id.
	 */
	public void setListener()
	{
		mLeftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				gotoDeviceListFragment();
			}
		});
		
		// One instance can serve every row because ItemClick keeps no state of its own and reads
		// the clicked id on each call.
		ItemClick touchListner = new ItemClick();
		mDisplayItemLayout.setOnClickListener(touchListner);
		mDeviceInfoItemLayout.setOnClickListener(touchListner);
		mOptionItemLayout.setOnClickListener(touchListner);
		mEncodeItemLayout.setOnClickListener(touchListner);
		mEmailItemLayout.setOnClickListener(touchListner);
		mSystemRemoteItemLayout.setOnClickListener(touchListner);
		mShutDownItemLayout.setOnClickListener(touchListner);
		mLockItemLayout.setOnClickListener(touchListner);
		mRebootItemLayout.setOnClickListener(touchListner);
	}
	
	/**
	 * Starts a fetch for the tapped row. It shows the progress bar with text for that row and
	 * resolves the editing device, plus the channel for the display and encode rows, against
	 * GlobalAppManager. It then sends the matching COMMAND_REMOTE_*_GET command.
	 */
	@SuppressWarnings("deprecation")
	public class ItemClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			switch(view.getId())
			{
			case R.id.remote_display_channel_setting_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_osd);
				
				Device device = null;
				Channel channel = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				// An editing device and an editing channel must both be set; if either is null,
				// nothing is sent.
				if(edittingDevice != null && edittingChannel != null)
				{
					// The message carries the objects GlobalAppManager holds, found by device id
					// and by channel, rather than the editing objects themselves.
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					channel = GlobalAppManager.getInstance().getChannlByChannel(edittingChannel);
					if(device !=null && channel !=null)
					{
						Bundle msgBundle = new Bundle();
						// handleGetChannelInfo reads the channel back under CHANNEL and takes the
						// device from channel.getDevice(), so the device is not put in the bundle.
						msgBundle.putParcelable("CHANNEL", channel);
						sendDeviceMes(msgBundle, "COMMAND_REMOTE_CHANNEL_GET",device);
					}else
					{
						Log.e(TAG, "device is null!");
					}
					
				}
			}
				break;
			case R.id.remote_record_encode_setting_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_encode);
				
				Device device = null;
				Channel channel = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				if(edittingDevice != null && edittingChannel != null)
				{
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					channel = GlobalAppManager.getInstance().getChannlByChannel(edittingChannel);
					if(device !=null && channel !=null)
					{
						Bundle msgBundle = new Bundle();
						// handleGetEncodeInfo reads this CHANNEL entry and likewise takes the
						// device from the channel.
						msgBundle.putParcelable("CHANNEL", channel);
						sendDeviceMes(msgBundle, "COMMAND_REMOTE_ENCODE_GET",device);
					}else
					{
						Log.e(TAG, "device is null!");
					}
				}
			}
				break;
			case R.id.remote_record_option_setting_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_recording);
				
				Device device = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				// Only the device goes into this message, yet this branch still requires an
				// editing channel to be set; the same holds for the email, HDD and system rows.
				if(edittingDevice != null && edittingChannel != null)
				{
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					if(device == null)
					{
						Log.e(TAG, "device is null!");
						// This break leaves the whole switch, not just the if, so no command is
						// sent when the registry has no device with that id.
						break;
					}
					Bundle msgBundle = new Bundle();
					// The key DEVICE must match what handleGetRecordInfo reads back.
					msgBundle.putParcelable("DEVICE", device);
					sendDeviceMes(msgBundle, "COMMAND_REMOTE_RECORD_GET",device);
				}
			}
				break;
			case R.id.remote_network_email_setting_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_email);
				
				Device device = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				if(edittingDevice != null && edittingChannel != null)
				{
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					if(device == null)
					{
						Log.e(TAG, "device is null!");
						break;
					}
					Bundle msgBundle = new Bundle();
					msgBundle.putParcelable("DEVICE", device);
					// handleGetEmailInfo reads the device back under DEVICE.
					sendDeviceMes(msgBundle, "COMMAND_REMOTE_EMAIL_GET",device);
				}
			}
				break;
			case R.id.remote_device_deviceInfo_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_HDD);
				
				Device device = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				if(edittingDevice != null && edittingChannel != null)
				{
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					if(device == null)
					{
						Log.e(TAG, "device is null!");
						break;
					}
					Bundle msgBundle = new Bundle();
					msgBundle.putParcelable("DEVICE", device);
					// handleGetHDDInfo reads this DEVICE entry.
					sendDeviceMes(msgBundle, "COMMAND_REMOTE_DEVICE_GET",device);
				}
			}
				break;
			case R.id.remote_system_system_info_item:
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_system);
				
				Device device = null;
				Device edittingDevice = null;
				Channel edittingChannel = null;
				
				edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
				edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
				if(edittingDevice != null && edittingChannel != null)
				{
					device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
					if(device == null)
					{
						Log.e(TAG, "device is null!");
						break;
					}
					Bundle msgBundle = new Bundle();
					msgBundle.putParcelable("DEVICE", device);
					// handleGetSystemInfo reads this DEVICE entry.
					sendDeviceMes(msgBundle, "COMMAND_REMOTE_SYSTEM_GET",device);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces whatever is in deviceconfig_fragment_container with a new DeviceConfigListFragment.
	 * There is no addToBackStack call, so this fragment is not restored by pressing back.
	 */
	@SuppressWarnings("deprecation")
	public void gotoDeviceListFragment()
	{
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigListFragment channelFragement = new DeviceConfigListFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigListFragment.getClassName());
	    fragmentTransaction.commit();
	}

	/**
	 * Refreshes the editing device and channel from the registry, stores new Device and Channel
	 * instances built from them as GlobalAppManager's temp pair, then shows
	 * DeviceConfigRemoteChannelFragement. Precondition: the editing device and the editing channel
	 * are both non-null, because both are dereferenced without a check.
	 */
	@SuppressWarnings("deprecation")
	public void gotoChannelSettingFragment()
	{
		Device device = null;
		Channel channel = null;
		Device edittingDevice = null;
		Channel edittingChannel = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		// clone is called on the editing device with the registry device, and a new Device is then
		// cloned from the editing device. The object passed to setTmpDevice is therefore a
		// separate instance from both of them.
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
		
		// The channel follows the same pattern: the registry channel matching the editing channel
		// feeds the editing channel, and a new Channel cloned from it becomes the temp channel.
		channel = new Channel();
		edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
		Channel globalChannel = GlobalAppManager.getInstance().getChannlByChannel(edittingChannel);
		
		edittingChannel.clone(globalChannel);
		
		channel.clone(edittingChannel);
		
		GlobalAppManager.getInstance().setTmpChannel(channel);
		
		
	    // The replace call swaps this fragment out of the shared container, and the tag from
	    // getClassName names the new fragment so it can be found by tag.
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigRemoteChannelFragement channelFragement = new DeviceConfigRemoteChannelFragement();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigRemoteChannelFragement.getClassName());
	    fragmentTransaction.commit();
	}
	
	/**
	 * Prepares the temp device and temp channel the same way as gotoChannelSettingFragment, then
	 * shows DeviceConfigRemoteEncodeFragment; UIAfterGetEncodeInfo calls it on code 0.
	 */
	@SuppressWarnings("deprecation")
	public void gotoEncodeFragment()
	{
		Device device = null;
		Channel channel = null;
		Device edittingDevice = null;
		Channel edittingChannel = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
		
		channel = new Channel();
		edittingChannel = GlobalAppManager.getInstance().getEdittingChannel();
		Channel globalChannel = GlobalAppManager.getInstance().getChannlByChannel(edittingChannel);
		
		edittingChannel.clone(globalChannel);
		
		channel.clone(edittingChannel);
		
		GlobalAppManager.getInstance().setTmpChannel(channel);
		
		
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigRemoteEncodeFragment channelFragement = new DeviceConfigRemoteEncodeFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigRemoteEncodeFragment.getClassName());
	    fragmentTransaction.commit();
	}
	/**
	 * Prepares only the temp device, with no channel copy, then shows DeviceConfigSysInfoFragment;
	 * UIAfterGetSystemInfo calls it on code 0.
	 */
	@SuppressWarnings("deprecation")
	public void gotoSystemFragment()
	{
		Device device = null;
		Device edittingDevice = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigSysInfoFragment channelFragement = new DeviceConfigSysInfoFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigSysInfoFragment.getClassName());
	    fragmentTransaction.commit();
	}
	/**
	 * Prepares the temp device in the same way, then shows DeviceConfigRemoteEmailFragment; it
	 * also logs at error level on every call.
	 */
	@SuppressWarnings("deprecation")
	public void gotoEmailFragment()
	{
		Log.e(TAG, "gotoEmailFragment!");
		Device device = null;
		Device edittingDevice = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigRemoteEmailFragment channelFragement = new DeviceConfigRemoteEmailFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigRemoteEmailFragment.getClassName());
	    fragmentTransaction.commit();
	}
	/**
	 * Prepares the temp device only, then shows DeviceConfigRemoteDeviceFragment;
	 * UIAfterGetHDDInfo calls it after a successful HDD query.
	 */
	@SuppressWarnings("deprecation")
	public void gotoDeviceFragment()
	{
		Device device = null;
		Device edittingDevice = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigRemoteDeviceFragment channelFragement = new DeviceConfigRemoteDeviceFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigRemoteDeviceFragment.getClassName());
	    fragmentTransaction.commit();
	}
	/**
	 * Prepares the temp device only, then shows DeviceConfigRemteRecordFragment;
	 * UIAfterGetRecordInfo calls it after a successful record query.
	 */
	@SuppressWarnings("deprecation")
	public void gotoRecordSettingFragment()
	{
		Device device = null;
		Device edittingDevice = null;
		
		edittingDevice = GlobalAppManager.getInstance().getEdittingDevice();
		device = GlobalAppManager.getInstance().getDeviceByDeviceID(edittingDevice.getDeviceId());
		
		edittingDevice.clone(device);
		
		device = new Device();

		device.clone(edittingDevice);
		
		GlobalAppManager.getInstance().setTmpDevice(device);
		
		
	    FragmentManager fragmentManager = this.getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    DeviceConfigRemteRecordFragment channelFragement = new DeviceConfigRemteRecordFragment();
	    fragmentTransaction.replace(
	    		R.id.deviceconfig_fragment_container, channelFragement, DeviceConfigRemteRecordFragment.getClassName());
	    fragmentTransaction.commit();
	}
	/**
	 * Gives each row in a section the background for its position, so the section draws as one
	 * grouped block. With three rows, indexes 0, 1 and 2 get top, mid and bottom; with two rows
	 * they get top and bottom. A null or empty list changes nothing.
	 */
	public void refreshListbg(ArrayList<LinearLayout> Layouts)
	{
		if(Layouts != null)
		{
			// Size one is checked first; otherwise index 0 would take the top branch and a lone
			// row would never get the single style.
			if(1 == Layouts.size())
			{
				Layouts.get(0).setBackgroundResource(R.drawable.leba_bg_single_selector);
			}else
			{
				for(int index=0; index < Layouts.size(); index++)
				{
					LinearLayout temp = Layouts.get(index);
					if(0 == index)
					{
						temp.setBackgroundResource(R.drawable.leba_bg_top_selector);
					}else if(Layouts.size()-1 == index)
					{
						temp.setBackgroundResource(R.drawable.leba_bg_bottom_selector);
					}else
					{
						temp.setBackgroundResource(R.drawable.leba_bg_mid_selector);
					}
				}
			}
			
		}
	}
	/**
	 * Runs the channel OSD query for a message holding CHANNEL and hands its code to the UI step;
	 * the query runs on the caller's thread and only the UI work is posted.
	 */
	void mesGetChannelInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetChannelInfo(msgBundle);
		UIAfterGetChannelInfo(errorCode);
	}
	/**
	 * Returns 0 on success and -1 for a missing channel, a missing device or a false result from
	 * getOSDInfo. It returns 66 when the device is still closed after one openDevice attempt. A
	 * closed device that opens and answers true gives 0; one that stays closed gives 66 and is
	 * never queried.
	 */
	int handleGetChannelInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Channel channel = msgBundle.getParcelable("CHANNEL");
		
		if(null == channel)
		{
			return errorCode;
		}
		Device device = channel.getDevice();
		if(null == device)
		{
			return errorCode;
		}
		
		// openDevice is tried at most once per call; the second getIsDeviceOpen check decides
		// whether the query runs at all.
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			if(channel.getOSDInfo())
			{
				errorCode = 0;
			}
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Posts to mUIHandler so the progress bar and navigation work runs on that handler's thread.
	 * Code 0 opens the channel settings screen and -1 shows the fixed OSD failure text. Any other
	 * code, such as 66, is turned into text by InfoManager.getErrorStringByID.
	 */
	public void UIAfterGetChannelInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoChannelSettingFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					Log.e(TAG, "get Info failed!");
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_osd_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Same two-step flow for the record query, with the device taken from the DEVICE entry.
	 */
	void mesGetRecordInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetRecordInfo(msgBundle);
		UIAfterGetRecordInfo(errorCode);
	}
	/**
	 * Uses the same codes as handleGetChannelInfo: -1 with no device or when getRecordOptonInfoSDK
	 * returns false, 66 if the device cannot be opened, and 0 otherwise.
	 */
	int handleGetRecordInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Device device = msgBundle.getParcelable("DEVICE");
		
		if(null == device)
		{
			return errorCode;
		}
		
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			if(device.getRecordOptonInfoSDK())
			{
				errorCode = 0;
			}
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Code 0 opens the record settings screen, -1 shows the recording failure text, and any other
	 * code goes through InfoManager.
	 */
	public void UIAfterGetRecordInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoRecordSettingFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_recording_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Same two-step flow for the e-mail query.
	 */
	void mesGetEmailInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetEmailInfo(msgBundle);
		UIAfterGetEmailInfo(errorCode);
	}
	/**
	 * The only way to get -1 here is a bundle with no device: an open device yields 0 and a device
	 * that will not open yields 66.
	 */
	int handleGetEmailInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Device device = msgBundle.getParcelable("DEVICE");
		
		if(null == device)
		{
			return errorCode;
		}
		
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			// The result of the e-mail query does not decide the outcome
			device.getEmailInfoSDK();
			errorCode = 0;
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Code 0 opens the e-mail screen, -1 shows the e-mail failure text, and other codes go through
	 * InfoManager.
	 */
	public void UIAfterGetEmailInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoEmailFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_email_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Same two-step flow for the HDD query.
	 */
	void mesGetHDDInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetHDDInfo(msgBundle);
		UIAfterGetHDDInfo(errorCode);
	}
	/**
	 * Codes as in the other handlers: -1 with no device or when getHDDInfoSDK returns false, 66 if
	 * the device cannot be opened, and 0 on success.
	 */
	int handleGetHDDInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Device device = msgBundle.getParcelable("DEVICE");
		
		if(null == device)
		{
			return errorCode;
		}
		
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			// The device's HDD list is emptied before the query, so entries from an earlier query
			// are not left in it.
			device.getDeviceRemoteMagager().getDeviceHDDs().clear();
			if(device.getHDDInfoSDK())
			{
				errorCode = 0;
			}
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Code 0 opens the device screen, -1 shows the HDD failure text, and other codes go through
	 * InfoManager.
	 */
	public void UIAfterGetHDDInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoDeviceFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_HDD_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Same two-step flow for the system query.
	 */
	void mesGetSystemInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetSystemInfo(msgBundle);
		UIAfterGetSystemInfo(errorCode);
	}
	/**
	 * Codes as in the other handlers: -1 with no device or when getSystemInfoSDK returns false, 66
	 * if the device cannot be opened, and 0 on success.
	 */
	int handleGetSystemInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Device device = msgBundle.getParcelable("DEVICE");
		
		if(null == device)
		{
			return errorCode;
		}
		
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			if(device.getSystemInfoSDK())
			{
				errorCode = 0;
			}
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Code 0 opens the system info screen, -1 shows the system failure text, and other codes go
	 * through InfoManager.
	 */
	public void UIAfterGetSystemInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoSystemFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_system_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Same two-step flow for the encode query, with the message holding CHANNEL.
	 */
	void mesGetEncodeInfo(Bundle msgBundle)
	{
		final int errorCode = handleGetEncodeInfo(msgBundle);
		UIAfterGetEncodeInfo(errorCode);
	}
	/**
	 * Reads the device from the channel, as handleGetChannelInfo does: -1 for a missing channel or
	 * device or a false getEncodeInfoSDK, 66 if the device cannot be opened, and 0 on success.
	 */
	int handleGetEncodeInfo(Bundle msgBundle)
	{
		int errorCode = -1;

		Channel channel = msgBundle.getParcelable("CHANNEL");
		
		if(null == channel)
		{
			return errorCode;
		}
		Device device = channel.getDevice();
		if(null == device)
		{
			return errorCode;
		}
		
		if(!device.getIsDeviceOpen())
		{
			device.openDevice();
		}
		if(device.getIsDeviceOpen())
		{
			if(channel.getEncodeInfoSDK())
			{
				errorCode = 0;
			}
		}else
		{
			errorCode = 66;
		}
		
		return errorCode;
	}
	/**
	 * Code 0 opens the encode screen, -1 shows the encode failure text, and other codes go through
	 * InfoManager.
	 */
	public void UIAfterGetEncodeInfo(final int errorCode)
	{
		mUIHandler.post(new Runnable(){
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if(0 == errorCode)
				{
					gotoEncodeFragment();
				}else if(-1 == errorCode)
				{
					String eventFailString;
					
					eventFailString = mActivity.getResources().getString(R.string.remote_config_channel_get_encode_fail);
					Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * These accessors return the views bound in findViews, so each one returns null until
	 * findViews has run.
	 */
	public RelativeLayout getNavigationLayout() {
		return mNavigationLayout;
	}

	public Button getLeftButton() {
		return mLeftButton;
	}

	public Button getRightButton() {
		return mRightButton;
	}

	public TextView getTitle() {
		return mTitle;
	}

	public TextView getDisplayDescripte() {
		return mDisplayDescripte;
	}

	public RemoteItemLayout getDisplayItemLayout() {
		return mDisplayItemLayout;
	}

	public TextView getRecordDescripte() {
		return mRecordDescripte;
	}

	public RemoteItemLayout getOptionItemLayout() {
		return mOptionItemLayout;
	}

	public RemoteItemLayout getEncodeItemLayout() {
		return mEncodeItemLayout;
	}

	public TextView getNetworkDescripte() {
		return mNetworkDescripte;
	}

	public RemoteItemLayout getEmailItemLayout() {
		return mEmailItemLayout;
	}

	public TextView getDeviceDescripte() {
		return mDeviceDescripte;
	}

	public RemoteItemLayout getDeviceInfoItemLayout() {
		return mDeviceInfoItemLayout;
	}

	public TextView getSystemDescripte() {
		return mSystemDescripte;
	}

	public RemoteItemLayout getSystemRemoteItemLayout() {
		return mSystemRemoteItemLayout;
	}

	public TextView getShutDownDescripte() {
		return mShutDownDescripte;
	}

	public RemoteItemLayout getLockItemLayout() {
		return mLockItemLayout;
	}

	public RemoteItemLayout getShutDownItemLayout() {
		return mShutDownItemLayout;
	}

	public RemoteItemLayout getRebootItemLayout() {
		return mRebootItemLayout;
	}

	/**
	 * Adds the command under the key Command and passes the bundle to the device's control
	 * channel; with a null device or bundle it does nothing. The caller's bundle is changed in
	 * place, so it holds the command afterwards.
	 */
	public void sendDeviceMes(Bundle bundle,String command, Device device)
	{
    	if(device != null && bundle != null)
    	{
    		bundle.putString("Command", command);
    		device.sendCtrlChannelsMes(bundle);
    	}
	}
	/**
	 * Returns TAG, the string used as this fragment's tag, just as the goto methods pass their
	 * target fragments' getClassName as tags.
	 */
	public static String getClassName()
	{
	    return TAG;
	}
}
