/*
 * Stand-in for the push provider (the cloud messaging service the app registers with under the
 * sender id GlobalApplication passes to PushManager). It hands out a registration id per sender
 * and delivers data messages pushed to an id to the listener the app set for it. The recorders
 * in the Live stand-in push their alarms here (Live.raiseAlarm).
 */
package com.elvoro.xenta.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushProvider {

    public interface Listener {
        void onMessage(Map<String, String> data);
    }

    private static final Map<String, String> sRegisterIds = new HashMap<String, String>();
    private static final Map<String, Listener> sListeners = new HashMap<String, Listener>();

    /** The id is kept: the same sender gets the same id again. */
    public static synchronized String register(String senderId) {
        String regId = sRegisterIds.get(senderId);
        if (regId == null) {
            regId = "REG-" + UUID.randomUUID().toString();
            sRegisterIds.put(senderId, regId);
        }
        return regId;
    }

    public static synchronized void setListener(String regId, Listener l) {
        sListeners.put(regId, l);
    }

    /** Delivers the message to the listener of that id; an id nobody listens on drops it. */
    public static void push(String regId, Map<String, String> data) {
        Listener l;
        synchronized (PushProvider.class) {
            l = sListeners.get(regId);
        }
        if (l != null) {
            l.onMessage(new HashMap<String, String>(data));
        }
    }
}
