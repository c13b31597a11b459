/*
 * Hosts the app's single screen, which is split into a configuration container and a player
 * container, and switches between them by setting a show mode and then either animating (when
 * isVerBiger11 is true) or simply toggling visibility. onCreate wires the views, adds all
 * fragments in one transaction, attaches a drag-or-tap handler to the menu bar's center layout,
 * registers the home-key and alarm broadcast receivers, and checks whether the launch came from a
 * notification. Alarm pushes arrive as intent extras: newPushAlarmDialog asks the user to confirm,
 * and refreshAlarmLoginInfo maps the channel bit mask onto the device's channels before the
 * preview is switched. Orientation changes are forwarded to the preview or playback delegate that
 * those fragments register here. Leaving through the back dialog or the home key sets the
 * application's out-of-application flag, which makes onDestroy close open devices and end the
 * process.
 */
package com.elvoro.xenta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.xenta.channelselector.ChannelSelFragment;
import com.elvoro.xenta.component.BaseConfigFragment;
import com.elvoro.xenta.component.BaseProgressBar;
import com.elvoro.xenta.component.MenuBar;
import com.elvoro.xenta.deviceconfig.DeviceConfigEditFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.playback.PlaybackSelFragment;
import com.elvoro.xenta.playback.PlayerPlaybackFragment;
import com.elvoro.xenta.player.PlayerFragment;
import com.elvoro.xenta.realplay.PlayerPreviewFragment;
import com.elvoro.xenta.realplay.PreviewPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayerFragment's fold callback so that folding the player brings back the
 * configuration screen.
 */
public class MainActivity extends Activity implements  PlayerFragment.IFoldClickDelegate{

	private static final String TAG = "MainActivity";
	
	// UI variables
	private RelativeLayout	mMainContainer;
	/**
	 * Holds BaseConfigFragment, which initFragments adds.
	 */
	private RelativeLayout	mConfigContaier;
	/**
	 * Holds PlayerFragment plus the channel-select and playback-select fragments, which are added
	 * hidden.
	 */
	private RelativeLayout 	mPlayerContainer;
	private MenuBar 		mMenuBar;
	private BaseProgressBar mBaseProgressBar;
	/**
	 * Created on the UI thread in findViews and used to post the delayed steps that follow the
	 * slide animations; getHandler hands it to other code.
	 */
	private Handler			mUIHandler;
	
	// Fragment Variables
	private BaseConfigFragment	mBaseConfigFragment;
	private PlayerFragment		mPlayerFragment;
	private ChannelSelFragment  mChannelSelFragment;
	private PlaybackSelFragment	mPlaybackSelFragment;
	
	// logic variables
	private int mShowMode = SHOW_MODE_NONE;
	/**
	 * Initial value only: setShowMode refuses it, so after initFragments the mode is always CONFIG
	 * or PLAYER.
	 */
	public  static final int SHOW_MODE_NONE 	= -1;
	public  static final int SHOW_MODE_CONFIG 	= 0;
	public  static final int SHOW_MODE_PLAYER 	= 1;
	
	// home key variables
	private HomeKeyEventBroadCastReceiver mHomeKeyReceiver;
	
	// notify push variables
	private AlarmPushReceiver mAlarmPushReceiver;
	
	// self-defined delegate
	public interface IConfigPreviewDelegate
	{
		/**
		 * Called from onConfigurationChanged only while the preview player is showing, with the
		 * new configuration.
		 */
		void configPreview(Configuration cfg);
	}
	/**
	 * Stays null until setConfigPreviewDelegate runs; onConfigurationChanged calls it without a
	 * null check, so the preview player must register before a rotation reaches it in preview
	 * mode.
	 */
	private IConfigPreviewDelegate mConfigPreviewDelegate;
	
	public interface IConfigPlayBackDelegate
	{
		/**
		 * Same contract as configPreview, but for the playback player; the implementor is
		 * registered through setConfigPlayBackDelegate.
		 */
		void configPlayBack(Configuration cfg);
	}
	private IConfigPlayBackDelegate mConfigPlayBackDelegate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: findViews creates mMenuBar and the handler that setListener and the
		// navigation methods use, and initFragments sets the show mode and mPlayerFragment that
		// the getIsIn checks read.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		findViews();
		initFragments();
		setListener();
		registerAlarmReciver();
		detectLoginType();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/*
	 * Hands the QR code scan result to the device edit fragment.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The edit fragment is looked up by the literal tag "DeviceConfigEditFragment"; if it is
		// not attached, the scan result is dropped.
		DeviceConfigEditFragment editDeviceFragment = (DeviceConfigEditFragment) getFragmentManager().findFragmentByTag("DeviceConfigEditFragment");
		if(editDeviceFragment != null)
		{
			// The callback captures resultCode and intent from this call and receives the UID
			// field from the fragment.
			editDeviceFragment.setQrClickInterface(new DeviceConfigEditFragment.QrClickInterface() {

				@Override
				public void qrClickAction(EditText uidEditText) {
					String scanResult = "";
					Log.e(TAG,"Im back:"+scanResult);
					if (resultCode == RESULT_OK) {						
						// Only RESULT_OK copies the "result" extra into the UID field; any other
						// result code leaves the field unchanged and only logs.
						scanResult = intent.getExtras().getString("result");
						uidEditText.setText(scanResult);
						
						Log.e(TAG,"the rqCode is:"+scanResult);
					} else {
						Log.e(TAG,"the rqCode is:"+scanResult);
					}
				}
			});
			editDeviceFragment.setUidEditText();
		}
			
	}
	
	@Override
	protected void onPause(){
		Log.e(TAG, "onpause "+" " +GlobalApplication.getInstance().getIsOutOfApplication());
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		Log.e(TAG, "base destroy");
		// Both receivers are unregistered here, matching their registration in findViews and
		// registerAlarmReciver.
		unregisterReceiver(mHomeKeyReceiver);
		unRegisterAlarmReciver();
		super.onDestroy();
		
		// The flag is set only by the back dialog's OK button or by the home-key receiver, so only
		// those exits close devices and kill the process.
		if (GlobalApplication.getInstance().getIsOutOfApplication()) {
			if (GlobalApplication.getInstance().getIsOutOfApplication()) {
				sendCloseDevicesMes();
			}

			// Blocks the UI thread for 300 ms between sending the close commands and
			// System.exit(0), giving those commands a window to be sent before the process ends.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			System.exit(0);
		}
	}
	
	@Override
    public void onBackPressed() {
		// Back never leaves directly. OK sets the out-of-application flag and finishes, which
		// sends onDestroy down its exit path, while Cancel only closes the dialog.
		AlertDialog mAlertDialog =  new AlertDialog.Builder(MainActivity.this)
		.setTitle(R.string.hint)
		.setMessage(R.string.exit_app)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GlobalApplication.getInstance()
								.setIsOutOfApplication(true);
						finish();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		// The window animation and background are applied through getWindow after show() has
		// returned the dialog.
		mAlertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
		mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.device_remote_bg_postion_seletor);
    }
    
	/*
	 * Config screen orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		getResources().getConfiguration();
		
		Log.e(TAG, "onConfigurationChanged");
		
		// Only the preview and playback players react to rotation, and in preview the whole menu
		// bar is hidden first; in config or channel-select states nothing is forwarded.
		if(getIsInPreviewPlayer())
		{
			mMenuBar.setMenuVisible(View.INVISIBLE);
			mConfigPreviewDelegate.configPreview(newConfig);
		}
		else if(getIsInPlaybackPlayer())
		{
			mConfigPlayBackDelegate.configPlayBack(newConfig);
		}
	}
	
	/**
	 * Shows the alarm dialog when the launching intent carries IsFromNotify=true, then resets that
	 * extra to false so the same intent does not raise the dialog a second time. The count of
	 * selected channels is logged before and after. The cast requires getSelChannels to return an
	 * ArrayList.
	 */
	public void detectLoginType()
	{
		ArrayList<Channel> devices = (ArrayList<Channel>) GlobalAppManager.getInstance().getSelChannels();
		Log.e(TAG, "detectLoginType in  "+devices.size());
		
		final Intent intent;
		try {
			intent = getIntent();
			if(intent != null)
			{
				Boolean isFromNotify = intent.getBooleanExtra("IsFromNotify", false);
				Log.e(TAG, "isFromNotify"+isFromNotify);
				if(isFromNotify)
				{
					newPushAlarmDialog(intent);
				}
				intent.putExtra("IsFromNotify", false);
			}
		} catch (Exception e) {
			Log.e(TAG, "Intent is null!");
		}
		
		devices = (ArrayList<Channel>) GlobalAppManager.getInstance().getSelChannels();
		Log.e(TAG, "detectLoginType in  "+devices.size());
	}
	
	public void setConfigPreviewDelegate(PreviewPlayer fragment)
	{
		mConfigPreviewDelegate = fragment;
	}
	
	public void setConfigPlayBackDelegate(PlayerPlaybackFragment fragment)
	{
		mConfigPlayBackDelegate = fragment;
	}
	
	public Boolean getIsInConfigFragmetn()
	{
		// True only when the show mode is CONFIG; the player-side checks below also combine PLAYER
		// mode with PlayerFragment's own mode.
		return getShowMode() == SHOW_MODE_CONFIG ? true : false;
	}
	
	public Boolean getIsInPreviewPlayer()
	{
		// All four player checks dereference getPlayerFragment, so they rely on initFragments
		// having run.
		Boolean ret = getPlayerFragment().getPlayerMode() == PlayerFragment.PLAYER_MODE_PREVIEW;
		return getShowMode() == SHOW_MODE_PLAYER && ret;
	}
	
	public Boolean getIsInPreviewChannelFragment()
	{
		return getShowMode() == SHOW_MODE_PLAYER && getPlayerFragment().getPlayerMode() == PlayerFragment.PLAYER_MODE_PREVIEW_CHANNEL;
	}
		
	public Boolean getIsInPlaybackSelFragment()
	{
		return getShowMode() == SHOW_MODE_PLAYER && getPlayerFragment().getPlayerMode() == PlayerFragment.PLAYER_MODE_PLAYBACK_CHANNEL;
	}
	
	public Boolean getIsInPlaybackPlayer()
	{
		return getShowMode() == SHOW_MODE_PLAYER && getPlayerFragment().getPlayerMode() == PlayerFragment.PLAYER_MODE_PLAYBACK;
	}
	
	/**
	 * Runs from onDestroy on the exit path and sends the close command only to devices that report
	 * themselves open; null entries are skipped.
	 */
	public void sendCloseDevicesMes() {
		List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
		
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			if (device == null) {
				continue;
			}

			if (device.getIsDeviceOpen()) {
				device.sendCtrlChannelsMes("COMMAND_CLOSE_CURDEVICE");
			}
		}
	}

	/**
	 * The bundle is not read; every open device is closed directly instead of being sent a
	 * command.
	 */
	public void mesCloseOpenDevices(Bundle bundle) {
		List<Device> devices = GlobalAppManager.getInstance().getDeviceList();

		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			if (device == null) {
				continue;
			}

			if (device.getIsDeviceOpen()) {
				device.closeDevice();
			}
		}
	}

	/**
	 * Routes a reconnect to whichever player is active and falls back to closing all open devices.
	 * Any exception, such as a missing preview chain, is printed and swallowed.
	 */
	public void mesReconnectDevice(Bundle bundle) {
		try {
			if (getIsInPreviewPlayer()) {
				mPlayerFragment.getPreviewFragment().getPreviewPlayer()
						.messageReconnectDevice(bundle);
			} else if (getIsInPlaybackPlayer()) {
				mPlayerFragment.getPlaybackFragment()
						.mesReconnectPlayback(bundle);
			} else {
				mesCloseOpenDevices(bundle);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void findViews() {

		// Registers this activity on the GlobalApplication singleton so that other classes can
		// reach it.
		GlobalApplication.getInstance().setMainActivity(this);
		
		mUIHandler          = new Handler();
		
		mMainContainer 		= (RelativeLayout) findViewById(R.id.main_activity_container);
		mConfigContaier		= (RelativeLayout) findViewById(R.id.main_config_container);
		mPlayerContainer	= (RelativeLayout) findViewById(R.id.main_player_container);
		// MenuBar and BaseProgressBar are built from this activity rather than found by id.
		mMenuBar       		= new MenuBar(this);
		mBaseProgressBar	= new BaseProgressBar(this);
		
		mHomeKeyReceiver    = new HomeKeyEventBroadCastReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which
		// HomeKeyEventBroadCastReceiver reads to detect the home key.
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	public void registerAlarmReciver()
	{
		mAlarmPushReceiver 		= new AlarmPushReceiver();
        // This action string must match the one that AlarmPushReceiver checks.
        IntentFilter alarmFilter 	= new IntentFilter("com.elvoro.xenta.alarm.action");
        registerReceiver(mAlarmPushReceiver, alarmFilter);
	}
	
	private void unRegisterAlarmReciver(){
		unregisterReceiver(mAlarmPushReceiver);
	}
	/*
	 * init the fragments
	 */
	private void initFragments() {
		
		/* default status is configuration mode */
		setShowMode(MainActivity.SHOW_MODE_CONFIG);
		
		// A single transaction adds the config fragment to the config container and three
		// fragments to the player container. The channel and playback selectors are hidden, so
		// only PlayerFragment shows there. commit() is asynchronous, so the fragments are not yet
		// attached when onCreate returns.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
		// add base config fragment
		mBaseConfigFragment = new BaseConfigFragment();
		fragmentTransaction.add(R.id.main_config_container, mBaseConfigFragment, BaseConfigFragment.getClassName());
		
		// add landscape player fragment
		mPlayerFragment     = new PlayerFragment(); 
		fragmentTransaction.add(R.id.main_player_container, mPlayerFragment, PlayerFragment.getClassName());
		
		// add channel select fragment
		mChannelSelFragment = new ChannelSelFragment();
		fragmentTransaction.add(R.id.main_player_container, mChannelSelFragment, ChannelSelFragment.getClassName());
		
		// add playback select fragment
		mPlaybackSelFragment = new PlaybackSelFragment();
		fragmentTransaction.hide(mChannelSelFragment);
		fragmentTransaction.add(R.id.main_player_container, mPlaybackSelFragment, PlaybackSelFragment.getClassName());
		fragmentTransaction.hide(mPlaybackSelFragment);
		
		fragmentTransaction.commit();
		
	}
	
	/**
	 * In the animated path the center menu layout slides from its current y to minus its height,
	 * and the player container slides up to y=0, both over 300 ms; for example, a 120 px layout at
	 * y=1700 ends at y=-120. When the menu animation ends, the config container and center menu
	 * are hidden, the mode becomes PLAYER, the orientation is unlocked, and 200 ms later the
	 * player fragment is shown.
	 */
	public void gotoPlayerFragment()
	{
		if (GlobalApplication.getInstance().isVerBiger11()) {
			mPlayerContainer.setVisibility(View.VISIBLE);
			AnimatorSet bouncer = new AnimatorSet();
			RelativeLayout centerButtonLayout = mMenuBar.getMenuCenterLayout();
			ObjectAnimator undreBarTranslation = ObjectAnimator.ofFloat(
					centerButtonLayout, "y",
					centerButtonLayout.getY(),
					0 - centerButtonLayout.getHeight());

			ObjectAnimator playerTranslation = ObjectAnimator.ofFloat(mPlayerContainer, "y",
					mPlayerContainer.getY(), 0);
			undreBarTranslation.setDuration(300);
			playerTranslation.setDuration(300);

			undreBarTranslation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mConfigContaier.setVisibility(View.INVISIBLE);
					mMenuBar.setCenterMenuVisible(View.INVISIBLE);
					// The mode changes only after the slide finishes, so during those 300 ms every
					// getIsIn check still reports the config state.
					setShowMode(MainActivity.SHOW_MODE_PLAYER);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					mUIHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPlayerFragment.setPlayerFragmentVisible(true);
						}
					},200);
				}
			});

			bouncer.playTogether(undreBarTranslation, playerTranslation);
			bouncer.start();
		} else {
			// The path without animation applies the same end state at once.
			mPlayerContainer.setVisibility(View.VISIBLE);
			mConfigContaier.setVisibility(View.INVISIBLE);
			setShowMode(MainActivity.SHOW_MODE_PLAYER);
			mPlayerFragment.setPlayerFragmentVisible(true);
			mMenuBar.setCenterMenuVisible(View.INVISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

	}
	
	/**
	 * Reverses gotoPlayerFragment. The menu slides from 0 down to playerHeight minus its height,
	 * and the player slides from 0 to playerHeight; with a 1920 px player and a 120 px menu they
	 * end at 1800 and 1920. The config container is made visible first so that it shows behind
	 * them.
	 */
	public void gotoConfigFragment(){
		if (GlobalApplication.getInstance().isVerBiger11()) {
			mPlayerContainer.setVisibility(View.VISIBLE);
			mConfigContaier.setVisibility(View.VISIBLE);
			AnimatorSet bouncer = new AnimatorSet();
			RelativeLayout centerButtonLayout = mMenuBar.getMenuCenterLayout();
			ObjectAnimator undreBarTranslation = ObjectAnimator.ofFloat(
					centerButtonLayout, "y", 0, mPlayerContainer.getHeight()
							- centerButtonLayout.getHeight());

			ObjectAnimator playerTranslation = ObjectAnimator.ofFloat(mPlayerContainer, "y",
					0, mPlayerContainer.getHeight());
			undreBarTranslation.setDuration(300);
			playerTranslation.setDuration(300);

			bouncer.playTogether(undreBarTranslation, playerTranslation);
			undreBarTranslation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mPlayerContainer.setVisibility(View.VISIBLE);
					mMenuBar.setMenuVisible(View.VISIBLE);
					// Portrait is locked as soon as the slide ends, but the mode returns to CONFIG
					// only 200 ms later, together with hiding the player fragment.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					mUIHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPlayerFragment.setPlayerFragmentVisible(false);
							setShowMode(MainActivity.SHOW_MODE_CONFIG);
						}
					}, 200);
				}
			});

			bouncer.start();
		} else {
			// The path without animation first closes the preview player's secondary toolbar menu,
			// which requires the preview fragment chain to exist.
			mPlayerFragment.getPreviewFragment().getPreviewPlayer().hideToolBarSecMenu();
			mPlayerContainer.setVisibility(View.INVISIBLE);
			mConfigContaier.setVisibility(View.VISIBLE);
			mPlayerFragment.setPlayerFragmentVisible(false);
			mMenuBar.setMenuVisible(View.VISIBLE);
			setShowMode(MainActivity.SHOW_MODE_CONFIG);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

	}
	
	/**
	 * Snaps the bar and player back down after a drag released low on the screen, animating from
	 * their current positions rather than from 0. It changes no mode or orientation because the
	 * mode never left CONFIG during the drag.
	 */
	public void remainBackConfigFragment()
	{
		mPlayerContainer.setVisibility(View.VISIBLE);
		AnimatorSet bouncer = new AnimatorSet();
		RelativeLayout centerButtonLayout = mMenuBar.getMenuCenterLayout();
		ObjectAnimator undreBarTranslation = ObjectAnimator.ofFloat(
				centerButtonLayout, "y", centerButtonLayout.getY(),
				mPlayerContainer.getHeight() - centerButtonLayout.getHeight());

		ObjectAnimator playerTranslation = ObjectAnimator.ofFloat(mPlayerContainer, "y",
				mPlayerContainer.getY(), mPlayerContainer.getHeight());
		undreBarTranslation.setDuration(300);
		playerTranslation.setDuration(300);

		bouncer.playTogether(undreBarTranslation, playerTranslation);
		undreBarTranslation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mPlayerContainer.setVisibility(View.VISIBLE);
			}
		});

		bouncer.start();
		
	}

	public void setListener() 
	{

		mMenuBar.getMenuCenterLayout().setLongClickable(true);
		// When isVerBiger11 is false, any touch event opens the player at once. Otherwise the
		// center layout can be dragged upward with the player container following it.
		mMenuBar.getMenuCenterLayout().setOnTouchListener(new View.OnTouchListener() {
			
			// These fields belong to the listener instance, so the values survive between the
			// events of one gesture. Positions are in parent coordinates: the view's y plus the
			// touch y.
			float downY = 0;
			float moveY = 0;
			float upY   = 0;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!GlobalApplication.getInstance().isVerBiger11()) {
					gotoPlayerFragment();
				} else {
					float moveHeight = 0;
					int underBarHeight = view.getHeight();
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						view.setSelected(true);
						downY = view.getY() + motionEvent.getY();
					}
						break;
					case MotionEvent.ACTION_MOVE: {
						moveY = motionEvent.getY();
						moveY = view.getY() + moveY;
						moveHeight = moveY - downY;

						// The bar moves only after more than 10 px of travel and only while its
						// top stays at or above playerHeight minus the bar height; with 1920 and
						// 120 the lowest allowed position is 1800. The player container is placed
						// just below the bar.
						if (Math.abs(moveHeight) > 10
								&& moveY <= (mPlayerContainer.getHeight() - underBarHeight)) {
							view.setY(moveY);
							mPlayerContainer.setY(moveY + underBarHeight);
							mPlayerContainer.setVisibility(View.VISIBLE);
						}
					}
						break;
					case MotionEvent.ACTION_UP: {
						view.setSelected(false);
						upY = view.getY() + motionEvent.getY();
						moveHeight = upY - downY;

						// a short drag counts as a tap and opens the player
						if (Math.abs(moveHeight) < 10) {
							// Parks the player at the config container's bottom so that the open
							// animation slides it up from the edge.
							mPlayerContainer.setY(mConfigContaier.getHeight());
							gotoPlayerFragment();
						} else {
							// The release point is compared with 60% of the main container height:
							// with 2000 px the threshold is 1200, so a release at 1500 snaps back
							// and one at 900 opens the player. A release of exactly 1200 triggers
							// neither.
							if (upY > (mMainContainer.getHeight() * 0.6)) {
								remainBackConfigFragment();
							} else if (upY < (mMainContainer.getHeight() * 0.6)) {
								gotoPlayerFragment();
							}
							return false;
						}
					}
					// A short tap on ACTION_UP has no break and falls through here to return
					// false. DOWN and MOVE break and return true, which keeps the rest of the
					// gesture coming to this view.
					default:
						return false;
					}
				}

				return true;
			}
		});

		mMenuBar.getMenuLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		mMenuBar.getMenuRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}
	
	public int getShowMode()
	{
		return mShowMode;
	}
	
	public void setShowMode(int mode)
	{
		// Only CONFIG and PLAYER are stored; any other value is logged and the current mode stays
		// unchanged.
		if(mode == MainActivity.SHOW_MODE_CONFIG)
		{
			mShowMode = MainActivity.SHOW_MODE_CONFIG;
		}
		else if(mode == MainActivity.SHOW_MODE_PLAYER)
		{
			mShowMode = MainActivity.SHOW_MODE_PLAYER;
		}
		else
		{
			Log.e(TAG, "not avalible player mode!");
		}
	}
	
	public RelativeLayout getMainContainer()
	{
		return mMainContainer;
	}
	
	public RelativeLayout getConfigContainer()
	{
		return mConfigContaier;
	}
	
	public RelativeLayout getPlayerContainer()
	{
		return mPlayerContainer;
	}
	
	public RelativeLayout getMenuBarLayout()
	{
		// Delegates to MenuBar, so this returns its layout rather than a field of the activity.
		return mMenuBar.getMenuBarLayout();
	}
	
	public Handler getHandler(){
		return mUIHandler;
	}
	
	public MenuBar getMenuBar()
	{
		return mMenuBar;
	}
	
	public BaseProgressBar getBaseProgressBar()
	{
		return mBaseProgressBar;
	}	
	
	public BaseConfigFragment getBaseConfigFragment()
	{
		return mBaseConfigFragment;
	}
	
	public PlayerFragment getPlayerFragment()
	{
		return mPlayerFragment;
	}

	@Override
	public void foldClickDelegate(Button foldButton) {
		// The button argument is ignored; folding always runs the full return to the config
		// screen.
		gotoConfigFragment();
	}
	
	/**
	 * An inner class so that it can call finish. The home key marks the app as exited and
	 * finishes, which sends onDestroy down its exit path. The recent-apps key and any other reason
	 * are ignored.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						Log.e(TAG, "enter home");
						GlobalApplication.getInstance().setIsOutOfApplication(true);
						finish();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						return;
					}
				}
			}
		}
	}
	
	/*
	 * notify push related code
	 */
	public class AlarmPushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A null action is ignored. The matching alarm action hands this broadcast intent,
			// with its extras, to newPushAlarmDialog.
			Log.e(TAG, "get brocast");
			String actionString = intent.getAction();
			if (actionString == null) {
				return;
			}
			if (actionString.equals("com.elvoro.xenta.alarm.action")) {
				newPushAlarmDialog(intent);
			}
		}
	}
	
	/**
	 * Builds the alarm confirmation from the push extras. OK runs refreshAlarmLoginInfo and, if it
	 * succeeds, switches to an alarm preview; Cancel does nothing.
	 */
	public void newPushAlarmDialog(final Intent intent) {
		Log.e(TAG, "newPushAlarmDialog");
		String UID = intent.getStringExtra("UID");
		String sound = intent.getStringExtra("sound");
		String ALMTYPE = intent.getStringExtra("ALMTYPE");

		String ALMCHN = intent.getStringExtra("ALMCHN");
		intent.getStringExtra("PushUIDKey");
		
		String alarmName = intent.getStringExtra("ALMNAME");
		String devName = intent.getStringExtra("DEVNAME");
		
		try {
			Integer.parseInt(ALMCHN);
		} catch (Exception e) {

		}
		
		try {
			Integer.parseInt(ALMCHN);
		} catch (Exception e) {

		}
		
		
		// A missing UID, ALMTYPE, ALMNAME or DEVNAME, or a UID with no matching device, returns
		// without showing any dialog.
		if (UID==null || ALMTYPE == null || alarmName == null || devName == null) {
			return;
		}
		
		String title = getResources().getString(R.string.base_alarm_dialog_title);
		Device device = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
		if (device == null) {
			return;
		}
		
		String message = getResources().getString(R.string.alarm_dialog_message);		
		
		// The string resource is expected to contain two format placeholders, filled with the
		// alarm name and then the device name.
		String message2 = String.format(message, alarmName, devName); 
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message2)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			
						// The preview is touched only when at least one alarm channel was
						// selected; the login type is then set to alarm so that the preview knows
						// the source.
						Boolean ret = refreshAlarmLoginInfo(intent);
						if(ret)
						{
							GlobalApplication.getInstance().setLoginType(InfoManager.PREVIEW_LOGIN_TYPE_ALARM);
							FragmentManager mFragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
							
							PlayerPreviewFragment mPreviewFragment = (PlayerPreviewFragment)mFragmentManager.findFragmentByTag(PlayerPreviewFragment.getClassName());
							if(null != mPreviewFragment){
								// If the preview is already playing, pausing and resuming it
								// reloads it with the new alarm selection; otherwise the preview
								// fragment navigates itself into view.
								if (getIsInPreviewPlayer()) {
									mPreviewFragment.onPause();
									mPreviewFragment.onResume();
								} else {
									mPreviewFragment
											.gotoPreviewFragmentFromOther();
								}
							}
						}
						
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
		alertDialog.getWindow().setWindowAnimations(R.style.PopuAnimation);
		alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.device_remote_bg_postion_seletor);
	}
	
	/**
	 * Returns true only when the ALMCHN mask selects at least one existing channel of the device
	 * found by push UID. Each failure path returns false, with a toast for an unknown UID or a
	 * missing channel list.
	 */
	public Boolean refreshAlarmLoginInfo(final Intent intent) {
		String UID = intent.getStringExtra("UID");
		String sound = intent.getStringExtra("sound");
		String ALMTYPE = intent.getStringExtra("ALMTYPE");

		String ALMCHN = intent.getStringExtra("ALMCHN");
		
		String alarmName = intent.getStringExtra("ALMNAME");
		String devName = intent.getStringExtra("DEVNAME");

		Log.e(TAG, "UID"+UID +"sound"+sound+"ALMCHN"+ (ALMCHN)
				+"ALMNAME"+alarmName+"DEVNAME"+devName);
		
		// ALMCHN is a bit mask of the alarming channels
		int mAlarmChn = 0;
		try {
			// A missing or non-numeric ALMCHN leaves the mask at 0, and the mask check below then
			// returns false.
			mAlarmChn = Integer.parseInt(ALMCHN);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Integer.parseInt(ALMCHN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mAlarmChn == 0)
		{
			return false;
		}
		
		if(UID == null||UID.equals(""))
		{
			Toast.makeText(getBaseContext(),getString(R.string.base_alarm_dialog_uid_notfound),Toast.LENGTH_SHORT).show();
			return false;
		}
		
		Device device = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
		if (device == null) {
			Toast.makeText(getBaseContext(),getString(R.string.base_alarm_dialog_uid_notfound),Toast.LENGTH_SHORT).show();
			return false;
		}
		
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(device);
		
		List<Channel> lc = device.getChannelList();
		if(lc == null)
		{
			Toast.makeText(getBaseContext(),getString(R.string.base_alarm_dialog_device_nochannels),Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Alarm selection is cleared everywhere first, so only the channels from this push remain
		// selected.
		GlobalAppManager.getInstance().setAllChannelsAlarmNotSel();
		// Bit i of the mask selects channel i, for i below both the channel count and 32. For
		// example, a mask of 5 (binary 101) on a four-channel device selects channels 0 and 2. The
		// first set bit that points past the list ends the loop, and null channels are skipped.
		for (int i = 0; i < device.getChannelCount()&&i<32; i++) {
			int channelBit = (1 << i);
			if ((channelBit & mAlarmChn) != 0) {
				if(i<0||i>=lc.size())
				{
					break;
				}
				if(i>=32)
				{
					break;
				}
				Channel channel = device.getChannelList().get(i);
				if (channel == null) {
					continue;
				}
				channel.setIsAlarmSelected(1);
			}
		}
		
		// The selection summary is recomputed before the alarm-selected list is checked, so the
		// size reflects the bits that were just set.
		GlobalAppManager.getInstance().updateChannelsSelInfo();
		if(GlobalAppManager.getInstance().getAlarmSelChannels().size() == 0)
		{
			return false;
		}
		Log.e(TAG, "alarm channels "+GlobalAppManager.getInstance().getAlarmSelChannels().size());
		return true;
	}
}
