/*
 * Represents one networked device whose DeviceInfo, per-channel Channel list and
 * remote-configuration state are kept here, and forwards each device operation to the native Live
 * layer using the device ID as the key. The Callback methods take reported values for channels,
 * recording, e-mail, disks and system details and store them in the channels, DeviceRemoteMagager
 * or DeviceCallbackInfo. UI work is queued as a Bundle whose "Command" entry names the action;
 * canOpenDeviceByCommand first updates the open/close flags, then a lazily started per-device
 * HandlerThread routes the Bundle to the matching fragment. Two UDP exchanges send native-encoded
 * XML to a server. Parcelling carries only the device ID.
 */
package com.elvoro.xenta.devicemanager;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.deviceconfig.DeviceConfigMainFragment;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.playback.PlaybackSelFragment;
import com.elvoro.xenta.playback.PlayerPlaybackFragment;
import com.elvoro.xenta.realplay.PlayerPreviewFragment;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Native calls are keyed by mDeviceInfo's device ID, so the ID and address fields must be set
 * before openDevice. A successful openDevice also opens the config and PTZ sessions, and
 * closeDevice shuts down playback, channels, config and PTZ before it closes the device itself.
 */
public class Device implements Parcelable {

    /**
     * Created on first use by getDeviceHandler and set back to null by quitDeviceThread. Messages
     * sent to it run on mDeviceHandlerThread, not on the caller's thread.
     */
    private Handler mDeviceHandler;
    private DeviceHandlerThread mDeviceHandlerThread;
    /**
     * Cached result of the last openPTZ or closePTZ call. Nothing here reads it back from the
     * native layer.
     */
    private Boolean mIsPTZOpen;
    /**
     * Cached config-session state, written by openConfig and closeConfig and refreshed from the
     * native layer each time getIsConfigOpen is called.
     */
    private Boolean mIsConfigOpen;
    /**
     * List position equals channel index, so getChannelAtPosition(n) and the callbacks' channelID
     * address the same entry. setChannelCount keeps the size equal to the count in DeviceInfo.
     */
    private ArrayList<Channel> mChannels;
    private DeviceInfo mDeviceInfo;
    private static final String TAG = "Device";
    private DeviceRemoteMagager mDeviceRemoteMagager;
    private DeviceCallbackInfo mDeviceCallbackInfo;
    /**
     * Holds the result of the last parsed reply in UDPResponse. Every received packet overwrites
     * it, including replies whose session does not match the query.
     */
    private ReceiveInfo mReceiveInfo;
    private Boolean mShouldReconnecte = false;
    /**
     * Both flags start true. canOpenDeviceByCommand changes them as commands are queued, and the
     * reconnect status callback sets both back to true.
     */
    private Boolean mCanOpen = true;
    private Boolean mCanClose = true;

    public static final long UDP_SEND_TIMEOUT = 3000;          // 以毫秒为单位    如果为0 尤为无限 最好不要设成0

    /**
     * Read by openDevice to choose which address string goes to the native open call: the IP
     * address, the UID, or the e-mail UID.
     */
    public static final int REMODE_IP = 0;
    public static final int REMODE_UID = 1;
    public static final int REMODE_EMAIL = 2;

    public static final int BC_EVENT_STATE_NONE = 0;
    public static final int BC_EVENT_STATE_WAITING = 1;
    public static final int BC_EVENT_STATE_SUCCESS = 2;
    public static final int BC_EVENT_STATE_FAIL = 3;
    public static final int BC_EVENT_STATE_TIMEOUT = 4;
    public static final int BC_CAMERA_STATE_MISS = 5;

    /**
     * The only values getNativeDeviceType returns; every other native result is folded into
     * DEVICE_NO_ARM.
     */
    public static final int DEVICE_NO_ARM = 0;
    public static final int DEVICE_HAS_ARM = 1;

    /**
     * Command names travel under the Bundle key "Command". handleMessage and
     * canOpenDeviceByCommand both match them with equals on the string value, so routing depends
     * on the value, not on the constant's name.
     */
    public static final String COMMAND_STREAM_REFRESH = "COMMAND_STREAM_GET_INFO";
    public static final String COMMAND_CLOSE_CURDEVICE = "COMMAND_CLOSE_CURDEVICE";

    public static final String COMMAND_DEVICE_PUSH = "COMMAND_DEVICE_PUSH";

    public static final String COMMAND_DEVICE_REMOVE_DEVICE = "COMMAND_DEVICE_REMOVE_DEVICE";

    public static final String COMMAND_DEVICE_RECONNECT = "COMMAND_DEVICE_RECONNECT";

    public static final String COMMAND_DEVICE_LIST_SAVE_DEVICE = "COMMAND_DEVICE_LIST_SAVE_DEVICE";
    public static final String COMMAND_CONFIG_SAVE_DEVICE = "COMMAND_CONFIG_SAVE_DEVICE";

    public static final String COMMAND_EDIT_SAVE_DEVICE = "COMMAND_EDIT_SAVE_DEVICE";
    public static final String COMMAND_EDIT_START_PREVIEW = "COMMAND_EDIT_START_PREVIEW";

    public static final String COMMAND_DEVICE_SET_ARM = "COMMAND_DEVICE_SET_ARM";
    public static final String COMMAND_DEVICE_REFRESH_ARM_TYPE = "COMMAND_DEVICE_REFRESH_ARM_TYPE";

    public static final String COMMAND_REMOTE_CHANNEL_GET = "COMMAND_REMOTE_CHANNEL_GET";
    public static final String COMMAND_REMOTE_CHANNEL_SET = "COMMAND_REMOTE_CHANNEL_SET";
    public static final String COMMAND_REMOTE_CHANNEL_REFRESH = "COMMAND_REMOTE_CHANNEL_REFRESH";

    public static final String COMMAND_REMOTE_ENCODE_GET = "COMMAND_REMOTE_ENCODE_GET";
    public static final String COMMAND_REMOTE_ENCODE_SET = "COMMAND_REMOTE_ENCODE_SET";
    public static final String COMMAND_REMOTE_ENCODE_CH_RERESH = "COMMAND_REMOTE_ENCODE_CH_RERESH";

    public static final String COMMAND_REMOTE_SHUT_DOWN_SET = "COMMAND_REMOTE_SHUT_DOWN_SET";

    public static final String COMMAND_REMOTE_RECORD_GET = "COMMAND_REMOTE_RECORD_GET";
    public static final String COMMAND_REMOTE_RECORD_SET = "COMMAND_REMOTE_RECORD_SET";

    public static final String COMMAND_REMOTE_EMAIL_GET = "COMMAND_REMOTE_EMAIL_GET";
    public static final String COMMAND_REMOTE_EMAIL_SET = "COMMAND_REMOTE_EMAIL_SET";

    public static final String COMMAND_REMOTE_DEVICE_GET = "COMMAND_REMOTE_DEVICE_GET";
    public static final String COMMAND_REMOTE_SYSTEM_GET = "COMMAND_REMOTE_SYSTEM_GET";

    public static final String COMMAND_PREVIEW_START_CHANNLES = "COMMAND_PREVIEW_START_CHANNLES";
    public static final String COMMAND_PREVIEW_STOP_CHANNLES = "COMMAND_PREVIEW_STOP_CHANNLES";
    public static final String COMMAND_PREVIEW_SET_CUSTOM = "COMMAND_PREVIEW_SET_CUSTOM";

    public static final String COMMAND_PTZ_ACTION = "COMMAND_PTZ_ACTION";

    public static final String COMMAND_PLAYBACK_SEARCH_FILES = "COMMAND_PLAYBACK_SEARCH_FILES";
    public static final String COMMAND_PLAYBACK_START_CHANNEL = "COMMAND_PLAYBACK_START_CHANNEL";
    public static final String COMMAND_PLAYBACK_PAUSE_CHANNEL = "COMMAND_PLAYBACK_PAUSE_CHANNEL";
    public static final String COMMAND_PLAYBACK_RESTART_CHANNEL = "COMMAND_PLAYBACK_RESTART_CHANNEL";
    public static final String COMMAND_PLAYBACK_SEEK_CHANNEL = "COMMAND_PLAYBACK_SEEK_CHANNEL";
    public static final String COMMAND_PLAYBACK_STOP_CHANNEL = "COMMAND_PLAYBACK_STOP_CHANNEL";
    public static final String COMMAND_PLAYBACK_NEXT_FILE = "COMMAND_PLAYBACK_NEXT_FILE";
    public static final String COMMAND_PLAYBACK_CLOSE_CHANNEL = "COMMAND_PLAYBACK_CLOSE_CHANNEL";

    /**
     * Builds a fresh DeviceInfo with its own defaults and creates one Channel per counted channel,
     * numbered 0 to count-1, each tagged with the device ID read at this moment.
     */
    public Device() {

        mDeviceInfo = new DeviceInfo();
        int deviceID = mDeviceInfo.getDeviceID();
        Channel tmpChannel = null;

        mChannels = new ArrayList<Channel>();
        for (int channelIndex = 0; channelIndex < mDeviceInfo.getChannelCount(); channelIndex++) {
            tmpChannel = new Channel(deviceID, channelIndex);
            mChannels.add(tmpChannel);
            tmpChannel = null;
        }
        mIsPTZOpen = false;
        mIsConfigOpen = false;
        mDeviceRemoteMagager = new DeviceRemoteMagager();
        mDeviceCallbackInfo = new DeviceCallbackInfo();
        tmpChannel = null;
    }

    /**
     * The given DeviceInfo is stored by reference, not copied. Every setter on this Device
     * therefore changes the caller's object as well. One Channel is created for each channel it
     * counts.
     */
    public Device(DeviceInfo deviceInfo) {

        mDeviceInfo = deviceInfo;
        int deviceID = mDeviceInfo.getDeviceID();
        Channel tmpStreamViewChannel = null;

        mChannels = new ArrayList<Channel>();
        for (int channelIndex = 0; channelIndex < deviceInfo.getChannelCount(); channelIndex++) {
            tmpStreamViewChannel = new Channel(deviceID, channelIndex);
            mChannels.add(tmpStreamViewChannel);
            tmpStreamViewChannel = null;
        }
        mIsPTZOpen = false;
        mIsConfigOpen = false;
        mDeviceRemoteMagager = new DeviceRemoteMagager();
        mDeviceCallbackInfo = new DeviceCallbackInfo();
    }

    /**
     * Copies another device's state into this instance in place. This object keeps its own
     * DeviceInfo, DeviceRemoteMagager and DeviceCallbackInfo and fills them through their clone
     * methods. The channel list is emptied and refilled with new Channel copies. A null argument
     * changes nothing.
     */
    public void clone(Device device) {
        if (device == null) {
            return;
        }
        mChannels.clear();
        mDeviceInfo.clone(device.getDeviceInfo());
        List<Channel> tempChannelList = device.getChannelList();
        for (int i = 0; i < tempChannelList.size(); i++) {
            Channel channel = tempChannelList.get(i);
            Channel tmpChannel = new Channel();
            tmpChannel.clone(channel);
            mChannels.add(tmpChannel);
            tmpChannel = null;
        }
        // The copied channel count wins over the copied list. Example: if the source lists 4
        // channels but its info says 8, setChannelCount appends Channel(id,4) to Channel(id,7); if
        // the info says 2, channels 3 and 2 are removed.
        int channelCount = mDeviceInfo.getChannelCount();
        this.setChannelCount(channelCount);
        mDeviceRemoteMagager.cloneDeviceRemoteMagager(device.getDeviceRemoteMagager());
        mDeviceCallbackInfo.cloneDeviceCallback(device.getDeviceCallbackInfo());
    }

    /**
     * Starts the per-device thread on first use and names it with the device ID, so each device
     * gets its own queue. Messages run one at a time in the order they were sent.
     */
    public Handler getDeviceHandler() {
        if (mDeviceHandler == null) {
            mDeviceHandlerThread = new DeviceHandlerThread("DeviceHandlerThread" + mDeviceInfo.getDeviceID());
            mDeviceHandlerThread.start();
            // The thread itself is the Handler.Callback, so handleMessage runs on that thread.
            // HandlerThread.getLooper blocks until the thread's looper exists, which makes the
            // handler usable as soon as this returns.
            mDeviceHandler = new Handler(mDeviceHandlerThread.getLooper(), mDeviceHandlerThread);
        }
        return mDeviceHandler;
    }

    /**
     * Looper.quit drops any messages still pending. Because mDeviceHandler is reset to null, the
     * next getDeviceHandler call starts a new thread instead of posting to the dead one.
     */
    public void quitDeviceThread() {
        if (mDeviceHandlerThread != null) {
            Log.i(TAG, "quitDeviceThread");
            mDeviceHandlerThread.getLooper().quit();
            mDeviceHandler = null;
        }
    }


    public void setCanOpen(Boolean b) {
        mCanOpen = b;
    }

    public Boolean getCanOpen() {
        return mCanOpen;
    }

    public void setCanClose(Boolean b) {
        mCanClose = b;
    }

    public Boolean getCanClose() {
        return mCanClose;
    }

    public void setDeviceRemoteMagager(DeviceRemoteMagager deviceRemoteMagager) {
        mDeviceRemoteMagager = deviceRemoteMagager;
    }

    public DeviceRemoteMagager getDeviceRemoteMagager() {
        return mDeviceRemoteMagager;
    }

    public void setDeviceCallbackInfo(DeviceCallbackInfo deviceCallbackInfo) {
        mDeviceCallbackInfo = deviceCallbackInfo;
    }

    public DeviceCallbackInfo getDeviceCallbackInfo() {
        return mDeviceCallbackInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }


    public void setReciveInfo(ReceiveInfo reciveInfo) {
        mReceiveInfo = reciveInfo;
    }

    public ReceiveInfo getReceiveInfo() {
        return mReceiveInfo;
    }


    public int getDeviceId() {
        return mDeviceInfo.getDeviceID();
    }

    public void setDeviceId(int deviceID) {
        mDeviceInfo.setDeviceID(deviceID);
    }

    /**
     * A device counts as available when its DeviceInfo reports at least one channel; a count of 0
     * or below gives false.
     */
    public Boolean getIsAvailable() {
        Boolean isAvailable = false;
        if (mDeviceInfo.getChannelCount() > 0) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Stops at the first channel whose open flag is set and skips null entries. An empty list
     * gives false.
     */
    public Boolean getIsHasChannelOpen() {
        Boolean isHasChannelOpen = false;
        List<Channel> channels = getChannelList();
        for (Channel channel : channels) {
            if (null != channel && channel.getIsChannelOpen())
                return true;
        }
        return isHasChannelOpen;
    }

    /**
     * Stores the count in DeviceInfo and then pads or trims the list to match. Example: with 4
     * channels, a count of 6 appends Channel(id,4) and Channel(id,5); a count of 2 removes the
     * entries at positions 3 and 2. A count of 0 or below empties the list.
     */
    public void setChannelCount(int channelCount) {
        mDeviceInfo.setChannelCount(channelCount);
        Channel tmpStreamViewChannel = null;
        for (int i = mChannels.size(); i < channelCount; i++) {
            // New channels take the current device ID and their list position as their index, so
            // indices stay contiguous from 0.
            tmpStreamViewChannel = new Channel(getDeviceId(), i);
            mChannels.add(tmpStreamViewChannel);
        }
        while (mChannels.size() > channelCount) {
            mChannels.remove(mChannels.size() - 1);
        }
    }

    public int getChannelCount() {
        return mDeviceInfo.getChannelCount();
    }


    public void setDeviceName(String deviceName) {
        mDeviceInfo.setDeviceName(deviceName);
    }

    public String getDeviceName() {
        return mDeviceInfo.getDeviceName();
    }

    public void setRegMode(int regMode) {
        mDeviceInfo.setRegMode(regMode);
    }

    public int getRegMode() {
        return mDeviceInfo.getRegMode();
    }

    public void setDeviceIpAddress(String deviceIpAddress) {
        mDeviceInfo.setDeviceIpAddress(deviceIpAddress);
    }

    public String getDeviceIpAddress() {
        return mDeviceInfo.getDeviceIpAddress();
    }

    public void setDevicePort(String devicePort) {
        mDeviceInfo.setDevicePort(devicePort);
    }

    public String getDevicePort() {
        return mDeviceInfo.getDevicePort();
    }

    public void setPassword(String password) {
        mDeviceInfo.setPassword(password);
    }

    public String getPassword() {
        return mDeviceInfo.getPassword();
    }

    public void setDeviceUid(String deviceUid) {
        mDeviceInfo.setDeviceUid(deviceUid);
    }

    public String getDeviceUid() {
        return mDeviceInfo.getDeviceUid();
    }

    public void setDeviceEmail(String deviceEmail) {
        mDeviceInfo.setDeviceEmail(deviceEmail);
    }

    public String getDeviceEmail() {
        return mDeviceInfo.getDeviceEmail();
    }


    public void setDeviceEmailUID(String deviceUID) {
        mDeviceInfo.setDeviceEmailUID(deviceUID);
    }

    public String getDeviceEmailUID() {
        return mDeviceInfo.getDeviceEmailUID();
    }

    public void setIsPushOn(Boolean isPushOn) {
        mDeviceInfo.setIsPushOn(isPushOn);
    }

    public Boolean getIsPushOn() {
        return mDeviceInfo.getIsPushOn();
    }

    public void setDeviceInfoType(int deviceType) {
        mDeviceInfo.setDeviceType(deviceType);
    }

    public int getDeviceInfoType() {
        return mDeviceInfo.getDeviceType();
    }


    /**
     * Replaces the list by reference without touching the count in DeviceInfo, so getChannelCount
     * and the list size can differ until setChannelCount runs again.
     */
    public void setChannelList(ArrayList<Channel> channelList) {
        this.mChannels = channelList;
    }

    public List<Channel> getChannelList() {
        return mChannels;
    }
    /**
     * Out-of-range positions, including negatives, give null instead of throwing. The callbacks
     * rely on this to ignore unknown channel IDs.
     */
    public Channel getChannelAtPosition(int position) {
        if (position < 0 || position >= mChannels.size())
            return null;
        else
            return mChannels.get(position);
    }


    public void setShouldReconnecte(Boolean shouldReconnecte) {
        this.mShouldReconnecte = shouldReconnecte;
    }

    public Boolean getShouldReconnecte() {
        return this.mShouldReconnecte;
    }

    public void setIsPTZOpen(Boolean IsPTZOpen) {
        this.mIsPTZOpen = IsPTZOpen;
    }

    public Boolean getIsPTZOpen() {
        return mIsPTZOpen;
    }

    public void setUserName(String userName) {
        mDeviceInfo.setUserName(userName);
    }

    public String getUserName() {
        return mDeviceInfo.getUserName();
    }


    /**
     * Asks the native layer every time instead of caching; any result other than -1 counts as
     * open.
     */
    public Boolean getIsDeviceOpen() {
        Boolean tmpIsDeviceOpen = false;
        if (Live.nativeIsDeviceOpen(mDeviceInfo.getDeviceID()) != -1) {
            tmpIsDeviceOpen = true;
        } else {
            tmpIsDeviceOpen = false;
        }
        return tmpIsDeviceOpen;
    }

    /**
     * 打开回放 SDK
     */
    public Boolean openPlayBackSearch() {
        // Returns true unless the native search-open call reports -1; nothing is cached here.
        Boolean retBoolean = false;
        if (Live.nativePlayBackSearchOpen(mDeviceInfo.getDeviceID()) != -1) {
            retBoolean = true;
        }
        return retBoolean;
    }

    /**
     * 关闭回放 SDK
     */
    public void closePlayBackSearch() {
        Live.nativePlayBackSearchClose(mDeviceInfo.getDeviceID());
    }

    /**
     * 回放 SDK 是否打开
     */
    public Boolean getIsPlayBackSearchOpen() {
        Boolean isPlayBackSearchOpen = false;
        // Uses the same -1 test as the open call, so any other return value, including 0, counts
        // as open.
        int ret = Live.nativeIsSearchOpen(mDeviceInfo.getDeviceID());
        if (ret != -1) {
            isPlayBackSearchOpen = true;
            Log.i(TAG, "search open sucess!!");
        } else {
            isPlayBackSearchOpen = false;
            Log.e(TAG, "search open fail!!");
        }
        return isPlayBackSearchOpen;
    }


    /**
     * Counts channels whose open flag is set. deviceStatusCallback updates that flag when the
     * stream state changes.
     */
    public int getOpenedChannelCount() {
        int count = 0;

        for (Channel tmpStreamViewChannel : mChannels) {
            if (tmpStreamViewChannel.getIsChannelOpen()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new list on every call. The selection flag is an int, and only the value 1 counts
     * as selected.
     */
    public ArrayList<Channel> getSelectedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Channel tmpChannel : mChannels) {
            if (tmpChannel != null && tmpChannel.getIsSelected() == 1) {
                channels.add(tmpChannel);
            }
        }
        return channels;
    }

    public int getSelectedChannelCount() {
        int count = 0;
        // getSelectedChannels never returns null, so the count is simply the size of that list.
        ArrayList<Channel> channels = getSelectedChannels();
        if (channels == null) {
            count = 0;
        } else {
            count = channels.size();
        }
        return count;
    }


    /**
     * Passes 0 and 1 through unchanged and maps -1 and every other value to 0. Example: a native 7
     * gives DEVICE_NO_ARM. Callers can therefore test the result only against the two arm
     * constants.
     */
    public int getNativeDeviceType() {
        int ret = Live.nativeGetDeviceType(mDeviceInfo.getDeviceID());
        if (ret == DEVICE_NO_ARM) {
            Log.e(TAG, "getDeviceType no arm!!");
        } else if (ret == DEVICE_HAS_ARM) {
            Log.i(TAG, "getDeviceType has arm!!");
        } else if (ret == -1) {
            ret = 0;
            Log.i(TAG, "getDeviceType failed!!");
        } else {
            ret = 0;
            Log.e(TAG, "getDeviceType failed!!");
        }
        return ret;
    }

    /**
     * Unlike the open calls, a native 0 means supported here; every other value, including -1,
     * gives false.
     */
    public boolean getIsSupIFrame() {
        Boolean isSupIFrame = false;
        int ret = Live.nativeDeviceIsSupIframe(mDeviceInfo.getDeviceID());
        if (ret == 0) {
            isSupIFrame = true;
        } else {
            isSupIFrame = false;
        }
        return isSupIFrame;
    }

    /**
     * The Boolean is unboxed into 1 or 0 for the native call, so a null argument throws
     * NullPointerException. The result is true only when the native layer returns 0.
     */
    public Boolean setIFramePreview(Boolean isIFramePreview) {
        int isIFrame;
        if (isIFramePreview) {
            isIFrame = 1;
        } else
            isIFrame = 0;
        int ret = Live.nativeSetDeviceIFramePreview(mDeviceInfo.getDeviceID(), isIFrame);
        if (ret == 0) {
            Log.i(TAG, "setIFramePreview success!!");
        } else {
            Log.e(TAG, "setIFramePreview failed!!");
        }
        return ret == 0 ? true : false;
    }

    public Boolean getRecordOptonInfoSDK() {
        return Live.nativeGetDeviceRecordInfos(mDeviceInfo.getDeviceID());
    }

    public boolean setRecordInfoSDK(boolean isOverwrite, int RecordLength, int PostRecordTime, boolean IsPreRecord) {
        return Live.nativeSetDeviceRecordInfos(mDeviceInfo.getDeviceID(), isOverwrite, RecordLength, PostRecordTime, IsPreRecord);
    }

    public Boolean getEmailInfoSDK() {
        return Live.nativeGetDeviceEmailInfos(mDeviceInfo.getDeviceID());
    }

    /**
     * Every argument goes to the native setter unchanged, and its boolean result is returned. The
     * remote manager and its network object are read only for the log line, but they must not be
     * null or the logging throws before the native call runs.
     */
    public boolean setEmailInfoSDK(boolean _enable_ssl, String _smtp_server, int _smtp_port, String sendAddr, String sendPwd, String recAddr1, String recAddr2, String recAddr3, boolean bSendImg, int interval) {
        Log.e(TAG, mDeviceRemoteMagager.getNetWork().toString());
        Log.e(TAG, "set SMTPServer" + _smtp_server);
        boolean ret = Live.nativeSetDeviceEmailInfos(mDeviceInfo.getDeviceID(), _enable_ssl, _smtp_server, _smtp_port, sendAddr, sendPwd, recAddr1, recAddr2, recAddr3, bSendImg, interval);
        if (ret) {
            Log.i(TAG, "setEmailInfoSDK success!");
        } else {
            Log.e(TAG, "setEmailInfoSDK fail!");
        }
        return ret;
    }

    public Boolean getHDDInfoSDK() {
        return Live.nativeGetDeviceHDDInfos(mDeviceInfo.getDeviceID());
    }

    public Boolean getSystemInfoSDK() {
        return Live.nativeGetDeviceSystemInfos(mDeviceInfo.getDeviceID());
    }


    /**
     * Copies every reported capability value into mDeviceCallbackInfo in a single call. The
     * channel list is not resized from iChannelNum here.
     */
    public void deviceOpenCallback(String cSerialNumber, boolean bSDCard, boolean bPTZ,
                                   boolean canPush, int[] nChannelType, int iAlarmOutPortNum, int iDiskNum, int iChannelNum,
                                   int iStartChannel, int iAudioChannelNum, int iIPChannelNum,
                                   int iNorm, int i485, int iIframePreview, int iIframeReplay, int iFDAbaility,
                                   int iVTAbaility, int iIDAbaility, int iEmailTestAbality, int iRecFileScheduleAbility,
                                   int iDownloadCutAbility, int iNotransFrame) {
        mDeviceCallbackInfo.setDeviceCallbackInfo(cSerialNumber, bSDCard, bPTZ, canPush, nChannelType, iAlarmOutPortNum, iDiskNum, iChannelNum, iStartChannel, iAudioChannelNum, iIPChannelNum, iNorm, i485, iIframePreview, iIframeReplay, iFDAbaility, iVTAbaility, iIDAbaility, iEmailTestAbality, iRecFileScheduleAbility, iDownloadCutAbility, iNotransFrame);
    }

    /**
     * Fills the remote manager with recording options and creates it first if it is missing, so a
     * record result never hits a null manager.
     */
    public void recordGetCallback(boolean isOver, int packTime, int postTime, boolean isPre) {
        if (mDeviceRemoteMagager == null) {
            mDeviceRemoteMagager = new DeviceRemoteMagager();
        }
        mDeviceRemoteMagager.setIsOverWrite(isOver);
        mDeviceRemoteMagager.setIsPreRecord(isPre);
        int postSel, durSel;
        // The raw post-record and pack times are not stored as given; static DeviceRemoteMagager
        // helpers turn them into selector indices, and those indices are what get saved.
        postSel = DeviceRemoteMagager.getPostRecorSelInt(postTime);
        mDeviceRemoteMagager.setPostRecordSel(postSel);
        durSel = DeviceRemoteMagager.getRecordDurSelInt(packTime);
        mDeviceRemoteMagager.setRecordDurSel(durSel);

        Log.e(TAG, "isOver: " + isOver + " packTime: " +
                packTime + " postTime " + postTime +
                "postSel" + postSel + "durSel" +
                durSel + " isPre " + isPre);

    }

    /**
     * Unlike recordGetCallback, this assumes mDeviceRemoteMagager is already set and dereferences
     * it directly.
     */
    public void emailGetCallback(String adrrAccount, String adrrPssw,
                                 String recAddr1, String recAddr2, String recAddr3,
                                 String bySmtpServer, int port, boolean isSSL,
                                 boolean isAttach, int interval) {

        mDeviceRemoteMagager.setSenderAddr(adrrAccount);
        mDeviceRemoteMagager.setPassword(adrrPssw);
        mDeviceRemoteMagager.setRecAdd1(recAddr1);
        mDeviceRemoteMagager.setRecAdd2(recAddr2);
        mDeviceRemoteMagager.setRecAdd3(recAddr3);
        mDeviceRemoteMagager.setSMTPServer(bySmtpServer);
        // The SMTP port is stored as text, so a port of 25 becomes "25".
        String strPort = String.valueOf(port);
        mDeviceRemoteMagager.setSMTPPort(strPort);
        mDeviceRemoteMagager.setIsEnableSSl(isSSL);
        mDeviceRemoteMagager.setIsAttachPictrue(isAttach);
        // As with the record values, the raw interval is converted to a selector index before it
        // is stored.
        int selInterval = DeviceRemoteMagager.getIntervalSelInt(interval);
        mDeviceRemoteMagager.setInterval(selInterval);
        Log.e(TAG, mDeviceRemoteMagager.getNetWork().toString());
    }

    /**
     * Appends one disk entry to the remote manager's HDD list for each call. This method never
     * clears the list, so entries build up across calls.
     */
    public void hddCallback(int iNumber, int iCapacity,

                            boolean bFormat, boolean bMount, int iRemainSize) {
        DeviceRemoteMagager.DeviceHDD deviceHDD = new DeviceRemoteMagager.DeviceHDD();
        String hddLable;
        // Disk numbers above 100 are labelled "eSATA"; anything else is labelled with its decimal
        // number. Example: 3 gives "3", 101 gives "eSATA".
        if (iNumber > 100) {
            hddLable = "eSATA";
        } else {
            hddLable = String.valueOf(iNumber);
        }
        deviceHDD.setHDDLable(hddLable);
        deviceHDD.setHDDCapacity(iCapacity);
        deviceHDD.setHDDFomat(bFormat);
        deviceHDD.setHDDMout(bMount);
        deviceHDD.setHDDFreespace(iRemainSize);
        mDeviceRemoteMagager.getDeviceHDDs().add(deviceHDD);
    }

    public void systemCallback(byte[] cName, String cType,
                               String cSerialNo, String cBuildDay, String cHardwareVer,
                               String cCfgVer, String cFirmwareVer, String cDetail) {
        String systemName = "";
        try {
            // The name arrives as raw bytes and is decoded as GBK. If decoding throws, the name
            // stays an empty string and the other fields are still stored.
            systemName = new String(cName, "GBK");
        } catch (Exception e) {

        }
        mDeviceRemoteMagager.setDeviceName(systemName);
        mDeviceRemoteMagager.setModel(cType);
        mDeviceRemoteMagager.setBuildNo(cBuildDay);
        mDeviceRemoteMagager.setHwNo(cHardwareVer);
        mDeviceRemoteMagager.setCfgVer(cCfgVer);
        mDeviceRemoteMagager.setFwVer(cFirmwareVer);
        mDeviceRemoteMagager.setDetails(cDetail);
    }


    /**
     * Updates the channel whose list position equals channelID; an out-of-range ID is logged and
     * ignored.
     */
    public void deviceCameraCallback(int channelID,
                                     boolean isVidioLost, boolean isSupExtenStream) {

        Channel currentChannel = getChannelAtPosition(channelID);
        if (currentChannel == null) {
            Log.e(TAG, "channel is null!");
        } else {
            if (isVidioLost) {
                // A lost-video report sets status 10 and blocks both opening and closing, so the
                // channel cannot be started until a later report clears it.
                currentChannel.setStatus(10);
                currentChannel.setIsHasCamera(false);
                currentChannel.setCanOpen(false);
                currentChannel.setCanClose(false);


            } else {
                // With video present, opening is allowed and closing is not. The status stays as
                // it was.
                currentChannel.setIsHasCamera(true);
                currentChannel.setCanOpen(true);
                currentChannel.setCanClose(false);
            }
            // The extension-stream flag is written in both branches.
            currentChannel.setIsSupExtenStream(isSupExtenStream);
        }
    }

    /**
     * The channel is looked up before the switch, so any status code, including a reconnect, is
     * dropped when channelID is out of range.
     */
    public void deviceStatusCallback(int nStatusCode, int channelID, int iResult) {
        Channel currentChannel = getChannelAtPosition(channelID);
        if (currentChannel == null) {
            Log.e(TAG, "channel is null!");
        } else {
            switch (nStatusCode) {
                // reconnect notification
                case 2115:
                    Log.e(TAG, "reconnecte!!!!!!!!!!!!!!!!!!!!!!!!!");
                    // Both device flags are reset before the reconnect is queued. The command then
                    // runs on the device thread, which passes the Bundle carrying DeviceID to
                    // MainActivity.mesReconnectDevice.
                    setCanOpen(true);
                    setCanClose(true);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("Command", COMMAND_DEVICE_RECONNECT);
                    bundle.putInt("DeviceID", mDeviceInfo.getDeviceID());
                    msg.setData(bundle);
                    getDeviceHandler().sendMessage(msg);
                    break;
                // stream state change
                case 2089:
                    // iResult drives both the channel's open flag and its status. For result 2 the
                    // channel is open and status 1 moves to 2. For result 3 it is closed and
                    // status 1 or 4 moves to 3. For result 4 it is closed and status 1 moves to 5.
                    // Any other result changes nothing.
                    switch (iResult) {
                        case 2:
                            currentChannel.setIsChannelOpen(true);
                            if (1 == currentChannel.getStatus())
                                currentChannel.setStatus(2);
                            break;
                        case 3:
                            currentChannel.setIsChannelOpen(false);
                            if ((1 == currentChannel.getStatus())
                                    || (4 == currentChannel.getStatus())) {
                                currentChannel.setStatus(3);
                            }
                            break;

                        case 4:
                            currentChannel.setIsChannelOpen(false);
                            if (1 == currentChannel.getStatus()) {
                                currentChannel.setStatus(5);
                                // The failing channel is wrapped in a one-item list and queued as
                                // a preview stop. Through canOpenDeviceByCommand that also sets
                                // the device flags to canOpen false and canClose true.
                                ArrayList<Channel> stopChannels = new ArrayList<Channel>();

                                currentChannel.setCanClose(true);
                                currentChannel.setCanOpen(false);
                                stopChannels.add(currentChannel);
                                sendCtrlChannelsMes(Device.COMMAND_PREVIEW_STOP_CHANNLES, stopChannels);

                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Picks the address by registration mode and returns the native handle. A negative value means
     * failure, and a mode outside the three known ones leaves the handle at -1.
     */
    public int openDevice() {
        int nHandle = -1;
        if (mDeviceInfo.getRegMode() == Device.REMODE_IP) {
            nHandle = Live.nativeOpenDevice(this, mDeviceInfo.getDeviceIpAddress(),
                    mDeviceInfo.getDevicePort(),
                    mDeviceInfo.getUserName(),
                    mDeviceInfo.getPassword(),
                    mDeviceInfo.getDeviceID(), mDeviceInfo.getRegMode());
        } else if (mDeviceInfo.getRegMode() == Device.REMODE_UID) {
            nHandle = Live.nativeOpenDevice(this, mDeviceInfo.getDeviceUid(),
                    mDeviceInfo.getDevicePort(),
                    mDeviceInfo.getUserName(),
                    mDeviceInfo.getPassword(),
                    mDeviceInfo.getDeviceID(), mDeviceInfo.getRegMode());
        } else if (mDeviceInfo.getRegMode() == Device.REMODE_EMAIL) {
            // E-mail registration sends the e-mail UID and passes mode 1, the same as REMODE_UID,
            // rather than the stored mode.
            nHandle = Live.nativeOpenDevice(this, mDeviceInfo.getDeviceEmailUID(),
                    mDeviceInfo.getDevicePort(),
                    mDeviceInfo.getUserName(),
                    mDeviceInfo.getPassword(),
                    mDeviceInfo.getDeviceID(), 1);
        }

        // On failure closeDevice runs anyway. If the device is not reported open, only the native
        // close call is made.
        if (nHandle < 0) {
            Log.e("open device", "open device failed!!");
            closeDevice();
        } else {
            // Config opens before PTZ. Their results only update the cached flags and do not
            // change the returned handle.
            openConfig();
            openPTZ();
            // Playback I-frame mode is switched on only when the native support check returns 0.
            if (0 == Live.nativeSupportIFrameReplay(mDeviceInfo.getDeviceID())) {
                Live.nativeSetDeviceIFramePlayback(mDeviceInfo.getDeviceID(), 1);
            }
            Log.i("open device", "open device sucess!!");
        }

        return nHandle;
    }

    /**
     * Returns true when the close fails and false when it succeeds, which is the reverse of the
     * open methods. Channels are torn down only while the native layer reports the device open.
     */
    public Boolean closeDevice() {
        Boolean isFail;
        if (this.getIsDeviceOpen()) {
            if (mChannels != null) {
                for (Channel channel : mChannels) {
                    if (null != channel) {
                        // Playback is closed before the channel's stream is stopped, once for each
                        // non-null channel.
                        if (channel.getIsPlayBackOpen()) {
                            channel.closePlayBack();
                        }
                        channel.stopChannel();
                    }
                }
            }
            closeConfig();
            closePTZ();
        }

        // The native close runs even when the device was not reported open, so calling this twice
        // still reaches the native layer.
        int nRet = Live.nativeCloseDevice(mDeviceInfo.getDeviceID());
        if (nRet != -1) {
            Log.i(TAG, "close device sucessed!!");
            isFail = false;
        } else {
            Log.e(TAG, "close device failed!!");
            isFail = true;
        }
        return isFail;
    }


    /**
     * Returns the resulting PTZ state, not a success flag; true means PTZ is now open.
     */
    public Boolean openPTZ() {
        int nRet;
        Log.e(TAG, "mDeviceInfo.getDeviceID()" + mDeviceInfo.getDeviceID());
        nRet = Live.nativePTZOpen(mDeviceInfo.getDeviceID());
        if (nRet != -1) {
            Log.i(TAG, "open ptz sucessed!!");
            mIsPTZOpen = true;
        } else {
            mIsPTZOpen = false;
            Log.e(TAG, "open ptz failed!!");
        }
        return mIsPTZOpen;
    }

    /**
     * Also returns the resulting state, so false means closing worked and true means PTZ stayed
     * open.
     */
    public Boolean closePTZ() {
        int nRet;
        nRet = Live.nativePTZClose(mDeviceInfo.getDeviceID());
        if (nRet != -1) {
            mIsPTZOpen = false;
            Log.i(TAG, "close ptz sucessed!!");
        } else {
            mIsPTZOpen = true;
            Log.e(TAG, "close ptz failed!!");
        }
        return mIsPTZOpen;
    }


    public Boolean openConfig() {
        int nRet;
        nRet = Live.nativeOpenConfig(mDeviceInfo.getDeviceID());
        if (nRet != -1) {
            mIsConfigOpen = true;
            Log.i(TAG, "open config sucessed!!");
        } else {
            mIsConfigOpen = false;
            Log.e(TAG, "open config failed!!");
        }
        return mIsConfigOpen;
    }

    /**
     * Refreshes the cached flag from the native layer before returning it; a -1 result counts as
     * closed.
     */
    public Boolean getIsConfigOpen() {
        int nRet;
        nRet = Live.nativeIsOpenConfig(mDeviceInfo.getDeviceID());

        if (nRet != -1) {
            mIsConfigOpen = true;
        } else {
            mIsConfigOpen = false;
        }
        return mIsConfigOpen;
    }

    /**
     * Like closePTZ, the return value is the remaining state: false after a successful close.
     */
    public Boolean closeConfig() {
        int nRet;
        nRet = Live.nativeCloseConfig(mDeviceInfo.getDeviceID());
        if (nRet != -1) {
            mIsConfigOpen = false;
            Log.i(TAG, "close config sucessed!!");
        } else {
            mIsConfigOpen = true;
            Log.e(TAG, "close config failed!!");
        }
        return mIsConfigOpen;
    }

    /**
     * Registers this device for push with the app's push register ID. It returns false without any
     * native call when that ID is null or empty.
     */
    public Boolean addPushToServer() throws Exception {
        Boolean isAddPush = false;

        String registerID = GlobalApplication.getInstance().getPushManager().getRegisterID();
        if (registerID == null || registerID.isEmpty()) {
            Log.e(TAG, "registerID is null");
            return false;
        }

        int ret = Live.nativeAddPushTokenToServer(mDeviceInfo.getDeviceID(), registerID);
        if (ret != -1) {
            isAddPush = true;
            // On success the push flag is set before the push identifiers are read, so the flag
            // stays on even if those reads come back empty.
            setIsPushOn(true);
            String uid = getNativePushUID();
            int pushHandle = getNativePushHandle();
            String pushUIDKey = getNativePushUIDKey();

            // The three push identifiers are stored only together, and only when the UID and key
            // are not "" and the handle is not -1. Otherwise the values stored earlier are kept.
            if (!"".equals(uid) && -1 != pushHandle && !"".equals(pushUIDKey)) {
                mDeviceInfo.setPushUID(uid);
                mDeviceInfo.setPushHandle(pushHandle);
                mDeviceInfo.setPushUIDKey(pushUIDKey);
            }
        } else {
            isAddPush = false;
            Log.e(TAG, "add push fail!");
        }

        return isAddPush;
    }

    public String getPushUID() {
        return mDeviceInfo.getPushUID();
    }

    public void setPushUID(String pushUID) {
        mDeviceInfo.setPushUID(pushUID);
    }

    public int getPushHandle() {
        return mDeviceInfo.getPushHandle();
    }

    public void setPushHandle(int deviceType) {
        mDeviceInfo.setPushHandle(deviceType);
    }

    public String getPushUIDKey() {
        return mDeviceInfo.getPushUIDKey();
    }

    public void setPushUIDKey(String UIDKey) {
        mDeviceInfo.setPushUIDKey(UIDKey);
    }

    /**
     * Read straight from the native layer each time. The stored copies in DeviceInfo change only
     * through addPushToServer or the setters above.
     */
    public String getNativePushUID() {
        return Live.nativeGetPushUID(mDeviceInfo.getDeviceID());
    }

    public int getNativePushHandle() {
        return Live.nativeGetPushHandle(mDeviceInfo.getDeviceID());
    }

    public String getNativePushUIDKey() {
        return Live.nativeGetPushUIDKey(mDeviceInfo.getDeviceID());
    }


    /**
     * Sends a push-cancel request for the given push identity to the push server over UDP and
     * waits for its response code. Being static, it needs no open device.
     */
    public static Boolean UDPRemovePushFromServer(String pushUID, int pushHandle, String UIDKey) {
        Boolean isSuccess = false;
        DatagramSocket sendSocket = null;
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try {
            // A random UUID fills the session element of each request, so no two requests carry
            // the same session.
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();

            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<pms version=\"1.0\">\n");
            sb.append("<action>cancel</action>\n");
            sb.append("<session>");
            sb.append(uuidString);
            sb.append("</session>\n");
            sb.append("<uid>");
            sb.append(pushUID);
            sb.append("</uid>\n");
            sb.append("<uidkey>");
            sb.append(UIDKey);
            sb.append("</uidkey>\n");
            sb.append("<phone>\n");
            sb.append("<register_handle>");
            sb.append(pushHandle);
            sb.append("</register_handle>\n");
            sb.append("</phone>\n");
            sb.append("</pms>");
            String sendMessage = null;
            sendMessage = sb.toString();
            Log.e(TAG, sendMessage);
            if (sendMessage == null) {
                isSuccess = false;
                return isSuccess;
            }
            // The server host and push port come from the system properties "xenta.udp.server.ip"
            // and "xenta.udp.push.port", with defaults of InfoManager.UDP_SERVER_IP and 9504.
            InetAddress serverAdress = InetAddress.getByName(System.getProperty("xenta.udp.server.ip", com.elvoro.xenta.info.InfoManager.UDP_SERVER_IP));
            int port = Integer.getInteger("xenta.udp.push.port", 9504);

            // The XML text is turned into bytes by the native encoder, and replies are decoded by
            // its counterpart in parserPushXMl.
            byte[] data = Live.nativeEncodeUDPPacket(sendMessage);
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, serverAdress, port);
            // Each receive waits up to 3000 ms before SocketTimeoutException leads to a resend.
            sendSocket.setSoTimeout(3000);  //设置超时 3000 毫秒
            sendSocket.send(sendPacket);
            boolean isRunning = true;
            int resendTime = 0;

            byte[] recieveMessage = new byte[1024];
            DatagramPacket recievePacket = new DatagramPacket(recieveMessage, recieveMessage.length);
            while (isRunning) {
                try {
                    recievePacket = new DatagramPacket(recieveMessage, recieveMessage.length);
                    sendSocket.receive(recievePacket);//waiting
                    byte[] recieveByte = recievePacket.getData();
                    int pakLength = recievePacket.getLength();
                    try {
                        isSuccess = parserPushXMl(recieveByte, pakLength);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    // Any received packet ends the loop. A reply whose response code is not 0, or
                    // that fails to parse, leaves the result false.
                    isRunning = false;
                } catch (SocketTimeoutException e) {
                    // The request is resent on every timeout before the count is checked. Trace:
                    // timeouts 1 and 2 resend and keep waiting; timeout 3 resends, closes the
                    // socket and returns false. That makes four sends in all.
                    resendTime++;
                    Log.e(TAG, "time is out , resendTime " + resendTime);
                    sendSocket.send(sendPacket);
                    if (resendTime >= 3) {
                        sendSocket.close();
                        isSuccess = false;
                        return isSuccess;
                    }
                }
            }
            sendSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sendSocket != null) {
                sendSocket.close();
            }
        }
        if (isSuccess) {
            Log.i(TAG, "UDP query successed!!");
        } else {
            Log.e(TAG, "UDP query failed!!");
        }
        return isSuccess;
    }

    /**
     * Removes this device's push registration with the app's push register ID, and turns the push
     * flag off only when the native call succeeds. A null or empty ID gives false without any
     * native call.
     */
    public Boolean removePushToServer() throws Exception {
        Boolean isRemovePush = false;
        String registerID = GlobalApplication.getInstance().getPushManager().getRegisterID();
        if (registerID == null || registerID.isEmpty()) {
            Log.e(TAG, "registerID is null");
            return false;
        }

        int ret = Live.nativeRemovePushTokenFromServer(mDeviceInfo.getDeviceID(), registerID);
        if (ret != -1) {
            isRemovePush = true;
            setIsPushOn(false);
            Log.i(TAG, "remove push success!");
        } else {
            isRemovePush = false;
            Log.e(TAG, "remove push fail!");
        }
        return isRemovePush;
    }

    /**
     * Passes any non-negative native arm type through unchanged and maps every negative result to
     * -1.
     */
    public int getAlarmType() {
        int type = -1;
        int ret = Live.nativeGetArmTypeFromServer(mDeviceInfo.getDeviceID());
        if (ret >= 0) {
            type = ret;
        } else {
            type = -1;
        }
        return type;
    }

    public Boolean setAlarmHome() throws Exception {
        Boolean isHomeArm = false;
        int ret;
        ret = Live.nativeSetHomeArm(mDeviceInfo.getDeviceID());
        if (ret != -1) {
            isHomeArm = true;
            Log.i(TAG, "set home success!");
        } else {
            isHomeArm = false;
            Log.e(TAG, "set home fail!");
        }
        return isHomeArm;
    }

    public Boolean setAlarmOut() throws Exception {
        Boolean isOutArm = false;
        int ret;
        ret = Live.nativeSetOutArm(mDeviceInfo.getDeviceID());
        if (ret != -1) {
            isOutArm = true;
            Log.i(TAG, "set out success!");
        } else {
            isOutArm = false;
            Log.e(TAG, "set out fail!");
        }

        return isOutArm;
    }

    /**
     * Unlike the home and out calls, disarming first reads the current arm type from the server
     * and hands it to the native disarm call, which costs one extra native round trip.
     */
    public Boolean setArmDis() throws Exception {
        Boolean isDisArm = false;
        int ret;
        int type = Live.nativeGetArmTypeFromServer(mDeviceInfo.getDeviceID());
        ret = Live.nativeSetDisarm(mDeviceInfo.getDeviceID(), type);
        if (ret != -1) {
            isDisArm = true;
            Log.i(TAG, "set disArm success!");
        } else {
            isDisArm = false;
            Log.e(TAG, "set disArm fail!");
        }
        return isDisArm;
    }


    /**
     * Queries the server for devices tied to the given e-mail. The target host and port come from
     * the "xenta.udp.server.ip" and "xenta.udp.server.port" properties, or InfoManager's defaults.
     * The parsed reply is left in mReceiveInfo for getReceiveInfo.
     */
    public Boolean sendQueryToServer(String email) {
        Boolean queryRet = false;

        SendInfo sendInfo = new SendInfo(System.getProperty("xenta.udp.server.ip", com.elvoro.xenta.info.InfoManager.UDP_SERVER_IP),
                Integer.getInteger("xenta.udp.server.port", com.elvoro.xenta.info.InfoManager.UDP_SERVER_PORT), email);
        DatagramSocket sendSocket = null;
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        try {
            // I/O and XML errors from the exchange are logged and turn into a false result, and
            // the finally block closes the socket.
            queryRet = UDPQuery(sendSocket, sendInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (sendSocket != null) {
                sendSocket.close();
            }
        }

        if (queryRet) {
            Log.i(TAG, "UDP query successed!!");
        } else {
            Log.e(TAG, "UDP query failed!!");
        }

        return queryRet;
    }

    /**
     * Sends the query once and then hands over to UDPResponse for the wait, the retries and the
     * session check. A null SendInfo or query text gives false without any network call.
     */
    private Boolean UDPQuery(DatagramSocket sendSocket, SendInfo sendInfo)
            throws IOException, XmlPullParserException {

        //如果发送消息为 null 直接返回
        if (sendInfo == null) {
            return false;
        }

        String sendMessage = null;
        sendMessage = sendInfo.getQueryXml();

        if (sendMessage == null) {
            return false;
        }

        InetAddress serverAdress = InetAddress.getByName(sendInfo.getServerAdrress());
        int port = sendInfo.getServerPort();

        byte[] data = Live.nativeEncodeUDPPacket(sendMessage);
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, serverAdress, port);
        // Each receive waits up to 3000 ms before UDPResponse resends.
        sendSocket.setSoTimeout(3000);                          //设置超时 3000 毫秒
        sendSocket.send(sendPacket);
        return UDPResponse(sendSocket, sendPacket, sendInfo);

    }

    /**
     * Loops until a parsed reply's session UUID equals the one sent. A reply that does not parse
     * or does not match is ignored and the wait continues. The socket is closed on every return,
     * and closing an already closed DatagramSocket does nothing.
     */
    private Boolean UDPResponse(DatagramSocket sendSocket, DatagramPacket sendPacket, SendInfo sendInfo)
            throws IOException, XmlPullParserException {

        Boolean isSuccess = false;                              //查询结果
        boolean isRunning = true;                               //服务运行状态
        int resendTime = 0;                                     //超时重复次数

        byte[] recieveMessage = new byte[1024];                 //存放接收到的数据
        DatagramPacket recievePacket = new DatagramPacket(recieveMessage, recieveMessage.length);

        while (isRunning) {
            try {
                recievePacket = new DatagramPacket(recieveMessage, recieveMessage.length);
                sendSocket.receive(recievePacket);//waiting

                byte[] recieveByte = recievePacket.getData();
                int pakLength = recievePacket.getLength();
                // The result of each received packet is written to mReceiveInfo straight away,
                // before its session is compared.
                mReceiveInfo = parserRecieveXMl(recieveByte, pakLength);

            } catch (SocketTimeoutException e) {
                resendTime++;
                Log.e(TAG, "time is out , resendTime " + resendTime);
                sendSocket.send(sendPacket);
                // As in the push cancel, a timeout resends first and counts second, so the third
                // timeout returns false after four sends in all.
                if (resendTime >= 3) {
                    sendSocket.close();
                    return false;
                }
            }
            if (mReceiveInfo == null) {
                isSuccess = false;
            } else if (mReceiveInfo.getUUID().equals(sendInfo.getUUID())) {
                isRunning = false;
                isSuccess = true;
            } else {
                Log.e(TAG, "can not find uuid");
                isSuccess = false;
            }

        }

        sendSocket.close();//关闭Socket
        return isSuccess;
    }

    /**
     * Decodes the native-framed packet to UTF-8 XML and builds a ReceiveInfo from the session tag
     * plus one UDPDeviceInfo per item.
     */
    public ReceiveInfo parserRecieveXMl(byte[] recieveByte, int pakLength)
            throws XmlPullParserException, IOException {

        if (recieveByte == null) return null;

        byte[] deocodeBuffer = Live.nativeDecodeUDPPacket(recieveByte, pakLength);
        String revcieveMessage = new String(deocodeBuffer, "utf-8");

        ReceiveInfo receiveInfo = null;
        UDPDeviceInfo tmpUDPDeviceInfo = null;

        XmlPullParserFactory pullPaser = XmlPullParserFactory.newInstance();
        pullPaser.setNamespaceAware(true);
        XmlPullParser xmlPullParser = pullPaser.newPullParser();
        if (xmlPullParser == null) {
            return null;
        }

        StringReader xmlReader = new StringReader(revcieveMessage);
        xmlPullParser.setInput(xmlReader);
        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // A session tag starts a new ReceiveInfo, so when a document holds several
                    // sessions only the last one and the items after it are kept.
                    if (xmlPullParser.getName().equals("session")) {
                        receiveInfo = new ReceiveInfo();
                        String session = xmlPullParser.nextText();
                        receiveInfo.setUUID(session);
                    }

                    // Each item tag starts a new device record. The e-mail, uid and device_name
                    // tags that follow fill that record, so an item must open before those tags
                    // appear.
                    if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                        tmpUDPDeviceInfo = new UDPDeviceInfo();
                    }

                    if (xmlPullParser.getName().equals("e-mail")) {
                        String email = xmlPullParser.nextText();
                        tmpUDPDeviceInfo.setDeviceEmail(email);
                    }

                    if (xmlPullParser.getName().equals("uid")) {
                        String UID = xmlPullParser.nextText();
                        tmpUDPDeviceInfo.setDeviceUID(UID);
                    }

                    if (xmlPullParser.getName().equals("device_name")) {
                        String deviceName = xmlPullParser.nextText();
                        tmpUDPDeviceInfo.setDeviceName(deviceName);
                    }

                    // A record joins the list only when its model_name tag is read. An item
                    // without model_name is dropped, and tags after model_name still change the
                    // record already added.
                    if (xmlPullParser.getName().equals("model_name")) {
                        String deviceModel = xmlPullParser.nextText();
                        tmpUDPDeviceInfo.setDeviceModel(deviceModel);
                        receiveInfo.getUdpDeviceInfos().add(tmpUDPDeviceInfo);
                    }

                    break;

                default:
                    break;

            }
            eventType = xmlPullParser.next();
        }
        // Returns null when there is no session or no complete item, and UDPResponse treats that
        // the same as an unmatched reply.
        if (receiveInfo == null || receiveInfo.getUdpDeviceInfos().size() == 0){
            return null;
        }
        return receiveInfo;
    }

    /**
     * Decodes the reply and returns true only when the first rspcode tag holds 0. It stops at that
     * tag, and a document with no rspcode gives false. A non-numeric code makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static Boolean parserPushXMl(byte[] recieveByte, int pakLength)
            throws XmlPullParserException, IOException {

        Boolean isSuccess = false;

        if (recieveByte == null) {
            return isSuccess;
        }

        byte[] deocodeBuffer = Live.nativeDecodeUDPPacket(recieveByte, pakLength);
        String revcieveMessage = new String(deocodeBuffer, "utf-8");
        Log.e(TAG, "revcieveMessage" + revcieveMessage);

        XmlPullParserFactory pullPaser = XmlPullParserFactory.newInstance();
        pullPaser.setNamespaceAware(true);
        XmlPullParser xmlPullParser = pullPaser.newPullParser();
        if (xmlPullParser == null) {
            return isSuccess;
        }

        StringReader xmlReader = new StringReader(revcieveMessage);
        xmlPullParser.setInput(xmlReader);
        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("rspcode")) {
                        String rspcode = xmlPullParser.nextText();
                        if (Integer.valueOf(rspcode) == 0) {
                            isSuccess = true;
                            return isSuccess;
                        } else {
                            return isSuccess;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return isSuccess;
    }

    /**
     * Serves as both the device's looper thread and the callback for its handler, and routes each
     * queued Bundle to the fragment in charge of the command.
     */
    private class DeviceHandlerThread extends HandlerThread implements Handler.Callback {

        public DeviceHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Every message must carry a "Command" string; with no command, command.equals throws
            // on this thread.
            Bundle bundle = msg.getData();
            String command = bundle.getString("Command");
            // Every branch except the close command dereferences MainActivity, so the activity
            // must be registered before UI commands are queued.
            MainActivity mainActivity = GlobalApplication.getInstance().getMainActivity();

            // Closing runs here on the device thread, so the native teardown in closeDevice does
            // not block the caller.
            if (command.equals(COMMAND_CLOSE_CURDEVICE)) {
                closeDevice();
            } else if (command.equals(COMMAND_DEVICE_RECONNECT)) {
                mainActivity.mesReconnectDevice(bundle);
            } else if (command.equals(COMMAND_PREVIEW_START_CHANNLES)) {
                // Preview commands look up the preview fragment by its class-name tag. When that
                // fragment is not attached, the message is logged and dropped.
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().messageStartChannels(bundle);
                }
            } else if (command.equals(COMMAND_STREAM_REFRESH)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().getPreviewCustomSelView().mesRefreshCustomInfo(bundle);
                }
            } else if (command.equals(COMMAND_PREVIEW_STOP_CHANNLES)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().messageStopChannels(bundle);
                }
            } else if (command.equals(COMMAND_PREVIEW_SET_CUSTOM)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().messSetCustomParams(bundle);
                }
            } else if (command.equals("PTZCommandAction")) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().mesPTZCommandAction(bundle);
                }

            } else if (command.equals("PTZPresetAction")) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPreviewFragment playerPreviewFragment = (PlayerPreviewFragment) fm.findFragmentByTag(PlayerPreviewFragment.getClassName());
                if (playerPreviewFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPreviewFragment.getPreviewPlayer().mesPTZPresetAction(bundle);
                }
            } else if (command.equals("SendUDPQuery")) {
                // Configuration and push commands go through the base config fragment's
                // DeviceConfigMainFragment; a null result drops the message after logging.
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.messageUDPQuery(bundle);
                }
            } else if (command.equals(COMMAND_EDIT_SAVE_DEVICE)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.messageSaveDevic(bundle);
                }
            } else if (command.equals(COMMAND_EDIT_START_PREVIEW)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesEditViewStartPreview(bundle);
                }
            } else if (command.equals(COMMAND_DEVICE_REMOVE_DEVICE)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesRemoveDeviceByIndex(bundle);
                }
            } else if (command.equals(COMMAND_DEVICE_LIST_SAVE_DEVICE)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesDevicListSaveDevice(bundle);
                }
            } else if (command.equals(COMMAND_CONFIG_SAVE_DEVICE)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesConfigSaveDevice(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetChannelInfo(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_SET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesConfigChannel(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_REFRESH)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesRefreshConfigChannel(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_ENCODE_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetEncode(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_ENCODE_CH_RERESH)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesRefreshEncodeChannel(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_ENCODE_SET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesSetEncode(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_RECORD_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetRecordInfo(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_RECORD_SET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesRecordInfoSet(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_EMAIL_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetEmailInfo(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_EMAIL_SET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesEmailInfoSet(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_DEVICE_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetHDDInfo(bundle);
                }
            } else if (command.equals(COMMAND_REMOTE_SYSTEM_GET)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesGetSystemInfo(bundle);
                }
            }else if (command.equals(COMMAND_DEVICE_PUSH)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesPushAction(bundle);
                }
            } else if (command.equals(COMMAND_DEVICE_REFRESH_ARM_TYPE)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesRefreshArmSel(bundle);
                }
            } else if (command.equals(COMMAND_DEVICE_SET_ARM)) {
                DeviceConfigMainFragment deviceConfigMainFragment = mainActivity.getBaseConfigFragment().getDeviceConfigMainFragment();
                if (deviceConfigMainFragment == null) {
                    Log.e(TAG, "DeviceConfigMainFragment is null!");
                } else {
                    deviceConfigMainFragment.mesSetAlarmType(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_SEARCH_FILES)) {
                // The file search takes no arguments, so the Bundle is not passed on.
                FragmentManager fm = mainActivity.getFragmentManager();
                PlaybackSelFragment playbackSelFragment = (PlaybackSelFragment) fm.findFragmentByTag(PlaybackSelFragment.getClassName());
                if (playbackSelFragment == null) {
                    Log.e(TAG, "playbackSelFragment is null!");
                } else {
                    playbackSelFragment.mesSearchPlayBackFiles();
                }
            } else if (command.equals(COMMAND_PLAYBACK_START_CHANNEL)) {
                // Playback commands find PlayerPlaybackFragment by its class-name tag and pass the
                // whole Bundle on.
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackStartChannel(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_SEEK_CHANNEL)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackSeekChannel(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_NEXT_FILE)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackNextFile(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_PAUSE_CHANNEL)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackPauseChannel(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_STOP_CHANNEL)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackStopChannel(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_RESTART_CHANNEL)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackRestartChannel(bundle);
                }
            } else if (command.equals(COMMAND_PLAYBACK_CLOSE_CHANNEL)) {
                FragmentManager fm = mainActivity.getFragmentManager();
                PlayerPlaybackFragment playerPlaybackFragment = (PlayerPlaybackFragment) fm.findFragmentByTag(PlayerPlaybackFragment.getClassName());
                if (playerPlaybackFragment == null) {
                    Log.e(TAG, "playerPreviewFragment is null!");
                } else {
                    playerPlaybackFragment.mesPlaybackCloseChannel(bundle);
                }
            }

            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    }

    /**
     * Queues a Bundle the caller has built. Its "Command" entry first updates the open/close flags
     * on the caller's thread, and a null Bundle is ignored.
     */
    public void sendCtrlChannelsMes(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String command = bundle.getString("Command");
        canOpenDeviceByCommand(command);
        Message msg = new Message();
        msg.setData(bundle);
        getDeviceHandler().sendMessage(msg);
    }

    /**
     * Wraps a bare command in a new Bundle under "Command". The flags change at once, before the
     * device thread handles the message.
     */
    public void sendCtrlChannelsMes(String command) {

        canOpenDeviceByCommand(command);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("Command", command);
        msg.setData(bundle);
        getDeviceHandler().sendMessage(msg);
    }

    /**
     * Adds the channels under "ChannelList" as a parcelable list. Because Device is Parcelable
     * through its ID, any recipient can resolve the owning device again.
     */
    public void sendCtrlChannelsMes(String command, ArrayList<Channel> channels) {

        canOpenDeviceByCommand(command);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("Command", command);
        bundle.putParcelableArrayList("ChannelList", channels);
        msg.setData(bundle);
        getDeviceHandler().sendMessage(msg);
    }

    /**
     * Sets mCanOpen and mCanClose from the command; a null command changes nothing. Any command
     * the chain does not name leaves both flags true.
     */
    public void canOpenDeviceByCommand(String command) {
        // Only COMMAND_PREVIEW_STOP_CHANNLES and COMMAND_CLOSE_CURDEVICE clear mCanOpen. Preview
        // start and custom, arm, push, PTZ, stream refresh, and playback search, pause, restart,
        // seek, next, stop and start clear mCanClose. Every other command sets both flags true.
        if (command != null) {
            if (command.equals(COMMAND_DEVICE_RECONNECT)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_PREVIEW_START_CHANNLES)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PREVIEW_STOP_CHANNLES)) {
                setCanOpen(false);
                setCanClose(true);
            } else if (command.equals(COMMAND_PREVIEW_SET_CUSTOM)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_EDIT_SAVE_DEVICE)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_DEVICE_REMOVE_DEVICE)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_DEVICE_LIST_SAVE_DEVICE)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_CONFIG_SAVE_DEVICE)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_DEVICE_REFRESH_ARM_TYPE)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_DEVICE_PUSH)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_DEVICE_SET_ARM)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_EDIT_START_PREVIEW)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_CLOSE_CURDEVICE)) {
                setCanOpen(false);
                setCanClose(true);
            } else if (command.equals(COMMAND_PTZ_ACTION)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_STREAM_REFRESH)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_SEARCH_FILES)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_CLOSE_CHANNEL)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_PLAYBACK_PAUSE_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_RESTART_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_SEEK_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_NEXT_FILE)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_STOP_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_START_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_PLAYBACK_START_CHANNEL)) {
                setCanOpen(true);
                setCanClose(false);
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_SET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_CHANNEL_REFRESH)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_ENCODE_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_ENCODE_CH_RERESH)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_ENCODE_SET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_RECORD_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_RECORD_SET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_EMAIL_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_EMAIL_SET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_DEVICE_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else if (command.equals(COMMAND_REMOTE_SYSTEM_GET)) {
                setCanOpen(true);
                setCanClose(true);
            } else {
                setCanOpen(true);
                setCanClose(true);
            }
        }
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Only the device ID is written, so a parcel carries an identity rather than a copy of the
        // device's state.
        dest.writeInt(this.mDeviceInfo.getDeviceID());
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }

        @Override
        public Device createFromParcel(Parcel source) {
            // Reads the ID back and returns whatever GlobalAppManager holds under that ID, so the
            // receiver shares the registered instance.
            int deviceID = source.readInt();
            return GlobalAppManager.getInstance().getDeviceByDeviceID(deviceID);
        }
    };

}
