package com.elvoro.xenta.devicemanager;

/**
 * The remote settings of one channel as read from the recorder: the encode of its main and sub
 * stream with the abilities of each, and its on-screen display. Channel.getEncodeInfoSDK and
 * getOSDInfo fill it; Channel.clone copies it deeply.
 */
public class ChannelRemoteManager {
    /**
     * Labels of the resolution codes the recorder uses, indexed by code.
     */
    private static final String[] RESOLUTION_NAMES = {"CIF", "D1", "720P", "1080P"};

    private EncodeCurentSel mEncodeCurentSel = new EncodeCurentSel();
    private Ability mCurAbllity = new Ability();
    private String mOSDChannelName = "";
    private boolean mOSDIsShowName = false;
    private boolean mOSDIsShowTime = false;

    public static String getResolutionName(int resolution) {
        return RESOLUTION_NAMES[resolution];
    }

    public void clone(ChannelRemoteManager channelRemoteManager) {
        mEncodeCurentSel.clone(channelRemoteManager.getEncodeCurentSel());
        mCurAbllity.getMainProfile().clone(channelRemoteManager.getCurAbllity().getMainProfile());
        mCurAbllity.getSubProfile().clone(channelRemoteManager.getCurAbllity().getSubProfile());
        mOSDChannelName = channelRemoteManager.getOSDChannelName();
        mOSDIsShowName = channelRemoteManager.getOSDIsShowName();
        mOSDIsShowTime = channelRemoteManager.getOSDIsShowTime();
    }

    public EncodeCurentSel getEncodeCurentSel() {
        return mEncodeCurentSel;
    }

    public Ability getCurAbllity() {
        return mCurAbllity;
    }

    public String getOSDChannelName() {
        return mOSDChannelName;
    }

    public void setOSDChannelName(String OSDChannelName) {
        mOSDChannelName = OSDChannelName;
    }

    public boolean getOSDIsShowName() {
        return mOSDIsShowName;
    }

    public void setOSDIsShowName(boolean OSDIsShowName) {
        mOSDIsShowName = OSDIsShowName;
    }

    public boolean getOSDIsShowTime() {
        return mOSDIsShowTime;
    }

    public void setOSDIsShowTime(boolean OSDIsShowTime) {
        mOSDIsShowTime = OSDIsShowTime;
    }

    /**
     * The stream being edited (0 main, 1 sub) and the encode chosen for each stream.
     */
    public static class EncodeCurentSel {
        private int mStreamSel = 0;
        private EncodeSel mMainEncodeSel = new EncodeSel();
        private EncodeSel mSubEncodeSel = new EncodeSel();

        public void clone(EncodeCurentSel encodeCurentSel) {
            mStreamSel = encodeCurentSel.getStreamSel();
            mMainEncodeSel.clone(encodeCurentSel.getMainEncodeSel());
            mSubEncodeSel.clone(encodeCurentSel.getSubEncodeSel());
        }

        public int getStreamSel() {
            return mStreamSel;
        }

        public void setStreamSel(int streamSel) {
            mStreamSel = streamSel;
        }

        public EncodeSel getMainEncodeSel() {
            return mMainEncodeSel;
        }

        public EncodeSel getSubEncodeSel() {
            return mSubEncodeSel;
        }
    }

    /**
     * One stream's encode, with the position of its resolution in the profile's resolution list.
     */
    public static class EncodeSel {
        private int mResolutionSel = 0;
        private EncodeCFG mEncodeCFG = new EncodeCFG();

        public void clone(EncodeSel encodeSel) {
            mResolutionSel = encodeSel.getResolutionSel();
            mEncodeCFG.clone(encodeSel.getEncodeCFG());
        }

        public int getResolutionSel() {
            return mResolutionSel;
        }

        public void setResolutionSel(int resolutionSel) {
            mResolutionSel = resolutionSel;
        }

        public EncodeCFG getEncodeCFG() {
            return mEncodeCFG;
        }
    }

    /**
     * The values Channel.setEncodeInfoSDK sends for one stream: audio on, resolution code, frame
     * rate and bit rate (kbps).
     */
    public static class EncodeCFG {
        private Boolean mAudio = false;
        private int mResolution = 0;
        private long mFrameRate = 0;
        private long mBitRate = 0;

        public void clone(EncodeCFG encodeCFG) {
            mAudio = encodeCFG.getAudio();
            mResolution = encodeCFG.getResolution();
            mFrameRate = encodeCFG.getFrameRate();
            mBitRate = encodeCFG.getBitRate();
        }

        public Boolean getAudio() {
            return mAudio;
        }

        public void setAudio(Boolean audio) {
            mAudio = audio;
        }

        public int getResolution() {
            return mResolution;
        }

        public void setResolution(int resolution) {
            mResolution = resolution;
        }

        public long getFrameRate() {
            return mFrameRate;
        }

        public void setFrameRate(long frameRate) {
            mFrameRate = frameRate;
        }

        public long getBitRate() {
            return mBitRate;
        }

        public void setBitRate(long bitRate) {
            mBitRate = bitRate;
        }
    }

    /**
     * What the main and the sub stream can be set to.
     */
    public static class Ability {
        private EncodeProfile mMainProfile = new EncodeProfile();
        private EncodeProfile mSubProfile = new EncodeProfile();

        public EncodeProfile getMainProfile() {
            return mMainProfile;
        }

        public EncodeProfile getSubProfile() {
            return mSubProfile;
        }
    }
}
