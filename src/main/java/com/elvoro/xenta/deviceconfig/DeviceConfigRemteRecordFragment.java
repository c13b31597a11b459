/*
 * Edits the record options of the temporary device through its DeviceRemoteMagager. refreshViews
 * draws the two check boxes and the two picker rows from it. Every check box change or picker
 * choice writes straight back into it, so the screen and the temporary device stay in step before
 * any save. Save sends the app's own device, matched by id, with COMMAND_REMOTE_RECORD_SET.
 * handleRecordInfoSet turns the stored indexes into times, pushes them to the recorder and, on
 * success, copies the record part into the bundled device; uiAfterRecordInfoSet then reports the
 * result on the UI thread.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceRemoteMagager;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

/**
 * Record options of the temporary device: overwrite, pre-record, pack length (30/45/60 min) and
 * post-record time (1/2/5/10 min). Changes go into the temporary device; save stores them on the
 * recorder through COMMAND_REMOTE_RECORD_SET, sent with the app's own device.
 */
public class DeviceConfigRemteRecordFragment extends BaseControlFragment {
	private static final String TAG = "DeviceConfigRemteRecordFragment";

	private RelativeLayout mNavigationLayout;
	protected Button mLeftButton;
	protected TextView mTitle;
	protected Button mRightButton;

	private CheckBox mOverWriteCheckBox;
	private CheckBox mPreRecordCheckBox;
	private View mRecordDurLayout;
	private TextView mRecordDurTextView;
	private View mPostRecordLayout;
	private TextView mPostRecordTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.remote_config_record_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		// refreshViews comes before setListener, so setting the boxes here leaves the temporary
		// device untouched. Later redraws do fire the box listeners, but they only write back the
		// value just read.
		refreshViews();
		setListener();
	}

	private void findViews() {
		mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_record_navigationbar);
		mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
		mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
		mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

		mTitle.setText(R.string.remote_config_record_option);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);

		mOverWriteCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_record_overwrite_checkbox);
		mPreRecordCheckBox = (CheckBox) mActivity.findViewById(R.id.remote_record_prerecord_checkbox);
		mRecordDurLayout = mActivity.findViewById(R.id.remote_record_duration_layout);
		mRecordDurTextView = (TextView) mActivity.findViewById(R.id.remote_record_duration_text);
		mPostRecordLayout = mActivity.findViewById(R.id.remote_record_post_layout);
		mPostRecordTextView = (TextView) mActivity.findViewById(R.id.remote_record_post_text);
	}

	/**
	 * Uncached, so handleRecordInfoSet reads the temporary device GlobalAppManager holds when it
	 * runs, not the one held when the screen opened.
	 */
	private DeviceRemoteMagager getRemoteMagager() {
		return GlobalAppManager.getInstance().getTmpDevice().getDeviceRemoteMagager();
	}

	private void refreshViews() {
		DeviceRemoteMagager remoteMagager = getRemoteMagager();
		mOverWriteCheckBox.setChecked(remoteMagager.getIsOverWrite());
		mPreRecordCheckBox.setChecked(remoteMagager.getIsPreRecord());
		// Duration and post-record time are stored as indexes and turned into text by the static
		// helpers.
		mRecordDurTextView.setText(DeviceRemoteMagager.getRecordDurSelString(remoteMagager.getRecordDurSel()));
		mPostRecordTextView.setText(DeviceRemoteMagager.getPostRecordString(remoteMagager.getPostRecordSel()));
	}

	private void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRemoteConfigFragment();
			}
		});

		mOverWriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written at once rather than on save, so leaving with the back button still keeps
				// the change in the temporary device.
				getRemoteMagager().setIsOverWrite(isChecked);
			}
		});

		mPreRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getRemoteMagager().setIsPreRecord(isChecked);
			}
		});

		mRecordDurLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored index is the checked row and the tapped row is stored unchanged, so
				// these rows must follow the order of the duration index values.
				String[] items = new String[] { DeviceRemoteMagager.getRecordDurSelString(DeviceRemoteMagager.RECORD_DURATION_30),
						DeviceRemoteMagager.getRecordDurSelString(DeviceRemoteMagager.RECORD_DURATION_45),
						DeviceRemoteMagager.getRecordDurSelString(DeviceRemoteMagager.RECORD_DURATION_60) };
				showChoiceDialog(R.string.devcfg_remote_record_duration, items, getRemoteMagager().getRecordDurSel(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getRemoteMagager().setRecordDurSel(which);
								// Redraws so the row shows the new choice's text.
								refreshViews();
								dialog.dismiss();
							}
						});
			}
		});

		mPostRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same index rule applies here: row 0 must match the first post-record value,
				// and so on through all four.
				String[] items = new String[] { DeviceRemoteMagager.getPostRecordString(DeviceRemoteMagager.POS_RECORD_1),
						DeviceRemoteMagager.getPostRecordString(DeviceRemoteMagager.POS_RECORD_2),
						DeviceRemoteMagager.getPostRecordString(DeviceRemoteMagager.POS_RECORD_5),
						DeviceRemoteMagager.getPostRecordString(DeviceRemoteMagager.POS_RECORD_10) };
				showChoiceDialog(R.string.devcfg_remote_record_post, items, getRemoteMagager().getPostRecordSel(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getRemoteMagager().setPostRecordSel(which);
								refreshViews();
								dialog.dismiss();
							}
						});
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no app device has the temporary device's id, nothing is sent and the progress
				// bar stays hidden.
				Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(
						GlobalAppManager.getInstance().getTmpDevice().getDeviceId());
				if (null != device) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_saving);
					Bundle bundle = new Bundle();
					bundle.putString("Command", Device.COMMAND_REMOTE_RECORD_SET);
					bundle.putParcelable("DEVICE", device);
					device.sendCtrlChannelsMes(bundle);
				}
			}
		});
	}

	/**
	 * Single-choice rows do not close the dialog, so each listener passed here dismisses it
	 * itself.
	 */
	private void showChoiceDialog(int titleId, String[] items, int checkedItem,
			DialogInterface.OnClickListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setTitle(titleId)
				.setSingleChoiceItems(items, checkedItem, listener)
				.setNegativeButton(R.string.cancel, null)
				.show();
		alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
	}

	/**
	 * Runs on the device thread and stores the temporary device's record options. 0: stored,
	 * -1: no device, or the recorder refused, 66: the device stayed closed.
	 */
	int handleRecordInfoSet(Bundle bundle) {
		int errorCode = -1;
		Device device = bundle.getParcelable("DEVICE");
		if (null == device) {
			return errorCode;
		}

		// There is a single open attempt; a device that is still closed afterwards yields 66
		// instead of -1.
		if (!device.getIsDeviceOpen()) {
			device.openDevice();
		}
		if (device.getIsDeviceOpen()) {
			DeviceRemoteMagager remoteMagager = getRemoteMagager();
			// The stored indexes become times only here, through getRecordDurTime and
			// getPostRecotTime.
			if (device.setRecordInfoSDK(remoteMagager.getIsOverWrite(),
					DeviceRemoteMagager.getRecordDurTime(remoteMagager.getRecordDurSel()),
					DeviceRemoteMagager.getPostRecotTime(remoteMagager.getPostRecordSel()),
					remoteMagager.getIsPreRecord())) {
				// Only after the recorder accepts does the app's own device take the temporary
				// device's record values. On refusal it keeps its old ones and the code stays -1.
				device.getDeviceRemoteMagager().getRecord().cloneRecord(remoteMagager.getRecord());
				errorCode = 0;
			}
		} else {
			errorCode = 66;
		}
		return errorCode;
	}

	void uiAfterRecordInfoSet(final int errorCode) {
		// Posted to mUIHandler because the caller may be off the UI thread, while hiding the
		// progress bar and showing toasts must run on it.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
				if (0 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_set_success, Toast.LENGTH_SHORT).show();
				} else if (-1 == errorCode) {
					Toast.makeText(mActivity, R.string.devcfg_remote_record_set_fail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Device work comes first and the report second, both on the caller's thread; only the
	 * report's view updates are moved to the UI thread.
	 */
	public void mesRecordInfoSet(Bundle bundle) {
		int errorCode = handleRecordInfoSet(bundle);
		uiAfterRecordInfoSet(errorCode);
	}

	/**
	 * Creates a new settings-list fragment on each call and does not add the transaction to the
	 * back stack.
	 */
	public void gotoRemoteConfigFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceConfigRemoteConfigFragment remoteConfigFragment = new DeviceConfigRemoteConfigFragment();
		fragmentTransaction.replace(R.id.deviceconfig_fragment_container, remoteConfigFragment,
				DeviceConfigRemoteConfigFragment.getClassName());
		fragmentTransaction.commit();
	}

	public static String getClassName() {
		return TAG;
	}
}
