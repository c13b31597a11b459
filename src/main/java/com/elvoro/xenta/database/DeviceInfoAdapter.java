/*
 * Maps devices and per-channel selection flags between app objects and two SQLite tables,
 * deviceinfo and channelinfo, using a database handed in by the caller. Device rows are written
 * from DeviceInfo fields through getDeviceDbValues and read back by column name in
 * getDeviceInfoList. updateChannelsSelInfo rebuilds channelinfo entirely from GlobalAppManager's
 * current device list. getSelChannels and getAlarmSelChannels read it back, resolving each row to
 * a Channel fetched from GlobalAppManager's device. Removing a device also clears its channel
 * rows.
 */
package com.elvoro.xenta.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoAdapter {
    public static final int DEVICE_ID = 0;
    public static final int DEVICE_NAME = 1;
	public static final int DEVICE_ADDRESS = 2;
	public static final int DEVICE_PORT = 3;
	public static final int DEVICE_UID = 4; 
	public static final int DEVICE_EMAIL = 5; 
	public static final int DEVICE_LOGIN_NAME = 6;
	public static final int DEVICE_LOGIN_PASSWORD = 7;
	public static final int DEVICE_CHANNEL_COUNT = 8;
	public static final int REG_MODE = 9; 
	public static final int DEVICE_PUSHON = 10;
	public static final int DEVICE_TYPE = 11;
    
    private static final String TAG = "DeviceInfoAdapter";
    
    /**
     * Supplied by the caller; nothing in this class opens or closes it.
     */
    private SQLiteDatabase mDb;
    
    /**
     * These follow the column order of channelinfo as created in updateChannelsSelInfo: _id 0,
     * deviceID 1, channelID 2, isSel 3, isAlarmSel 4. The positional reads in getSelChannels and
     * getAlarmSelChannels depend on that order, so reordering the CREATE TABLE columns would shift
     * them.
     */
    public static final int CHANNEL_SEL_ID = 0;
    public static final int CHANNEL_DEVICE_ID = 1;
    public static final int CHANNEL_CHANNEL_ID = 2;
    public static final int CHANNEL_CHANNEL_SEL = 3;
    public static final int CHANNEL_ALARM_SEL = 4;
    
    public DeviceInfoAdapter(SQLiteDatabase mSQLiteDatabase) {
        mDb = mSQLiteDatabase;
    }
    
    /**
     * Builds the column map for deviceinfo inserts and updates. _id is left out, so insert lets
     * SQLite assign it and update never changes it. A null device gives an empty map. The push
     * flag is stored as 1 or 0 to match the 1 == test in getDeviceInfoList.
     */
    private ContentValues getDeviceDbValues(DeviceInfo deviceInfo) {
        ContentValues contentValues = new ContentValues();
        if (null != deviceInfo) {
            contentValues.put("nDeviceName", deviceInfo.getDeviceName());
            contentValues.put("nDeviceAddr", deviceInfo.getDeviceIpAddress());
            contentValues.put("nDevicePort", deviceInfo.getDevicePort());
            contentValues.put("nDeviceLoginName", deviceInfo.getUserName());
            contentValues.put("nDevicePassWord", deviceInfo.getPassword());
            contentValues.put("nChannelCount", deviceInfo.getChannelCount());
            contentValues.put("nDeviceUid", deviceInfo.getDeviceUid());
            contentValues.put("nDeviceEmail", deviceInfo.getDeviceEmail());
            contentValues.put("nRegMode", deviceInfo.getRegMode());
            contentValues.put("nIsPushOn", deviceInfo.getIsPushOn() ? 1 : 0);
            contentValues.put("nDeviceType", deviceInfo.getDeviceType());
            contentValues.put("nPushUID", deviceInfo.getPushUID());
            contentValues.put("nPushHandle", deviceInfo.getPushHandle());
            contentValues.put("nPushUIDKey", deviceInfo.getPushUIDKey());
            
        }
        
        return contentValues;
    }
    
    
    /**
     * channel is dereferenced without a check, so it must be non-null. The values go into columns
     * declared text and are later read with getInt, which relies on SQLite converting numeric
     * text.
     */
    public ContentValues getChannelDbValues(Channel channel) {
        ContentValues contentValues = new ContentValues();
        
            contentValues.put("deviceID", channel.getDeviceId());
            contentValues.put("channelID", channel.getChannelId());
            contentValues.put("isSel", channel.getIsSelected());
            contentValues.put("isAlarmSel", channel.getIsAlarmSelected());
        return contentValues;
    }
    
    public int addDevice(DeviceInfo mDeviceInfo) {
        // insert returns the new row id, or -1 when it fails. An exception is logged and also
        // leaves -1. The long id is narrowed to int.
        int ret = -1;
        ContentValues mContentValues = getDeviceDbValues(mDeviceInfo);
        try {
            ret = (int)mDb.insert(
                    "deviceinfo", null, mContentValues);

        } catch (Exception mException) {
            Log.e(TAG, "addDevice():  " + mException.toString());
        }
        return ret;
        
    }
    
    public boolean removeDevice(int deviceID) {
        // Deletes the device row, then its channelinfo rows. The result comes from the first
        // delete only. That is a row count, so an id with no row (0 rows) still returns true. Only
        // an exception returns false, and in that case the channel rows are left untouched.
        boolean ret = false;
        try {
        	int ret1 = mDb.delete("deviceinfo",
                    "_id=?", new String[] {
                        String.valueOf(deviceID) });
        	removeChannelSel(deviceID);
            if (ret1 > -1) {
                ret = true;
            } else {
                Log.e(TAG, "removeDevice fail !!!!!!");
            }
        } catch (Exception mException) {
            Log.e(TAG, "removeDevice(): " + mException.toString());
        }
        return ret;
    }
    
    public boolean updateDevice(DeviceInfo deviceInfo) {
        // Matches the row by the device's _id. It returns true only when at least one row changed,
        // so an id with no row gives false. A null deviceInfo throws inside the try and also gives
        // false.
        boolean ret = false;
        ContentValues contentValues = getDeviceDbValues(deviceInfo);
        try {
        	String ids = Integer.toString(deviceInfo.getDeviceID());
        	if(mDb.update("deviceinfo", contentValues, "_id=?", new String[] {ids
                    }) > 0){
                ret = true;
        	}
        } catch (Exception mException) {
            Log.e(TAG, "updateDevice(): " + mException.toString());
        }
        
        return ret;
    }
    
    public void updateChannelsSelInfo() {
    	// Replaces channelinfo by dropping and recreating it. It then inserts one row per channel
    	// of every device in GlobalAppManager's list, in list order, with fresh _id values. Any
    	// selection not held on the in-memory Channel objects is lost.
    	try{
    		mDb.execSQL("DROP TABLE IF EXISTS channelinfo;");
    		  mDb.execSQL("CREATE TABLE channelinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceID text not null, channelID text, isSel text, isAlarmSel text);");
    		List<Device> DeviceList = GlobalAppManager.getInstance()
    				.getDeviceList();
    		int counts = DeviceList.size();
    		// An empty device list leaves the new table empty.
    		if (0 == counts) {
    			return;
    		}
    		for (int j = 0; j < counts; j++) {

    			Device device = DeviceList.get(j);
    			// getChannelCount bounds the loop, so getChannelList must hold at least that many
    			// entries. An index failure at get(i) lands in the outer catch, which ends the
    			// rebuild and keeps the rows inserted so far.
    			int dcounts = device.getChannelCount();
    			if (0 == dcounts) {
    				continue;
    			}
    			for (int i = 0; i < dcounts; i++) {
    				if ( i < dcounts) {
    					Channel channel = device.getChannelList().get(i);
    			        ContentValues mContentValues = getChannelDbValues(channel);
    					// A failed insert for one channel is logged and the loop moves on to the
    					// next channel.
    					try {
    						mDb.insert("channelinfo",
    								null, mContentValues);

    					} catch (Exception mException) {
    						Log.e(TAG, "updateChannelsInfo():  "
    								+ mException.toString());
    					}
    				}

    			}
    		}
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    }
    public Boolean removeChannelSel(int deviceID) {
        // Deletes every channelinfo row for the device. It returns true unless an exception
        // occurs, since a delete count is never negative. removeDevice calls it after deleting the
        // device row.
        boolean ret = false;
        try {
        	int ret1 = mDb.delete("channelinfo",
        			"deviceID=?", new String[] {
                        String.valueOf(deviceID) });
        	
            if (ret1 > -1) {
                ret = true;
            } else {
                Log.e(TAG, "removeDevice fail !!!!!!");
            }
        } catch (Exception mException) {
            Log.e(TAG, "removeDevice(): " + mException.toString());
        }
        return ret;
    }
    
    public ArrayList<Channel> getSelChannels() {
        // Scans every row and keeps those whose isSel reads as 1. Each kept row becomes the
        // Channel fetched from GlobalAppManager's device, with setIsSelected applied. Rows whose
        // channel index lies outside 0 to channelCount-1 are skipped; for example, a 4-channel
        // device skips a row with channelID 4.
        ArrayList<Channel> tmpChannelList = new ArrayList<Channel>();
        
        try {
            Cursor mCursor = mDb.query("channelinfo",
                    null, null, null, null, null, null);
           
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                	int deviceid = mCursor.getInt(CHANNEL_DEVICE_ID);
                	int chid = mCursor.getInt(CHANNEL_CHANNEL_ID);
                	int isSel = mCursor.getInt(CHANNEL_CHANNEL_SEL);
                	if(1 == isSel){
            			Device device = GlobalAppManager.getInstance()
            					.getDeviceByDeviceID(deviceid);
            			// A row whose device GlobalAppManager no longer knows stops the whole
            			// scan. The method returns the channels gathered so far and does not read
            			// the later rows.
            			if (null == device) {
            				mCursor.close();
            				return tmpChannelList;
            			}
                		if(chid < 0 || chid >= device.getChannelCount()){
                			 
                		} else {
                		Channel chann = GlobalAppManager.getInstance()
    							.getDeviceByDeviceID(deviceid).getChannelList().get(chid);
    					chann.setIsSelected(isSel);
    					tmpChannelList.add(chann);
                		}
                	}
                } while(mCursor.moveToNext());
            }
            mCursor.close();
        } catch (SQLiteException mSQLiteException) {
            Log.e(TAG, "Query device info failed: " + mSQLiteException.toString());
        }
        
        return tmpChannelList;
    }
    public ArrayList<Channel> getAlarmSelChannels() {
		// Same scan as getSelChannels, including the early return on an unknown device, but it
		// tests the isAlarmSel column and sets the alarm flag instead.
		ArrayList<Channel> tmpChannelList = new ArrayList<Channel>();

		try {
			Cursor mCursor = mDb.query("channelinfo",
					null, null, null, null, null, null);

			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					int deviceid = mCursor.getInt(CHANNEL_DEVICE_ID);
					int chid = mCursor.getInt(CHANNEL_CHANNEL_ID);
					int isSel = mCursor.getInt(CHANNEL_ALARM_SEL);
					if (1 == isSel) {
            			Device device = GlobalAppManager.getInstance()
            					.getDeviceByDeviceID(deviceid);
            			if (null == device) {
            				mCursor.close();
            				return tmpChannelList;
            			}
						if (chid < 0 || chid >= device.getChannelCount()) {

						} else {
							Channel chann = GlobalAppManager.getInstance()
									.getDeviceByDeviceID(deviceid).getChannelList()
									.get(chid);
							chann.setIsAlarmSelected(isSel);
							tmpChannelList.add(chann);
						}
					}
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		} catch (SQLiteException mSQLiteException) {
			Log.e(TAG,
					"Query device info failed: "
							+ mSQLiteException.toString());
		}

		return tmpChannelList;
	}
    
    public ArrayList<DeviceInfo> getDeviceInfoList() {
        // Reads every deviceinfo row in query order. Each column is looked up by name and applied
        // only when present, since getColumnIndex returns -1 otherwise. A table missing a column
        // leaves that field at DeviceInfo's default.
        int idRet;
        int deviceNameRet;
        int deviceAddrRet;
        int devicePortRet;
        int devicePushHandleRet;
        int deviceUidRet;
        int deviceEmailRet;
        int loginNameRet;
        int loginPassWordRet;
        int channelCountRet;
        int regModeRet;
        int isPushOnRet;
        int deviceTypeRet;
        int pushUIDRet;
        int UIDKeyRet;
        
        DeviceInfo mDeviceInfo;
        
        int deviceID ;
        String deviceName;
        String deviceAddr;
        String devicePort;
        String deviceUid;
        String deviceEmail; 
        String loginName;
        String loginPassWord;
        int channelCount;
        int regMode;
        boolean pushOn; 
        int deviceType;
        int devicePushHandle;
        String UIDKey;
        ArrayList<DeviceInfo> tmpDeviceInfoList = new ArrayList<DeviceInfo>();
        try {
            Cursor mCursor = mDb.query("deviceinfo",
                    null, null, null, null, null, null);
           
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    mDeviceInfo = new DeviceInfo();
                    idRet = mCursor.getColumnIndex("_id");
                    if (-1 != idRet) {
                        deviceID = mCursor.getInt(idRet);
                        mDeviceInfo.setDeviceID(deviceID);
                    }
                    
                    deviceNameRet = mCursor.getColumnIndex("nDeviceName");
                    if (-1 != deviceNameRet) {
                        deviceName = mCursor.getString(deviceNameRet);
                        mDeviceInfo.setDeviceName(deviceName);
                    }
                        
                    deviceAddrRet = mCursor.getColumnIndex("nDeviceAddr");
                    if (-1 != deviceAddrRet) {
                        deviceAddr = mCursor.getString(deviceAddrRet);
                        mDeviceInfo.setDeviceIpAddress(deviceAddr);
                    }
                    
                    devicePortRet = mCursor.getColumnIndex("nDevicePort");
                    if (-1 != devicePortRet) {
                        devicePort = mCursor.getString(devicePortRet);
                        mDeviceInfo.setDevicePort(devicePort);
                    }
                    
                    deviceUidRet = mCursor.getColumnIndex("nDeviceUid");
                    if (-1 != deviceUidRet) {
                        deviceUid = mCursor.getString(deviceUidRet);
                        mDeviceInfo.setDeviceUid(deviceUid);
                    }
                    
                    deviceEmailRet = mCursor.getColumnIndex("nDeviceEmail");
                    if (-1 != deviceEmailRet) {
                        deviceEmail = mCursor.getString(deviceEmailRet);
                        mDeviceInfo.setDeviceEmail(deviceEmail);
                    }
                    
                        
                    loginNameRet = mCursor.getColumnIndex("nDeviceLoginName");
                    if (-1 != loginNameRet) {
                        loginName = mCursor.getString(loginNameRet);
                        mDeviceInfo.setUserName(loginName);
                    }
                    
                    loginPassWordRet = mCursor.getColumnIndex("nDevicePassWord");
                    if (-1 != loginPassWordRet) {
                        loginPassWord = mCursor.getString(loginPassWordRet);
                        mDeviceInfo.setPassword(loginPassWord);
                    }
                    
                    channelCountRet = mCursor.getColumnIndex("nChannelCount");
                    if (-1 != channelCountRet) {
                        channelCount = mCursor.getInt(channelCountRet);
                        mDeviceInfo.setChannelCount(channelCount);
                    }
                    
                    regModeRet = mCursor.getColumnIndex("nRegMode");
                    if (-1 != regModeRet) {
                        regMode = mCursor.getInt(regModeRet);
                        mDeviceInfo.setRegMode(regMode);
                    }
                    
                    isPushOnRet = mCursor.getColumnIndex("nIsPushOn"); 
                    if (-1 != isPushOnRet) {
                        // Only a stored 1 maps to true; 0, any other number or a null value (read
                        // as 0) gives false.
                        pushOn = 1==(mCursor.getInt(isPushOnRet)) ? true : false;
                        mDeviceInfo.setIsPushOn(pushOn);
                    }
                    
                    deviceTypeRet = mCursor.getColumnIndex("nDeviceType"); 
                    if (-1 != deviceTypeRet) {
                        deviceType = mCursor.getInt(deviceTypeRet);
                        mDeviceInfo.setDeviceType(deviceType);
                    }
                    
                    pushUIDRet = mCursor.getColumnIndex("nPushUID"); 
                    if (-1 != pushUIDRet) {
                        deviceUid = mCursor.getString(pushUIDRet);
                        mDeviceInfo.setPushUID(deviceUid);
                    }
                    
                    // push handle
                    devicePushHandleRet = mCursor.getColumnIndex("nPushHandle"); 
                    if (-1 != devicePushHandleRet) {
                    	devicePushHandle = mCursor.getInt(devicePushHandleRet);
                        mDeviceInfo.setPushHandle(devicePushHandle);
                    }
                    // push UID key
                    
                    UIDKeyRet = mCursor.getColumnIndex("nPushUIDKey"); 
                    if (-1 != UIDKeyRet) {
                    	UIDKey = mCursor.getString(UIDKeyRet);
                        mDeviceInfo.setPushUIDKey(UIDKey);;
                    }
                    tmpDeviceInfoList.add(mDeviceInfo);
                } while(mCursor.moveToNext());
            }
            // If an SQLiteException is thrown, it is logged and the devices gathered before it are
            // returned.
            mCursor.close();
        } catch (SQLiteException mSQLiteException) {
            Log.e(TAG, "Query device info failed: " + mSQLiteException.toString());
        }
        
        return tmpDeviceInfoList;
    }
}
