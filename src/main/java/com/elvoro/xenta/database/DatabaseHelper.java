package com.elvoro.xenta.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvoro.xenta.info.InfoManager;

import java.util.ArrayList;

/**
 * Opens the app database (InfoManager.DB_NAME, version InfoManager.DB_VERSION) and keeps its two
 * tables in the shape DeviceInfoAdapter reads: deviceinfo by column name, channelinfo by column
 * position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_DEVICE_TABLE = "CREATE TABLE IF NOT EXISTS deviceinfo ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, nDeviceName text, nDeviceAddr text, nDevicePort text, "
            + "nDeviceUid text, nDeviceEmail text, nDeviceLoginName text, nDevicePassWord text, "
            + "nChannelCount integer, nRegMode integer, nIsPushOn integer, nDeviceType integer, "
            + "nPushUID text default '', nPushHandle integer default -1, nPushUIDKey text default '');";

    /**
     * Same columns, in the same order, as the table DeviceInfoAdapter.updateChannelsSelInfo
     * rebuilds.
     */
    private static final String CREATE_CHANNEL_TABLE = "CREATE TABLE IF NOT EXISTS channelinfo (_id INTEGER "
            + "PRIMARY KEY AUTOINCREMENT, deviceID text not null, channelID text, isSel text, isAlarmSel text);";

    /**
     * Columns later versions added to deviceinfo, with the definitions they get in old tables.
     */
    private static final String[][] ADDED_DEVICE_COLUMNS = {
            {"nDeviceType", "integer default 0"},
            {"nPushUID", "text default ''"},
            {"nPushHandle", "integer default -1"},
            {"nPushUIDKey", "text default ''"}};

    public DatabaseHelper(Context context) {
        super(context, InfoManager.DB_NAME, null, InfoManager.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE_TABLE);
        db.execSQL(CREATE_CHANNEL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        update(db);
    }

    /**
     * Runs on every start, before the device list is read. It changes nothing in a database that
     * is already current: it creates a missing table and adds the deviceinfo columns an older
     * table lacks.
     */
    public void firstUpdate() {
        update(getWritableDatabase());
    }

    private void update(SQLiteDatabase db) {
        onCreate(db);
        ArrayList<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(deviceinfo)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        for (String[] column : ADDED_DEVICE_COLUMNS) {
            if (!columns.contains(column[0])) {
                db.execSQL("ALTER TABLE deviceinfo ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
    }
}
