package com.elvoro.xenta.devicemanager;

import java.util.UUID;

/**
 * One e-mail query to the push server: which recorders are bound to this e-mail address. The
 * query carries a new session UUID, and the reply must echo it (Device.UDPResponse).
 */
public class SendInfo {
    private String mServerAddress;
    private int mServerPort;
    private String mEmail;
    private String mUUID;

    public SendInfo(String serverAddress, int serverPort, String email) {
        mServerAddress = serverAddress;
        mServerPort = serverPort;
        mEmail = email;
        mUUID = UUID.randomUUID().toString();
    }

    /**
     * Same layout as the cancel request in Device.UDPRemovePushFromServer, with the action "query".
     */
    public String getQueryXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<pms version=\"1.0\">\n");
        sb.append("<action>query</action>\n");
        sb.append("<session>").append(mUUID).append("</session>\n");
        sb.append("<e-mail>").append(mEmail).append("</e-mail>\n");
        sb.append("</pms>");
        return sb.toString();
    }

    public String getServerAdrress() {
        return mServerAddress;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public String getUUID() {
        return mUUID;
    }
}
