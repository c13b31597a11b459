/*
 * Lets the user choose a device's registration mode from a two-row list, which shows the IP/domain
 * string in row 0 and the P2P string in row 1. findViews reads the editing device's current mode
 * into the static OptionStruct.selected_type, and the adapter is refreshed whenever that value
 * changes. Tapping a row stores its position as the new mode on the editing device and replaces
 * this screen with a new DeviceConfigEditFragment. onActivityCreated must call findViews before
 * setListener and createListData, because those two use the views and the adapter that findViews
 * creates.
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

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceConfigRegModeFragment extends BaseControlFragment {
    private static String TAG = "DeviceConfigRegModeFragment";

    private ConfigDeviceRegModeAdapter mAdapter;
    /**
     * Each row is a single-entry map under the key "register_type". This list is handed to the
     * adapter in findViews, then filled by createListData, which calls notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, OptionStruct>> mListData = new ArrayList<HashMap<String, DeviceConfigRegModeFragment.OptionStruct>>();
    private ListView mOptionListView;
    protected Button mLeftButton;
    protected Button mRightButton;
    protected TextView mTitle;
    protected RelativeLayout mNavigationLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceconfig_register_mode_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        createListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The menu bar is hidden both when the list is built and again on destroy.
        mActivity.getMenuBar().setMenuVisible(View.GONE);
    }

    private void createListData() {
        // Clearing first keeps the list at exactly two rows if createListData runs more than once.
        mListData.clear();

        HashMap<String, OptionStruct> map1 = new HashMap<String, OptionStruct>();
        // The row order makes each row's regType equal its list position (0, then 1). The click
        // handler relies on this when it stores the position as the mode.
        map1.put("register_type",
                new OptionStruct(0, R.string.deviceconfig_deviceinfo_ip_domain));
        mListData.add(map1);

        HashMap<String, OptionStruct> map2 = new HashMap<String, OptionStruct>();
        map2.put("register_type",
                new OptionStruct(1, R.string.deviceconfig_deviceinfo_p2p));
        mListData.add(map2);

        mAdapter.notifyDataSetChanged();

        mActivity.getMenuBar().setMenuVisible(View.GONE);
    }

    private void findViews() {

        mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.device_register_navigationbar);
        mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

        mTitle.setText(R.string.deviceconfig_regmode_title);
        mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.INVISIBLE);

        mAdapter = new ConfigDeviceRegModeAdapter(mActivity, mListData);
        // Sets the shared selection before the list is shown. With no editing device, it falls
        // back to 1, the P2P row.
        Device device = GlobalAppManager.getInstance().getEdittingDevice();
        if (device != null) {
            OptionStruct.selected_type = device.getRegMode();
        } else {
            Log.e(TAG, "editDevice is null");
            OptionStruct.selected_type = 1;
        }
        mOptionListView = (ListView) mActivity.findViewById(R.id.deviceconfig_register_listview);
        mOptionListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position becomes the mode: tapping the second row gives 1, which matches
                // the regType of the P2P row.
                OptionStruct.selected_type = position;
                refreshOptionView();

                // save;
                Device device = GlobalAppManager.getInstance().getEdittingDevice();
                if (device != null) {
                    device.setRegMode(OptionStruct.selected_type);
                } else {
                    Log.e(TAG, "editDevice is null");
                }

                // Navigation happens even when no device was found, in which case the choice
                // survives only in the static selected_type.
                goBackToEditFragment();
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackToEditFragment();
            }
        });

    }

    public void refreshOptionView() {
        mAdapter.notifyDataSetChanged();
    }

    public void goBackToEditFragment() {

        FragmentManager deviceFragmentManager = getFragmentManager();

        FragmentTransaction deviceFragmentTransaction = null;

        DeviceConfigEditFragment editFragment;
        // A new edit fragment instance is created rather than an earlier one being restored, and
        // the replace is not added to the back stack.
        editFragment = new DeviceConfigEditFragment();

        deviceFragmentTransaction = deviceFragmentManager.beginTransaction();

        // Reusing DeviceConfigEditFragment's tag lets the main fragment's edit routers find this
        // new instance.
        deviceFragmentTransaction.replace(R.id.deviceconfig_fragment_container, editFragment,
                DeviceConfigEditFragment.getClassName());

        deviceFragmentTransaction.commit();

    }

    public void setTitleByRes(int resid) {
        mTitle.setText(resid);
    }

    public static String getClassName() {
        return TAG;
    }

    /**
     * Holds a mode value and its label resource for one row.
     */
    public static class OptionStruct {
        private int mRegType = 0;
        private int mTextResID;
        /**
         * This is static, so one selection is shared by every OptionStruct and every instance of
         * this fragment, and it persists until findViews assigns it again.
         */
        public static int selected_type = 0;

        public OptionStruct(int regType, int textResID) {
            mRegType = regType;
            mTextResID = textResID;
        }

        public int getRegType() {
            return mRegType;
        }

        public int getTextResID() {
            return mTextResID;
        }
    }

}
