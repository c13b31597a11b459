package com.elvoro.xenta.devicemanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One channel of a Device, identified by the device ID and its position in the device's channel
 * list. It holds the preview state the player sets (selection, status, stream, can-open and
 * can-close) and runs the channel's live stream, recording, sound, PTZ, OSD, encode and playback
 * through the SDK. The SDK reports a stream's state through Device.deviceStatusCallback and hands
 * frames and query results to the callbacks at the end of this class.
 */
public class Channel implements Parcelable {
    private int mDeviceId = -1;
    private int mChannelId = -1;
    private int mIsSelected = 0;
    private int mIsAlarmSelected = 0;
    private boolean mIsChannelOpen = false;
    private int mStatus = 0;
    /**
     * 0 fluent (sub stream), 1 balance, 2 clear (main stream), 3 custom.
     */
    private int mStreamSel = 0;
    private int mFullScreenStreamSel = 0;
    /**
     * Set before every posted start or stop; startChannel runs only while mCanOpen and
     * stopChannel only while mCanClose, so a command superseded before it runs does nothing.
     */
    private boolean mCanOpen = true;
    private boolean mCanClose = true;
    private boolean mIsHasCamera = true;
    private boolean mIsSupExtenStream = true;
    private boolean mIsRecord = false;
    private boolean mIsSoundOpen = false;
    private boolean mTmpIsLastWantOpen = false;
    /**
     * Handle of the live stream, -1 when there is none.
     */
    private int mHandle = -1;
    private volatile Bitmap mBitmap;
    private AtomicLong mBitRateLength = new AtomicLong();
    private ChannelRemoteManager mChannelRemoteManager = new ChannelRemoteManager();
    private boolean mIsPlayBackOpen = false;
    private boolean mIsPlayBackPause = false;
    private volatile boolean mIsPlayBackEnd = false;
    private ArrayList<PlayBackFile> mPlayBackFiles;

    public Channel() {
    }

    public Channel(int deviceId, int channelId) {
        mDeviceId = deviceId;
        mChannelId = channelId;
    }

    /**
     * Copies every field of the source, the remote settings included, into this channel.
     */
    public void clone(Channel channel) {
        mDeviceId = channel.mDeviceId;
        mChannelId = channel.mChannelId;
        mIsSelected = channel.mIsSelected;
        mIsAlarmSelected = channel.mIsAlarmSelected;
        mIsChannelOpen = channel.mIsChannelOpen;
        mStatus = channel.mStatus;
        mStreamSel = channel.mStreamSel;
        mFullScreenStreamSel = channel.mFullScreenStreamSel;
        mCanOpen = channel.mCanOpen;
        mCanClose = channel.mCanClose;
        mIsHasCamera = channel.mIsHasCamera;
        mIsSupExtenStream = channel.mIsSupExtenStream;
        mIsRecord = channel.mIsRecord;
        mIsSoundOpen = channel.mIsSoundOpen;
        mTmpIsLastWantOpen = channel.mTmpIsLastWantOpen;
        mHandle = channel.mHandle;
        mBitmap = channel.mBitmap;
        mBitRateLength.set(channel.mBitRateLength.get());
        mChannelRemoteManager.clone(channel.mChannelRemoteManager);
        mIsPlayBackOpen = channel.mIsPlayBackOpen;
        mIsPlayBackPause = channel.mIsPlayBackPause;
        mIsPlayBackEnd = channel.mIsPlayBackEnd;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public Device getDevice() {
        return GlobalAppManager.getInstance().getDeviceByDeviceID(mDeviceId);
    }

    public int getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(int isSelected) {
        mIsSelected = isSelected;
    }

    public int getIsAlarmSelected() {
        return mIsAlarmSelected;
    }

    public void setIsAlarmSelected(int isAlarmSelected) {
        mIsAlarmSelected = isAlarmSelected;
    }

    public boolean getIsChannelOpen() {
        return mIsChannelOpen;
    }

    /**
     * Only the SDK's stream reports set this. A stream reported closed or failed is gone, so its
     * handle goes with it.
     */
    public void setIsChannelOpen(boolean isChannelOpen) {
        mIsChannelOpen = isChannelOpen;
        if (!isChannelOpen) {
            mHandle = -1;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStreamSel() {
        return mStreamSel;
    }

    public void setStreamSel(int streamSel) {
        mStreamSel = streamSel;
    }

    public int getFullScreenStreamSel() {
        return mFullScreenStreamSel;
    }

    public void setFullScreenStreamSel(int fullScreenStreamSel) {
        mFullScreenStreamSel = fullScreenStreamSel;
    }

    public boolean getIsHaveHanle() {
        return mHandle >= 0;
    }

    public void setCanOpen(boolean canOpen) {
        mCanOpen = canOpen;
    }

    public void setCanClose(boolean canClose) {
        mCanClose = canClose;
    }

    public boolean getIsHasCamera() {
        return mIsHasCamera;
    }

    public void setIsHasCamera(boolean isHasCamera) {
        mIsHasCamera = isHasCamera;
    }

    public void setIsSupExtenStream(boolean isSupExtenStream) {
        mIsSupExtenStream = isSupExtenStream;
    }

    public boolean getIsSoundOpen() {
        return mIsSoundOpen;
    }

    /**
     * Kept for the next start, and applied at once to a running stream.
     */
    public void setIsSoundOpen(boolean isSoundOpen) {
        mIsSoundOpen = isSoundOpen;
        if (mHandle >= 0) {
            Live.nativeSetSound(mDeviceId, mChannelId, isSoundOpen);
        }
    }

    public boolean getTmpIsLastWantOpen() {
        return mTmpIsLastWantOpen;
    }

    public void setTmpIsLastWantOpen(boolean tmpIsLastWantOpen) {
        mTmpIsLastWantOpen = tmpIsLastWantOpen;
    }

    public ChannelRemoteManager getChannelRemoteManager() {
        return mChannelRemoteManager;
    }

    /**
     * The last frame of the live or playback stream, null before the first one.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The stream bytes received since the previous call.
     */
    public long getBitRateLengthPerSec() {
        return mBitRateLength.getAndSet(0);
    }

    /**
     * Opens the live stream on getStreamSel() (fluent falls back to the main stream on a channel
     * without an extended stream) with the sound flag applied. The SDK reports the result later
     * through Device.deviceStatusCallback(2089, ...); a stream the SDK can't open at all sets
     * status 5.
     */
    public boolean startChannel() {
        if (!mCanOpen) {
            return false;
        }
        int streamSel = (mStreamSel == 0 && !mIsSupExtenStream) ? 2 : mStreamSel;
        mHandle = Live.nativeStartLive(this, mDeviceId, mChannelId, streamSel);
        if (mHandle < 0) {
            mStatus = 5;
            return false;
        }
        if (mIsSoundOpen) {
            Live.nativeSetSound(mDeviceId, mChannelId, true);
        }
        return true;
    }

    public void stopChannel() {
        if (!mCanClose) {
            return;
        }
        if (mIsRecord) {
            stopLiveRecord();
        }
        Live.nativeStopLive(mDeviceId, mChannelId);
        setIsChannelOpen(false);
    }

    public boolean getIsRecord() {
        return mIsRecord;
    }

    /**
     * Records the live stream into a new file in the given folder.
     */
    public boolean startLiveRecord(String folder) {
        String name = String.format(Locale.US, "dev%d_ch%02d_%s.rec", mDeviceId, mChannelId + 1,
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        mIsRecord = Live.nativeStartRecord(mDeviceId, mChannelId, new File(folder, name).getPath()) == 0;
        return mIsRecord;
    }

    public void stopLiveRecord() {
        Live.nativeStopRecord(mDeviceId, mChannelId);
        mIsRecord = false;
    }

    private boolean ptz(int command) {
        return Live.nativePTZControl(mDeviceId, mChannelId, command) == 0;
    }

    public boolean ptzUp() {
        return ptz(InfoManager.PTZACTION_UP);
    }

    public boolean ptzDown() {
        return ptz(InfoManager.PTZACTION_DOWN);
    }

    public boolean ptzUpLeft() {
        return ptz(InfoManager.PTZACTION_UP_LEFT);
    }

    public boolean ptzUpRight() {
        return ptz(InfoManager.PTZACTION_UP_RIGHT);
    }

    public boolean ptzLeft() {
        return ptz(InfoManager.PTZACTION_LEFT);
    }

    public boolean ptzDownLeft() {
        return ptz(InfoManager.PTZACTION_DOWN_LEFT);
    }

    public boolean ptzDownRight() {
        return ptz(InfoManager.PTZACTION_DOWN_RIGHT);
    }

    public boolean ptzRight() {
        return ptz(InfoManager.PTZACTION_RIGHT);
    }

    public boolean ptzFocusFar() {
        return ptz(InfoManager.PTZACTION_FOCUS_ADD);
    }

    public boolean ptzFoucusNear() {
        return ptz(InfoManager.PTZACTION_FOCUS_SUBTRACT);
    }

    public boolean ptzZoomIn() {
        return ptz(InfoManager.PTZACTION_ZOOM_ADD);
    }

    public boolean ptzZoomOut() {
        return ptz(InfoManager.PTZACTION_ZOOM_SUBTRACT);
    }

    public boolean ptzIrisOpen() {
        return ptz(InfoManager.PTZACTION_APERTURE_ADD);
    }

    public boolean ptzIrisClose() {
        return ptz(InfoManager.PTZACTION_APERTURE_SUBTRACT);
    }

    public boolean ptzScanStart() {
        return ptz(InfoManager.PTZACTION_AUTO_OPEN);
    }

    public boolean ptzScanStop() {
        return ptz(InfoManager.PTZACTION_AUTO_CLOSE);
    }

    public boolean ptzStop() {
        return ptz(InfoManager.PTZACTION_STOP);
    }

    public boolean ptzPresetSet(int point) {
        return Live.nativePTZPreset(mDeviceId, mChannelId, InfoManager.PTZACTION_PRESET_SET, point) == 0;
    }

    public boolean ptzPresetInvoke(int point) {
        return Live.nativePTZPreset(mDeviceId, mChannelId, InfoManager.PTZACTION_PRESET_INVOKE, point) == 0;
    }

    /**
     * Reads the channel's on-screen display into getChannelRemoteManager().
     */
    public boolean getOSDInfo() {
        return Live.nativeGetChannelOSD(this, mDeviceId, mChannelId);
    }

    /**
     * Stores the on-screen display held in getChannelRemoteManager() on the recorder.
     */
    public boolean setOSDInfo() {
        return Live.nativeSetChannelOSD(mDeviceId, mChannelId, mChannelRemoteManager.getOSDChannelName(),
                mChannelRemoteManager.getOSDIsShowName(), mChannelRemoteManager.getOSDIsShowTime());
    }

    /**
     * Reads the encode of both streams and their abilities into getChannelRemoteManager().
     */
    public boolean getEncodeInfoSDK() {
        return Live.nativeGetChannelEncode(this, mDeviceId, mChannelId);
    }

    public boolean setEncodeInfoSDK(boolean mainAudio, int mainResolution, long mainFrameRate, long mainBitRate,
                                    boolean subAudio, int subResolution, long subFrameRate, long subBitRate) {
        return Live.nativeSetChannelEncode(mDeviceId, mChannelId, mainAudio, mainResolution, mainFrameRate,
                mainBitRate, subAudio, subResolution, subFrameRate, subBitRate);
    }

    /**
     * The recorded files of this channel that overlap the span (epoch millis). The device must be
     * open with its playback search open. Null on failure, an empty list when there are none.
     */
    public ArrayList<PlayBackFile> searchPlayBackFiles(long startMillis, long endMillis) {
        mPlayBackFiles = new ArrayList<PlayBackFile>();
        if (Live.nativeSearchPlayBackFiles(this, mDeviceId, mChannelId, startMillis, endMillis) < 0) {
            return null;
        }
        return mPlayBackFiles;
    }

    /**
     * Plays the file from its start; its frames feed getBitmap().
     */
    public boolean startPlayBack(PlayBackFile file) {
        if (Live.nativeStartPlayBack(this, mDeviceId, mChannelId, file.getStartTime(), file.getEndTime()) < 0) {
            return false;
        }
        mIsPlayBackOpen = true;
        mIsPlayBackPause = false;
        mIsPlayBackEnd = false;
        return true;
    }

    public boolean pausePlayBack() {
        if (Live.nativePausePlayBack(mDeviceId, mChannelId) < 0) {
            return false;
        }
        mIsPlayBackPause = true;
        return true;
    }

    public boolean restartPlayBack() {
        if (Live.nativeResumePlayBack(mDeviceId, mChannelId) < 0) {
            return false;
        }
        mIsPlayBackPause = false;
        return true;
    }

    /**
     * Moves to an absolute time (epoch millis) within the playing file.
     */
    public boolean seekPlayBack(long millis) {
        if (Live.nativeSeekPlayBack(mDeviceId, mChannelId, millis) < 0) {
            return false;
        }
        mIsPlayBackEnd = false;
        return true;
    }

    /**
     * The playing position (epoch millis), -1 when no file is playing.
     */
    public long getPlayBackTime() {
        return Live.nativeGetPlayBackTime(mDeviceId, mChannelId);
    }

    public boolean getIsPlayBackPause() {
        return mIsPlayBackPause;
    }

    public boolean getIsPlayBackEnd() {
        return mIsPlayBackEnd;
    }

    public boolean getIsPlayBackOpen() {
        return mIsPlayBackOpen;
    }

    public void closePlayBack() {
        Live.nativeStopPlayBack(mDeviceId, mChannelId);
        mIsPlayBackOpen = false;
        mIsPlayBackPause = false;
    }

    // SDK callbacks

    /**
     * A stream frame: width and height (2 bytes each) and the RGB picture, followed by the rest of
     * the stream payload. Every byte counts towards the bit rate.
     */
    public void frameCallback(byte[] frame) {
        int width = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
        int height = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = 4 + i * 3;
            pixels[i] = 0xff000000 | ((frame[p] & 0xff) << 16) | ((frame[p + 1] & 0xff) << 8) | (frame[p + 2] & 0xff);
        }
        mBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mBitRateLength.addAndGet(frame.length);
    }

    public void playBackEndCallback() {
        mIsPlayBackEnd = true;
    }

    public void playBackFileCallback(String fileName, long startTime, long endTime) {
        mPlayBackFiles.add(new PlayBackFile(fileName, startTime, endTime));
    }

    public void osdCallback(String channelName, boolean isShowName, boolean isShowTime) {
        mChannelRemoteManager.setOSDChannelName(channelName);
        mChannelRemoteManager.setOSDIsShowName(isShowName);
        mChannelRemoteManager.setOSDIsShowTime(isShowTime);
    }

    /**
     * One call per stream (0 main, 1 sub): the encode in use and what the stream can be set to.
     */
    public void encodeCallback(int stream, boolean audio, int resolution, long frameRate, long bitRate,
                               int[] resolutions, long[] bitRates, long maxFrameRate) {
        ChannelRemoteManager.Ability ability = mChannelRemoteManager.getCurAbllity();
        ChannelRemoteManager.EncodeCurentSel curentSel = mChannelRemoteManager.getEncodeCurentSel();
        EncodeProfile profile = stream == 0 ? ability.getMainProfile() : ability.getSubProfile();
        ChannelRemoteManager.EncodeSel encodeSel = stream == 0 ? curentSel.getMainEncodeSel() : curentSel.getSubEncodeSel();
        profile.getResolutionArrayList().clear();
        for (int r : resolutions) {
            profile.getResolutionArrayList().add(r);
        }
        profile.getBitRateArrayList().clear();
        for (long b : bitRates) {
            profile.getBitRateArrayList().add(b);
        }
        profile.setMaxFrameRate(maxFrameRate);
        ChannelRemoteManager.EncodeCFG cfg = encodeSel.getEncodeCFG();
        cfg.setAudio(audio);
        cfg.setResolution(resolution);
        cfg.setFrameRate(frameRate);
        cfg.setBitRate(bitRate);
        encodeSel.setResolutionSel(profile.getResolutionArrayList().indexOf(resolution));
    }

    /**
     * A recorded file found by searchPlayBackFiles; times are epoch millis.
     */
    public static class PlayBackFile {
        private String mFileName;
        private long mStartTime;
        private long mEndTime;

        public PlayBackFile(String fileName, long startTime, long endTime) {
            mFileName = fileName;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public String getFileName() {
            return mFileName;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mEndTime;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the IDs go into the parcel, as for Device.
        dest.writeInt(mDeviceId);
        dest.writeInt(mChannelId);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

        /**
         * Returns the registered channel with these IDs, or null when its device is not registered.
         */
        @Override
        public Channel createFromParcel(Parcel source) {
            int deviceId = source.readInt();
            int channelId = source.readInt();
            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            return device == null ? null : device.getChannelAtPosition(channelId);
        }
    };
}
