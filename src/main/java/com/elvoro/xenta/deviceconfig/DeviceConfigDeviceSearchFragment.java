/*
 * Drives the device search screen. Its message methods come in pairs: mesDeviceSearchOpen and
 * mesDeviceSearchClose each run a handle step that returns 0 on success or -1 on any failure, then
 * a ui step that posts the outcome to mUIHandler. The results adapter is attached to the list only
 * after a successful open. The back button replaces this fragment with the device list, and
 * picking a result opens the edit fragment.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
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
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;

/**
 * Shows search results. The search is opened when the activity is created, closed on every
 * pause and opened again on the resume after it, via GlobalAppManager commands. A picked result
 * becomes the device being edited.
 */
public class DeviceConfigDeviceSearchFragment extends BaseControlFragment {
	public final static String TAG = "DeviceConfigDeviceSearchFragment";
	private ListView mDeviceListView;
	private DeviceSearchAdapter mDeviceSearchAdapter;
	protected RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView  mTitle;
	protected Button mRightButton;
	/**
	 * Set by onPause so that onResume reopens the search only after a pause, not on the first
	 * resume, since onActivityCreated has already opened it.
	 */
	private boolean mIsPaused = false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deviceconfig_device_search_fragment,
                container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListener();
	}
	
	private void findViews() {
        mNavigationLayout = (RelativeLayout)mActivity.findViewById(R.id.device_search_list_navigationbar);
        
        mLeftButton = (Button)mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView)mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button)mNavigationLayout.findViewById(R.id.base_right_button);
 
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.GONE);
            
        mTitle.setText(R.string.deviceconfig_device_search_title);
        
        mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
        
        mDeviceListView = (ListView) mActivity.findViewById(R.id.deviceconfig_search_device_list_listview);
		// Created here but attached to the list only in uiAfterDeviceSearchOpen, and only on
		// success.
		mDeviceSearchAdapter = new DeviceSearchAdapter(mActivity);
        
        initViews();
	}
	
	public void initViews() {
		// The progress bar stays up until uiAfterDeviceSearchOpen hides it, whatever the outcome.
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgressBarDesText(R.string.deviceconfig_device_searching);
		Bundle mBundle = new Bundle();
		// The command goes out as a "Command" string in a Bundle; the actual open and start calls
		// are in handleDeviceSearchOpen.
		mBundle.putString("Command", GlobalAppManager.COMMAND_DEVICE_SEARCH_OPEN);
		GlobalAppManager.getInstance().sendCtrlMes(mBundle);
	}
	
	public void setListener(){
        mLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoDeviceListFragment();
			}
        });
        
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position is checked against the current result count before the result list
                // is indexed.
                if (GlobalApplication.isInList(position, GlobalAppManager.getInstance().getSearchDevices().size())) {
                	Device selDevice = GlobalAppManager.getInstance().getSearchDevices().get(position);
                	
                	// The editing device is replaced by a blank one before the null check, so a
                	// null result still clears it but does not navigate.
                	DeviceInfo deviceInfo = new DeviceInfo();
					Device device = new Device(deviceInfo);
					GlobalAppManager.getInstance().setEdittingDevice(device);
					Device editDevice = GlobalAppManager.getInstance().getEdittingDevice();
                	
                	if (null != selDevice) {
                		// Only the name, IP address and port are copied from the result.
                		editDevice.setDeviceName(selDevice.getDeviceName());
                		editDevice.setDeviceIpAddress(selDevice.getDeviceIpAddress());
                		editDevice.setDevicePort(selDevice.getDevicePort());
                		// A found device is registered by IP/domain, as the device list shows it.
                		editDevice.setRegMode(Device.REMODE_IP);
                		
                		gotoDeviceEditFragment();
                	}
                }
            }
        });
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The menu bar stays hidden while this screen exists and is shown again in onDestroy.
		mActivity.getMenuBar().setMenuVisible(View.INVISIBLE);
	}
	
	public void onResume() {
		super.onResume();
		if (mIsPaused) {
			mIsPaused = false;
			initViews();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The search is closed on every pause; onActivityCreated opens it first, and the resume
		// after a pause opens it again.
		mIsPaused = true;
		Log.e(TAG, "onPause");
		Bundle mBundle = new Bundle();
		mBundle.putString("Command", GlobalAppManager.COMMAND_DEVICE_SEARCH_CLOSE);
		GlobalAppManager.getInstance().sendCtrlMes(mBundle);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mActivity.getMenuBar().setMenuVisible(View.VISIBLE);
	}
	
	public void gotoDeviceListFragment(){
		// The replace is not added to the back stack, and removing this fragment pauses it, which
		// sends the close command.
		FragmentManager mFragmentManager = this.getFragmentManager();
	    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
	    DeviceConfigListFragment mRegModeFragment = new DeviceConfigListFragment();
	    mFragmentTransaction.replace(R.id.deviceconfig_fragment_container,
	    		mRegModeFragment, DeviceConfigListFragment.getClassName());
	    mFragmentTransaction.commit();
	}
	
	public void gotoDeviceEditFragment(){
		FragmentManager mFragmentManager = this.getFragmentManager();
	    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
	    DeviceConfigEditFragment mRegModeFragment = new DeviceConfigEditFragment();
	    mFragmentTransaction.replace(R.id.deviceconfig_fragment_container,
	    		mRegModeFragment, DeviceConfigEditFragment.getClassName());
	    mFragmentTransaction.commit();
	}
	
	public int handleDeviceSearchOpen(Bundle mBundle) {
		int result = -1; 
		try {
			// With &&, deviceSearchStart is not called when deviceSearchOpen returns false; both
			// must return true for the result to be 0.
			if (GlobalAppManager.getInstance().deviceSearchOpen() && GlobalAppManager.getInstance().deviceSearchStart()) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	
	public void uiAfterDeviceSearchOpen(final int errorCode) {
		mUIHandler.post(new Runnable() {
			public void run() {
			    // Hidden in every outcome, whether the open succeeded or failed.
			    mProgressBar.setVisibility(View.INVISIBLE);
			    
		        if (0 == errorCode) {
		        	mDeviceListView.setAdapter(mDeviceSearchAdapter);
		        	mDeviceSearchAdapter.notifyDataSetChanged();
				} else if (-1 == errorCode) {
					Log.e(TAG, "get Info failed!");
					Toast.makeText(mActivity, R.string.deviceconfig_device_search_failed, Toast.LENGTH_LONG).show();
				} else {
					// handleDeviceSearchOpen only returns 0 or -1, so this branch serves other
					// codes passed in directly.
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void mesDeviceSearchOpen(final Bundle bundle) {
		int errorCode = handleDeviceSearchOpen(bundle);
		uiAfterDeviceSearchOpen(errorCode);
	}
	
	public int handleDeviceSearchClose(Bundle mBundle) {
		int result = -1; 
		try {
			// Stops before closing, the reverse of the open-then-start order; if stop throws,
			// close is skipped and the result is -1.
			GlobalAppManager.getInstance().deviceSearchStop();
			GlobalAppManager.getInstance().deviceSearchClose();
			result = 0;
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	
	public void uiAfterDeviceSearchClose(final int errorCode) {
		mUIHandler.post(new Runnable() {
			public void run() {
		        if (0 == errorCode) {
					// nothing to report when the search stopped normally
				} else if (-1 == errorCode) {
					Log.e(TAG, "get Info failed!");
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public DeviceSearchAdapter getAdapter() {
		return mDeviceSearchAdapter;
	}
	
	public ListView getSearchListView() {
		return mDeviceListView;
	}
	
	public void mesDeviceSearchClose(final Bundle mBundle) {
		int errorCode = handleDeviceSearchClose(mBundle);
		uiAfterDeviceSearchClose(errorCode);
	}
	
	/**
	 * Returns TAG, matching how this file tags the fragments it switches to with their own
	 * getClassName.
	 */
	public static String getClassName() {
		return TAG;
	}
}
