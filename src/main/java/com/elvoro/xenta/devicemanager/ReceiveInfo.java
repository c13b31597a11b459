package com.elvoro.xenta.devicemanager;

import java.util.ArrayList;

/**
 * A reply to an e-mail query: the session UUID it answers and the recorders bound to the address.
 */
public class ReceiveInfo {
    private String mUUID = "";
    private ArrayList<UDPDeviceInfo> mUdpDeviceInfos = new ArrayList<UDPDeviceInfo>();

    public void setUUID(String UUID) {
        mUUID = UUID;
    }

    public String getUUID() {
        return mUUID;
    }

    public ArrayList<UDPDeviceInfo> getUdpDeviceInfos() {
        return mUdpDeviceInfos;
    }
}
