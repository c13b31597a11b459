/*
 * Lets the user switch the channel being configured to another channel of the same device. It
 * starts from a copy of GlobalAppManager's tmp channel, and when a row is tapped it shows a
 * progress bar and sends that channel to its device with the command
 * COMMAND_REMOTE_CHANNEL_REFRESH. The refresh message is handled by mesRefreshConfigChannel:
 * handleRefreshConfigChannel computes an error code, and uiAfterRefreshConfigChannel posts the UI
 * outcome through mUIHandler. On success, the global editing channel and tmp channel are updated
 * and the screen returns to the channel fragment.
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

public class DeviceConfigRemoteChSelFragment extends BaseControlFragment {
    private static final String TAG = "DeviceConfigRemoteChSelFragment";

    private RelativeLayout mNavigationLayout;
    protected Button mLeftButton;
    protected TextView mTitle;
    protected Button mRightButton;

    private ListView mChannelsListView;
    private RemoteChannelSelAdapter mChannelSelAdapter;

    /**
     * This is the row the adapter highlights. It is a separate Channel object, so row clicks call
     * clone on it rather than on the global tmp channel.
     */
    private Channel mSelChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_channel_sel_fragment, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();

    }

    public void findViews() {

        mNavigationLayout = (RelativeLayout) mActivity.findViewById(R.id.remote_channel_sel_navigationbar);
        mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

        mTitle.setText(R.string.remote_config_channel_sel_text);
        mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.INVISIBLE);

        // listview
        mChannelsListView = (ListView) mActivity.findViewById(R.id.remote_channel_sel_listview);

        mChannelSelAdapter = new RemoteChannelSelAdapter(mActivity);

        mSelChannel = new Channel();
        mSelChannel.clone(GlobalAppManager.getInstance().getTmpChannel());
        // The adapter is given mSelChannel here, and after each clone on a click
        // notifyDataSetChanged redraws the highlight.
        mChannelSelAdapter.setSelChannel(mSelChannel);
        mChannelsListView.setAdapter(mChannelSelAdapter);

        // Listeners are attached only after findViews has assigned the views they use.
        setListener();

    }

    public void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoChannelFragment();

            }
        });
        mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel;
                Device device;
                // The device comes from the id of the currently selected channel, and the clicked
                // position indexes that device's channels.
                device = GlobalAppManager.getInstance().getDeviceByDeviceID(mSelChannel.getDeviceId());
                if (device != null) {
                    channel = device.getChannelAtPosition(position);
                    if (channel != null) {
                        mSelChannel.clone(channel);
                        mChannelSelAdapter.notifyDataSetChanged();
                        // get this channel info

                        device = channel.getDevice();
                        if (device != null) {
                            // The progress bar stays visible until uiAfterRefreshConfigChannel
                            // hides it, whatever the outcome.
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.setProgressBarDesText(R.string.remote_config_channel_get_osd);
                            Bundle extraBundle = new Bundle();
                            extraBundle.putString("Command", "COMMAND_REMOTE_CHANNEL_REFRESH");
                            // "CHANNEL" is the same key that handleRefreshConfigChannel reads back
                            // from its bundle.
                            extraBundle.putParcelable("CHANNEL", channel);
                            device.sendCtrlChannelsMes(extraBundle);
                        }
                    }
                }
            }

        });
    }

    /**
     * Returns 0 on success and 66 when the device is still closed after openDevice. It returns -1
     * for everything else: no channel in the bundle, no device, getOSDInfo false, or any
     * exception, which is printed.
     */
    public int handleRefreshConfigChannel(Bundle bundle) {
        // -1 is kept unless one of the two outcomes below overwrites it.
        int error_code = -1;
        try {
            Channel channel = bundle.getParcelable("CHANNEL");

            if (channel != null) {
                Device device = channel.getDevice();
                if (device != null) {
                    // The device is opened only if it is closed. The second check catches an open
                    // that did not succeed: for example, a closed device that stays closed after
                    // openDevice yields 66.
                    if (!device.getIsDeviceOpen()) {
                        device.openDevice();
                    }
                    if (!device.getIsDeviceOpen()) {
                        error_code = 66;
                    } else {
                        if (channel.getOSDInfo()) {
                            error_code = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error_code;

    }

    public void uiAfterRefreshConfigChannel(final int errorCode) {
        // All view changes run in the posted Runnable, which is why errorCode is final.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);

                if (errorCode == 0) {
                    Channel channel = new Channel();
                    Channel editChannel = GlobalAppManager.getInstance().getEdittingChannel();
                    Channel glChannel = GlobalAppManager.getInstance().getChannlByChannel(mSelChannel);
                    // Order matters here: the editing channel is filled from the global channel
                    // that matches mSelChannel first, and only then is a fresh copy of it stored
                    // as the tmp channel that the channel fragment is opened with.
                    editChannel.clone(glChannel);
                    channel.clone(editChannel);
                    GlobalAppManager.getInstance().setTmpChannel(channel);
                    gotoChannelFragment();
                } else if (-1 == errorCode) {
                    String eventFailString = mActivity.getResources().getString(
                            R.string.remote_config_channel_get_osd_fail);
                    Toast.makeText(mActivity, eventFailString, Toast.LENGTH_LONG).show();
                } else {
                    // common error
                    Toast.makeText(mActivity, InfoManager.getErrorStringByID(mActivity, errorCode), Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    public void mesRefreshConfigChannel(Bundle bundle) {
        // The handler step runs on the calling thread, and only the UI step is posted.
        int errorCode = handleRefreshConfigChannel(bundle);
        uiAfterRefreshConfigChannel(errorCode);
    }

    public void gotoChannelFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DeviceConfigRemoteChannelFragement channelFragement = new DeviceConfigRemoteChannelFragement();
        // The channel fragment is registered under its own tag, which the main fragment's
        // mesConfigChannel looks up. The replace is not added to the back stack.
        fragmentTransaction.replace(R.id.deviceconfig_fragment_container, channelFragement,
                DeviceConfigRemoteChannelFragement.getClassName());
        fragmentTransaction.commit();
    }

    /**
     * Returns the global tmp channel, not mSelChannel.
     */
    public Channel getEditChannel() {
        return GlobalAppManager.getInstance().getTmpChannel();
    }

    public static String getClassName() {
        return TAG;
    }

}
