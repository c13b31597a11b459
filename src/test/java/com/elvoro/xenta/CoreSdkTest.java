package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.database.DBEngine;
import com.elvoro.xenta.database.DatabaseHelper;
import com.elvoro.xenta.database.DeviceInfoAdapter;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.ChannelRemoteManager;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.devicemanager.DeviceRemoteMagager;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.info.InfoManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Rules of Channel, the database helper and the recorders the SDK stand-in simulates
 * (stubs/data/recorders.properties: "office" by IP with 4 channels, PTZ and no video on channel 3;
 * "warehouse" by UID with 8 channels, no PTZ, recording 8 to 20 h), driven through Device.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        Live.reset();
    }

    private static Device device(int id, int regMode, String addrOrUid, String password) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceID(id);
        info.setRegMode(regMode);
        info.setDeviceIpAddress(regMode == Device.REMODE_IP ? addrOrUid : "");
        info.setDeviceUid(regMode == Device.REMODE_UID ? addrOrUid : "");
        info.setPassword(password);
        info.setChannelCount(regMode == Device.REMODE_IP ? 4 : 8);
        return new Device(info);
    }

    private static Device openOffice() {
        Device office = device(11, Device.REMODE_IP, "127.0.0.1", "12345");
        assertTrue(office.openDevice() >= 0);
        return office;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Yesterday at the given hour, local time. */
    private static long yesterdayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void openChecksTheLoginAndReportsTheRecorder() {
        Device wrongPassword = device(10, Device.REMODE_IP, "127.0.0.1", "54321");
        assertTrue(wrongPassword.openDevice() < 0);
        assertFalse(wrongPassword.getIsDeviceOpen());
        assertTrue(device(12, Device.REMODE_UID, "XNTA00000000", "12345").openDevice() < 0);

        Device office = openOffice();
        assertTrue(office.getIsDeviceOpen());
        assertEquals(4, office.getDeviceCallbackInfo().getChannelNum());
        assertTrue(office.getIsPTZOpen());
        assertEquals(10, office.getChannelAtPosition(2).getStatus());

        Device warehouse = device(13, Device.REMODE_UID, "XNTA8C3D2E1F0", "12345");
        assertTrue(warehouse.openDevice() >= 0);
        assertEquals(8, warehouse.getDeviceCallbackInfo().getChannelNum());
        assertFalse(warehouse.getIsPTZOpen());
        assertFalse(warehouse.closeDevice());
        assertFalse(warehouse.getIsDeviceOpen());
    }

    @Test
    public void channelStartsAndStopsOnlyWhenAllowedAndStreamsFrames() throws Exception {
        final Channel channel = openOffice().getChannelAtPosition(0);
        channel.setCanOpen(false);
        channel.startChannel();
        assertFalse(channel.getIsHaveHanle());

        channel.setCanOpen(true);
        channel.setCanClose(false);
        channel.setStatus(1);
        channel.startChannel();
        waitFor("the stream to open", () -> channel.getStatus() == 2 && channel.getBitmap() != null);
        assertTrue(channel.getIsChannelOpen());
        assertTrue(channel.startLiveRecord(mFolder.getRoot().getPath()));
        Thread.sleep(500);
        assertTrue(channel.getBitRateLengthPerSec() > 0);

        channel.stopChannel();
        assertTrue(channel.getIsHaveHanle());
        channel.setCanClose(true);
        channel.stopChannel();
        assertFalse(channel.getIsHaveHanle());
        assertFalse(channel.getIsChannelOpen());
        assertFalse(channel.getIsRecord());
        File[] recordings = mFolder.getRoot().listFiles();
        assertEquals(1, recordings.length);
        assertTrue(recordings[0].length() > 0);
    }

    @Test
    public void recordSettingsSetOnTheRecorderAreReadBack() {
        Device office = openOffice();
        DeviceRemoteMagager remote = office.getDeviceRemoteMagager();
        assertTrue(office.getRecordOptonInfoSDK());
        assertEquals(DeviceRemoteMagager.RECORD_DURATION_45, remote.getRecordDurSel());

        assertTrue(office.setRecordInfoSDK(false, 60, 300, true));
        Device again = openOffice();
        assertTrue(again.getRecordOptonInfoSDK());
        assertEquals(DeviceRemoteMagager.RECORD_DURATION_60, again.getDeviceRemoteMagager().getRecordDurSel());
        assertEquals(DeviceRemoteMagager.POS_RECORD_5, again.getDeviceRemoteMagager().getPostRecordSel());
        assertTrue(again.getDeviceRemoteMagager().getIsPreRecord());
    }

    @Test
    public void encodeOutsideTheAbilitiesIsRefusedAndOsdIsPerChannel() {
        Device office = openOffice();
        Channel channel = office.getChannelAtPosition(1);
        assertTrue(channel.getEncodeInfoSDK());
        ChannelRemoteManager remote = channel.getChannelRemoteManager();
        ChannelRemoteManager.EncodeSel main = remote.getEncodeCurentSel().getMainEncodeSel();
        assertEquals("1080P", ChannelRemoteManager.getResolutionName(main.getEncodeCFG().getResolution()));
        assertEquals(Arrays.asList(1, 2, 3), remote.getCurAbllity().getMainProfile().getResolutionArrayList());

        assertFalse(channel.setEncodeInfoSDK(true, 0, 25, 2048, false, 0, 15, 256));
        assertFalse(channel.setEncodeInfoSDK(true, 3, 25, 999, false, 0, 15, 256));
        assertTrue(channel.setEncodeInfoSDK(false, 2, 20, 1024, true, 1, 10, 128));
        assertTrue(channel.getEncodeInfoSDK());
        assertEquals(1, main.getResolutionSel());
        assertEquals(1024, main.getEncodeCFG().getBitRate());
        assertTrue(remote.getEncodeCurentSel().getSubEncodeSel().getEncodeCFG().getAudio());

        remote.setOSDChannelName("Back door");
        remote.setOSDIsShowTime(false);
        assertTrue(channel.setOSDInfo());
        Channel first = office.getChannelAtPosition(0);
        assertTrue(first.getOSDInfo());
        assertEquals("Front door", first.getChannelRemoteManager().getOSDChannelName());
        Channel copy = new Channel();
        copy.clone(channel);
        remote.setOSDChannelName("Changed here only");
        assertEquals("Back door", copy.getChannelRemoteManager().getOSDChannelName());
        assertTrue(channel.getOSDInfo());
        assertEquals("Back door", remote.getOSDChannelName());
        assertFalse(remote.getOSDIsShowTime());
    }

    @Test
    public void ptzCommandsReachOnlyARecorderWithPtz() {
        Channel channel = openOffice().getChannelAtPosition(0);
        assertTrue(channel.ptzUp());
        assertTrue(channel.ptzStop());
        assertFalse(channel.ptzPresetInvoke(3));
        assertTrue(channel.ptzPresetSet(3));
        assertTrue(channel.ptzPresetInvoke(3));
        assertEquals(Arrays.asList(InfoManager.PTZACTION_UP, InfoManager.PTZACTION_STOP, InfoManager.PTZACTION_PRESET_INVOKE,
                InfoManager.PTZACTION_PRESET_SET, InfoManager.PTZACTION_PRESET_INVOKE), Live.getPtzLog("127.0.0.1"));

        Device warehouse = device(13, Device.REMODE_UID, "XNTA8C3D2E1F0", "12345");
        warehouse.openDevice();
        assertFalse(warehouse.getChannelAtPosition(0).ptzUp());
    }

    @Test
    public void playbackFindsTheFilesOfTheScheduleAndPlaysOneToItsEnd() throws Exception {
        Device office = openOffice();
        final Channel channel = office.getChannelAtPosition(0);
        long ten = yesterdayAt(10);
        assertNull(channel.searchPlayBackFiles(ten, ten + HOUR));
        assertTrue(office.openPlayBackSearch());

        ArrayList<Channel.PlayBackFile> files = channel.searchPlayBackFiles(ten, ten + HOUR);
        assertEquals(2, files.size());
        assertEquals(ten, files.get(0).getStartTime());
        assertEquals(ten + HOUR / 2, files.get(0).getEndTime());
        assertEquals(0, channel.searchPlayBackFiles(ten - 5 * 24 * HOUR, ten - 4 * 24 * HOUR).size());
        assertEquals(0, office.getChannelAtPosition(2).searchPlayBackFiles(ten, ten + HOUR).size());
        Device warehouse = device(13, Device.REMODE_UID, "XNTA8C3D2E1F0", "12345");
        warehouse.openDevice();
        warehouse.openPlayBackSearch();
        assertEquals(0, warehouse.getChannelAtPosition(0).searchPlayBackFiles(yesterdayAt(21), yesterdayAt(23)).size());
        assertEquals(2, warehouse.getChannelAtPosition(0).searchPlayBackFiles(ten, ten + 2 * HOUR).size());

        final Channel.PlayBackFile file = files.get(1);
        assertTrue(channel.startPlayBack(file));
        waitFor("a playback frame", () -> channel.getBitmap() != null);
        assertTrue(channel.getPlayBackTime() > file.getStartTime());
        assertFalse(channel.seekPlayBack(file.getEndTime() + 1000));
        assertTrue(channel.seekPlayBack(file.getEndTime() - 300));
        waitFor("the end of the file", channel::getIsPlayBackEnd);
        assertEquals(file.getEndTime(), channel.getPlayBackTime());
        channel.closePlayBack();
        assertEquals(-1, channel.getPlayBackTime());
    }

    @Test
    public void firstUpdateBringsAnOlderDatabaseUpToDate() {
        DBEngine engine = GlobalAppManager.getInstance().getDbEngine();
        DatabaseHelper helper = engine.getDatabaseHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE channelinfo");
        db.execSQL("DROP TABLE deviceinfo");
        db.execSQL("CREATE TABLE deviceinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, nDeviceName text, nDeviceAddr text, "
                + "nDevicePort text, nDeviceUid text, nDeviceEmail text, nDeviceLoginName text, nDevicePassWord text, "
                + "nChannelCount integer, nRegMode integer, nIsPushOn integer)");
        db.execSQL("INSERT INTO deviceinfo (nDeviceName, nChannelCount, nRegMode, nIsPushOn) VALUES (?, 8, 1, 0)",
                new Object[]{"Old NVR"});

        helper.firstUpdate();
        helper.firstUpdate();
        DeviceInfo old = engine.getDeviceInfoList().get(0);
        assertEquals("Old NVR", old.getDeviceName());
        assertEquals(-1, old.getPushHandle());
        assertEquals("", old.getPushUID());

        Channel channel = new Channel(old.getDeviceID(), 5);
        channel.setIsSelected(1);
        db.insert("channelinfo", null, new DeviceInfoAdapter(db).getChannelDbValues(channel));
        Cursor cursor = db.query("channelinfo", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(5, cursor.getInt(DeviceInfoAdapter.CHANNEL_CHANNEL_ID));
        assertEquals(1, cursor.getInt(DeviceInfoAdapter.CHANNEL_CHANNEL_SEL));
        cursor.close();
    }
}
