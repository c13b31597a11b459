/*
 * Holds the settings for one device: name, numeric ID, address and port kept as strings, login
 * name and password, channel count, registration mode, several identifier and email strings, a
 * push flag, and a push UID, handle and key. The field initializers give empty strings and -1
 * handles. The no-argument constructor then replaces some of them with fixed defaults, the long
 * constructor sets every field except the user ID, and clone copies another instance's values
 * through the getters and setters. The user ID has no setter and no constructor parameter; it
 * starts at -1, and initUserId returns it to -1.
 */
package com.elvoro.xenta.devicemanager;

public class DeviceInfo {
    private String mDeviceName = "";
    private String mDeviceIpAddress = "";
    private String mDevicePort = "";
    private String mPassword = "";
    /**
     * getUserID reads this field and initUserId resets it. Neither constructor nor clone writes
     * it.
     */
    private int mUserID = -1;
    private String mUserName = "";
    private int mChannelCount = 0;
    private int mRegMode = 1;
    private String mDeviceUid = "";
    private String mDeviceEmail = "";
    private String mDeviceEmailUID = "";
    private Boolean mIsPushOn = false;
    private String mPushUID = "";
    private int mPushHandle = -1;
    private String mPushUIDKey = "";
    private int mDeviceType = 0;
    /**
     * Unlike the other fields this has no initializer, so it is 0 until a constructor body runs.
     * Both constructors assign it, the default one to -101.
     */
    private int mDeviceID;

    /**
     * Replaces some initializer values. For example, new DeviceInfo() yields name "My Device",
     * port "9000", user "admin", ID -101 and registration mode 1. The address and all identifier
     * and push strings stay empty, and the push handle stays -1.
     */
    public DeviceInfo() {
        mDeviceName = "My Device";
        mDeviceID = -101;
        mDeviceIpAddress = "";
        mDevicePort = "9000";
        mPassword = "12345";
        mUserID = -1;
        mUserName = "admin";
        mChannelCount = 0;
        mRegMode =  1;
        mDeviceUid = "";
        mDeviceEmail = "";
        mDeviceEmailUID = "";
        mIsPushOn = false;
        mDeviceType = 0;
        mPushUID = "";
        mPushHandle = -1;
        mPushUIDKey = "";
    }

    /**
     * The parameter order is not the field order: deviceEmailUID comes after isPushOn, and
     * pushHandle sits between two Strings. Because so many parameters are Strings, swapped
     * arguments compile without error. mUserID is not a parameter and keeps its initial -1.
     */
    public DeviceInfo(String deviceName, int deviceID, String deviceIpAddress,
                      String devicePort, String deviceUid, String deviceEmail,
                      String userName, String password, int channelNum,
                      int regMode, Boolean isPushOn, String deviceEmailUID,
                      int deviceType, String pushUID, int pushHandle,String pushUIDKey) {
        mDeviceName = deviceName;
        mDeviceID = deviceID;
        mDeviceIpAddress = deviceIpAddress;
        mDevicePort = devicePort;
        mUserName = userName;
        mPassword = password;
        mChannelCount = channelNum;
        mRegMode = regMode;
        mDeviceUid =  deviceUid;
        mDeviceEmail = deviceEmail;
        mDeviceEmailUID = deviceEmailUID;
        mIsPushOn = isPushOn;
        mDeviceType = deviceType;
        mPushUID = pushUID;
        mPushHandle = pushHandle;
        mPushUIDKey = pushUIDKey;
    }

    /**
     * Copies every field except mUserID from the given instance, so this object's user ID stays as
     * it was. A null argument throws NullPointerException at the first getter, before anything
     * changes.
     */
    public void clone(DeviceInfo deviceInfo) {
            setDeviceName(deviceInfo.getDeviceName());
            setDeviceID(deviceInfo.getDeviceID());
            setRegMode(deviceInfo.getRegMode());
            setDeviceUid(deviceInfo.getDeviceUid());
            setDeviceEmail(deviceInfo.getDeviceEmail());
            setDeviceEmailUID(deviceInfo.getDeviceEmailUID());
            setDeviceIpAddress(deviceInfo.getDeviceIpAddress());
            setDevicePort(deviceInfo.getDevicePort());
            setUserName(deviceInfo.getUserName());
            setPassword(deviceInfo.getPassword());
            setChannelCount(deviceInfo.getChannelCount());
            setIsPushOn(deviceInfo.getIsPushOn());
            setDeviceType(deviceInfo.getDeviceType());
            setPushHandle(deviceInfo.getPushHandle());
            setPushUID(deviceInfo.getPushUID());
            setPushUIDKey(deviceInfo.getPushUIDKey());
    }

    public int getChannelCount() {
        return mChannelCount;
    }

	public String getPassword() {
        return mPassword;
    }

	public String getDevicePort() {
        return mDevicePort;
    }

	public int getUserID() {
        return mUserID;
    }

	public String getUserName() {
        return mUserName;
    }

    /**
     * The only write to mUserID after construction. It restores the -1 the field starts with.
     */
    public void initUserId() {
        mUserID = -1;
    }

	public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
    }

	public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

	public void setDevicePort(String mDevicePort) {
        this.mDevicePort = mDevicePort;
    }

	public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	public String getDeviceIpAddress() {
		return mDeviceIpAddress;
	}

	public void setDeviceIpAddress(String mDeviceIpAddress) {
		this.mDeviceIpAddress = mDeviceIpAddress;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(int mDeviceID) {
		this.mDeviceID = mDeviceID;
	}

    public int getRegMode() {
        return mRegMode;
    }

    public void setRegMode(int mRegMode) {
        this.mRegMode = mRegMode;
    }

    public String getDeviceUid() {
		return mDeviceUid;
	}

	public void setDeviceUid(String mDeviceUid) {
		this.mDeviceUid = mDeviceUid;
	}

	public String getDeviceEmail() {
		return mDeviceEmail;
	}

	public void setDeviceEmail(String deviceEmail) {
		mDeviceEmail = deviceEmail;
	}

	public String getDeviceEmailUID() {
		return mDeviceEmailUID;
	}

	public void setDeviceEmailUID(String deviceEmailUID) {
		mDeviceEmailUID = deviceEmailUID;
	}

    /**
     * Returns a boxed Boolean. Null can be stored through the constructor or the setter, and
     * unboxing it in a caller would then throw NullPointerException.
     */
    public Boolean getIsPushOn() {
        return mIsPushOn;
    }

    public void setIsPushOn(Boolean isPushOn) {
        mIsPushOn = isPushOn;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public String getPushUID() {
        return mPushUID;
    }

    public void setPushUID(String pushUID) {
        mPushUID = pushUID;
    }

    public int getPushHandle() {
        return mPushHandle;
    }

    /**
     * Stores its argument as the push handle that getPushHandle returns; clone passes it the
     * source's getPushHandle value.
     */
    public void setPushHandle(int deviceType) {
        mPushHandle = deviceType;
    }

    public String getPushUIDKey() {
        return mPushUIDKey;
    }

    /**
     * Last value clone copies. A new field needs its own line in clone; otherwise copies keep this
     * object's previous value for it.
     */
    public void setPushUIDKey(String pushUIDKey) {
        mPushUIDKey = pushUIDKey;
    }
}
