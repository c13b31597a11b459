/*
 * Keeps one lazily opened SQLite connection and passes device and channel-selection work to a
 * DeviceInfoAdapter built on it. openDB creates the helper, the writable database and the adapter
 * together, and only then sets the opened flag. getDeviceInfoList and addDevice open the database
 * themselves if needed. The other methods call the adapter directly, so openDB must have succeeded
 * first. closeDB closes the helper and clears the flag, so the next openDB builds a new helper and
 * adapter.
 */
package com.elvoro.xenta.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class DBEngine {
	public static final String TAG = "DBEngine";
	private DatabaseHelper mDatabaseHelper;
	private DeviceInfoAdapter mDeviceInfoAdapter;
	private SQLiteDatabase mDB;
	/**
	 * True only after openDB has built the adapter. closeDB resets it, which makes the next openDB
	 * rebuild the helper, the database and the adapter.
	 */
	private boolean mIsDbOpened = false;
	private Context mContext;
	
	public DBEngine(Context mContext) {
		this.mContext = mContext;
	}

	public boolean isDBOpened() {
		return mIsDbOpened;
	}

	public void setDBOpened(boolean mBoolean) {
		this.mIsDbOpened = mBoolean;
	}
	
	public ArrayList<DeviceInfo> getDeviceInfoList() {
		if (!isDBOpened()) {
			openDB();
		}

		return mDeviceInfoAdapter.getDeviceInfoList();
	}

	/**
	 * open database handler.
	 */
	public boolean openDB() {
		// Returns true without doing anything when already open. Otherwise it returns false if any
		// step yields null, and the flag stays false.
		boolean ret = true;
		Log.i(TAG, "openDB()---------->>>>>>>>>>>>>>>>>>>");
		if (!isDBOpened()) {
			mDatabaseHelper = new DatabaseHelper(mContext);
			if (null == mDatabaseHelper) {
				ret = false;
			} else {
				mDB = mDatabaseHelper.getWritableDatabase();

				if (null == mDB) {
					ret = false;
				}

				else {
					mDeviceInfoAdapter = new DeviceInfoAdapter(mDB);
					if (null == mDeviceInfoAdapter ) {
						mDatabaseHelper.close();
						ret = false;
					} else {
						setDBOpened(true);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * close database handler.
	 */
	public void closeDB() {
		Log.i(TAG, "closeDB()---------->>>>>>>>>>>>>>>>>>>");

		if (isDBOpened()) {
			mDatabaseHelper.close();
			setDBOpened(false);
		}
	}
	
	public int addDevice(DeviceInfo mDeviceInfo) {
		// Opens the database on demand. Returns -1 for a null device or a failed insert. Otherwise
		// it returns the new row id, which is also written back into the device as its ID.
		int ret = -1;
		if (!isDBOpened()) {
			openDB();
		}

		if (null == mDeviceInfo){
			Log.e(TAG, "addDevice mDeviceInfo is null !!!");
		} else {
			ret = mDeviceInfoAdapter.addDevice(mDeviceInfo);
			Log.e(TAG, "add ID  " + ret);
			if (-1 == ret) {
				Log.e(TAG, "mDeviceInfoAdapter.addDevice fail !!!");
			}else{
				mDeviceInfo.setDeviceID(ret);
			}
		}
		return ret;
	}
	
	public boolean removeDevice(int deviceID) {
		// This and the methods below use mDeviceInfoAdapter directly, and only openDB sets that
		// field, so openDB must have run first.
		mDeviceInfoAdapter.removeDevice(deviceID);
		return true;
	}
	
	public boolean updateDevice(DeviceInfo deviceInfo) {
		boolean mdevice = mDeviceInfoAdapter.updateDevice(deviceInfo);
		Log.e(TAG, "mdevice update " + mdevice);
		return mdevice;
	}

	public void updateChannelsSel() {
		mDeviceInfoAdapter.updateChannelsSelInfo();
	}
	public ArrayList<Channel> getSelChannels()
	{
		return mDeviceInfoAdapter.getSelChannels();
	}
	public ArrayList<Channel> getAlarmSelChannels() {
		return mDeviceInfoAdapter.getAlarmSelChannels();
	}
	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}
}
