/*
 * Runs the device list screen: a ListView of the devices stored in the GlobalAppManager singleton,
 * whose row buttons call back into this class through the adapter delegate. Each click handler
 * either swaps another fragment into the shared container or packs a Bundle with a "Command"
 * string and a "DeviceIndex" or "DEVICE" entry and passes it to the device's sendCtrlChannelsMes.
 * The public mes* methods read Bundles with those same keys, do the device work (open device, open
 * config, push server calls, alarm mode changes) on the calling thread and post most view changes
 * to mUIHandler. Devices are addressed by list position, so positions must match
 * GlobalAppManager's device list, and row views are reached only while the row is on screen.
 * findViews must run before anything else, since it creates the handler and sets the progress bar
 * and adapter that the other methods use.
 */
package com.elvoro.xenta.deviceconfig;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.component.BaseProgressBar;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;

/**
 * Acts as the adapter's delegate. The position each item* callback receives is used directly as
 * the GlobalAppManager device index, and a position equal to the device count is the trailing add
 * button (with 3 devices, positions 0 to 2 are devices and 3 is the add button).
 */
public class DeviceConfigListFragment extends BaseControlFragment
        implements DeviceConfigDeviceListAdapter.IDeviceListAdpaterDelegate {
    /**
     * Also used as the fragment transaction tag through getClassName.
     */
    public static final String TAG = "DeviceConfigListFragment";
    /**
     * 初始化导航控件
     */
    protected RelativeLayout mNavigationLayout;
    protected Button mLeftButton;
    protected TextView mTitle;
    protected Button mRightButton;
    /**
     * Created in findViews while onActivityCreated runs on the main thread, so any Runnable posted
     * here may touch views; it stays null until then.
     */
    private Handler mUIHandler;
    private ListView mDeviceListView;
    /**
     * Also receives this fragment as its delegate, which is how row clicks reach the item*
     * methods.
     */
    private DeviceConfigDeviceListAdapter mDeviceListAdapter;
    /**
     * Taken from the hosting activity, not created here; most flows show it before sending a
     * command and hide it from the posted result or from showAlertDialog.
     */
    private BaseProgressBar mProgressBar;

    public DeviceConfigListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; findViews looks up the views through mActivity once
        // onActivityCreated runs.
        return inflater.inflate(R.layout.deviceconfig_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must come first because setListener attaches to mRightButton, which findViews
        // assigns.
        findViews();
        setListener();
    }

    private void findViews() {
        mUIHandler = new Handler();
        // The bar is found through the activity, and its buttons and title are found inside the
        // bar by their shared base ids.
        mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.device_list_navigationbar);
        mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

        // Only the right button is shown, drawn with the search selector; setListener makes it
        // open the search screen.
        mLeftButton.setVisibility(View.INVISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setBackgroundResource(R.drawable.devicemanager_device_search_selector);
        mTitle.setText(R.string.deviceconfig_device_list_title);

        mProgressBar = mActivity.getBaseProgressBar();

        //ListView
        mDeviceListView = (ListView) mActivity.findViewById(R.id.deviceconfig_list_fragment_listview);
        mDeviceListAdapter = new DeviceConfigDeviceListAdapter(mActivity);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        // Registering the delegate is what routes row button clicks to the item* callbacks below.
        mDeviceListAdapter.setDeviceListAdapterDelegate(this);
    }

    public void setListener() {
        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoDeviceSearchFragment();
            }
        });
    }


    public void gotoDeviceSearchFragment() {
        // replace removes this list fragment from the container, and no back stack entry is added,
        // so the transaction itself gives no way back to this list.
        FragmentManager deviceFragmentManager = getFragmentManager();
        FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
        DeviceConfigDeviceSearchFragment deviceConfigRegModeFragment =
                new DeviceConfigDeviceSearchFragment();
        deviceFragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigRegModeFragment,
                DeviceConfigDeviceSearchFragment.getClassName());
        deviceFragmentTransaction.commit();
    }

    /**
     * Only sends the remove command with the index. mesRemoveDeviceByIndex reads a Bundle with
     * this DeviceIndex key. An index with no device sends nothing and leaves any progress the
     * caller showed still visible.
     */
    public void sendRemoveDevicesByIndex(int deviceIndex) {
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(deviceIndex);
        if (null != device) {
            Bundle bundle = new Bundle();
            bundle.putString("Command", "COMMAND_DEVICE_REMOVE_DEVICE");
            bundle.putInt("DeviceIndex", deviceIndex);
            device.sendCtrlChannelsMes(bundle);
        }
    }

    /**
     * Removes the device at DeviceIndex in steps, each of which stops on failure. If push is on,
     * the device is opened and its push registration is removed from the server. Next, an open
     * device is closed. A device is passed to removeDevce only once it is closed. Each failure
     * hides the progress bar and shows a toast. Exceptions, including the one a null bundle
     * causes, are printed and swallowed, and the progress bar is left as it was.
     */
    public void mesRemoveDeviceByIndex(Bundle bundle) {
        try {
            int selDeviceIndex = bundle.getInt("DeviceIndex");
            Device device = GlobalAppManager.getInstance().getDeviceAtIndex(selDeviceIndex);

            if (null != device) {
                if (device.getIsPushOn()) {//close push yet
                    if (!device.getIsDeviceOpen()) {//open device
                        // openDevice gives no result, so success is read again from
                        // getIsDeviceOpen on the next check. The same pattern is used for every
                        // open and close in this class.
                        device.openDevice();
                    }
                    if (!device.getIsDeviceOpen()) { //device open failed
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                String removeFail = getString(R.string.deviceconfig_deviceinfo_put_off_push);
                                Toast.makeText(mActivity, removeFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;//return ,can not remove
                    } else {//device open yet
                        // Stays false if removePushToServer throws, so an exception is handled the
                        // same way as a refused removal.
                        Boolean ret = false;
                        try {
                            ret = device.removePushToServer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!ret) {//remove failed
                            mUIHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    String removeFail = getString(R.string.deviceconfig_deviceinfo_put_off_push);
                                    Toast.makeText(mActivity, removeFail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;//return ,can not remove
                        }
                    }
                }

                //maybe device open yet, close it
                if (device.getIsDeviceOpen()) {
                    device.closeDevice();
                    if (device.getIsDeviceOpen()) {//close device failed
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                String removeFail = getString(R.string.deviceconfig_deviceinfo_remove_failed);
                                Toast.makeText(mActivity, removeFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else//close device success
                    {
                        // removeDevce posts the list change, so it can be called from this thread.
                        removeDevce(selDeviceIndex);
                    }
                } else//device was not open yet
                {
                    removeDevce(selDeviceIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the work so that the GlobalAppManager removal, the adapter refresh and the progress
     * hide all happen together on the main thread. The index is the position captured when the row
     * was tapped.
     */
    private void removeDevce(final int selDeviceIndex) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                GlobalAppManager.getInstance().removeDeviceAtIndex(selDeviceIndex);
                mDeviceListAdapter.refreshData();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public static String getClassName() {
        return TAG;
    }

    /**
     * Sets the given device as the editing device. It then looks up the stored device with the
     * same id and, if that device has channels, copies its first channel into a new Channel and
     * sets it as the editing channel. A channel count of zero leaves the previous editing channel
     * in place. A null device only logs. A null fragment manager skips navigation, but the editing
     * state has already been set.
     */
    public void gotoRemoteConfigFragement(Device device) {
        if(device == null) {
            Log.e(TAG, "device is null!");
            return;
        }

        GlobalAppManager.getInstance().setEdittingDevice(device);
        //拿到最真实的 device
        Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(device.getDeviceId());
        // The channel comes from the stored device found by id, not from the argument, which
        // uiAfterSaveConfig passes as a cloned Device.
        if (glDevice.getChannelCount() != 0) {
            Channel channel = new Channel();
            channel.clone(glDevice.getChannelList().get(0));
            GlobalAppManager.getInstance().setEdittingChannel(channel);
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DeviceConfigRemoteConfigFragment deviceConfigRemoteConfigFragment = new DeviceConfigRemoteConfigFragment();
            fragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigRemoteConfigFragment, DeviceConfigRemoteConfigFragment.getClassName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Sets the editing device before the edit fragment is swapped in. The callers in this class
     * pass either a Device wrapping a blank DeviceInfo (add) or a new Device built from a cloned
     * DeviceInfo (edit).
     */
    public void gotoDeviceEditFragmentWithDevice(Device device) {
        if(device == null) {
            Log.e(TAG, "device is null!");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //跳转到编辑界面
        DeviceConfigEditFragment deviceConfigEditFragment = new DeviceConfigEditFragment();
        GlobalAppManager.getInstance().setEdittingDevice(device);
        fragmentTransaction.replace(R.id.deviceconfig_fragment_container, deviceConfigEditFragment, DeviceConfigEditFragment.getClassName());
        fragmentTransaction.commit();
    }

    /**
     * Picks the action from the device's current push flag: when it is on, PushOff is sent, and
     * when it is off, PushOn is sent, both under COMMAND_DEVICE_PUSH together with DeviceIndex.
     * mesPushAction reads these keys, and it changes the flag only after the server call succeeds.
     * The progress bar is shown here on the calling thread before sending.
     */
    public void pushControl(int position) {
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if (null != device) {
            if (device.getIsPushOn()) {  //now is push on ,then close push
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgressBarDesText(R.string.base_alarm_close_push);
                Bundle bundle = new Bundle();
                bundle.putString("PushAction", "PushOff");
                bundle.putInt("DeviceIndex", position);
                sendDeviceMes(bundle, "COMMAND_DEVICE_PUSH", device);
            } else { //now is push off, then open  push
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgressBarDesText(R.string.base_alarm_open_push);
                Bundle bundle = new Bundle();
                bundle.putString("PushAction", "PushOn");
                bundle.putInt("DeviceIndex", position);
                sendDeviceMes(bundle, "COMMAND_DEVICE_PUSH", device);
            }
        }
    }

    /**
     * 刷新布防状态的选中显示
     *
     * @param bundle bundle传过来的参数
     */
    public void mesRefreshArmSel(Bundle bundle) {
        // Opens the device if needed so its alarm type can be read. The type is read and the row
        // restyled even when the open fails; the open-failure dialog then follows, and it also
        // hides the progress bar.
        int position = bundle.getInt("DeviceIndex");
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if (null != device) {

            if (!device.getIsDeviceOpen()) {
                device.openDevice();
            }

            if (device.getIsDeviceOpen()) {
                int alarmType = device.getAlarmType();
                // refreshAlarmBySelAndIndex posts its own view work, so it is called directly here
                // and not from inside a Runnable.
                refreshAlarmBySelAndIndex(alarmType, position);
                mUIHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                int alarmType = device.getAlarmType();
                refreshAlarmBySelAndIndex(alarmType, position);
                showAlertDialog(R.string.base_alarm_device_openfail);
            }
        }
    }

    /**
     * Carries out the PushAction and DeviceIndex that pushControl packs. A missing PushAction, or
     * an index without a device, shows the open-failure dialog. When a change succeeds, the push
     * flag and the global copy are updated and the row is restyled if it is visible, all on the
     * main thread. Every path that finds a device ends by posting a progress hide. Exceptions are
     * printed and swallowed.
     */
    public void mesPushAction(Bundle bundle) {
        try {
            String pushAction = bundle.getString("PushAction");
            final int position = bundle.getInt("DeviceIndex");
            if (null == pushAction) {
                showAlertDialog(R.string.base_alarm_device_openfail);
            } else {
                final Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
                if (null == device) {
                    showAlertDialog(R.string.base_alarm_device_openfail);
                } else {
                    if (pushAction.equals("PushOn")) {//now pushoff,then push on
                        if (!device.getIsDeviceOpen()) {//if device was close ,then open
                            device.openDevice();
                        }

                        // Turning push on needs both the device and its config open. If the config
                        // cannot be opened, no dialog is shown and only the final post hides the
                        // progress bar.
                        if (device.getIsDeviceOpen()) {//if open yet ,then set push
                            if (!device.getIsConfigOpen()) {
                                device.openConfig();
                            }

                            if (device.getIsConfigOpen()) {  //if device has open ,then open config
                                Boolean ret = device.addPushToServer();
                                if (ret) {//设置成功
                                    mUIHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            LinearLayout pushLayout = getPushLayoutByIndex(position);
                                            TextView pushTextView = getPushTextViewByIndex(position);

                                            // The stored device gets the new flag, and
                                            // pushControl reads that flag to pick the next
                                            // action, also while the row is off screen.
                                            device.setIsPushOn(true);
                                            GlobalAppManager.getInstance().updateDevice(device);
                                            if ((null != pushLayout) && (null != pushTextView)) {
                                                pushLayout.setSelected(true);
                                                pushTextView.setText(R.string.base_alarm_pushon);
                                            }
                                        }
                                    });

                                } else//设置失败
                                {
                                    showAlertDialog(R.string.base_alarm_open_push_failed);
                                }
                            }
                        } else//device open failed
                        {
                            showAlertDialog(R.string.base_alarm_device_openfail);
                        }
                    } else if (pushAction.equals("PushOff")) {

                        Boolean ret = false;

                        // with stored push info, remove push directly; otherwise go through the device
                        if (!"".equals(device.getPushUID()) && (-1 != device.getPushHandle()) && !"".equals(device.getPushUIDKey())) {
                            // This static call uses only the stored push values, so it needs no
                            // open device. The guard takes this path only when the UID and key are
                            // non-empty and the handle is not -1.
                            ret = Device.UDPRemovePushFromServer(device.getPushUID(), device.getPushHandle(), device.getPushUIDKey());
                        } else {
                            if (!device.getIsDeviceOpen()) {
                                device.openDevice();
                            }

                            if (device.getIsDeviceOpen()) {  //device was open now close push
                                if (!device.getIsConfigOpen()) {
                                    device.openConfig();
                                }

                                if (device.getIsConfigOpen()) {
                                    ret = device.removePushToServer();
                                }
                            } else {
                                // ret is still false after this, so the close-push-failed dialog
                                // below is shown as well.
                                showAlertDialog(R.string.base_alarm_device_openfail);
                            }
                        }

                        if (ret) {//close push success
                            mUIHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    LinearLayout pushLayout = getPushLayoutByIndex(position);
                                    TextView pushTextView = getPushTextViewByIndex(position);

                                    // Mirrors the PushOn success path: the flag is set on the main
                                    // thread before updateDevice, so pushControl will pick PushOn
                                    // next time.
                                    device.setIsPushOn(false);
                                    GlobalAppManager.getInstance().updateDevice(device);
                                    if ((null != pushLayout) && (null != pushTextView)) {
                                        pushLayout.setSelected(false);
                                        pushTextView.setText(R.string.base_alarm_pushoff);
                                    }
                                }
                            });
                        } else//close push failed
                        {
                            showAlertDialog(R.string.base_alarm_close_push_failed);
                        }
                    }

                    // Posted for both actions, for failures, and for a PushAction matching neither
                    // value, so the progress shown by pushControl is always hidden once a device
                    // is found.
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the AlarmType from the Bundle to the device at DeviceIndex. A negative type is
     * rejected up front. Once the device and config are open, ARM, HOME and DIS each call their
     * own setter and restyle the row on success. Any other non-negative type changes nothing.
     * Every path that finds a device ends with a posted progress hide. Exceptions are printed and
     * swallowed.
     */
    public void mesSetAlarmType(Bundle bundle) {
        try {
            int alarmType = bundle.getInt("AlarmType");
            final int position = bundle.getInt("DeviceIndex");

            if (alarmType < 0) {
                showAlertDialog(R.string.base_alarm_set_arm_failed);
            } else {
                Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);

                if (null == device) {
                    showAlertDialog(R.string.base_alarm_device_openfail);
                } else {
                    if (!device.getIsDeviceOpen()) {
                        device.openDevice();
                    }

                    if (device.getIsDeviceOpen()) {  //device was open now set alarm type
                        if (!device.getIsConfigOpen()) {
                            device.openConfig();
                        }

                        // If the config cannot be opened, no dialog is shown, and only the final
                        // post hides the progress bar.
                        if (device.getIsConfigOpen()) {
                            if (alarmType == InfoManager.ALARM_TYPE_ARM)//now set alarm
                            {
                                Boolean ret = device.setAlarmOut();
                                if (ret) {
                                    mUIHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // refreshAlarmBySelAndIndex posts again, so the
                                            // restyle runs one handler turn after this Runnable.
                                            refreshAlarmBySelAndIndex(InfoManager.ALARM_TYPE_ARM, position);
                                        }
                                    });
                                } else {
                                    showAlertDialog(R.string.base_alarm_set_arm_failed);
                                }
                            } else if (alarmType == InfoManager.ALARM_TYPE_HOME)//now set stay home
                            {
                                Boolean ret = device.setAlarmHome();
                                if (ret) {
                                    mUIHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshAlarmBySelAndIndex(InfoManager.ALARM_TYPE_HOME, position);
                                        }
                                    });
                                } else {
                                    showAlertDialog(R.string.base_alarm_set_home_fail);
                                }
                            } else if (alarmType == InfoManager.ALARM_TYPE_DIS)//now set disarm
                            {
                                Boolean ret = device.setArmDis();
                                if (ret) {
                                    mUIHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshAlarmBySelAndIndex(InfoManager.ALARM_TYPE_DIS, position);
                                        }
                                    });
                                } else {
                                    showAlertDialog(R.string.base_alarm_set_disarm_failed);
                                }
                            }
                        }
                    } else//device open failed
                    {
                        showAlertDialog(R.string.base_alarm_device_openfail);
                    }

                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the device from the Bundle again, closing it first if it was open, and stores its
     * channel count and push capability through updateDevice. It then makes this device the only
     * one whose channels are selected for preview. If the open fails, the channel count is stored
     * as 0 and the info type is left unchanged. The method does nothing for a missing DEVICE
     * entry.
     */
    public void saveDevice(Bundle bundle) {
        Device device = bundle.getParcelable("DEVICE");
        if (null != device) {

            if (device.getIsDeviceOpen()) {//device open yet ,then close it ,open it again
                device.closeDevice();
                device.openDevice();
            } else //device is closed,then open it
            {
                device.openDevice();
            }


            // Read before the open is checked, but used only when the open succeeded.
            int openDeviceRet = device.getDeviceCallbackInfo().getChannelNum();
            if (device.getIsDeviceOpen()) {//open device success     ,then get channels count

                // Example: a callback channel number of 4 with getCanPush true stores channel
                // count 4 and info type 1; with getCanPush false, the type is 0.
                device.setChannelCount(openDeviceRet);
                device.setDeviceInfoType(device.getDeviceCallbackInfo().getCanPush() ? 1 : 0);
                GlobalAppManager.getInstance().updateDevice(device);
            } else {
                device.setChannelCount(0);
                GlobalAppManager.getInstance().updateDevice(device);
            }

            GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW);
            // Every channel is cleared first, then only the matching device's channels are set.
            // For example, with device A (2 channels) and device B (4 channels), saving B leaves
            // A's 2 channels unselected and all 4 of B's selected.
            GlobalAppManager.getInstance().setAllChannelsNotSel();

            for (int i = 0; i < GlobalAppManager.getInstance().getDevicesCount(); i++) {
                Device setSelDevice = GlobalAppManager.getInstance().getDeviceAtIndex(i);
                if (null == setSelDevice) {
                    continue;
                }

                // Devices with no channels are skipped, so the inner loop never reads an empty
                // channel list.
                if (setSelDevice.getChannelCount() == 0) {
                    continue;
                }

                if (setSelDevice.getDeviceId() == device.getDeviceId()) {//set all channels in this device sel
                    for (int j = 0; j < setSelDevice.getChannelCount(); j++) {
                        Channel channel = setSelDevice.getChannelList().get(j);
                        channel.setIsSelected(1);
                    }
                } else {
                    continue;
                }
            }

            // Runs after the loop, so it sees the final selection.
            GlobalAppManager.getInstance().updateChannelsSelInfo();
        }
    }

    /**
     * Reads the DEVICE entry that itemLatoutClick packs. saveDevice runs on the calling thread.
     * The posted part then hides the progress bar, refreshes the rows, and either shows the
     * no-channels toast when the device did not open or goes to the preview. A missing device
     * hides the progress bar directly, without the handler.
     */
    public void mesDevicListSaveDevice(Bundle bundle) {
        final Device device = bundle.getParcelable("DEVICE");

        if (null == device) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }

        saveDevice(bundle);

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mDeviceListAdapter.notifyDataSetChanged();

                if (!device.getIsDeviceOpen()) {
                    String channelCountString = mActivity.getResources().getString(R.string.device_edit_no_channels_count);
                    Toast.makeText(mActivity, channelCountString, Toast.LENGTH_LONG).show();
                } else {
                    gotoPreviewFragmentFromOther();
                }
            }
        });
    }

    /**
     * Works in two stages. handleSaveConfigDevice does the device work for the DEVICE entry that
     * itemSetButtonClick packs and returns a code. uiAfterSaveConfig then posts the screen change
     * that matches the code.
     */
    public void mesConfigSaveDevice(Bundle bundle) {
        int retMess = handleSaveConfigDevice(bundle);
        uiAfterSaveConfig(retMess, bundle);
    }

    /**
     * Returns 0 to continue, -1 when the open failed or anything threw, and 65 when the Bundle
     * holds no device; uiAfterSaveConfig passes 65 to InfoManager.getErrorStringByID. An already
     * open device returns 0 without running saveDevice, so its stored channel count and channel
     * selection are left unchanged.
     */
    public int handleSaveConfigDevice(Bundle bundle) {
        int reInt = 0;

        try {
            Device device = bundle.getParcelable("DEVICE");

            if (null == device) {
                reInt = 65;
            } else {
                if (!device.getIsDeviceOpen()) {
                    saveDevice(bundle);
                    if (!device.getIsDeviceOpen()) //open device failed
                    {
                        reInt = -1;
                    }
                }
            }
        } catch (Exception e) {
            reInt = -1;
        }

        return reInt;
    }

    /**
     * Copies the device into a new Device with clone before posting, and the Runnable uses that
     * copy. Code 0 goes to the remote config screen, -1 shows the no-channels toast, and any other
     * code shows the message InfoManager gives for it. Every case hides the progress bar first.
     */
    public void uiAfterSaveConfig(final int errorCode, Bundle bundle) {
        final Device device = bundle.getParcelable("DEVICE");
        final Device editDevice = new Device();
        editDevice.clone(device);

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
                if (errorCode == 0) {

                    gotoRemoteConfigFragement(editDevice);
                } else if (-1 == errorCode) {
                    String channelCountString = mActivity.getResources().getString(R.string.device_edit_no_channels_count);
                    Toast.makeText(mActivity, channelCountString, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stamps the command name into the caller's Bundle and sends it through the device. A null
     * device or bundle sends nothing, and any progress the caller showed stays visible.
     */
    public void sendDeviceMes(Bundle bundle, String command, Device device) {
        if ((null != device) && (null != bundle)) {
            bundle.putString("Command", command);
            device.sendCtrlChannelsMes(bundle);
        }
    }

    /**
     * Posts the restyle, so it can be called from any thread. Exactly one of the three row layouts
     * ends up selected. ARM selects arm and HOME selects home, while DIS, ALARM_TYPE_FAIL and any
     * other value select disarm. A row that is off screen, or that lacks one of the three layouts,
     * is left untouched.
     */
    public void refreshAlarmBySelAndIndex(final int alarmSel, final int index) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout armLayout = getArmLaoutByIndex(index);
                LinearLayout homeLayout = getHomeLayoutByIndex(index);
                LinearLayout disArmLayout = getDisArmLayoutByIndex(index);

                if ((null != armLayout) && (null != homeLayout) && (null != disArmLayout)) {
                    switch (alarmSel) {
                        case InfoManager.ALARM_TYPE_FAIL:
                        {
                            armLayout.setSelected(false);
                            homeLayout.setSelected(false);
                            disArmLayout.setSelected(true);
                            break;
                        }
                        case InfoManager.ALARM_TYPE_ARM://now is alarm
                        {
                            armLayout.setSelected(true);
                            homeLayout.setSelected(false);
                            disArmLayout.setSelected(false);
                            break;
                        }
                        case InfoManager.ALARM_TYPE_HOME://now is stay home
                        {
                            armLayout.setSelected(false);
                            homeLayout.setSelected(true);
                            disArmLayout.setSelected(false);
                            break;
                        }
                        case InfoManager.ALARM_TYPE_DIS://now is disarm
                        {
                            armLayout.setSelected(false);
                            homeLayout.setSelected(false);
                            disArmLayout.setSelected(true);
                            break;
                        }
                        default://any other value shows disarm
                        {
                            armLayout.setSelected(false);
                            homeLayout.setSelected(false);
                            disArmLayout.setSelected(true);

                        }
                    }
                }
            }
        });
    }

    /**
     * Turns an adapter position into a ListView child, since the ListView holds only the visible
     * rows. With first visible position 5, position 7 is child 2. A position outside the visible
     * range gives an out-of-range child index, for which getChildAt returns null. The cast expects
     * every row root to be a LinearLayout.
     */
    public LinearLayout getListItemByIndex(int index) {
        LinearLayout listItem = (LinearLayout) mDeviceListView.getChildAt(index - mDeviceListView.getFirstVisiblePosition());

        if (null == listItem) {
            return null;
        } else {
            return listItem;
        }
    }


    /**
     * Each of these row lookups returns null for a row that is off screen, and every caller in
     * this class checks for null before touching the views.
     */
    public LinearLayout getPushLayoutByIndex(int index) {

        LinearLayout listItem = getListItemByIndex(index);
        if (null == listItem) {
            return null;
        } else {
            return (LinearLayout) listItem.findViewById(R.id.device_alarm_push_layout);
        }
    }

    public TextView getPushTextViewByIndex(int index) {
        LinearLayout listItem = getListItemByIndex(index);
        if (null == listItem) {
            return null;
        } else {
            return (TextView) listItem.findViewById(R.id.device_alarm_push_text);
        }
    }


    public LinearLayout getArmLaoutByIndex(int index) {
        LinearLayout listItem = getListItemByIndex(index);
        if (null == listItem) {
            return null;
        } else {
            return (LinearLayout) listItem.findViewById(R.id.device_alarm_arm);
        }
    }

    public LinearLayout getHomeLayoutByIndex(int index) {
        LinearLayout listItem = getListItemByIndex(index);
        if (null == listItem) {
            return null;
        } else {
            return (LinearLayout) listItem.findViewById(R.id.device_alarm_home_layout);
        }
    }

    public LinearLayout getDisArmLayoutByIndex(int index) {
        LinearLayout listItem = getListItemByIndex(index);
        if (null == listItem) {
            return null;
        } else {
            return (LinearLayout) listItem.findViewById(R.id.device_alarm_disarm_layout);
        }
    }

    /**
     * Starts the add flow with a Device wrapping an empty DeviceInfo and opens the edit screen for
     * it.
     */
    @Override
    public void addButtonClick(View view) {
        //new Device
        DeviceInfo deviceInfo = new DeviceInfo();
        Device device = new Device(deviceInfo);
        gotoDeviceEditFragmentWithDevice(device);
    }

    /**
     * Posts the dialog, so it can be called from any thread. It also hides the progress bar, which
     * is why the failure branches that call it do no separate hide. The window animation and
     * background are applied to the shown dialog's window after show().
     */
    public void showAlertDialog(final int messageID) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.hint)
                        .setMessage(messageID)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();

                alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
                alertDialog.getWindow().setBackgroundDrawableResource(
                        R.drawable.device_remote_bg_postion_seletor);
            }
        });
    }

    /**
     * Tapping the row body posts progress text (querying for e-mail registration, opening for any
     * other mode). It then sends the device itself under DEVICE with
     * COMMAND_DEVICE_LIST_SAVE_DEVICE, and mesDevicListSaveDevice reads that key. The preview
     * login type is set before sending.
     */
    @Override
    public void itemLatoutClick(View view, int position) {
    	/*
    	 * 1- 为了拿到最准确的设备对象，点击后将获取的设备再次获取一次
    	 */
        final Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if (device != null) {//device == null maybe is the last add button
            GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW);

            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (device.getRegMode() == Device.REMODE_EMAIL) {
                        mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_quering);
                    } else {
                        mProgressBar.setProgressBarDesText(R.string.device_list_openning_device);
                    }
                }
            });

            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("DEVICE", device);//Parcelable Device
            sendDeviceMes(bundle2, "COMMAND_DEVICE_LIST_SAVE_DEVICE", device);

        }
    }

    /**
     * Sends COMMAND_DEVICE_REFRESH_ARM_TYPE with only DeviceIndex; mesRefreshArmSel reads that key
     * and hides the progress shown here.
     */
    @Override
    public void itemAlarmButtonClick(View view, int position) {
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if (null != device) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgressBarDesText(R.string.device_list_getting_armtype);
            Bundle bundle = new Bundle();
            bundle.putInt("DeviceIndex", position);
            sendDeviceMes(bundle, "COMMAND_DEVICE_REFRESH_ARM_TYPE", device);
        }
    }

    /**
     * Checks in order for a missing list, the trailing add button, a missing device, and push
     * being on. A device with push on cannot be edited until push is turned off. Otherwise the
     * edit screen gets a new Device built from a DeviceInfo cloned from the listed device, not the
     * listed Device itself.
     */
    @Override
    public void itemEditButtonClick(View view, int position) {

        ArrayList<Device> devices = (ArrayList<Device>) GlobalAppManager.getInstance().getDeviceList();
        if(devices == null) {
            Log.e(TAG, "devices is null!");
            return;
        }


        if (position == devices.size()) {//the last add button
            return;
        }


        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);

        if(device == null) {
            Log.e(TAG, "device is null!");
            return;
        }

        if (device.getIsPushOn()) {
            showAlertDialog(R.string.deviceconfig_deviceinfo_put_off_push);
            return;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.clone(device.getDeviceInfo());
        final Device newDevice = new Device(deviceInfo);
        gotoDeviceEditFragmentWithDevice(newDevice);
    }

    /**
     * Sends COMMAND_CONFIG_SAVE_DEVICE with the listed device under DEVICE. E-mail registration
     * shows the querying text and any other mode shows the opening text.
     */
    @Override
    public void itemSetButtonClick(View view, int position) {

        // Has the same guards as editing, but the push state is not checked, so config can be
        // opened while push is on.
        ArrayList<Device> devices = (ArrayList<Device>) GlobalAppManager.getInstance().getDeviceList();
        if(devices == null) {
            Log.e(TAG, "devices is null!");
            return;
        }


        if (position == devices.size()) {//the last add button
            return;
        }


        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if(device == null) {
            Log.e(TAG, "device is null!");
            return;
        }

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                if(device.getRegMode() == Device.REMODE_EMAIL){
                    mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_quering);
                }else{
                    mProgressBar.setProgressBarDesText(R.string.device_list_openning_device);
                }
            }
        });

        Bundle bundle = new Bundle();
        bundle.putParcelable("DEVICE", device);
        sendDeviceMes(bundle, "COMMAND_CONFIG_SAVE_DEVICE", device);
    }

    /**
     * Has the same guards as editing, and push must be off. After confirmation, an open device is
     * sent the remove command with removing progress, because mesRemoveDeviceByIndex closes an
     * open device before removing it. A closed device is removed at once through removeDevce.
     */
    @Override
    public void itemRemoveButtonClick(View view, int position) {

        ArrayList<Device> devices = (ArrayList<Device>) GlobalAppManager.getInstance().getDeviceList();
        if(devices == null) {
            Log.e(TAG, "devices is null!");
            return;
        }


        if (position == devices.size()) {//the last add button
            return;
        }


        final Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if(device == null) {
            Log.e(TAG, "device is null!");
            return;
        }

        if (device.getIsPushOn()) {
            showAlertDialog(R.string.deviceconfig_deviceinfo_put_off_push);

        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.hint)
                    .setMessage(R.string.device_delete_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (device.getIsDeviceOpen()) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressBar.setProgressBarDesText(R.string.deviceconfig_deviceinfo_removing);
                                sendRemoveDevicesByIndex(position);
                            } else {
                                removeDevce(position);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).show();

            alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
            alertDialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.device_remote_bg_postion_seletor);
        }
    }

    /**
     * Logs the tapped position at error level, then toggles push through pushControl.
     */
    @Override
    public void itemPushButtonClick(View view, int position) {
        //push
        Log.e(TAG, "position" + position);
        pushControl(position);
    }

    /**
     * Sends COMMAND_DEVICE_SET_ARM with DeviceIndex and ALARM_TYPE_ARM, and mesSetAlarmType reads
     * both keys. Unlike the home and disarm handlers, it shows no dialog when the position has no
     * device.
     */
    @Override
    public void itemArmButtonClick(View view, int position) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgressBarDesText(R.string.base_alarm_set_arm);
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);
        if (null != device) {
            Bundle bundle = new Bundle();
            bundle.putInt("DeviceIndex", position);
            bundle.putInt("AlarmType", InfoManager.ALARM_TYPE_ARM);
            sendDeviceMes(bundle, "COMMAND_DEVICE_SET_ARM", device);
        }
    }

    /**
     * Sends the same command as arming but with ALARM_TYPE_HOME. A position without a device shows
     * the open-failure dialog instead.
     */
    @Override
    public void itemHomeButtonClick(View view, int position) {
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);

        if (null == device) {
            showAlertDialog(R.string.base_alarm_device_openfail);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgressBarDesText(R.string.base_alarm_set_home);
            Bundle bundle = new Bundle();
            bundle.putInt("DeviceIndex", position);
            bundle.putInt("AlarmType", InfoManager.ALARM_TYPE_HOME);
            sendDeviceMes(bundle, "COMMAND_DEVICE_SET_ARM", device);
        }
    }

    /**
     * Sends the same command as arming but with ALARM_TYPE_DIS. A position without a device shows
     * the open-failure dialog, which also hides any visible progress.
     */
    @Override
    public void itemDisArmButtonClick(View view, int position) {
        Device device = GlobalAppManager.getInstance().getDeviceAtIndex(position);

        if (null == device) {
            showAlertDialog(R.string.base_alarm_device_openfail);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgressBarDesText(R.string.base_alarm_set_disarm);
            Bundle bundle = new Bundle();
            bundle.putInt("DeviceIndex", position);
            bundle.putInt("AlarmType", InfoManager.ALARM_TYPE_DIS);
            sendDeviceMes(bundle, "COMMAND_DEVICE_SET_ARM", device);
        }
    }
}
