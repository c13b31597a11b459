package com.elvoro.xenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.xenta.database.DBEngine;
import com.elvoro.xenta.database.DatabaseHelper;
import com.elvoro.xenta.database.DeviceInfoAdapter;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rules of Device, Channel and the database helper, on devices opened on the stand-in recorders: the
 * open and its refusal, a channel's open and close guards, the playback search and play, and the
 * update of an older database.
 */
public class CoreSdkTest extends AppTestSupport {
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A device of the recorder, as the app makes one, not saved. */
    private static Device device(int id, String addrOrUid) {
        DeviceInfo info = recorder(addrOrUid);
        info.setDeviceID(id);
        return new Device(info);
    }

    private static Device openOffice() {
        Device office = device(11, OFFICE);
        assertTrue(office.openDevice() >= 0);
        return office;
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
        Device wrongPassword = device(10, OFFICE);
        wrongPassword.setPassword("54321");
        assertTrue(wrongPassword.openDevice() < 0);
        assertFalse(wrongPassword.getIsDeviceOpen());
        assertTrue(device(12, "XNTA00000000").openDevice() < 0);

        Device office = openOffice();
        assertTrue(office.getIsDeviceOpen());
        assertEquals(4, office.getDeviceCallbackInfo().getChannelNum());
        assertTrue(office.getIsPTZOpen());
        assertEquals(10, office.getChannelAtPosition(2).getStatus());

        Device warehouse = device(13, WAREHOUSE_UID);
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
        Device warehouse = device(13, WAREHOUSE_UID);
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
