package com.elvoro.xenta.devicemanager;

import java.util.ArrayList;

/**
 * What one stream of a channel can be set to: its resolution codes (see
 * ChannelRemoteManager.getResolutionName), its bit rates in kbps and its highest frame rate.
 */
public class EncodeProfile {
    private ArrayList<Integer> mResolutions = new ArrayList<Integer>();
    private ArrayList<Long> mBitRates = new ArrayList<Long>();
    private long mMaxFrameRate = 0;

    /**
     * Copies the lists element by element, so the two profiles share no list.
     */
    public void clone(EncodeProfile encodeProfile) {
        mResolutions = new ArrayList<Integer>(encodeProfile.getResolutionArrayList());
        mBitRates = new ArrayList<Long>(encodeProfile.getBitRateArrayList());
        mMaxFrameRate = encodeProfile.getMaxFrameRate();
    }

    public ArrayList<Integer> getResolutionArrayList() {
        return mResolutions;
    }

    public ArrayList<Long> getBitRateArrayList() {
        return mBitRates;
    }

    public void setMaxFrameRate(long maxFrameRate) {
        mMaxFrameRate = maxFrameRate;
    }

    public long getMaxFrameRate() {
        return mMaxFrameRate;
    }
}
