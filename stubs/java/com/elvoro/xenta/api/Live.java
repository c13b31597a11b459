/*
 * Stand-in for the recorder vendor's native SDK (a JNI library that doesn't exist here) and for the
 * recorders behind it. It simulates the recorders listed in stubs/data/recorders.properties: an open
 * checks the address and port or the UID and the login, each open device keeps its state, settings
 * that are set are stored on the recorder and read back, live and playback streams send generated
 * frames from their own threads, recordings are written to the given files, and the app is called
 * back the way the SDK calls it (Device, Channel and GlobalAppManager callbacks).
 * The methods under "Test and run controls" are not SDK calls: tests and runs use them to act on the
 * simulated recorders (drop a link, raise an alarm, look at what a recorder received); the push server
 * stand-in uses cancelPush when it accepts a cancel.
 */
package com.elvoro.xenta.api;

import android.util.Log;

import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.stub.PushProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps a static list of Recorder objects read from the recorders.properties resource and a map
 * from the app's deviceId to a Session. Each Session ties the opened recorder to the Device that
 * gets callbacks, and holds the config, PTZ and search flags and the running live and playback
 * threads of each channel. Many native* calls first check that the Session exists and its
 * recorder's link is up, and some also need a flag set beforehand: record, e-mail, disk and
 * system-info calls need nativeOpenConfig, PTZ moves need nativePTZOpen, and file search needs
 * nativePlayBackSearchOpen. Device, live and playback handles all come from one counter.
 * LiveStream and PlayBackStream are daemon threads that touch shared state only inside
 * synchronized (Live.class), the lock the static methods hold, and stop once their running flag is
 * cleared; they hand frames to the Channel callback outside that lock.
 */
public class Live {
    private static final String TAG = "Live";
    /** Picture size of a generated frame per resolution code (0 CIF, 1 D1, 2 720P, 3 1080P), 1/16 of the real one. */
    private static final int[] FRAME_WIDTH = {22, 44, 80, 120};
    private static final int[] FRAME_HEIGHT = {18, 36, 45, 67};
    /** Streams send at most this many frames a second; a frame carries the bytes of the skipped ones. */
    private static final int MAX_SENT_FPS = 5;
    private static final long PLAYBACK_TICK = 200;
    /** Audio a live stream adds while its sound is on and its encode has audio (G.711). */
    private static final long AUDIO_KBPS = 64;
    private static final Charset GBK = Charset.forName("GBK");

    private static final List<Recorder> sRecorders = new ArrayList<>();
    private static final Map<Integer, Session> sSessions = new HashMap<>();
    private static String[] sAlarmNames;
    private static String sAlarmSound;
    private static GlobalAppManager sSearchCallback;
    private static Thread sSearchThread;
    private static int sNextHandle = 1;

    static {
        load();
    }

    // ---- device ----

    /** A new process has no open devices: whatever earlier runs left open is dropped silently. */
    public static synchronized void nativeInit() {
        closeAll();
    }

    public static synchronized int nativeOpenDevice(Device device, String addrOrUid, String port, String user,
                                                    String password, int deviceId, int regMode) {
        closeSession(deviceId);
        Recorder rec = null;
        for (Recorder r : sRecorders) {
            if (regMode == Device.REMODE_IP ? !r.address.isEmpty() && r.address.equals(addrOrUid) && r.port.equals(port)
                    : !r.uid.isEmpty() && r.uid.equals(addrOrUid)) {
                rec = r;
                break;
            }
        }
        if (rec == null || !rec.linkUp || !rec.user.equals(user) || !rec.password.equals(password)) {
            Log.e(TAG, "open " + addrOrUid + " refused");
            return -1;
        }
        Session s = new Session(device, rec, sNextHandle++);
        sSessions.put(deviceId, s);
        int iframe = rec.iframe ? 1 : 0;
        device.deviceOpenCallback(rec.serial, false, rec.ptz, rec.push, new int[rec.channels], 0, rec.hdds.length,
                rec.channels, 0, rec.channels, 0, 0, 0, iframe, iframe, 0, 0, 0, 0, 0, 0, 0);
        for (int ch = 0; ch < rec.channels; ch++) {
            device.deviceCameraCallback(ch, rec.videoLost.contains(ch), rec.subStream);
        }
        return s.handle;
    }

    public static synchronized int nativeCloseDevice(int deviceId) {
        return closeSession(deviceId) ? 0 : -1;
    }

    public static synchronized int nativeIsDeviceOpen(int deviceId) {
        Session s = sSessions.get(deviceId);
        return s == null ? -1 : s.handle;
    }

    public static synchronized int nativeGetDeviceType(int deviceId) {
        Session s = open(deviceId);
        return s == null ? -1 : s.rec.arm ? 1 : 0;
    }

    public static synchronized int nativeDeviceIsSupIframe(int deviceId) {
        Session s = open(deviceId);
        return s == null ? -1 : s.rec.iframe ? 0 : 1;
    }

    public static synchronized int nativeSetDeviceIFramePreview(int deviceId, int on) {
        Session s = open(deviceId);
        if (s == null || !s.rec.iframe) {
            return -1;
        }
        s.iframePreview = on == 1;
        return 0;
    }

    public static synchronized int nativeSupportIFrameReplay(int deviceId) {
        return nativeDeviceIsSupIframe(deviceId);
    }

    public static synchronized int nativeSetDeviceIFramePlayback(int deviceId, int on) {
        Session s = open(deviceId);
        return s == null || !s.rec.iframe ? -1 : 0;
    }

    public static synchronized int nativePTZOpen(int deviceId) {
        Session s = open(deviceId);
        if (s == null || !s.rec.ptz) {
            return -1;
        }
        s.ptzOpen = true;
        return 0;
    }

    public static synchronized int nativePTZClose(int deviceId) {
        Session s = sSessions.get(deviceId);
        if (s == null || !s.ptzOpen) {
            return -1;
        }
        s.ptzOpen = false;
        return 0;
    }

    public static synchronized int nativeOpenConfig(int deviceId) {
        Session s = open(deviceId);
        if (s == null) {
            return -1;
        }
        s.configOpen = true;
        return 0;
    }

    public static synchronized int nativeIsOpenConfig(int deviceId) {
        Session s = sSessions.get(deviceId);
        return s != null && s.configOpen ? 0 : -1;
    }

    public static synchronized int nativeCloseConfig(int deviceId) {
        Session s = sSessions.get(deviceId);
        if (s == null || !s.configOpen) {
            return -1;
        }
        s.configOpen = false;
        return 0;
    }

    // ---- remote config (needs the config open) ----

    public static synchronized boolean nativeGetDeviceRecordInfos(int deviceId) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        Recorder r = s.rec;
        s.device.recordGetCallback(r.recOverwrite, r.recLength, r.recPost, r.recPre);
        return true;
    }

    public static synchronized boolean nativeSetDeviceRecordInfos(int deviceId, boolean overwrite, int recordLength,
                                                                  int postRecord, boolean preRecord) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        Recorder r = s.rec;
        r.recOverwrite = overwrite;
        r.recLength = recordLength;
        r.recPost = postRecord;
        r.recPre = preRecord;
        return true;
    }

    public static synchronized boolean nativeGetDeviceEmailInfos(int deviceId) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        Recorder r = s.rec;
        s.device.emailGetCallback(r.mailSender, r.mailPassword, r.mailRec[0], r.mailRec[1], r.mailRec[2],
                r.mailServer, r.mailPort, r.mailSsl, r.mailAttach, r.mailInterval);
        return true;
    }

    public static synchronized boolean nativeSetDeviceEmailInfos(int deviceId, boolean ssl, String smtpServer, int smtpPort,
                                                                 String sender, String password, String rec1, String rec2,
                                                                 String rec3, boolean attachImage, int interval) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        Recorder r = s.rec;
        r.mailSsl = ssl;
        r.mailServer = smtpServer;
        r.mailPort = smtpPort;
        r.mailSender = sender;
        r.mailPassword = password;
        r.mailRec = new String[]{rec1, rec2, rec3};
        r.mailAttach = attachImage;
        r.mailInterval = interval;
        return true;
    }

    public static synchronized boolean nativeGetDeviceHDDInfos(int deviceId) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        for (String[] d : s.rec.hdds) {
            s.device.hddCallback(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Boolean.parseBoolean(d[2]),
                    Boolean.parseBoolean(d[3]), Integer.parseInt(d[4]));
        }
        return true;
    }

    public static synchronized boolean nativeGetDeviceSystemInfos(int deviceId) {
        Session s = config(deviceId);
        if (s == null) {
            return false;
        }
        Recorder r = s.rec;
        s.device.systemCallback(r.name.getBytes(GBK), r.model, r.serial, r.buildDay, r.hwVersion, r.cfgVersion,
                r.fwVersion, r.detail);
        return true;
    }

    // ---- push and arming ----

    public static synchronized int nativeAddPushTokenToServer(int deviceId, String pushRegisterId) {
        Session s = open(deviceId);
        if (s == null || !s.rec.push) {
            return -1;
        }
        s.rec.pushTokens.add(pushRegisterId);
        return 0;
    }

    public static synchronized int nativeRemovePushTokenFromServer(int deviceId, String pushRegisterId) {
        Session s = open(deviceId);
        if (s == null || !s.rec.push) {
            return -1;
        }
        s.rec.pushTokens.remove(pushRegisterId);
        return 0;
    }

    public static synchronized String nativeGetPushUID(int deviceId) {
        Session s = open(deviceId);
        return s == null ? "" : s.rec.pushUid;
    }

    public static synchronized int nativeGetPushHandle(int deviceId) {
        Session s = open(deviceId);
        return s == null ? -1 : s.rec.pushHandle;
    }

    public static synchronized String nativeGetPushUIDKey(int deviceId) {
        Session s = open(deviceId);
        return s == null ? "" : s.rec.pushKey;
    }

    public static synchronized int nativeGetArmTypeFromServer(int deviceId) {
        Session s = open(deviceId);
        return s == null || !s.rec.arm ? -1 : s.rec.armType;
    }

    public static synchronized int nativeSetHomeArm(int deviceId) {
        return setArm(deviceId, InfoManager.ALARM_TYPE_HOME);
    }

    public static synchronized int nativeSetOutArm(int deviceId) {
        return setArm(deviceId, InfoManager.ALARM_TYPE_ARM);
    }

    /** armType is the state being left; the recorder ends up disarmed whatever it was. */
    public static synchronized int nativeSetDisarm(int deviceId, int armType) {
        return setArm(deviceId, InfoManager.ALARM_TYPE_DIS);
    }

    // ---- playback search ----

    public static synchronized int nativePlayBackSearchOpen(int deviceId) {
        Session s = open(deviceId);
        if (s == null) {
            return -1;
        }
        s.searchOpen = true;
        return 0;
    }

    public static synchronized int nativePlayBackSearchClose(int deviceId) {
        Session s = sSessions.get(deviceId);
        if (s == null || !s.searchOpen) {
            return -1;
        }
        s.searchOpen = false;
        return 0;
    }

    public static synchronized int nativeIsSearchOpen(int deviceId) {
        Session s = sSessions.get(deviceId);
        return s != null && s.searchOpen ? 0 : -1;
    }

    /** Calls cb.playBackFileCallback for every recorded file that overlaps the span; returns their number, -1 on failure. */
    public static synchronized int nativeSearchPlayBackFiles(Channel cb, int deviceId, int channelId, long start, long end) {
        Session s = open(deviceId);
        if (s == null || !s.searchOpen || !s.rec.hasChannel(channelId)) {
            return -1;
        }
        List<long[]> files = s.rec.recordings(channelId, start, end);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        for (long[] f : files) {
            cb.playBackFileCallback(String.format(Locale.US, "CH%02d_%s.rec", channelId + 1, format.format(f[0])), f[0], f[1]);
        }
        return files.size();
    }

    // ---- playback stream ----

    /** Opens the recorded file that runs from start to end; its frames go to cb.frameCallback. */
    public static synchronized int nativeStartPlayBack(Channel cb, int deviceId, int channelId, long start, long end) {
        Session s = open(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return -1;
        }
        for (long[] f : s.rec.recordings(channelId, start, end)) {
            if (f[0] == start && f[1] == end) {
                PlayBackStream old = s.playbacks.remove(channelId);
                if (old != null) {
                    old.running = false;
                }
                PlayBackStream p = new PlayBackStream(s, channelId, cb, start, end);
                s.playbacks.put(channelId, p);
                p.start();
                return p.handle;
            }
        }
        return -1;
    }

    public static synchronized int nativePausePlayBack(int deviceId, int channelId) {
        PlayBackStream p = playback(deviceId, channelId);
        if (p == null) {
            return -1;
        }
        p.paused = true;
        return 0;
    }

    public static synchronized int nativeResumePlayBack(int deviceId, int channelId) {
        PlayBackStream p = playback(deviceId, channelId);
        if (p == null) {
            return -1;
        }
        p.paused = false;
        return 0;
    }

    public static synchronized int nativeSeekPlayBack(int deviceId, int channelId, long time) {
        PlayBackStream p = playback(deviceId, channelId);
        if (p == null || time < p.start || time > p.end) {
            return -1;
        }
        p.position = time;
        p.ended = false;
        return 0;
    }

    public static synchronized long nativeGetPlayBackTime(int deviceId, int channelId) {
        PlayBackStream p = playback(deviceId, channelId);
        return p == null ? -1 : p.position;
    }

    public static synchronized int nativeStopPlayBack(int deviceId, int channelId) {
        Session s = sSessions.get(deviceId);
        PlayBackStream p = s == null ? null : s.playbacks.remove(channelId);
        if (p == null) {
            return -1;
        }
        p.running = false;
        return 0;
    }

    // ---- live stream ----

    /**
     * Opens a live stream (streamSel 0 fluent = sub stream, 1 balance = main stream I-frames only,
     * 2 clear and 3 custom = main stream; I-frames only on every stream while the device's I-frame
     * preview is set); a stream already open on the channel is replaced. The
     * result comes later: deviceStatusCallback(2089, channel, 2) and frames, or 4 when it fails.
     */
    public static synchronized int nativeStartLive(Channel cb, int deviceId, int channelId, int streamSel) {
        Session s = sSessions.get(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return -1;
        }
        LiveStream old = s.lives.remove(channelId);
        if (old != null) {
            old.end();
        }
        LiveStream l = new LiveStream(s, channelId, cb, streamSel);
        s.lives.put(channelId, l);
        l.start();
        return l.handle;
    }

    public static synchronized int nativeStopLive(int deviceId, int channelId) {
        Session s = sSessions.get(deviceId);
        LiveStream l = s == null ? null : s.lives.remove(channelId);
        if (l == null) {
            return -1;
        }
        l.end();
        return 0;
    }

    /** While on, the live stream also carries the channel's audio (when its encode has audio on). */
    public static synchronized int nativeSetSound(int deviceId, int channelId, boolean on) {
        LiveStream l = live(deviceId, channelId);
        if (l == null) {
            return -1;
        }
        l.sound = on;
        return 0;
    }

    /** Writes the live stream's bytes to the file at path until nativeStopRecord or the stream ends. */
    public static synchronized int nativeStartRecord(int deviceId, int channelId, String path) {
        LiveStream l = live(deviceId, channelId);
        if (l == null) {
            return -1;
        }
        try {
            l.record = new FileOutputStream(path);
        } catch (IOException e) {
            Log.e(TAG, "record " + path + ": " + e);
            return -1;
        }
        return 0;
    }

    public static synchronized int nativeStopRecord(int deviceId, int channelId) {
        LiveStream l = live(deviceId, channelId);
        if (l == null || l.record == null) {
            return -1;
        }
        l.closeRecord();
        return 0;
    }

    // ---- channel PTZ, OSD, encode ----

    /** command is one of InfoManager.PTZACTION_*; the recorder logs it. */
    public static synchronized int nativePTZControl(int deviceId, int channelId, int command) {
        Session s = open(deviceId);
        if (s == null || !s.ptzOpen || !s.rec.hasChannel(channelId)) {
            return -1;
        }
        s.rec.ptzLog.add(command);
        return 0;
    }

    /** command is PTZACTION_PRESET_SET or PTZACTION_PRESET_INVOKE; a preset that was never set can't be invoked. */
    public static synchronized int nativePTZPreset(int deviceId, int channelId, int command, int point) {
        Session s = open(deviceId);
        if (s == null || !s.ptzOpen || !s.rec.hasChannel(channelId)) {
            return -1;
        }
        s.rec.ptzLog.add(command);
        String preset = channelId + ":" + point;
        if (command == InfoManager.PTZACTION_PRESET_SET) {
            s.rec.presets.add(preset);
            return 0;
        }
        return s.rec.presets.contains(preset) ? 0 : -1;
    }

    /** Calls cb.osdCallback with the channel's on-screen settings. */
    public static synchronized boolean nativeGetChannelOSD(Channel cb, int deviceId, int channelId) {
        Session s = open(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return false;
        }
        cb.osdCallback(s.rec.osdName[channelId], s.rec.osdShowName[channelId], s.rec.osdShowTime[channelId]);
        return true;
    }

    public static synchronized boolean nativeSetChannelOSD(int deviceId, int channelId, String name, boolean showName,
                                                           boolean showTime) {
        Session s = open(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return false;
        }
        s.rec.osdName[channelId] = name;
        s.rec.osdShowName[channelId] = showName;
        s.rec.osdShowTime[channelId] = showTime;
        return true;
    }

    /** Calls cb.encodeCallback for the main (0) and the sub (1) stream: the encode in use and the abilities. */
    public static synchronized boolean nativeGetChannelEncode(Channel cb, int deviceId, int channelId) {
        Session s = open(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return false;
        }
        Recorder r = s.rec;
        for (int stream = 0; stream < 2; stream++) {
            Encode e = r.encode[channelId][stream];
            cb.encodeCallback(stream, e.audio, e.resolution, e.frameRate, e.bitRate, r.resolutions[stream],
                    r.bitRates[stream], r.maxFrameRate[stream]);
        }
        return true;
    }

    /** Refuses values outside the recorder's abilities; running streams follow the new values. */
    public static synchronized boolean nativeSetChannelEncode(int deviceId, int channelId,
                                                              boolean mainAudio, int mainResolution, long mainFrameRate, long mainBitRate,
                                                              boolean subAudio, int subResolution, long subFrameRate, long subBitRate) {
        Session s = open(deviceId);
        if (s == null || !s.rec.hasChannel(channelId)) {
            return false;
        }
        Encode main = new Encode(mainAudio, mainResolution, mainFrameRate, mainBitRate);
        Encode sub = new Encode(subAudio, subResolution, subFrameRate, subBitRate);
        if (!s.rec.allows(0, main) || !s.rec.allows(1, sub)) {
            return false;
        }
        s.rec.encode[channelId] = new Encode[]{main, sub};
        return true;
    }

    // ---- LAN search ----

    public static synchronized int nativeDeviceSearchOpen(GlobalAppManager cb) {
        sSearchCallback = cb;
        return 0;
    }

    /** The recorders reachable by IP answer from the search's own thread through deviceSearchCallback. */
    public static synchronized int nativeDeviceSearchStart() {
        if (sSearchCallback == null) {
            return -1;
        }
        final GlobalAppManager cb = sSearchCallback;
        final List<Recorder> found = new ArrayList<>();
        for (Recorder r : sRecorders) {
            if (!r.address.isEmpty() && r.linkUp) {
                found.add(r);
            }
        }
        sSearchThread = new Thread("LiveDeviceSearch") {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                for (Recorder r : found) {
                    cb.deviceSearchCallback(r.name.getBytes(GBK), r.address, Integer.parseInt(r.port));
                }
            }
        };
        sSearchThread.setDaemon(true);
        sSearchThread.start();
        return 0;
    }

    public static synchronized int nativeDeviceSearchStop() {
        if (sSearchThread != null) {
            sSearchThread.interrupt();
            sSearchThread = null;
        }
        return 0;
    }

    public static synchronized int nativeDeviceSearchClose() {
        nativeDeviceSearchStop();
        sSearchCallback = null;
        return 0;
    }

    // ---- UDP packet codec (plain: UTF-8 bytes) ----

    public static byte[] nativeEncodeUDPPacket(String xml) {
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] nativeDecodeUDPPacket(byte[] buffer, int length) {
        return Arrays.copyOf(buffer, length);
    }

    // ---- Test and run controls (not SDK calls) ----

    /** The recorder's link drops: its streams close (2089/3) and every device open on it gets 2115; opens fail until restoreLink. */
    public static synchronized void dropLink(String addrOrUid) {
        Recorder r = recorder(addrOrUid);
        r.linkUp = false;
        for (Session s : sessionsOf(r)) {
            endStreams(s, true);
            s.device.deviceStatusCallback(2115, 0, 0);
        }
    }

    /** The link returns; devices still open on the recorder get 2115. */
    public static synchronized void restoreLink(String addrOrUid) {
        Recorder r = recorder(addrOrUid);
        r.linkUp = true;
        for (Session s : sessionsOf(r)) {
            s.device.deviceStatusCallback(2115, 0, 0);
        }
    }

    /** The recorder pushes an alarm on the channels of channelMask (bit i = channel i) to every registered push id. */
    public static void raiseAlarm(String addrOrUid, int channelMask, int alarmType) {
        Map<String, String> data = new HashMap<>();
        List<String> tokens;
        synchronized (Live.class) {
            Recorder r = recorder(addrOrUid);
            data.put("UID", r.pushUid);
            data.put("sound", sAlarmSound);
            data.put("ALMTYPE", String.valueOf(alarmType));
            data.put("ALMCHN", String.valueOf(channelMask));
            data.put("PushUIDKey", r.pushKey);
            data.put("ALMNAME", sAlarmNames[alarmType]);
            data.put("DEVNAME", r.name);
            tokens = new ArrayList<>(r.pushTokens);
        }
        for (String token : tokens) {
            PushProvider.push(token, data);
        }
    }

    /** The push server accepted a cancel of this push UID: that recorder pushes to no id until one is added again. */
    public static synchronized void cancelPush(String pushUid) {
        for (Recorder r : sRecorders) {
            if (r.pushUid.equals(pushUid)) {
                r.pushTokens.clear();
            }
        }
    }

    public static synchronized int getArmType(String addrOrUid) {
        return recorder(addrOrUid).armType;
    }

    /** The PTZ commands (InfoManager.PTZACTION_*) the recorder received, oldest first. */
    public static synchronized List<Integer> getPtzLog(String addrOrUid) {
        return new ArrayList<>(recorder(addrOrUid).ptzLog);
    }

    /** Closes everything and reloads the recorders from the data file. */
    public static synchronized void reset() {
        closeAll();
        load();
    }

    // ---- internals ----

    private static void load() {
        Properties p = new Properties();
        try (InputStream in = Live.class.getResourceAsStream("/recorders.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("recorders.properties", e);
        }
        sRecorders.clear();
        for (String id : p.getProperty("recorders").split(",")) {
            sRecorders.add(new Recorder(p, id.trim()));
        }
        sAlarmNames = p.getProperty("alarm.names").split(",");
        sAlarmSound = p.getProperty("alarm.sound");
    }

    private static void closeAll() {
        for (Session s : sSessions.values()) {
            endStreams(s, false);
        }
        sSessions.clear();
        nativeDeviceSearchClose();
    }

    private static boolean closeSession(int deviceId) {
        Session s = sSessions.remove(deviceId);
        if (s == null) {
            return false;
        }
        endStreams(s, true);
        return true;
    }

    /** Streams the recorder ends itself (not through nativeStopLive) are reported closed. */
    private static void endStreams(Session s, boolean report) {
        for (LiveStream l : s.lives.values()) {
            l.end();
            if (report) {
                s.device.deviceStatusCallback(2089, l.channel, 3);
            }
        }
        s.lives.clear();
        for (PlayBackStream p : s.playbacks.values()) {
            p.running = false;
        }
        s.playbacks.clear();
    }

    /** The session of an open device whose recorder can be reached, else null. */
    private static Session open(int deviceId) {
        Session s = sSessions.get(deviceId);
        return s != null && s.rec.linkUp ? s : null;
    }

    private static Session config(int deviceId) {
        Session s = open(deviceId);
        return s != null && s.configOpen ? s : null;
    }

    private static LiveStream live(int deviceId, int channelId) {
        Session s = sSessions.get(deviceId);
        return s == null ? null : s.lives.get(channelId);
    }

    private static PlayBackStream playback(int deviceId, int channelId) {
        Session s = open(deviceId);
        return s == null ? null : s.playbacks.get(channelId);
    }

    private static int setArm(int deviceId, int armType) {
        Session s = open(deviceId);
        if (s == null || !s.rec.arm) {
            return -1;
        }
        s.rec.armType = armType;
        return 0;
    }

    private static Recorder recorder(String addrOrUid) {
        for (Recorder r : sRecorders) {
            if (addrOrUid.equals(r.address) || addrOrUid.equals(r.uid)) {
                return r;
            }
        }
        throw new IllegalArgumentException("no recorder " + addrOrUid);
    }

    private static List<Session> sessionsOf(Recorder r) {
        List<Session> list = new ArrayList<>();
        for (Session s : sSessions.values()) {
            if (s.rec == r) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * A frame: width and height (2 bytes each), the RGB picture (the channel's colour with a bar
     * whose place follows tick), then stream payload up to the bytes one frame carries at kbps.
     */
    private static byte[] frame(int channelId, int resolution, long kbps, int fps, long tick) {
        int w = FRAME_WIDTH[resolution];
        int h = FRAME_HEIGHT[resolution];
        byte[] f = new byte[(int) Math.max(4 + w * h * 3, kbps * 1024 / 8 / fps)];
        f[0] = (byte) (w >> 8);
        f[1] = (byte) w;
        f[2] = (byte) (h >> 8);
        f[3] = (byte) h;
        int bar = (int) (tick % w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = 4 + (y * w + x) * 3;
                boolean onBar = x == bar;
                f[i] = (byte) (onBar ? 255 : 40 + 50 * (channelId % 4));
                f[i + 1] = (byte) (onBar ? 255 : 60 + 120 * y / h);
                f[i + 2] = (byte) (onBar ? 255 : 90 + 40 * (channelId / 4 % 4));
            }
        }
        return f;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static class Encode {
        final boolean audio;
        final int resolution;
        final long frameRate;
        final long bitRate;

        Encode(boolean audio, int resolution, long frameRate, long bitRate) {
            this.audio = audio;
            this.resolution = resolution;
            this.frameRate = frameRate;
            this.bitRate = bitRate;
        }
    }

    /** One simulated recorder: what the data file gives it, and what has been set on it since. */
    private static class Recorder {
        final String address, port, uid, user, password, name, model, serial, buildDay, hwVersion, cfgVersion, fwVersion, detail;
        final String pushUid, pushKey;
        final int channels, pushHandle, recDays, recFromHour, recToHour, recFileMinutes;
        final boolean ptz, arm, push, iframe, subStream;
        final Set<Integer> videoLost = new HashSet<>();
        final String[][] hdds;
        final int[][] resolutions = new int[2][];
        final long[][] bitRates = new long[2][];
        final long[] maxFrameRate = new long[2];
        final Encode[][] encode;
        final String[] osdName;
        final boolean[] osdShowName, osdShowTime;
        final Set<String> pushTokens = new LinkedHashSet<>();
        final List<Integer> ptzLog = new ArrayList<>();
        final Set<String> presets = new HashSet<>();
        boolean recOverwrite, recPre, mailSsl, mailAttach;
        int recLength, recPost, mailPort, mailInterval, armType;
        String mailServer, mailSender, mailPassword;
        String[] mailRec;
        boolean linkUp = true;
        private final Properties mData;
        private final String mId;

        Recorder(Properties data, String id) {
            mData = data;
            mId = id;
            address = s("address");
            port = s("port");
            uid = s("uid");
            user = s("user");
            password = s("password");
            channels = i("channels");
            for (String ch : s("videoLost").split(",")) {
                if (!ch.trim().isEmpty()) {
                    videoLost.add(Integer.parseInt(ch.trim()) - 1);
                }
            }
            ptz = b("ptz");
            arm = b("arm");
            armType = i("armType");
            push = b("push");
            pushUid = s("push.uid");
            pushHandle = i("push.handle");
            pushKey = s("push.key");
            iframe = b("iframe");
            subStream = b("subStream");
            name = s("name");
            model = s("model");
            serial = s("serial");
            buildDay = s("buildDay");
            hwVersion = s("hwVersion");
            cfgVersion = s("cfgVersion");
            fwVersion = s("fwVersion");
            detail = s("detail");
            String[] disks = s("hdd").split(";");
            hdds = new String[disks.length][];
            for (int d = 0; d < disks.length; d++) {
                hdds[d] = disks[d].split(",");
            }
            recOverwrite = b("record.overwrite");
            recLength = i("record.length");
            recPost = i("record.post");
            recPre = b("record.pre");
            mailSsl = b("email.ssl");
            mailServer = s("email.server");
            mailPort = i("email.port");
            mailSender = s("email.sender");
            mailPassword = s("email.password");
            mailRec = new String[]{s("email.rec1"), s("email.rec2"), s("email.rec3")};
            mailAttach = b("email.attach");
            mailInterval = i("email.interval");
            String[] streams = {"main", "sub"};
            encode = new Encode[channels][2];
            for (int st = 0; st < 2; st++) {
                String[] res = s(streams[st] + ".resolutions").split(",");
                resolutions[st] = new int[res.length];
                for (int k = 0; k < res.length; k++) {
                    resolutions[st][k] = Integer.parseInt(res[k].trim());
                }
                String[] rates = s(streams[st] + ".bitrates").split(",");
                bitRates[st] = new long[rates.length];
                for (int k = 0; k < rates.length; k++) {
                    bitRates[st][k] = Long.parseLong(rates[k].trim());
                }
                maxFrameRate[st] = i(streams[st] + ".maxFrameRate");
                String[] e = s(streams[st] + ".encode").split(",");
                for (int ch = 0; ch < channels; ch++) {
                    encode[ch][st] = new Encode(Boolean.parseBoolean(e[0].trim()), Integer.parseInt(e[1].trim()),
                            Long.parseLong(e[2].trim()), Long.parseLong(e[3].trim()));
                }
            }
            osdName = s("osd.names").split(",");
            osdShowName = new boolean[channels];
            osdShowTime = new boolean[channels];
            Arrays.fill(osdShowName, b("osd.showName"));
            Arrays.fill(osdShowTime, b("osd.showTime"));
            recDays = i("recordings.days");
            String[] hours = s("recordings.hours").split("-");
            recFromHour = Integer.parseInt(hours[0].trim());
            recToHour = Integer.parseInt(hours[1].trim());
            recFileMinutes = i("recordings.fileMinutes");
        }

        private String s(String key) {
            return mData.getProperty(mId + "." + key, "").trim();
        }

        private int i(String key) {
            return Integer.parseInt(s(key));
        }

        private boolean b(String key) {
            return Boolean.parseBoolean(s(key));
        }

        boolean hasChannel(int channelId) {
            return channelId >= 0 && channelId < channels;
        }

        boolean allows(int stream, Encode e) {
            boolean resolution = false;
            for (int r : resolutions[stream]) {
                resolution |= r == e.resolution;
            }
            boolean bitRate = false;
            for (long b : bitRates[stream]) {
                bitRate |= b == e.bitRate;
            }
            return resolution && bitRate && e.frameRate >= 1 && e.frameRate <= maxFrameRate[stream];
        }

        /**
         * The files the channel recorded that overlap [from, to]: back-to-back files of
         * recFileMinutes inside the daily hours, over the last recDays days, finished by now.
         * A channel without video records nothing.
         */
        List<long[]> recordings(int channelId, long from, long to) {
            List<long[]> files = new ArrayList<>();
            if (videoLost.contains(channelId)) {
                return files;
            }
            long length = recFileMinutes * 60000L;
            long now = System.currentTimeMillis();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DAY_OF_MONTH, 1 - recDays);
            for (int d = 0; d < recDays; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                Calendar c = (Calendar) day.clone();
                c.add(Calendar.HOUR_OF_DAY, recFromHour);
                long first = c.getTimeInMillis();
                c.add(Calendar.HOUR_OF_DAY, recToHour - recFromHour);
                long last = Math.min(c.getTimeInMillis(), now);
                for (long t = first; t + length <= last; t += length) {
                    if (t < to && t + length > from) {
                        files.add(new long[]{t, t + length});
                    }
                }
            }
            return files;
        }
    }

    /** An open device: its callback holder, its recorder and what is open on it. */
    private static class Session {
        final Device device;
        final Recorder rec;
        final int handle;
        boolean configOpen, ptzOpen, searchOpen, iframePreview;
        final Map<Integer, LiveStream> lives = new HashMap<>();
        final Map<Integer, PlayBackStream> playbacks = new HashMap<>();

        Session(Device device, Recorder rec, int handle) {
            this.device = device;
            this.rec = rec;
            this.handle = handle;
        }
    }

    private static class LiveStream extends Thread {
        final Session session;
        final int channel, streamSel, handle;
        final Channel callback;
        boolean running = true, sound;
        FileOutputStream record;

        LiveStream(Session session, int channel, Channel callback, int streamSel) {
            super("LiveStream" + channel);
            setDaemon(true);
            this.session = session;
            this.channel = channel;
            this.callback = callback;
            this.streamSel = streamSel;
            handle = sNextHandle++;
        }

        void end() {
            running = false;
            closeRecord();
        }

        void closeRecord() {
            if (record != null) {
                try {
                    record.close();
                } catch (IOException e) {
                    Log.e(TAG, "record close: " + e);
                }
                record = null;
            }
        }

        @Override
        public void run() {
            synchronized (Live.class) {
                if (!running) {
                    return;
                }
                if (session.rec.videoLost.contains(channel)) {
                    running = false;
                    session.lives.remove(channel, this);
                    session.device.deviceStatusCallback(2089, channel, 4);
                    return;
                }
                session.device.deviceStatusCallback(2089, channel, 2);
            }
            for (long tick = 0; ; tick++) {
                byte[] frame;
                int fps;
                synchronized (Live.class) {
                    if (!running) {
                        return;
                    }
                    Encode e = session.rec.encode[channel][streamSel == 0 ? 1 : 0];
                    boolean iframesOnly = streamSel == 1 || session.iframePreview;
                    fps = iframesOnly ? 1 : (int) Math.min(e.frameRate, MAX_SENT_FPS);
                    long kbps = (iframesOnly ? e.bitRate / 4 : e.bitRate) + (sound && e.audio ? AUDIO_KBPS : 0);
                    frame = frame(channel, e.resolution, kbps, fps, tick);
                    if (record != null) {
                        try {
                            record.write(frame);
                        } catch (IOException ex) {
                            Log.e(TAG, "record write: " + ex);
                            closeRecord();
                        }
                    }
                }
                callback.frameCallback(frame);
                pause(1000 / fps);
            }
        }
    }

    private static class PlayBackStream extends Thread {
        final Session session;
        final int channel, handle;
        final Channel callback;
        final long start, end;
        long position;
        boolean running = true, paused, ended;

        PlayBackStream(Session session, int channel, Channel callback, long start, long end) {
            super("PlayBackStream" + channel);
            setDaemon(true);
            this.session = session;
            this.channel = channel;
            this.callback = callback;
            this.start = start;
            this.end = end;
            position = start;
            handle = sNextHandle++;
        }

        /** Plays in real time: every tick the position moves on one tick and a frame of that moment is sent. */
        @Override
        public void run() {
            while (true) {
                byte[] frame = null;
                boolean reachedEnd = false;
                synchronized (Live.class) {
                    if (!running) {
                        return;
                    }
                    if (!paused && !ended && session.rec.linkUp) {
                        position = Math.min(position + PLAYBACK_TICK, end);
                        if (position == end) {
                            ended = reachedEnd = true;
                        } else {
                            Encode e = session.rec.encode[channel][0];
                            frame = frame(channel, e.resolution, e.bitRate, (int) (1000 / PLAYBACK_TICK), position / PLAYBACK_TICK);
                        }
                    }
                }
                if (frame != null) {
                    callback.frameCallback(frame);
                }
                if (reachedEnd) {
                    callback.playBackEndCallback();
                }
                pause(PLAYBACK_TICK);
            }
        }
    }
}
