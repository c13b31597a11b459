/*
 * Stand-in for the push/registration server the app reaches over UDP (InfoManager.UDP_SERVER_IP,
 * Device.UDPRemovePushFromServer and Device.sendQueryToServer). It runs on loopback and speaks the
 * app's XML through the packet codec of the SDK stand-in (Live.nativeEncodeUDPPacket /
 * nativeDecodeUDPPacket):
 * - <action>cancel</action> with <uid>, <uidkey>: rspcode 0 when they are a recorder's push UID
 *   and key (stubs/data/recorders.properties: .push.uid, .push.key), else 1; an accepted cancel
 *   ends that recorder's alarm pushes (Live.cancelPush) until push is added again through the SDK;
 * - <action>query</action> with <e-mail>: the P2P recorders (those with a .uid) whose alarm mail
 *   goes to that address (.email.rec1..3), as <item>s of e-mail, uid, device_name, model_name.
 * Every reply echoes the request's <session>. Runs point the app at it with the system properties
 * xenta.udp.server.ip=127.0.0.1 and xenta.udp.server.port / xenta.udp.push.port = the port start returns.
 */
package com.elvoro.xenta.stub;

import com.elvoro.xenta.api.Live;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {

    private static DatagramSocket sSocket;
    private static final List<String> sCancelled = new ArrayList<String>();

    /** Starts on the given port (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        sCancelled.clear();
        final Properties recorders = recorders();
        final DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        sSocket = socket;
        Thread thread = new Thread("PushServer") {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        String request = new String(Live.nativeDecodeUDPPacket(packet.getData(), packet.getLength()),
                                StandardCharsets.UTF_8);
                        byte[] reply = Live.nativeEncodeUDPPacket(answer(request, recorders));
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public static synchronized void stop() {
        if (sSocket != null) {
            sSocket.close();
            sSocket = null;
        }
    }

    /** The push UIDs cancelled with rspcode 0 since start. */
    public static synchronized List<String> getCancelledUIDs() {
        return new ArrayList<String>(sCancelled);
    }

    private static String answer(String request, Properties p) {
        String action = tag(request, "action");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<pms version=\"1.0\">\n");
        sb.append("<action>").append(action).append("</action>\n");
        sb.append("<session>").append(tag(request, "session")).append("</session>\n");
        if ("cancel".equals(action)) {
            String uid = tag(request, "uid");
            String key = tag(request, "uidkey");
            int rspcode = 1;
            for (String id : p.getProperty("recorders").split(",")) {
                id = id.trim();
                if (!uid.isEmpty() && uid.equals(p.getProperty(id + ".push.uid"))
                        && key.equals(p.getProperty(id + ".push.key"))) {
                    rspcode = 0;
                    synchronized (PushServer.class) {
                        sCancelled.add(uid);
                    }
                    Live.cancelPush(uid);
                }
            }
            sb.append("<rspcode>").append(rspcode).append("</rspcode>\n");
        } else if ("query".equals(action)) {
            String email = tag(request, "e-mail");
            sb.append("<rspcode>0</rspcode>\n");
            for (String id : p.getProperty("recorders").split(",")) {
                id = id.trim();
                String uid = p.getProperty(id + ".uid", "");
                boolean bound = email.equals(p.getProperty(id + ".email.rec1"))
                        || email.equals(p.getProperty(id + ".email.rec2"))
                        || email.equals(p.getProperty(id + ".email.rec3"));
                if (!email.isEmpty() && bound && !uid.isEmpty()) {
                    sb.append("<item>\n");
                    sb.append("<e-mail>").append(escape(email)).append("</e-mail>\n");
                    sb.append("<uid>").append(escape(uid)).append("</uid>\n");
                    sb.append("<device_name>").append(escape(p.getProperty(id + ".name", ""))).append("</device_name>\n");
                    sb.append("<model_name>").append(escape(p.getProperty(id + ".model", ""))).append("</model_name>\n");
                    sb.append("</item>\n");
                }
            }
        } else {
            sb.append("<rspcode>1</rspcode>\n");
        }
        sb.append("</pms>");
        return sb.toString();
    }

    private static Properties recorders() throws IOException {
        Properties p = new Properties();
        InputStream in = PushServer.class.getResourceAsStream("/recorders.properties");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">",
                Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
