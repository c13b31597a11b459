/*
 * Holds one set of device values as a mutable object: a serial number string, three Boolean flags,
 * several counts, a channel-type array and a group of integer ability fields. It can be filled in
 * three ways. The no-argument constructor gives neutral defaults. The long constructor or
 * setDeviceCallbackInfo assign every field at once. cloneDeviceCallback copies another instance
 * field by field through the getters and setters. No value is checked or converted on the way in,
 * and none of these paths copies the channel-type array, so every holder of that array sees later
 * writes to its elements.
 */
package com.elvoro.xenta.devicemanager;

public class DeviceCallbackInfo {
    private final static String TAG = "DeviceCallbackInfo";
    private String mSerialNumberString;//序列号
    private Boolean mCanPush;           //是否可以手机推送
    private int mAlarmOutPortNum;  //报警输出
    private int mDiskNum;          //硬盘数目
    private int mChannelNum;        //通道个数
    private int mStartChannel;       //开始通道号
    private int mAudioChannelNum;  //音频通道 号
    private int mIPChannelNum;
    private Boolean mBSDCard;
    private Boolean mBPTZ;
    /**
     * Holds whatever array was last passed in, so its length is not fixed to the 4 elements the
     * no-argument constructor allocates, and it can be null if null was supplied.
     */
    private int mChannelTypes[];
    private int mNorm;
    private int m485;
    private int mIframePreview;
    private int mIframeReplay;
    private int mFDAbaility;
    private int mVTAbaility;
    private int mIDAbaility;
    private int mEmailTestAbality;
    private int mRecFileScheduleAbility;
    private int mDownloadCutAbility;
    /**
     * Each field has to appear in the no-argument constructor, the long constructor,
     * setDeviceCallbackInfo and cloneDeviceCallback, as well as in a getter and setter. A field
     * left out of cloneDeviceCallback keeps its old value in the copy without any error.
     */
    private int mNotransFrame;

    /**
     * Gives a neutral starting state: an empty serial string, every Boolean false rather than
     * null, every count and ability zero, and a new zero-filled channel-type array, so no getter
     * returns null on a default instance.
     */
    public DeviceCallbackInfo() {
        mSerialNumberString = "";
        mCanPush = false;
        mAlarmOutPortNum = 0;
        mDiskNum = 0;
        mChannelNum = 0;
        mStartChannel = 0;
        mAudioChannelNum = 0;//音频个数
        mIPChannelNum = 0;
        mBSDCard = false;
        mBPTZ = false;
        // Nothing ties this length to mChannelNum. For example, calling setChannelNum(8) later
        // still leaves this array at 4 elements.
        mChannelTypes = new int[4];
        mNorm = 0;
        m485 = 0;
        mIframePreview = 0;
        mIframeReplay = 0;
        mFDAbaility = 0;
        mVTAbaility = 0;
        mIDAbaility = 0;
        mEmailTestAbality = 0;
        mRecFileScheduleAbility = 0;
        mDownloadCutAbility = 0;
        mNotransFrame = 0;
    }

    /**
     * The parameter order differs from the field order: the three Boolean flags and channelTypes
     * come before the counts. Many adjacent int parameters can be swapped without a compile error.
     * Boolean arguments may be null and are stored as given.
     */
    public DeviceCallbackInfo(String cSerialNumber, Boolean bSDCard,
                              Boolean bPTZ, Boolean canPush, int channelTypes[], int iAlarmOutPortNum,
                              int iDiskNum, int iChannelNum, int iStartChannel,
                              int iAudioChannelNum, int iIPChannelNum,
                              int iNorm, int i485,
                              int iIframePreview, int iIframeReplay,
                              int iFDAbaility, int iVTAbaility, int iIDAbaility,
                              int iEmailTestAbality, int iRecFileScheduleAbility,
                              int iDownloadCutAbility, int iNotransFrame) {
        mSerialNumberString = cSerialNumber;
        mCanPush = canPush;
        mAlarmOutPortNum = iAlarmOutPortNum;
        mDiskNum = iDiskNum;
        mChannelNum = iChannelNum;
        mStartChannel = iStartChannel;
        mAudioChannelNum = iAudioChannelNum;
        mIPChannelNum = iIPChannelNum;
        mBSDCard = bSDCard;
        mBPTZ = bPTZ;
        // Keeps the caller's array by reference, so later writes to its elements by the caller
        // change what getChannelTypes returns.
        mChannelTypes = channelTypes;;
        mNorm = iNorm;
        m485 = i485;
        mIframePreview = iIframePreview;
        mIframeReplay = iIframeReplay;
        mFDAbaility = iFDAbaility;
        mVTAbaility = iVTAbaility;
        mIDAbaility = iIDAbaility;
        mEmailTestAbality = iEmailTestAbality;
        mRecFileScheduleAbility = iRecFileScheduleAbility;
        mDownloadCutAbility = iDownloadCutAbility;
        mNotransFrame = iNotransFrame;
    }

    /**
     * Copies each value from the given instance into this one through matching getter and setter
     * pairs, in field order. A null argument throws NullPointerException at the first getter call,
     * before any field changes.
     */
    public void cloneDeviceCallback(DeviceCallbackInfo deviceCallbackInfo) {
        setSerialNumberString(deviceCallbackInfo.getSerialNumberString());
        setCanPush(deviceCallbackInfo.getCanPush());
        setAlarmOutPortNum(deviceCallbackInfo.getAlarmOutPortNum());
        setDiskNum(deviceCallbackInfo.getDiskNum());
        setChannelNum(deviceCallbackInfo.getChannelNum());
        setStartChannel(deviceCallbackInfo.getStartChannel());
        setAudioChannelNum(deviceCallbackInfo.getAudioChannelNum());
        setIPChannelNum(deviceCallbackInfo.getIPChannelNum());
        setBSDCard(deviceCallbackInfo.getBSDCard());
        setBPTZ(deviceCallbackInfo.getBPTZ());
        // After this line both objects share one array. Writing element 0 through either object's
        // getChannelTypes changes it for both.
        setChannelTypes(deviceCallbackInfo.getChannelTypes());
        setNorm(deviceCallbackInfo.getNorm());
        set485(deviceCallbackInfo.get485());
        setIframePreview(deviceCallbackInfo.getIframePreview());
        setIframeReplay(deviceCallbackInfo.getIframeReplay());
        setFDAbaility(deviceCallbackInfo.getFDAbaility());
        setVTAbaility(deviceCallbackInfo.getVTAbaility());
        setIDAbaility(deviceCallbackInfo.getIDAbaility());
        setEmailTestAbality(deviceCallbackInfo.getEmailTestAbality());
        setRecFileScheduleAbility(deviceCallbackInfo.getRecFileScheduleAbility());
        setDownloadCutAbility(deviceCallbackInfo.getDownloadCutAbility());
        setNotransFrame(deviceCallbackInfo.getNotransFrame());
    }

    /**
     * Reassigns every field of an existing instance, with the same parameter order and behaviour
     * as the long constructor, so a caller can refill one object instead of creating a new one.
     * Fields that should not change must still be passed their current values.
     */
    public void setDeviceCallbackInfo(String cSerialNumber, Boolean bSDCard,
                              Boolean bPTZ, Boolean canPush, int channelTypes[], int iAlarmOutPortNum,
                              int iDiskNum, int iChannelNum, int iStartChannel,
                              int iAudioChannelNum, int iIPChannelNum,
                              int iNorm, int i485,
                              int iIframePreview, int iIframeReplay,
                              int iFDAbaility, int iVTAbaility, int iIDAbaility,
                              int iEmailTestAbality, int iRecFileScheduleAbility,
                              int iDownloadCutAbility, int iNotransFrame) {
        mSerialNumberString = cSerialNumber;
        mCanPush = canPush;
        mAlarmOutPortNum = iAlarmOutPortNum;
        mDiskNum = iDiskNum;
        mChannelNum = iChannelNum;
        mStartChannel = iStartChannel;
        mAudioChannelNum = iAudioChannelNum;
        mIPChannelNum = iIPChannelNum;
        mBSDCard = bSDCard;
        mBPTZ = bPTZ;
        // Shares the caller's array in the same way as the constructor does.
        mChannelTypes = channelTypes;;
        mNorm = iNorm;
        m485 = i485;
        mIframePreview = iIframePreview;
        mIframeReplay = iIframeReplay;
        mFDAbaility = iFDAbaility;
        mVTAbaility = iVTAbaility;
        mIDAbaility = iIDAbaility;
        mEmailTestAbality = iEmailTestAbality;
        mRecFileScheduleAbility = iRecFileScheduleAbility;
        mDownloadCutAbility = iDownloadCutAbility;
        mNotransFrame = iNotransFrame;
    }

    public String getSerialNumberString() {
        return mSerialNumberString;
    }

    public void setSerialNumberString(String serialNumberString) {
        mSerialNumberString = serialNumberString;
    }

    /**
     * Returns the wrapper object, which is null only if null was stored. A caller that unboxes it,
     * as in if (getCanPush()), would then throw NullPointerException.
     */
    public Boolean getCanPush() {
        return mCanPush;
    }

    public void setCanPush(Boolean canPush) {
        mCanPush = canPush;
    }

    public int getAlarmOutPortNum() {
        return mAlarmOutPortNum;
    }

    public void setAlarmOutPortNum(int iAlarmOutPortNum) {
        this.mAlarmOutPortNum = iAlarmOutPortNum;
    }

    public int getDiskNum() {
        return mDiskNum;
    }

    public void setDiskNum(int iDiskNum) {
        this.mDiskNum = iDiskNum;
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    public void setChannelNum(int iChannelNum) {
        this.mChannelNum = iChannelNum;
    }

    public int getStartChannel() {
        return mStartChannel;
    }

    public void setStartChannel(int iStartChannel) {
        this.mStartChannel = iStartChannel;
    }

    public int getAudioChannelNum() {
        return mAudioChannelNum;
    }

    public void setAudioChannelNum(int iAudioChannelNum) {
        this.mAudioChannelNum = iAudioChannelNum;
    }

    public int getIPChannelNum() {
        return mIPChannelNum;
    }

    public void setIPChannelNum(int iIPChannelNum) {
        this.mIPChannelNum = iIPChannelNum;
    }

    /**
     * Behaves like getCanPush: the Boolean wrapper is returned as stored, including null.
     */
    public Boolean getBSDCard() {
        return mBSDCard;
    }

    public void setBSDCard(Boolean BSDCard) {
        this.mBSDCard = BSDCard;
    }

    /**
     * Same wrapper behaviour as getCanPush and getBSDCard.
     */
    public Boolean getBPTZ() {
        return mBPTZ;
    }

    public void setBPTZ(Boolean bPTZ) {
        this.mBPTZ = bPTZ;
    }

    /**
     * Returns the internal array itself, so a caller can change this object's channel types by
     * writing to the result.
     */
    public int[] getChannelTypes() {
        return mChannelTypes;
    }

    /**
     * Stores the reference without copying it or checking its length. Null is accepted and is
     * later returned unchanged by getChannelTypes.
     */
    public void setChannelTypes(int[] channelTypes) {
        this.mChannelTypes = channelTypes;
    }

    public int getNorm() {
        return mNorm;
    }

    public void setNorm(int iNorm) {
        this.mNorm = iNorm;
    }

    /**
     * Like the ability fields below, this int is stored and returned with no range check.
     */
    public int get485() {
        return m485;
    }

    public void set485(int i485) {
        this.m485 = i485;
    }

    public int getIframePreview() {
        return mIframePreview;
    }

    public void setIframePreview(int iIframePreview) {
        this.mIframePreview = iIframePreview;
    }

    public int getIframeReplay() {
        return mIframeReplay;
    }

    public void setIframeReplay(int iIframeReplay) {
        this.mIframeReplay = iIframeReplay;
    }

    public int getFDAbaility() {
        return mFDAbaility;
    }

    public void setFDAbaility(int iFDAbaility) {
        this.mFDAbaility = iFDAbaility;
    }

    public int getVTAbaility() {
        return mVTAbaility;
    }

    public void setVTAbaility(int iVTAbaility) {
        this.mVTAbaility = iVTAbaility;
    }

    public int getIDAbaility() {
        return mIDAbaility;
    }

    public void setIDAbaility(int iIDAbaility) {
        this.mIDAbaility = iIDAbaility;
    }

    public int getEmailTestAbality() {
        return mEmailTestAbality;
    }

    public void setEmailTestAbality(int iEmailTestAbality) {
        this.mEmailTestAbality = iEmailTestAbality;
    }

    public int getRecFileScheduleAbility() {
        return mRecFileScheduleAbility;
    }

    public void setRecFileScheduleAbility(int iRecFileScheduleAbility) {
        this.mRecFileScheduleAbility = iRecFileScheduleAbility;
    }

    public int getDownloadCutAbility() {
        return mDownloadCutAbility;
    }

    public void setDownloadCutAbility(int iDownloadCutAbility) {
        this.mDownloadCutAbility = iDownloadCutAbility;
    }

    public int getNotransFrame() {
        return mNotransFrame;
    }

    /**
     * Last value handled by both cloneDeviceCallback and setDeviceCallbackInfo. Any new field
     * belongs after it in both methods.
     */
    public void setNotransFrame(int iNotransFrame) {
        this.mNotransFrame = iNotransFrame;
    }
}
