/*
 * Stand-in for the update server behind InfoManager.UPDATE_VERSION_URL
 * (http://<server>/xenta/version.json): a small HTTP server on loopback that serves
 * /xenta/version.json ({"versionCode":..,"versionName":".."}) and the apk next to it
 * (/xenta/xenta.apk). Runs point the app at it with the system property xenta.update.url
 * (see getVersionUrl()).
 */
package com.elvoro.xenta.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    private static HttpServer sServer;
    private static int sVersionCode = 2;
    private static String sVersionName = "1.1";
    private static byte[] sApk = "PK\u0003\u0004 xenta 1.1 package".getBytes(StandardCharsets.ISO_8859_1);

    /** Starts on the given port (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/xenta/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json;
                synchronized (UpdateServer.class) {
                    json = "{\"versionCode\":" + sVersionCode + ",\"versionName\":\"" + sVersionName + "\"}";
                }
                reply(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        sServer.createContext("/xenta/xenta.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] apk;
                synchronized (UpdateServer.class) {
                    apk = sApk;
                }
                reply(exchange, "application/vnd.android.package-archive", apk);
            }
        });
        sServer.start();
        return getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static int getPort() {
        return sServer.getAddress().getPort();
    }

    /** The value for the system property xenta.update.url. */
    public static synchronized String getVersionUrl() {
        return "http://127.0.0.1:" + getPort() + "/xenta/version.json";
    }

    /** The version the server offers. */
    public static synchronized void setVersion(int versionCode, String versionName) {
        sVersionCode = versionCode;
        sVersionName = versionName;
    }

    public static synchronized byte[] getApk() {
        return sApk;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
