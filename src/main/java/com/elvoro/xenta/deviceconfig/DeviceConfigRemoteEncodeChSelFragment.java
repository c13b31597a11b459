/*
 * Lets the user choose which channel of the current device to edit encode settings for. A tap
 * copies the chosen channel into mSelChannel, shows progress and sends a refresh command to the
 * device. The result goes through mesRefreshEncodeChannel, which opens the device if needed, reads
 * the encode info and posts a result code to the UI handler. On success, the editing channel and a
 * new temporary channel are set from the global copy of the selected channel before returning to
 * DeviceConfigRemoteEncodeFragment.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

public class DeviceConfigRemoteEncodeChSelFragment extends BaseControlFragment
{
	
	private final static String TAG = "DeviceConfigRemoteEncodeChSelFragment";
	
	private RelativeLayout  mNavigationLayout;
	protected Button mLeftButton;
	protected Button mRightButton;
	protected TextView mTitle;
	
	private ListView mChannelsListView;
	private RemoteChannelSelAdapter mChannelSelAdapter;	
	/**
	 * Separate Channel object handed to the adapter; clone refills it in place, so the adapter
	 * sees each new selection without being given a new object.
	 */
	private Channel mSelChannel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_encode_channel_sel_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    findViews();
	}
		
	public void findViews()
	{
		// set navigation bar
		mNavigationLayout = (RelativeLayout)mActivity.findViewById(R.id.remote_ecode_channel_sel_navigationbar);
		mLeftButton = (Button)mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView)mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button)mNavigationLayout.findViewById(R.id.base_right_button);
					
		mTitle.setText(R.string.remote_config_channel_sel_text);
	
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.INVISIBLE);				
		
		// set channel list
		mChannelsListView = (ListView) mActivity.findViewById(R.id.remote_encode_channel_sel_listview); 
		mChannelSelAdapter = new RemoteChannelSelAdapter(mActivity);				
		// Seeded from the shared temporary channel; its device id is what later taps use to find
		// the device.
		mSelChannel = new Channel();
		mSelChannel.clone(GlobalAppManager.getInstance().getTmpChannel());
		mChannelSelAdapter.setSelChannel(mSelChannel);
		mChannelsListView.setAdapter(mChannelSelAdapter);				
		setListener();
	}	
	
	public void setListener()
	{
		// setlistener for navigation bar
		mLeftButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				gotoEncodeFragment();
			}
		});
		
		mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps index the channels of the device that mSelChannel currently belongs to,
				// looked up by its device id.
				Device selDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(mSelChannel.getDeviceId());
				if (selDevice != null)
				{
					Channel channel = selDevice.getChannelAtPosition(position);
					if (channel != null)
					{
						mSelChannel.clone(channel);
						mChannelSelAdapter.notifyDataSetChanged();
						
						Device device = channel.getDevice();
						if (device != null)
						{
							// The progress bar stays visible until uiAfterRefreshConfigChannel
							// hides it. If the channel has no device, no command is sent and the
							// selection changes without a fetch.
							mProgressBar.setVisibility(View.VISIBLE);
							mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_encode);

							Bundle bundle = new Bundle();
							bundle.putString("Command", "COMMAND_REMOTE_ENCODE_CH_RERESH");
							bundle.putParcelable("CHANNEL", channel);
							device.sendCtrlChannelsMes(bundle);
						}						
					}
				}
			}
			
		});
	}
	
	/**
	 * Returns 0 when getEncodeInfoSDK succeeds and 66 when the device is still closed after one
	 * openDevice attempt. It returns -1 for a missing channel or device, a false getEncodeInfoSDK
	 * result, or any exception.
	 */
	public int handleRefreshConfigChannel(Bundle bunble)
	{		
		try
		{
			Channel mEditChannel = (Channel)bunble.getParcelable("CHANNEL");
			
			if (null != mEditChannel)
			{
				Device device = mEditChannel.getDevice();
				if (null != device)
				{
					if (!device.getIsDeviceOpen())
					{
						device.openDevice();
					}
					
					// device still not open after trying to open it
					if (!device.getIsDeviceOpen())
					{
						return 66;
					}	
						
					if (mEditChannel.getEncodeInfoSDK())
					{
						return 0;
					}
				}								
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		return -1;
	}	
	
	public void uiAfterRefreshConfigChannel(final int errorCode)
    {
		// Posted to mUIHandler so the progress bar, toasts and fragment swap run on that handler's
		// thread.
		mUIHandler.post(new Runnable() {
			public void run()
			{
				mProgressBar.setVisibility(View.INVISIBLE);
				if (0 == errorCode)
				{
					Channel channel = new Channel();					
					Channel editChannel = GlobalAppManager.getInstance().getEdittingChannel();
					Channel gllobalChannel = GlobalAppManager.getInstance().getChannlByChannel(mSelChannel);
					// The editing channel is filled first from the global channel that matches
					// mSelChannel. A new Channel is then cloned from it and becomes the temporary
					// channel, so the encode screen gets its own object rather than the editing
					// one.
					editChannel.clone(gllobalChannel);
					channel.clone(editChannel);

					GlobalAppManager.getInstance().setTmpChannel(channel);					
					gotoEncodeFragment();					
				}
				else
				{
					// -1 gets a fixed failure message; any other code, such as 66 for a closed
					// device, is turned into text by InfoManager.getErrorStringByID.
					if (-1 == errorCode)
					{
						String name = mActivity.getResources().getString(R.string.remote_config_channel_get_encode_fail);
						Toast.makeText(mActivity, name, Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(mActivity, InfoManager.getErrorStringByID( mActivity,errorCode),Toast.LENGTH_LONG).show();
					}
				}
			}
		});
    }
	
	public void mesRefreshEncodeChannel(Bundle bunble)
	{
		// The device work runs on the calling thread first, and its code then drives the UI step.
		int errorID = handleRefreshConfigChannel(bunble);		
		uiAfterRefreshConfigChannel(errorID);		 
	}
	
	
	public void gotoEncodeFragment()
	{		
 	   	FragmentManager fm = getFragmentManager();
 	   	FragmentTransaction ft = fm.beginTransaction();
 	   	DeviceConfigRemoteEncodeFragment channelFragement = new DeviceConfigRemoteEncodeFragment();
		ft.replace(R.id.deviceconfig_fragment_container, channelFragement,DeviceConfigRemoteEncodeFragment.getClassName());
		ft.commit();		
	}
	

	public Channel getEditChannel()
	{
		return GlobalAppManager.getInstance().getTmpChannel();
	}
	
	public static String getClassName()
	{
		return TAG;
	}
	
}
