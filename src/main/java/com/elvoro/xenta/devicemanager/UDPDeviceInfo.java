package com.elvoro.xenta.devicemanager;

/**
 * One recorder in an e-mail query reply: the e-mail it is bound to, its UID, name and model.
 */
public class UDPDeviceInfo {
    private String mDeviceEmail = "";
    private String mDeviceUID = "";
    private String mDeviceName = "";
    private String mDeviceModel = "";

    public void setDeviceEmail(String deviceEmail) {
        mDeviceEmail = deviceEmail;
    }

    public void setDeviceUID(String deviceUID) {
        mDeviceUID = deviceUID;
    }

    public String getDeviceUID() {
        return mDeviceUID;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }
}
