/*
 * Keeps one process-wide manager that pairs a DBEngine with an in-memory device list, so that
 * device changes reach both, and that drives device search and a background message thread. init
 * must run first: it opens the database, then builds the inner DeviceManager from the stored
 * device infos, and most public methods then delegate to that manager or to the database. Adding,
 * removing and updating write the database first and then mirror the change in memory. Search
 * results come in through deviceSearchCallback, go into a shared search list and refresh the
 * search fragment, while commands passed to sendCtrlMes are handled on a lazily started
 * HandlerThread.
 */
package com.elvoro.xenta.global;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.database.DBEngine;
import com.elvoro.xenta.deviceconfig.DeviceConfigDeviceSearchFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalAppManager {
	private String TAG = "GlobalAppManager";
	private DBEngine  mDBEngine;
	private DeviceManager mDeviceManager;
	/**
	 * Created on the first getInstance call and reused after that, so every caller shares the same
	 * database and device list.
	 */
	private static GlobalAppManager singleton;
	
	/**
	 * Built together with mGlHandlerThread in getHandler and cleared with it in quitThread, so the
	 * two are either both null or both set.
	 */
	private Handler mGlHandler;
	private GlHandlerThread mGlHandlerThread;
	
	private GlobalAppManager(){}
	
	public static GlobalAppManager getInstance(){
		if(singleton == null){
			singleton = new GlobalAppManager();
		}
		
		return singleton;
	}
		
	public DeviceManager getDeviceManager(){
		return mDeviceManager;
	}
	
	public DBEngine getDbEngine(){
		return mDBEngine;
	}
	
	/**
	 * Opens the database only once, because a second init call finds mDBEngine already set and
	 * does nothing.
	 */
	private void initDB(Context context){
		if(mDBEngine == null){
			mDBEngine = new DBEngine(context);
			mDBEngine.openDB();
		}
	}
	
	public void closeDB(){
		if(mDBEngine != null){
			mDBEngine.closeDB();
		}
	}
	
	/**
	 * Needs initDB to have run first, since the device list is read from the database. firstUpdate
	 * runs on every call, but the DeviceManager is built only the first time, from
	 * getDeviceInfoList.
	 */
	private void initDeviceManager() throws Exception{
		if(mDBEngine == null){
			throw new Exception("未初始化数据库。");
		}
	
		mDBEngine.getDatabaseHelper().firstUpdate();
		
		if(mDeviceManager == null){
			mDeviceManager = new DeviceManager(mDBEngine.getDeviceInfoList());
		}

	}
	
	/**
	 * If initDeviceManager throws, the stack trace is printed and mDeviceManager stays null, so
	 * every method below that delegates to it would then throw a NullPointerException.
	 */
	public void init(Context context){			
				
		initDB(context);
				
		try {
			initDeviceManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the thread before asking for its looper. GlHandlerThread is passed as the Handler
	 * callback, so handleMessage runs on that background thread and not on the caller's thread.
	 */
	public Handler getHandler(){
		if(mGlHandler == null){
			mGlHandlerThread = new GlHandlerThread("GlHandlerThread");
			mGlHandlerThread.start();
			mGlHandler = new Handler(mGlHandlerThread.getLooper(), mGlHandlerThread);
		}
		
		return mGlHandler;
	}
	
	/**
	 * Looper.quit discards messages still queued. The handler and the thread are cleared so the
	 * next getHandler call starts a new thread, and a second quit finds nothing to quit.
	 */
	public void quitThread(){
		if(mGlHandlerThread != null){
			Log.i(TAG, "quitDeviceThread");
			mGlHandlerThread.getLooper().quit();
			mGlHandler = null;
			mGlHandlerThread = null;
		}
		
	}

	public List<Device> getDeviceList(){
		return mDeviceManager.getDeviceList();
	}
	
	public ArrayList<Device> getSearchDevices(){
		return mDeviceManager.getSearchDevices();
	}
	
	public int getDevicesCount(){
		return mDeviceManager.getDevicesCount();
	}
	
	public boolean isDeviceExist(int deviceID){
		return mDeviceManager.isDeviceExist(deviceID);
	}
	
	public boolean isDeviceExist(Device device){
		return mDeviceManager.isDeviceExist(device);
	}
	
	public boolean isDeviceExist(String deviceUID){
		return mDeviceManager.isDeviceExist(deviceUID);
	}
	
	public boolean isDeviceExistByHandle(int devicePushHandle){
		return mDeviceManager.isDeviceExistByHandle(devicePushHandle);
	}
	
	public int isDeviceHostExist(Device device){
		return mDeviceManager.isDeviceHostExist(device);
	}
	
	/**
	 * The existence check uses the device ID against the in-memory list only, so an ID already
	 * present is skipped silently and nothing is written to the database.
	 */
	public void addDevice(DeviceInfo deviceInfo){
		if(!isDeviceExist(deviceInfo.getDeviceID())){
			mDBEngine.addDevice(deviceInfo);
			mDeviceManager.addDevice(deviceInfo);
		}

	}
	
	/**
	 * Stores the given Device instance itself in memory, while the database receives its
	 * DeviceInfo.
	 */
	public void addDevice(Device device){
		if(!isDeviceExist(device)){
			mDBEngine.addDevice(device.getDeviceInfo());
			mDeviceManager.addDevice(device);
		}

	}
	
	/**
	 * If no device has this ID, the in-memory remove is given null and removes nothing, but the
	 * database call still runs.
	 */
	public void removeDevice(int deviceID){
		mDBEngine.removeDevice(deviceID);
		mDeviceManager.removeDevice(deviceID);
	}
	
	/**
	 * Looks the device up first, because the database is keyed by device ID and not by list
	 * position. An index out of range returns null and nothing is removed from either store.
	 */
	public void removeDeviceAtIndex(int index){
		Device device = mDeviceManager.getDeviceAtIndex(index);
		if(device != null){
			mDBEngine.removeDevice(device.getDeviceId());
			mDeviceManager.removeDeviceAtIndex(index);
		}
	}
	
	/**
	 * Synchronized on the manager, so two updateDevice calls cannot interleave their database and
	 * memory writes.
	 */
	public synchronized void updateDevice(Device device){
		mDBEngine.updateDevice(device.getDeviceInfo());
		mDeviceManager.updateDevice(device);
	}
	
	/**
	 * Persists the channel selection to the database. setAllChannelsNotSel and
	 * setAllChannelsAlarmNotSel below change only the in-memory channels.
	 */
	public void updateChannelsSelInfo(){
		mDBEngine.updateChannelsSel();
	}
	
	public void setAllChannelsNotSel(){
		mDeviceManager.setAllChannelsNotSel();
	}
	
	public void setAllChannelsAlarmNotSel(){
		mDeviceManager.setAllChannelsAlarmNotSel();
	}
	
	/**
	 * 返回选中的设备，一个设备只返回一次。
	 * @return
	 */
	public List<Device> getSelDevices(){
		return mDeviceManager.getSelDevices();
	}
	
	public ArrayList<Channel> getAllChannels(){
		return mDeviceManager.getAllChannels();
	}
	
	/**
	 * Read from the database and not from memory, so a selection changed only in memory shows up
	 * here once updateChannelsSelInfo has run.
	 */
	public List<Channel> getSelChannels(){
		return mDBEngine.getSelChannels();
	}
	
	public List<Channel> getAlarmSelChannels(){
		return mDBEngine.getAlarmSelChannels();
	}
	
	public List<Device> getOpenedDevices(){
		return mDeviceManager.getOpenedDevices();
	}
	
	public List<Channel> getOpenedChannels(){
		return mDeviceManager.getOpenedChannels();
	}
	
	public Device getDeviceAtIndex(int index){
		return mDeviceManager.getDeviceAtIndex(index);
	}
	
	public Device getDeviceByDeviceID(int deviceID){
		return mDeviceManager.getDeviceByDeviceID(deviceID);
	}
	
	public Device getDeviceByChannel(Channel channel){
		return mDeviceManager.getDeviceByChannel(channel);
	}
	
	public Device getDeviceByUID(String UID){
		return mDeviceManager.getDeviceByUID(UID);
	}
	
	public Device getDeviceByPushUID(String pushUID){
		return mDeviceManager.getDeviceByPushUID(pushUID);
	}
	
	public Device getDeviceByIP(String IP){
		return mDeviceManager.getDeviceByIP(IP);
	}
	
	public Device getDeviceByEmail(String email){
		return mDeviceManager.getDeviceByEmail(email);
	}
	
	public Channel getChannelByIndex(int devicePosition, int channelID){
		return mDeviceManager.getChannelByIndex(devicePosition, channelID);
	}
	
	public Channel getChannlByChannel(Channel channel){
		return mDeviceManager.getChannelByChannel(channel);
	}
	
	public int getDevicePosition(int deviceID)
	{
		return mDeviceManager.getDevicePosition(deviceID);
	}
	
	public void setEdittingDevice(Device device){
		mDeviceManager.setEdittingDevice(device);
	}
	
	public Device getEdittingDevice(){
		return mDeviceManager.getEdittingDevice();
	}
	
	public void setTmpDevice(Device device){
		mDeviceManager.setTmpDevice(device);
	}
	
	public Device getTmpDevice(){
		return mDeviceManager.getTmpDevice();
	}
	
	public void setEdittingChannel(Channel channel){
		mDeviceManager.setEdittingChannel(channel);
	}
	
	public Channel getEdittingChannel(){
		return mDeviceManager.getEdittingChannel();
	}
	
	public void setTmpChannel(Channel channel){
		mDeviceManager.setTmpChannel(channel);
	}
	
	public Channel getTmpChannel(){
		return mDeviceManager.getTmpChannel();
	}
	
	// For DeviceSearch
	public static String COMMAND_DEVICE_SEARCH_OPEN = "COMMAND_DEVICE_SEARCH_OPEN";
	/**
	 * Empties the shared search list before the native open, so each search session starts with no
	 * old results. The manager passes itself to the native call, and any result >= 0 counts as
	 * success.
	 */
	public Boolean deviceSearchOpen() {
		
		mDeviceManager.getSearchDevices().clear();
	
		return Live.nativeDeviceSearchOpen(this) >= 0;
	}
	
	/**
	 * Native return codes below zero mean failure. The boolean is only logged and returned, and no
	 * state changes here.
	 */
	public Boolean deviceSearchStart() {

		Boolean retBoolean = Live.nativeDeviceSearchStart() >= 0 ? true:false;
	
		if(retBoolean)
       		Log.i(TAG, "deviceSearchStart success !");
       	else
       		Log.e(TAG, "deviceSearchStart failed !");
		return retBoolean;
	}
	
	public Boolean deviceSearchStop() {
		return Live.nativeDeviceSearchStop() >= 0 ? true:false;
	}
	
	public static String COMMAND_DEVICE_SEARCH_CLOSE = "COMMAND_DEVICE_SEARCH_CLOSE";
	public Boolean deviceSearchClose() {
		Boolean retBoolean = Live.nativeDeviceSearchClose() >= 0 ? true:false;
		if(retBoolean)
       		Log.i(TAG, "nativeDeviceSearchClose success !");
       	else
       		Log.e(TAG, "nativeDeviceSearchClose failed !");
		return retBoolean;
	}
	
	/**
	 * Posts the work to the main activity's handler, so the shared search list and the fragment
	 * adapter are changed on that handler's thread. A null name or IP drops the result. If GBK
	 * decoding fails, the name stays empty.
	 */
	public void deviceSearchCallback(final byte[] deviceName, final String ip, final int port) {
		final MainActivity activity = GlobalApplication.getInstance().getMainActivity();
				
		activity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(deviceName == null || ip == null)
					return ;
				
				String name = "";
				try {
					name = new String(deviceName, "GBK");
				} catch (Exception e) {}
				
				String portStirng = "";
				try {
					portStirng = String.valueOf(port);
				} catch (Exception e) {}
				
				Device device = new Device();
				device.setDeviceName(name);
				device.setDeviceIpAddress(ip);
				device.setDevicePort(portStirng);
				// The device is added even when the search fragment is missing below, so the
				// result remains in the list and shows on a later adapter refresh.
				mDeviceManager.getSearchDevices().add(device);

				FragmentManager fragmentManager =  activity.getFragmentManager();            
				DeviceConfigDeviceSearchFragment playerPlaybackFragment =  (DeviceConfigDeviceSearchFragment) fragmentManager.findFragmentByTag(DeviceConfigDeviceSearchFragment.getClassName());
				if (playerPlaybackFragment == null)
				{
					Log.e(TAG, "playerPreviewFragment is null!");
					return;
				}
				playerPlaybackFragment.getAdapter().notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * A null bundle is ignored. The first call also starts the background thread through
	 * getHandler.
	 */
	public void sendCtrlMes(Bundle bundle){
		if(bundle != null) {
			Message msg = new Message();
			msg.setData(bundle);
			
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * Serves both as the looper thread and as the handler callback. Commands are told apart by the
	 * "Command" string in the message bundle, which must be present because equals is called on
	 * it.
	 */
	private class GlHandlerThread extends HandlerThread implements Handler.Callback{

		public GlHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String command = bundle.getString("Command");
			
			MainActivity activity = GlobalApplication.getInstance().getMainActivity();
			
			// Each command is passed on to the search fragment found by its class-name tag. If
			// that fragment is not attached, the message is logged and dropped.
			if(command.equals(GlobalAppManager.COMMAND_DEVICE_SEARCH_OPEN)) {
				FragmentManager fragmentManager =  activity.getFragmentManager();            
				DeviceConfigDeviceSearchFragment playerPlaybackFragment =  (DeviceConfigDeviceSearchFragment) fragmentManager.findFragmentByTag(DeviceConfigDeviceSearchFragment.getClassName());
				if (playerPlaybackFragment == null)
				{
					Log.e(TAG, "playerPreviewFragment is null!");
					return false;
				}
				playerPlaybackFragment.mesDeviceSearchOpen(bundle);
			}
			
			if(command.equals(GlobalAppManager.COMMAND_DEVICE_SEARCH_CLOSE)) {
				FragmentManager fragmentManager =  activity.getFragmentManager();            
				DeviceConfigDeviceSearchFragment playerPlaybackFragment =  (DeviceConfigDeviceSearchFragment) fragmentManager.findFragmentByTag(DeviceConfigDeviceSearchFragment.getClassName());
				if (playerPlaybackFragment == null)
				{
					Log.e(TAG, "playerPreviewFragment is null!");
					return false;
				}
				playerPlaybackFragment.mesDeviceSearchClose(bundle);
			}

			// Every path returns false, so the Handler may still call its own handleMessage after
			// this callback.
			return false;
		}
	}
	
	/**
	 * Holds the registered devices in load order, the search results, and single slots for the
	 * device or channel being edited, a temporary copy of each, and a remote-playback channel.
	 * List positions used by the outer class refer to mListDevices.
	 */
	private class DeviceManager{
		private ArrayList<Device> mListDevices = new ArrayList<Device>();
		/**
		 * Returned live by getSearchDevices and filled by deviceSearchCallback, so callers see
		 * results as they arrive. setSearchDevice swaps in a different list object.
		 */
		private ArrayList<Device> mSearchDevices;
		private Device mEdittingDevice;
		private Device mTmpDevice;
		private Channel mEdittingChannel;
		private Channel mTmpChannel;
		private Channel mRemoteSelChannel;
		
		
		public DeviceManager(List<DeviceInfo> listDeviceInfos) {
			for(DeviceInfo deviceInfo : listDeviceInfos){

				Device device = new Device(deviceInfo);
				mListDevices.add(device);

			}
			
			mSearchDevices = new ArrayList<Device>();
		}
		
		public ArrayList<Device> getDeviceList(){
			return mListDevices;
		}
		
		public ArrayList<Device> getSearchDevices(){
			return mSearchDevices;
		}
		
		public void setSearchDevice(ArrayList<Device> devices){
			mSearchDevices = devices;
		}
		
		public int getDevicesCount(){
			return mListDevices.size();
		}
		
		/**
		 * Linear scan that stops at the first matching ID. An empty list returns false.
		 */
		public boolean isDeviceExist(int deviceID){
			boolean find = false;
			for (Device device : mListDevices) {
				if(device.getDeviceId() == deviceID){
					find = true;
					break;
				}
			}
			
			return find;
		}
		
		public boolean isDeviceExist(Device device){	
			boolean find = false;
			for(Device oneDevice : mListDevices){
				if(oneDevice.getDeviceId() == device.getDeviceId()){
					find = true;
					break;
				}
			}
			
			return find;
		}
		
		public boolean isDeviceExistByHandle(int pushHandle){
			boolean find = false;
			for(Device device : mListDevices){
				if(device.getPushHandle() == pushHandle){
					find = true;
					break;
				}
			}
			
			return find;
		}
		
		/**
		 * Compared with equals on each stored device's UID, so the match is case-sensitive and
		 * exact.
		 */
		public boolean isDeviceExist(String deviceUID){
			boolean find = false;
			for(Device device : mListDevices){
				if(device.getDeviceUid().equals(deviceUID)){
					find = true;
					break;
				}
			}
						
			return find;
			
		}
		
		// Returns the registration mode (0 IP, 1 UID, 2 e-mail) of a clashing device, or -1
		public int isDeviceHostExist(Device device){
			int isExist = -1;
			if(device != null){
				for (Device oneDevice : mListDevices) {
					if(oneDevice.getDeviceId() == device.getDeviceId()){
						continue;
					}
					
					if(device.getRegMode() == Device.REMODE_IP){
						if(oneDevice.getDeviceIpAddress().equalsIgnoreCase(device.getDeviceIpAddress())
								&& !device.getDeviceIpAddress().equals("")
								&& oneDevice.getDevicePort().equalsIgnoreCase(device.getDevicePort())
								&& !device.getDevicePort().equals("")){
							isExist = 0;
							break;
						}
					}
					else if(device.getRegMode() == Device.REMODE_UID){
						if(oneDevice.getDeviceUid().equalsIgnoreCase(device.getDeviceUid()) && !device.getDeviceUid().equals("")){
							isExist = 1;
							break;
						}
					}
					else if(device.getRegMode() == Device.REMODE_EMAIL){
						if(oneDevice.getDeviceEmail().equalsIgnoreCase(device.getDeviceEmail()) && !device.getDeviceEmail().equals("")){
							isExist = 2;
							break;
						}
					}
				}
				
				return isExist;
			}
			else{
				return -1;
			}
			
		}
		
		/**
		 * Wraps the DeviceInfo in a new Device. The two-argument check against duplicates happens
		 * in the outer addDevice, not here.
		 */
		public void addDevice(DeviceInfo deviceInfo){
			Device device = new Device(deviceInfo);
			mListDevices.add(device);
		}
		
		public void addDevice(Device device){
			mListDevices.add(device);
		}
		
		public void removeDevice(int deviceID){
			Device theDevice = null;
			for (Device device : mListDevices) {
				if(device.getDeviceId() == deviceID){
					theDevice = device;
					break;
				}
			}
			
			// When theDevice is still null, ArrayList.remove(Object) finds nothing to remove, and
			// the list is unchanged.
			mListDevices.remove(theDevice);
		}
		
		public void removeDeviceAtIndex(int index){
			if(index >=0 && index < mListDevices.size()){
				mListDevices.remove(index);
			}
		}
		
		/**
		 * Keeps the stored object and calls clone on it with the given device, so references to
		 * the stored instance held elsewhere stay the ones kept in the list.
		 */
		public void updateDevice(Device device){
			if(device != null){
				int deviceID = device.getDeviceId();
				Device theDevice = getDeviceByDeviceID(deviceID);
				if(theDevice != null){
					theDevice.clone(device);
				}
			}
		}
		
		/**
		 * For each stored device, every entry in devices overwrites all of its channels' flags, so
		 * the entry handled last decides the final value: 1 if that entry has the same ID,
		 * otherwise 0.
		 */
		public void updateChannelsSelInfo(List<Device> devices){
			for(int i = 0; i < mListDevices.size(); i++){
				Device device = mListDevices.get(i);
				for(int j = 0; j < devices.size(); j++){
					if(device.getDeviceId() != devices.get(j).getDeviceId()){
						for(int k = 0; k < device.getChannelCount(); k++){
							device.getChannelList().get(k).setIsSelected(0);
						}
					}
					else{
						for(int k = 0; k < device.getChannelCount(); k++){
							device.getChannelList().get(k).setIsSelected(1);
						}
					}
				}
			}
		}

		/**
		 * isFound stops a device with several selected channels from being added again. For
		 * example, channel flags 0,1,1 add the device once, at the second channel.
		 */
		public List<Device> getSelDevices(){
			ArrayList<Device> devices = new ArrayList<Device>();
			for (Device device : mListDevices) {
				Boolean isFound = false;
				for(int i = 0; i < device.getChannelCount(); i++){
					if(!isFound && device.getChannelList().get(i).getIsSelected() == 1){
						devices.add(device);
						isFound = true;
					}
				}
			}
			
			return devices;
		}
		
		/**
		 * Collects channels in device order and then channel order, and skips null slots in a
		 * channel list.
		 */
		public ArrayList<Channel> getAllChannels(){
			ArrayList<Channel> channels = new ArrayList<Channel>();
			for (Device device : mListDevices) {
				for(int i = 0; i < device.getChannelCount(); i++){
					Channel channel = device.getChannelList().get(i);
					if(channel != null){
						channels.add(channel);
					}
				}
			}
			
			return channels;
		}
		
		public void setAllChannelsNotSel(){
			for (Device device : mListDevices) {
				for(int i = 0; i < device.getChannelCount(); i++){
					Channel channel = device.getChannelList().get(i);
					if(channel != null && channel.getIsSelected() == 1){
						channel.setIsSelected(0);
					}
				}
			}
		}
		
		public void setAllChannelsAlarmNotSel(){
			for (Device device : mListDevices) {
				for(int i = 0; i < device.getChannelCount(); i++){
					Channel channel = device.getChannelList().get(i);
					if(channel != null && channel.getIsAlarmSelected() == 1){
						channel.setIsAlarmSelected(0);
					}
				}
			}
		}
		
		public List<Device> getOpenedDevices(){
			ArrayList<Device> devices = new ArrayList<Device>();
			for (Device device : mListDevices) {
				if(device.getIsDeviceOpen()){
					devices.add(device);
				}
			}
			
			return devices;
		}
		
		/**
		 * Reads each device's whole channel list and not just the first getChannelCount entries as
		 * the other loops do, and does not skip null entries.
		 */
		public List<Channel> getOpenedChannels(){
			ArrayList<Channel> channels = new ArrayList<Channel>();
			for (Device device : mListDevices) {
				for(Channel channel : device.getChannelList()){
					if(channel.getIsChannelOpen()){
						channels.add(channel);
					}
				}
			}
			
			return channels;
		}
		
		/**
		 * Out-of-range positions return null instead of throwing. For example, index 3 in a
		 * three-device list gives null.
		 */
		public Device getDeviceAtIndex(int index){
			return (index >=0  && index < mListDevices.size()) ? mListDevices.get(index) : null;
		}
		
		public Device getDeviceByDeviceID(int deviceID){
			Device theDevice = null;
			for(Device device : mListDevices){
				if(device.getDeviceId() == deviceID){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		/**
		 * Matches only on the channel's device ID, so the channel need not belong to the stored
		 * device's own channel list.
		 */
		public Device getDeviceByChannel(Channel channel){
			Device theDevice = null;
			for(Device device : mListDevices){
				if(device.getDeviceId() == channel.getDeviceId()){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		public Device getDeviceByUID(String deviceUID){
			Device theDevice = null;
			for (Device device : mListDevices) {
				if(device.getDeviceUid().equals(deviceUID)){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		public Device getDeviceByPushUID(String pushUID){
			Device theDevice = null;
			for (Device device : mListDevices) {
				if(device.getPushUID().equals(pushUID)){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		public Device getDeviceByIP(String deviceIP){
			Device theDevice = null;
			for (Device device : mListDevices) {
				if(device.getDeviceIpAddress().equals(deviceIP)){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		public Device getDeviceByEmail(String deviceEmail){
			Device theDevice = null;
			for (Device device : mListDevices) {
				if(device.getDeviceEmail().equals(deviceEmail)){
					theDevice = device;
					break;
				}
			}
			
			return theDevice;
		}
		
		/**
		 * channelID is used as a position within the device, through getChannelAtPosition. A bad
		 * device position returns null.
		 */
		public Channel getChannelByIndex(int devicePosition, int channelID)
		{
			Device device = getDeviceAtIndex(devicePosition);
			return (device == null) ? null : device.getChannelAtPosition(channelID);
		}
		
		/**
		 * Maps a channel, possibly a copy, back to the stored instance by its device ID and by
		 * channel ID used as a position. It returns null if either the channel or its device is
		 * missing.
		 */
		public Channel getChannelByChannel(Channel channel){
			if(channel != null){
				Device device = getDeviceByDeviceID(channel.getDeviceId());
				if(device != null){
					return device.getChannelAtPosition(channel.getChannelId());
				}
				else{
					return null;
				}
			}
			else{
				return null;
			}
		}
		
		/**
		 * Returns the list index used by getDeviceAtIndex and removeDeviceAtIndex, or -1 when no
		 * device has this ID.
		 */
		public int getDevicePosition(int deviceID)
		{
			int i = 0;
			for (i =0; i < mListDevices.size(); i++) {
				Device device = mListDevices.get(i);

				if(device.getDeviceId() == deviceID){
					return i;
				}
			}
			return -1;
		}
		
		public void setEdittingDevice(Device device){
			mEdittingDevice = device;
		}
		
		public Device getEdittingDevice(){
			return mEdittingDevice;
		}
		
		public void setTmpDevice(Device device){
			mTmpDevice = device;
		}
		
		public Device getTmpDevice(){
			return mTmpDevice;
		}

		public void setEdittingChannel(Channel edittingChannel) {
			mEdittingChannel = edittingChannel;
		}

		public Channel getEdittingChannel() {
			return mEdittingChannel;
		}

		public void setTmpChannel(Channel tmpChannel) {
			mTmpChannel = tmpChannel;
		}

		public Channel getTmpChannel() {
			return mTmpChannel;
		}
		
		/**
		 * Resolved once, when set. It is null if the device position is out of range, and it keeps
		 * pointing to the old channel object if the device list changes later.
		 */
		public void setRemotePlayBackChannel(int deviceIndex, int channelID){
			mRemoteSelChannel = getChannelByIndex(deviceIndex, channelID);
		}
		
		public Channel getRemoteSelChannel(){
			return mRemoteSelChannel;
		}
		
	}
	
}
