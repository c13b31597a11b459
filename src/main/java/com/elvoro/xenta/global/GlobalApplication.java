/*
 * Holds process-wide state for the app and is reached from other code through the static
 * getInstance. onCreate sets the singleton first and then builds the rest in order:
 * GlobalAppManager, the connectivity service, the external storage folder, a camera probe, the
 * display sizes, the helper managers, push registration, the download receiver and native setup.
 * Layout sizes are worked out once in refreshDisplayParam and then read through getters.
 * Preference helpers and getIsInPreviewPlayer go through the MainActivity passed to
 * setMainActivity. exit and onTerminate stop the device threads and then end the process.
 */
package com.elvoro.xenta.global;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.notifymanager.NotifyManager;
import com.elvoro.xenta.playback.PlaybackSelInfo;
import com.elvoro.xenta.pushmanager.PushManager;
import com.elvoro.xenta.updatemanager.UpdateEventReciver;
import com.elvoro.xenta.updatemanager.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GlobalApplication extends Application {

	private static final String TAG = "GlobalApplication";

	/**
	 * Assigned at the start of onCreate, so getInstance returns null before the Application is
	 * created.
	 */
	private static GlobalApplication singleton;

	private boolean mIsAlarmOpen = false;
	private int mLoginType = InfoManager.PREVIEW_LOGIN_TYPE_PREVIEW;

	private ConnectivityManager mConnectivityManager;

	private String mAppSdcardPath; // for example:/mnt/sdcard/xenta/
	private String mPlaybackFilePathString;
	private boolean mIsHaveCamera; // 判断是否有摄像头
	private InfoManager mInfoManager;
	private int mRealWidth;
	private int mRealHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Filled only when refreshDisplayParam finds no difference between real and usable display
	 * size; otherwise it stays 0.
	 */
	private int mStatBarHeight;

	/**
	 * Pixel gap between the real display and the area apps can use, as computed by
	 * refreshDisplayParam.
	 */
	private int mControlbarHeight;
	private int mTitlebarHeight;
	private int mTitlebarWidth;
	private int mToolbarHeight;
	private int mLandscapeControlWidth;
	private int mLandscapeControlHeight;
	private int mPreviewCotrlHeight;
	private int mPlayerHeight;
	private int mPlayerWidth;

	private PlaybackSelInfo mPlaybackSelInfo;
	private NotifyManager mNotifyManager;
	private PushManager mPushManager;
	private UpdateManager mUpdateManager;
	private UpdateEventReciver mUpdateEventReciver;
	private int mCount = 0;
	private MainActivity mActivity;
	/**
	 * Created lazily by getMediaPlayer and reused for every shutter sound.
	 */
	private MediaPlayer mMediaPlayer = null;
	private Boolean mIsOutOfApplication = false;
	@Override
	public void onCreate() {
		super.onCreate();
		android.util.Log.e(TAG, " enter oncreate!!12314314");
		// Must come before refreshDisplayParam, which reads resources through getInstance().
		singleton = this;

		// 初始化 GlobalAppManager
		GlobalAppManager.getInstance().init(getApplicationContext());

		// 初始化网络管理器
		initConnectivityManager();
		
		initPath();

		// 检查是否有camera
		testIsHasCamera();

		refreshDisplayParam();

	    mInfoManager = new InfoManager(this);

        mPlaybackSelInfo = new PlaybackSelInfo();
        
        mNotifyManager = new NotifyManager(this);

		// Registration errors are caught and printed so the rest of onCreate still runs.
		mPushManager = new PushManager(this, "129063671500", "");
		try {
			mPushManager.registerApp();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mUpdateManager = new UpdateManager(this);
		mUpdateEventReciver = new UpdateEventReciver();
		// Registered on the Application itself, so the receiver stays active for the life of the
		// process.
		registerReceiver(mUpdateEventReciver, new android.content.IntentFilter(UpdateEventReciver.ACTION_DOWNLOAD_COMPLETE));
		
		mIsOutOfApplication = false;
		
		Live.nativeInit();
	}

	@Override
	public void onTerminate() {
		// Same shutdown order as exit: GlobalAppManager.closeDB, then the device threads, then
		// System.exit.
		GlobalAppManager.getInstance().closeDB();
		quitThread();
		super.onTerminate();
		System.exit(0);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * The cast requires getDeviceList to return an ArrayList, or a ClassCastException is thrown.
	 * Null entries are skipped. Each device thread is told to quit before GlobalAppManager's own
	 * quitThread runs.
	 */
	public void quitThread() {
		ArrayList<com.elvoro.xenta.devicemanager.Device> list = new ArrayList<com.elvoro.xenta.devicemanager.Device>();
		list = (ArrayList<Device>) GlobalAppManager.getInstance()
				.getDeviceList();
		for (com.elvoro.xenta.devicemanager.Device ld : list) {
			if (ld != null) {
				ld.quitDeviceThread();
			}
		}
		GlobalAppManager.getInstance().quitThread();
	}

	public void exit() {
		GlobalAppManager.getInstance().closeDB();
		quitThread();
		System.exit(0);
	}

	public static GlobalApplication getInstance() {
		return singleton;
	}
	
	/**
	 * Starts from getMetrics, which leaves out system decorations. On API 14–16 it calls
	 * getRawHeight/getRawWidth by reflection, and on 17 and later it calls getRealSize. If a
	 * reflective call fails, the exception is swallowed and the metrics values stay. Below API 14
	 * the metrics values are always kept.
	 */
	public void getRealScreentData() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        Display display= wm.getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mRealHeight = dm.heightPixels;
		mRealWidth = dm.widthPixels;
		if(Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17){
			try {
				mRealHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
				mRealWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			} catch (Exception e) {
			}
		}else if(Build.VERSION.SDK_INT >= 17){
			try {
				Point size = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
				mRealHeight = size.y;
				mRealWidth = size.x;
			} catch (Exception e) {
			}
        } 
	}
	
	/**
	 * For example, with a real height of 1280 and a usable height of 1184, the control bar is 96
	 * and the status bar is not queried. When both height and width differ, the width difference
	 * is kept because it is assigned last.
	 */
	public void refreshDisplayParam() {
		DisplayMetrics dm = new DisplayMetrics();

		dm = getApplicationContext().getResources().getDisplayMetrics();
		getRealScreentData();
		mScreenHeight = dm.heightPixels;
		mScreenWidth = dm.widthPixels;

		
		android.util.Log.e(TAG, "mScreenHeight"+mScreenHeight+"mScreenWidth "+ mScreenWidth+ "mrealhight" +mRealHeight+ "realwi" +mRealWidth);
 
		if (mScreenHeight != mRealHeight) {
			mControlbarHeight = mRealHeight - mScreenHeight;
		}
		
		if (mScreenWidth != mRealWidth) {
			mControlbarHeight = mRealWidth - mScreenWidth;
		}
		
		// The status bar height is only looked up when the real and usable sizes match in both
		// directions.
		if(mControlbarHeight == 0)
		{
			setStatusBarHeight();
		}

		mTitlebarHeight = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();

		mToolbarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height); 
		
		mPreviewCotrlHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
		

		// The player gets 60% of the height left after the toolbar, preview control and title bar.
		// For example, (1184 − 100 − 120 − 80) × 0.6 = 530.4, and the int cast truncates that to
		// 530.
		mPlayerHeight = (int) ((mScreenHeight - mToolbarHeight - mPreviewCotrlHeight - mTitlebarHeight) * 0.6);
		
		
		mPlayerWidth = mScreenWidth;
		
	}

	/**
	 * The service is fetched only once; later calls keep the first instance.
	 */
	private void initConnectivityManager() {
		if (null == mConnectivityManager) {
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}

	/**
	 * The base path always ends in "/xenta/". The playback path is that path plus "playback_file"
	 * with no trailing slash. Only the base folder is created here.
	 */
	private void initPath() {
		mAppSdcardPath = Environment.getExternalStorageDirectory() + "/xenta/";
		mPlaybackFilePathString = mAppSdcardPath
				+ "playback_file";

		// 创建sd卡目录
		ensureSDCardAccess();
	}

	/**
	 * 确保外置SD卡目录存在
	 */
	public boolean ensureSDCardAccess() {
		// Returns true when the path already exists, even if it is not a directory. Otherwise it
		// returns the result of mkdirs, which is false when creation fails.
		File recordFile = new File(mAppSdcardPath);
		if (recordFile.exists() == true) {
			// # 目录已存在
			return true;
		}
		// # 创建目录
		return recordFile.mkdirs();
	}

	/**
	 * 检测设备上是否存在摄像头
	 */
	public void testIsHasCamera() {
		// Opens the camera only to probe for it. A thrown exception leaves mCamera null, which
		// counts as no camera.
		android.hardware.Camera mCamera = null;
		try {
			// if device has no a camera, this function will return null
			mCamera = android.hardware.Camera.open();
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}
		if (mCamera != null) {
			mIsHaveCamera = true;
			// Releasing at once frees the camera so preview code can open it later.
			mCamera.stopPreview();
			mCamera.release();
		} else {
			mIsHaveCamera = false;
		}
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}

	public int getControlbarHeight() {
		return mControlbarHeight;
	}

	public InfoManager getInfoManager() {
		return mInfoManager;
	}

	public int getLandscapeControlHeight() {
		return mLandscapeControlHeight;
	}

	public int getLandscapeControlWidth() {
		return mLandscapeControlWidth;
	}
	
	public int getTitlebarHeight() {
		return mTitlebarHeight;
	}

	public int getTitlebarWidth() {
		return mTitlebarWidth;
	}

	public int getToolbarHeight() {
		return mToolbarHeight;
	}
	
	public int getPreviewCotrlHeight() {
		return mPreviewCotrlHeight;
	}
	
	public int getPlayerHeight() {
		return mPlayerHeight;
	}
	
	public int getPlayerWidth() {
		return mPlayerWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	public int  getRealHeight()
	{
		return mRealHeight;
	}
	
	public int  getRealWidth()
	{
		return mRealWidth;
	}
	
	
	public Boolean getIsAlarmOpen() {
		return mIsAlarmOpen;
	}

	public void setAlarmOpen(boolean isOpen) {
		this.mIsAlarmOpen = isOpen;
	}

	public void  setIsOutOfApplication(Boolean isOutApp)
	{
		mIsOutOfApplication = isOutApp;
	}
	
	public Boolean getIsOutOfApplication()
	{
		return mIsOutOfApplication;
	}
	
	public int getLoginType() {
		return mLoginType;
	}

	public void setLoginType(int type) {
		this.mLoginType = type;
	}

	public String getSdCardPath() {
		return mAppSdcardPath;
	}

	public String getPlaybackFilePath() {
		return mPlaybackFilePathString;
	}

	public boolean getIsHaveCamera() {
		return mIsHaveCamera;
	}

	/**
	 * Goes through ensureSDCardAccess, so checking may also create the app folder.
	 */
	public boolean getIsHaveSdCard() {
		return ensureSDCardAccess();
	}
	
	/**
	 * Looks only at the single top running task. Returns true when its top activity belongs to
	 * this package, and false when no task is returned.
	 */
	public Boolean getIsTopActivity(Context mContext)
	{
		String packageName = this.getPackageName();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if(runningTaskInfos.size() > 0)
		{
			if (packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
			 return true;
			}else {
			return false;
			}
		}
		return false;
	}
	/**
	 * 获取pad 控制栏实际高度
	 * 
	 */
	public int getPADControlHeight() {
		// Computed on each call from the stored sizes. For example, 800 − 752 = 48.
		return mRealHeight - mScreenHeight;
	}
	
	
	
	/**
	 * Reads the status_bar_height resource id by reflection on the internal R$dimen class, then
	 * resolves it to pixels. Any failure leaves the result at 0.
	 */
	public int getRealStatusBarHeight()
	{
		int field = 0, statusBarHeight = 0;
 
		try 
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");  
 
		    Object obj = c.newInstance();  
 
		    field = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());  
		    
		    statusBarHeight = getBaseContext().getResources().getDimensionPixelSize(field); 

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	    
		return statusBarHeight;
	}
	
	private void setStatusBarHeight()
	{
		mStatBarHeight = getRealStatusBarHeight();
	}
	
	public int getStateBarHeight()
	{
		return mStatBarHeight;
	}
	
	public PlaybackSelInfo getPlaybackSelInfo() {
		return mPlaybackSelInfo;
	}
	public NotifyManager getNotifyManager()
	{
	    return mNotifyManager;
	}
	
	public PushManager getPushManager()
	{
	    return mPushManager;
	}
	
	public UpdateManager getUpdateManager()
	{
		return mUpdateManager;
	}
	
    public void setUpdateManager(UpdateManager mUpdateManager) {
		this.mUpdateManager = mUpdateManager;
	}
	
	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}
	
	public void  setMainActivity(MainActivity activity)
	{
		mActivity = activity;
	}
	public MainActivity  getMainActivity()
	{
		return mActivity;
	}
	
	/**
	 * Needs setMainActivity to have been called first; a null mActivity throws
	 * NullPointerException.
	 */
	public Boolean getIsInPreviewPlayer()
	{
		return mActivity.getIsInPreviewPlayer();
	}
	
	public Boolean isNetWorkAvailable()
	{
		 // Looks up the service again on each call instead of using mConnectivityManager. Returns
		 // false when there is no active network or it is unavailable.
		 ConnectivityManager cm = (ConnectivityManager) GlobalApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo ni = cm.getActiveNetworkInfo();
		if ((ni == null) || (!ni.isAvailable())) {
			return false;
		} else {
			return true;
		}
		
	}
	public Boolean   isVerBiger11()
	{
		if (android.os.Build.VERSION.SDK_INT  >= 11) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the data source from the raw resource and prepares it synchronously. The nested
	 * getMediaPlayer() calls return the field just assigned. If setup throws, the exception is
	 * printed and the same unprepared player is cached and returned.
	 */
	public MediaPlayer getMediaPlayer()
	{
        if(mMediaPlayer == null)
        {
            mMediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getBaseContext().getResources().openRawResourceFd(
                R.raw.paizhao);
            try {
				getMediaPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				getMediaPlayer().prepare();	
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return mMediaPlayer;
	}
	
	public void takePictureSound()
	{

			// If the sound is already playing, it is rewound to 0, so a quick second shot restarts
			// it instead of overlapping.
			try {
				if (getMediaPlayer().isPlaying()) {
					getMediaPlayer().seekTo(0);
				}
				getMediaPlayer().start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}
     
	/**
	 * Checks the half-open range 0 ≤ cur < max. For example, cur=3, max=3 gives false, and any max
	 * ≤ 0 gives false.
	 */
	public static Boolean isInList(int cur ,int max)
	{
		if (cur >= 0 && cur < max) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads from the private "share_xenta" file and defaults to true when the key is absent. Any
	 * exception, such as a null mActivity, returns false.
	 */
	public Boolean  getWifiSet()
	{
		try {
		SharedPreferences sharepf = mActivity.getSharedPreferences("share_xenta",Context.MODE_PRIVATE);
		return  sharepf.getBoolean("SHARE_FILE_KEY_SETTING_WIFI", true);
		}catch (Exception e) {
			return false;
		}
	}
	
	public void  setWifiSet(Boolean isSet)
	{
		try {
			 // commit writes synchronously. Exceptions, such as a null mActivity, are printed and
			 // the value is lost.
			 SharedPreferences preferences = mActivity.getSharedPreferences("share_xenta",Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putBoolean("SHARE_FILE_KEY_SETTING_WIFI", isSet);
			 editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Defaults to false when the key is absent, and returns false on any exception.
	 */
	public Boolean  getDateSet()
	{
		try {
		SharedPreferences sharepf = mActivity.getSharedPreferences("share_xenta",Context.MODE_PRIVATE);
		return  sharepf.getBoolean("SHARE_FILE_KEY_SETTING_DATE", false);
		}catch (Exception e) {
			return false;
		}
	}
	
	public void  setDateSet(Boolean isSet)
	{
		try {
			 SharedPreferences preferences = mActivity.getSharedPreferences("share_xenta",Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putBoolean("SHARE_FILE_KEY_SETTING_DATE", isSet);
			 editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
/**
 * Returns the active network's ConnectivityManager type constant. Returns -1 when there is no
 * network, it is unavailable, or the lookup throws.
 */
public static int checkNetworkType(Context mContext)
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
            if(mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable())
            {   
                return -1;
            }
            else
            {   
                return mobNetInfoActivity.getType();
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        return -1;
    }

	
}
