/*
 * Hosts the device-configuration screen: it puts a DeviceConfigListFragment into
 * deviceconfig_fragment_container, and most of its public methods pass an incoming Bundle on to
 * the child fragment registered under a given tag. Each router looks up its target with
 * findFragmentByTag, using the target class's static getClassName() string as the tag. If that
 * fragment is not currently registered, the message is dropped: void routers do nothing and
 * boolean routers return false. Child fragments swap each other into the same container with the
 * same tags, so which router reaches a live target depends on which fragment was last placed
 * there.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;

public class DeviceConfigMainFragment extends BaseControlFragment {
	/**
	 * Returned by getClassName(), so this string doubles as the tag other code can use to find
	 * this fragment.
	 */
	private static String TAG = "DeviceConfigMainFragment";
	private RelativeLayout mDeviceConifgContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deviceconfig_main_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews must run here, after the activity exists, because it searches mActivity's view
		// hierarchy rather than this fragment's own view.
		findViews();
		initFragment();
	}

	private void findViews() {
		// The container is resolved through the activity, so R.id.deviceconfig_fragment_container
		// must already be in the activity's hierarchy when onActivityCreated runs.
		mDeviceConifgContainer = (RelativeLayout) mActivity
				.findViewById(R.id.deviceconfig_fragment_container);

	}
	
	private void initFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DeviceConfigListFragment deviceConfigListFragment = new DeviceConfigListFragment();
		// replace removes whatever fragment currently sits in the container. The tag given here is
		// the key that mesDevicListSaveDevice and the other list routers later search for.
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container,
				deviceConfigListFragment,
				DeviceConfigListFragment.getClassName());
		// commit only schedules the transaction, so findFragmentByTag will not see the list
		// fragment until the transaction has executed.
		fragmentTransaction.commit();
	}

	public RelativeLayout getDeviceConifgContainer() {
		return mDeviceConifgContainer;
	}

	/**
	 * Forwards to the edit fragment if one is registered under DeviceConfigEditFragment's tag, and
	 * otherwise ignores the bundle.
	 */
	public void mesEditViewStartPreview(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigEditFragment fragment = (DeviceConfigEditFragment) fragmentManager
				.findFragmentByTag(DeviceConfigEditFragment.getClassName());
		if (fragment != null) {
			fragment.mesEditViewStartPreview(bundle);
		}
	}

	/**
	 * Returns the edit fragment's own result, or false when no edit fragment is registered, so a
	 * false result covers both cases.
	 */
	public boolean messageSaveDevic(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigEditFragment fragment = (DeviceConfigEditFragment) fragmentManager
				.findFragmentByTag(DeviceConfigEditFragment.getClassName());
		if (fragment != null) {
			return fragment.messageSaveDevic(bundle);
		} else {
			return false;
		}
	}

	/**
	 * Same lookup and false fallback as messageSaveDevic, passing the bundle to the edit
	 * fragment's UDP query handler instead.
	 */
	public boolean messageUDPQuery(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigEditFragment fragment = (DeviceConfigEditFragment) fragmentManager
				.findFragmentByTag(DeviceConfigEditFragment.getClassName());
		if (fragment != null) {
			return fragment.messageUDPQuery(bundle);
		} else {
			return false;
		}
	}

	/**
	 * This router and the next one both target the list fragment but call different handlers on
	 * it.
	 */
	public void mesDevicListSaveDevice(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesDevicListSaveDevice(bundle);
		}
	}

	public void mesConfigSaveDevice(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesConfigSaveDevice(bundle);
		}
	}

	// channel

	public void mesGetChannelInfo(Bundle bundle) {
		// Channel messages go to three different fragments: the info request goes to the
		// remote-config fragment, configuration goes to the channel fragment, and refresh goes to
		// the channel-selection fragment.
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());

		if (fragment != null) {
			fragment.mesGetChannelInfo(bundle);
		}
	}

	public void mesConfigChannel(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		// The cast type and the tag both come from DeviceConfigRemoteChannelFragement, so the tag
		// lookup can only return that class.
		DeviceConfigRemoteChannelFragement fragment = (DeviceConfigRemoteChannelFragement) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteChannelFragement
						.getClassName());
		if (fragment != null) {
			fragment.mesConfigChannel(bundle);
		}
	}

	public void mesRefreshConfigChannel(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		// The channel-selection fragment answers this message with handleRefreshConfigChannel
		// followed by uiAfterRefreshConfigChannel.
		DeviceConfigRemoteChSelFragment fragment = (DeviceConfigRemoteChSelFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteChSelFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesRefreshConfigChannel(bundle);
		}
	}

	// Encode
	public void mesGetEncode(Bundle bundle) {
		// The router name differs from the target method: it calls mesGetEncodeInfo on the
		// remote-config fragment.
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());

		if (fragment != null) {
			fragment.mesGetEncodeInfo(bundle);
		}

	}

	public void mesRefreshEncodeChannel(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		// Encode refresh goes to the encode channel-selection fragment, not to the
		// channel-selection fragment that handles mesRefreshConfigChannel.
		DeviceConfigRemoteEncodeChSelFragment fragment = (DeviceConfigRemoteEncodeChSelFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteEncodeChSelFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesRefreshEncodeChannel(bundle);
		}
	}

	public void mesSetEncode(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemoteEncodeFragment fragment = (DeviceConfigRemoteEncodeFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteEncodeFragment
						.getClassName());

		if (fragment != null) {
			// Calls mesSetConfigEncode on the encode fragment, whose name differs from this
			// router's.
			fragment.mesSetConfigEncode(bundle);
		}
	}

	// Record
	public void mesGetRecordInfo(Bundle bundle) {
		// Record, email, HDD and system "get" messages are all handled by the remote-config
		// fragment, while their "set" counterparts go to the dedicated detail fragments.
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());

		if (fragment != null) {
			fragment.mesGetRecordInfo(bundle);
		}
	}

	public void mesRecordInfoSet(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemteRecordFragment fragment = (DeviceConfigRemteRecordFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemteRecordFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesRecordInfoSet(bundle);
		}
	}

	// Email
	public void mesGetEmailInfo(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());

		if (fragment != null) {
			fragment.mesGetEmailInfo(bundle);
		}

	}

	public void mesEmailInfoSet(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		// Unlike mesGetEmailInfo, the set message goes to the email detail fragment.
		DeviceConfigRemoteEmailFragment fragment = (DeviceConfigRemoteEmailFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteEmailFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesEmailInfoSet(bundle);
		}
	}

	public void mesGetHDDInfo(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesGetHDDInfo(bundle);
		}
	}

	public void mesGetSystemInfo(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigRemoteConfigFragment fragment = (DeviceConfigRemoteConfigFragment) fragmentManager
				.findFragmentByTag(DeviceConfigRemoteConfigFragment
						.getClassName());
		if (fragment != null) {
			fragment.mesGetSystemInfo(bundle);
		}
	}

	/**
	 * The remove, push, alarm-select and alarm-type messages all go to the list fragment and do
	 * nothing while it is not registered.
	 */
	public void mesRemoveDeviceByIndex(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesRemoveDeviceByIndex(bundle);
		}
	}

	public void mesPushAction(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesPushAction(bundle);
		}

	}

	public void mesRefreshArmSel(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();

		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesRefreshArmSel(bundle);
		}

	}

	public void mesSetAlarmType(Bundle bundle) {
		FragmentManager fragmentManager = getFragmentManager();
		DeviceConfigListFragment fragment = (DeviceConfigListFragment) fragmentManager
				.findFragmentByTag(DeviceConfigListFragment.getClassName());
		if (fragment != null) {
			fragment.mesSetAlarmType(bundle);
		}
	}

	/**
	 * Static, so callers can get the tag without an instance.
	 */
	public static String getClassName() {
		return TAG;
	}

}
