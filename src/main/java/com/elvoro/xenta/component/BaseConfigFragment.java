/*
 * Hosts the configuration screen. It inflates a layout with a container, fills that container with
 * a device configuration fragment, and wires the host activity's menu bar so that its left and
 * right entries swap device or system configuration fragments into the same container. The menu
 * bar's selection is updated before each swap. Only one child fragment is in the container at a
 * time, because each swap uses replace.
 */
package com.elvoro.xenta.component;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.deviceconfig.DeviceConfigMainFragment;
import com.elvoro.xenta.sysconfig.SysConfigMainFragment;

public class BaseConfigFragment extends BaseControlFragment {
	private static String TAG = "BaseConfigFragment";
	
	private RelativeLayout mNavigationLayout;
	private Button mLeftButton;
	private Button mRightButton;
	private TextView mTitle;
	private RelativeLayout mFunctionContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.base_config_fragment , container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The superclass sets mActivity here, so it must run before findViews and setListener,
		// which both read mActivity.
		super.onActivityCreated(savedInstanceState);
		
		findViews();
		// The container starts with device configuration before any menu entry is pressed.
		initFragment();
		setListener();
	}
	
	private void findViews(){
		mFunctionContainer = (RelativeLayout) mActivity.findViewById(R.id.config_fragment_container);
	}
	
	private void setListener(){
		mActivity.getMenuBar().getMenuLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.getMenuBar().setMenuSel(MenuBar.MENU_LEFT);
				FragmentManager pFragmentManager = getFragmentManager();
				FragmentTransaction pFragmentTransaction = pFragmentManager.beginTransaction();
				DeviceConfigMainFragment pDeviceConfigMainFragment = new DeviceConfigMainFragment();
				// The fragment is added under its class-name tag, so getDeviceConfigMainFragment
				// can find it later. replace removes whatever fragment the container held, so
				// switching menus creates a new instance each time and drops the previous one.
				pFragmentTransaction.replace(R.id.config_fragment_container, pDeviceConfigMainFragment , DeviceConfigMainFragment.getClassName());
				pFragmentTransaction.commit();
			}
		});
		mActivity.getMenuBar().getMenuRightLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mActivity.getMenuBar().setMenuSel(MenuBar.MENU_RIGHT);
				FragmentManager pFragmentManager = getFragmentManager();
				FragmentTransaction pFragmentTransaction = pFragmentManager.beginTransaction();
				SysConfigMainFragment pSysConfigMainFragment = new SysConfigMainFragment();
				pFragmentTransaction.replace(R.id.config_fragment_container, pSysConfigMainFragment , SysConfigMainFragment.getClassName());
				pFragmentTransaction.commit();
				
			}
		});
	}
	
	/**
	 * Creates a new DeviceConfigMainFragment on every call and replaces any fragment already in
	 * the container. commit only schedules the transaction, so the new fragment is not findable by
	 * tag until the fragment manager runs it.
	 */
	public void initFragment(){
		FragmentManager pFragmentManager = getFragmentManager();
		FragmentTransaction pFragmentTransaction = pFragmentManager.beginTransaction();
		DeviceConfigMainFragment pDeviceConfigMainFragment = new DeviceConfigMainFragment();
		pFragmentTransaction.replace(R.id.config_fragment_container, pDeviceConfigMainFragment , DeviceConfigMainFragment.getClassName());
		pFragmentTransaction.commit();
	}
	
	/**
	 * Looks the fragment up by its tag. It logs and returns null when no fragment is registered
	 * under that tag, for example after the right menu has replaced it with the system
	 * configuration fragment.
	 */
	public DeviceConfigMainFragment getDeviceConfigMainFragment(){
		FragmentManager pFragmentManager = getFragmentManager();
		DeviceConfigMainFragment pDeviceConfigMainFragment = (DeviceConfigMainFragment)pFragmentManager.findFragmentByTag(DeviceConfigMainFragment.getClassName());
		if (pDeviceConfigMainFragment == null){
			Log.e(TAG , "deviceConfigMainFragment is null");
		}
		return pDeviceConfigMainFragment;
	}
	
	public RelativeLayout getFunctionContainer(){
		return mFunctionContainer;
	}
	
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
	
    /**
     * Returns the static TAG string, which is also used in this class's log messages.
     */
    public static String getClassName(){
    	return TAG;
    }
}
