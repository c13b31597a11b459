/*
 * Lays out live video frames for the chosen camera channels in a paged grid of 1, 4, 9 or 16
 * cells, and starts and stops channel streams as the page, grid size or focus changes.
 * initPreviewView and comeToPreview load up to 32 channels, build one LiveFrameLayout per slot and
 * place them page by page in the scroll container; setScrollLayout and reSetLiveLayout rebuild
 * that grid. The slot index mFocusPosition, counted across all pages, and the row count mRow drive
 * the page arithmetic in getPageSize, getBase and getCurPage. Stream changes go through
 * sendChannelsMes, which groups channels per device and hands start or stop commands to each
 * Device after a delay, while the bundle-driven message methods open devices and start, stop or
 * reconnect channels directly. Toolbar buttons, landscape overlays hidden by a one-second timer,
 * pinch gestures and page swipes all lead back into these same methods.
 */
package com.elvoro.xenta.realplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BitRateBar;
import com.elvoro.xenta.component.LandsacapePageindicator;
import com.elvoro.xenta.component.LandscapeToolBar;
import com.elvoro.xenta.component.LiveFrameLayout;
import com.elvoro.xenta.component.LiveScrollLayout;
import com.elvoro.xenta.component.PageIndicatorView;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.player.PlayerFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The implemented interfaces deliver frame taps, page changes, pinch scaling, orientation changes
 * and landscape toolbar clicks; each callback ends up in the grid and stream methods of this
 * class.
 */
public class PreviewPlayer implements LiveFrameLayout.IOnLiveTouchDelegate,
		LiveScrollLayout.OnViewChangeListener,MainActivity.IConfigPreviewDelegate,LandscapeToolBar.ILandscapeToolBar
{
	/**
	 * Channel-choose modes, persisted in shared preferences; getRowByMode maps ONE, FOUR, NINE and
	 * SIXTEEN to 1, 2, 3 and 4 rows, while NONE has no mapping and yields -1.
	 */
	public static final int CHANNEL_CHOOSE_NONE = -1;
	public static final int CHANNEL_CHOOSE_ONE = 0;
	public static final int CHANNEL_CHOOSE_FOUR = 1;
	public static final int CHANNEL_CHOOSE_NINE = 2;
	public static final int CHANNEL_CHOOSE_SIXTEEN = 3;

	/**
	 * Grid edge lengths; a page holds row*row frames, so 1, 4, 9 or 16 cells.
	 */
	public static final int CHANNEL_ONE_ROW = 1;
	public static final int CHANNEL_FOUR_ROW = 2;
	public static final int CHANNEL_NINE_ROW = 3;
	public static final int CHANNEL_SIXTEEN_ROW = 4;
	
	/**
	 * FULL means the one-channel view was already on when oneButtonClick ran, NOTFULL means
	 * oneButtonClick switched to it; the PTZ and stream fold handlers restore the saved grid only
	 * in the NOTFULL case.
	 */
	public static final int BEFORE_FULL_STATE_FULL = 0;
	public static final int BEFORE_FULL_STATE_NOTFULL = 1;
	
	/**
	 * At most 16 page dots are shown; 32 channels in a one-cell grid make 32 pages, and
	 * showCurPage then slides the highlight inside these 16 dots.
	 */
	public static final int PREVIEW_MAX_SHOW_PAGE_INDICATOR = 32/2;

	/**
	 * In CHANGE_CHANNELS mode pinches change the grid size; VIEW_SCALE is entered from the
	 * one-channel view by a pinch-in, and in that mode a double tap only calls recoverView on the
	 * frame.
	 */
	public static final int SCALE_MODE_CHANGE_CHANNELS = 0;
	public static final int SCALE_MODE_VIEW_SCALE = 1;

	private static String TAG = "PreviewPlayer";

	private int mBeforeFullState;

	private LayoutInflater mLayoutInflater;

	private RelativeLayout mLivePlayerContainer;
	/**
	 * One RelativeLayout per page, each holding that page's frames; setScrollLayout clears and
	 * rebuilds the list.
	 */
	private ArrayList<RelativeLayout> mPageLayouts;
	private LiveScrollLayout mLiveGroupContainer;
	private LandscapeToolBar mLandscapeToolBar;
	private LandsacapePageindicator mLandsacapePageindicator;
	private LinearLayout mPageIndicatorLayout;
	/**
	 * One frame per grid slot across all pages, so its size is getPageSize() * getPageCount();
	 * slots past the end of the channel list hold a placeholder with no channel. Frame i has view
	 * id i+100, which the RIGHT_OF and BELOW rules in setScrollLayout refer to.
	 */
	private ArrayList<LiveFrameLayout> mLiveFrameLayouts;
	/**
	 * Fixed pool of PREVIEW_MAX_SHOW_PAGE_INDICATOR dots, rebuilt by addPageIndicatorViews and
	 * shown or hidden by showPageINdicatorViews.
	 */
	private ArrayList<PageIndicatorView> mPageIndicatorViews =new ArrayList<PageIndicatorView>();
	private MediaPlayer mediaPlayer = null;

	/**
	 * Channels chosen for preview, in slot order: frame i shows mPreviewChannels.get(i).
	 */
	private List<Channel> mPreviewChannels = new ArrayList<Channel>();

	private MainActivity mActivity;
	private boolean mIsLandscape = false;
	private int mChangeDir = -1;

	/**
	 * Number of channels laid out, capped at 32; it sets the page count and bounds many of the
	 * slot loops.
	 */
	private int mLiveChannelCount = 0;
	/**
	 * Edge length of the grid; 0 until initRow runs, and getPageSize turns a 0 into 1.
	 */
	private int mRow = 0;
	/**
	 * Index of the focused slot across all pages, not within its page; with 4 cells per page slot
	 * 6 is the third cell of page 1.
	 */
	private int mFocusPosition = 0;
	private int mChChooseMode = CHANNEL_CHOOSE_FOUR;
	/**
	 * Mode to return to when leaving the one-channel view, persisted next to mChChooseMode.
	 */
	private int mBeforOneModeChoose = CHANNEL_CHOOSE_NONE;
	/**
	 * Ticks counted by the landscape hide timer since the overlays were last shown; each show
	 * resets it to 0.
	 */
	private int mCount = 0;
	private int lastSelectedPos  = 0;
	/**
	 * Global sound switch; while on, audio follows the focused slot as focus moves.
	 */
	private boolean mIsSoundOpen = false;
	/**
	 * Stream choice that streamChangeClick applies to the focused channel for both grid and
	 * full-screen use.
	 */
	private int mStreamSel = 0;
	/**
	 * Arms the hide countdown; the timer thread counts ticks only while this is true.
	 */
	private Boolean mIsStartTimer = false;

	private Handler mUIHandler;
	private Timer mTimer;
	/**
	 * Read once when the player is built; screenshots and recordings go to this directory.
	 */
	private String mSdCardPath = GlobalApplication.getInstance().getSdCardPath();
	
	/**
	 * Mirrors of the stop-all and stop-current toolbar buttons; stopAllControl and stopCurControl
	 * toggle on them, and the AfterChannelsStartUI methods resync them with the channels' real
	 * open state.
	 */
	private boolean mIsChannelStopAll = true;
	private boolean mIsCurChannelStop = true;
	
	public int mScaleMode = SCALE_MODE_CHANGE_CHANNELS;
	
	/**
	 * Count of pending delayed runs posted by OnViewChange; only the run that brings it back to 0
	 * acts.
	 */
	private int mViewChangeSinal = 0;

	/**
	 * The context must be a MainActivity, since it is cast and then used for view lookup,
	 * preferences and the toolbar; any other context throws ClassCastException. findViews must run
	 * before setListener, which uses the scroll container it looks up.
	 */
	public PreviewPlayer(Context context)
	{
		this.mActivity = (MainActivity) context;
		findViews();
		setListener();
		
		// The landscape overlays are built here, added to the player container and kept hidden
		// until the device turns to landscape.
		if(mLandscapeToolBar == null) {
			mLandscapeToolBar=new LandscapeToolBar(mActivity,mActivity);
		}
		
		mLandscapeToolBar.setVisibility(View.INVISIBLE);
		mLivePlayerContainer.addView(mLandscapeToolBar);
		
		if (mLandsacapePageindicator == null) {
			mLandsacapePageindicator = new LandsacapePageindicator(mActivity);
		}
		mLandsacapePageindicator.setVisibility(View.INVISIBLE);
		mLivePlayerContainer.addView(mLandsacapePageindicator);

	}

	
	
	/**
	 * Used when the player pauses: clears each device's reconnect flag, which ends a running
	 * messageReconnectDevice retry loop, marks each channel closable with status 7, and 400 ms
	 * later asks each device to close itself.
	 */
	public void PlayerOnPause() {
		ArrayList<Device> devices = (ArrayList<Device>) GlobalAppManager.getInstance()
				.getDeviceList();
		Device device = null;
		Channel channel = null;
		for (int i = 0; i < devices.size(); i++) {
			device = devices.get(i);
			if (device != null) {
				if (device.getShouldReconnecte()) {
					device.setShouldReconnecte(false);
				}
				ArrayList<Channel> channels = (ArrayList<Channel>) device
						.getChannelList();
				for (int j = 0; j < channels.size(); j++) {
					channel = channels.get(j);
					if (channel != null) {
						channel.setCanOpen(false);
						channel.setCanClose(true);
						channel.setStatus(7);
					}
				}

				// The device is copied into a final local so the delayed Runnable captures this
				// iteration's device.
				final Device finalDevice = device;
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finalDevice.sendCtrlChannelsMes("COMMAND_CLOSE_CURDEVICE");
					}
				}, 400);
			}
		}

	}

	public void findViews() {
		// The Handler binds to the looper of the thread that builds the player, so everything
		// posted to mUIHandler later runs on that thread; a fresh Timer backs the landscape hide
		// countdown.
		mUIHandler = new Handler();
		mTimer = new Timer();
		mLivePlayerContainer = (RelativeLayout) mActivity
				.findViewById(R.id.player_preview_container);

		mLiveGroupContainer = (LiveScrollLayout) mActivity
				.findViewById(R.id.preview_liveviewgroup_container);

		mPageIndicatorLayout = (LinearLayout) mActivity
				.findViewById(R.id.player_preview_pageindicator);
		mLayoutInflater = LayoutInflater.from(mActivity);

		mLiveFrameLayouts = new ArrayList<LiveFrameLayout>();

		mPageLayouts = new ArrayList<RelativeLayout>();

		// Reading each mode from preferences and writing it straight back loads the saved values
		// into the fields; missing keys default to the four-channel mode.
		setBeforOneModeChoose(getBeforOneModeChoose());
		setChChooseMode(getChChooseMode());
		initPlayerHeight();
	}

	/**
	 * Landscape gives the container the full screen height, portrait the app's player height;
	 * configPreview calls this after mIsLandscape and the display parameters change.
	 */
	public void initPlayerHeight()
	{
		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) mLivePlayerContainer
				.getLayoutParams();
		if (mIsLandscape == true) {
			containerParams.height = GlobalApplication.getInstance()
					.getScreenHeight();
			mLivePlayerContainer.setLayoutParams(containerParams);
		} else {
			containerParams.height = GlobalApplication.getInstance()
					.getPlayerHeight();
			mLivePlayerContainer.setLayoutParams(containerParams);
		}
	}

	public void setListener()
	{
		mLiveGroupContainer.SetOnViewChangeListener(this);

	}
	
	/* play livevideo after long time, clear the ui of landscape */
	private void startTimerThread() {
		// A new preview replaces the timer, so only one task ticks.
		mTimer.cancel();
		// A cancelled Timer accepts no new tasks, so a new one is made before scheduling.
		mTimer = new Timer();
		// Runs every 1000 ms on the Timer's own thread. Ticks count only in landscape with the
		// countdown armed; the sixth counted tick (mCount above 5) disarms it and hides the
		// overlays, about six seconds after they were shown.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(mIsLandscape == false) {
					return;
				}
				if(mIsStartTimer == false) {
					return;
				}
				
				mCount++;
				if (mCount > 5) {
					mCount = 0;
					mIsStartTimer = false;
					// Visibility is changed through mUIHandler because this code runs on the timer
					// thread, not the thread that owns the views.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mLandscapeToolBar != null) {
								mLandscapeToolBar.setVisibility(View.INVISIBLE);
								if(mLandsacapePageindicator == null) {
									return;
								}
								mLandsacapePageindicator.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * Restarts the hide timer, picks the channel list for the login type, caps the count at 32,
	 * then derives the row count and builds every frame; comeToPreview follows this by starting
	 * the first page.
	 */
	public void initPreviewView()
	{
		Log.e(TAG, "login type "+GlobalApplication.getInstance().getLoginType());
		startTimerThread();
		
		// The alarm login type previews the alarm channel selection; every other type uses the
		// normal selection.
		if(GlobalApplication.getInstance().getLoginType() == InfoManager.PREVIEW_LOGIN_TYPE_ALARM) {
			mPreviewChannels = GlobalAppManager.getInstance().getAlarmSelChannels();
		} else {
			mPreviewChannels = GlobalAppManager.getInstance().getSelChannels();
		}

		// Only the count is capped, the list keeps all its entries; 40 selected channels give
		// mLiveChannelCount 32, and page counts then use 32.
		if (mPreviewChannels.size() > 32) {
			mLiveChannelCount = 32;
		} else {
			mLiveChannelCount = mPreviewChannels.size();
		}
		initRow();
		initLiveLayouts();
	}

	/**
	 * No channels force a single cell; otherwise the saved mode decides the grid, not the channel
	 * count.
	 */
	private void initRow()
	{
		if (mLiveChannelCount == 0) {
			mRow = CHANNEL_ONE_ROW;
		} else {
			mRow = getRowByMode(mChChooseMode);
		}

	}

	/**
	 * Smallest grid that fits the count: 0 or 1 give 1 row, 2 to 4 give 2, 5 to 9 give 3, 10 or
	 * more give 4; 7 channels give 3 rows. Negative counts fall through to 1.
	 */
	public int getRowByChannelCount(int liveChannelCount)
	{
		if (liveChannelCount == 0 || liveChannelCount == 1) {
			return CHANNEL_ONE_ROW;
		} else if (liveChannelCount > 1 && liveChannelCount <= 4) {
			return CHANNEL_FOUR_ROW;
		} else if (liveChannelCount > 4 && liveChannelCount <= 9) {
			return CHANNEL_NINE_ROW;
		} else if (liveChannelCount > 9) {
			return CHANNEL_SIXTEEN_ROW;
		}
		return CHANNEL_ONE_ROW;
	}

	/**
	 * Cells per page, row squared; row 3 gives 9. An unset row of 0 is stored as 1 first, so
	 * getCurPage and getInCurPageIndex never divide by 0.
	 */
	public int getPageSize()
	{
		if(mRow == 0) {
			mRow = CHANNEL_ONE_ROW;
		}
		return mRow * mRow;
	}

	/**
	 * Slot index of the current page's first cell; focus 6 with 4 cells per page is page 1, base
	 * 4, and getInCurPageIndex gives 2.
	 */
	public int getBase()
	{
		return getCurPage() * getPageSize();
	}

	public int getCurPage()
	{
		return mFocusPosition / getPageSize();
	}

	public int getInCurPageIndex()
	{
		return mFocusPosition % getPageSize();
	}

	/* compute the bit rate of the current page show lives' bit rate */
	public long getCurentPageTotalBitRate()
	{
		// Sums getBitRateLengthPerSec over the current page; the loop also stops at the end of the
		// channel list, so a partial last page sums only its real channels.
		long totalBitRate = 0;
		for (int i = getBase(); i < getBase() + getPageSize()
				&& i < mPreviewChannels.size(); i++) {
			Channel channel = mPreviewChannels.get(i);
			totalBitRate += channel.getBitRateLengthPerSec();
		}
		return totalBitRate;
	}


	/**
	 * Ceiling of channels over page size, at least one page; 10 channels at 4 per page give 10 % 4
	 * = 2, so 10 / 4 + 1 = 3 pages, while 8 channels give exactly 2.
	 */
	private int getPageCount()
	{
		int pageCount;
		if (mLiveChannelCount == 0) {
			pageCount = 1;
		} else {
			if (mLiveChannelCount % getPageSize() != 0) {
				pageCount = (mLiveChannelCount / getPageSize()) + 1;
			} else {
				pageCount = mLiveChannelCount / getPageSize();
			}
		}
		return pageCount;
	}

	/**
	 * An unknown mode logs and returns -1 instead of a row count.
	 */
	public int getRowByMode(int chChooseMode)
	{
		int row = -1;
		if (chChooseMode == CHANNEL_CHOOSE_FOUR) {
			row = CHANNEL_FOUR_ROW;
		} else if (chChooseMode == CHANNEL_CHOOSE_NINE) {
			row = CHANNEL_NINE_ROW;
		} else if (chChooseMode == CHANNEL_CHOOSE_SIXTEEN) {
			row = CHANNEL_SIXTEEN_ROW;
		} else if (chChooseMode == CHANNEL_CHOOSE_ONE) {
			row = CHANNEL_ONE_ROW;
		} else {
			Log.e(TAG, "no row!");
		}
		return row;
	}

	/* come to preview Player */
	public void comeToPreview() {
		initPreviewView();
		startCurPageChannels();
	}

	/* initialize all the lives' information */ 
	private void initLiveLayouts()
	{
		// Scroll back to page 0 and release every old frame before inflating new ones, so no
		// dropped frame keeps its channel.
		mLiveGroupContainer.snapToScreenOnly(0);
		for (LiveFrameLayout liveFrameLayout : mLiveFrameLayouts) {
			if (liveFrameLayout != null) {
				liveFrameLayout.clean();
			}
		}
		mLiveFrameLayouts.clear();

		// 10 channels at 4 per page make 3 pages and 12 frames; frames 0 to 9 get channels 0 to 9
		// with a reconnect listener bound to their slot, frames 10 and 11 show the empty
		// placeholder.
		for (int i = 0; i < getPageSize() * getPageCount(); i++) {
			LiveFrameLayout liveFrameLayout = (LiveFrameLayout) mLayoutInflater
					.inflate(R.layout.preview_player_item, null);
			liveFrameLayout.initViews();

			if (i >= 0 && i < mPreviewChannels.size()) {
				Channel channel = mPreviewChannels.get(i);
				liveFrameLayout.setChannel(channel);
				liveFrameLayout.getLiveReconnectView()
				.setOnClickListener(
						new ReConnectedClickListener(i));
			} else {
				liveFrameLayout.setLiveNoView();
			}

			// Ids start at 100, so frame 0 has id 100; the RIGHT_OF and BELOW rules in
			// setScrollLayout reference these ids.
			liveFrameLayout.setId(i + 100);
			mLiveFrameLayouts.add(liveFrameLayout);
		}

		// Dots and the toolbar's mode selection are refreshed before setScrollLayout places the
		// frames into page containers.
		addPageIndicatorViews();
		updatePageIndicator();
		initChannelChooseLayout();
		setScrollLayout(mRow);
	}
	
	/**
	 * Always creates PREVIEW_MAX_SHOW_PAGE_INDICATOR dots, whatever the page count;
	 * showPageINdicatorViews hides the surplus.
	 */
	public void addPageIndicatorViews() {
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPageIndicatorLayout.removeAllViews();
		mPageIndicatorViews.clear();
		for (int i = 0; i < PREVIEW_MAX_SHOW_PAGE_INDICATOR; i++) {
			PageIndicatorView pageIndicatorView=new PageIndicatorView(mActivity);
			mPageIndicatorViews.add(pageIndicatorView);
			mPageIndicatorLayout.addView(pageIndicatorView,layoutParams);
		}
	}
	
	/**
	 * With 16 or more pages all dots show; otherwise only the first getPageCount() do, so 3 pages
	 * show dots 0 to 2 and hide dots 3 to 15.
	 */
	public void showPageINdicatorViews() {
		if (getPageCount() >= PREVIEW_MAX_SHOW_PAGE_INDICATOR) {
			for (int i = 0; i < mPageIndicatorViews.size(); i++) {
				mPageIndicatorViews.get(i).setVisibility(View.VISIBLE);
			}
		}else {
			for (int i = 0; i < mPageIndicatorViews.size(); i++) {
				if (i >= getPageCount()) {
					mPageIndicatorViews.get(i).setVisibility(View.GONE);
				}else {
					mPageIndicatorViews.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Up to 16 pages, dot i stands for page i. Beyond that the lit dot follows the page while
	 * curPage is at most 8, stays in the middle dot 8 while 8 or more pages follow, and slides
	 * toward the end for the last pages. With 20 pages, page 10 has 9 pages after it, so dot 8
	 * shows label 11; page 17 has dis = 2, so dot 16 - 2 - 1 = 13 shows label 18.
	 */
	public void showCurPage(int curPage) {
		if (getPageCount()<= PREVIEW_MAX_SHOW_PAGE_INDICATOR) {
			for (int i = 0; i < mPageIndicatorViews.size(); i++) {
				if (curPage == i) {
					mPageIndicatorViews.get(i).setToCurPageStatus(i+1);
				}else {
					mPageIndicatorViews.get(i).setToOtherPageSatus();
				}
			}
		}else {
			if (curPage <=PREVIEW_MAX_SHOW_PAGE_INDICATOR/2) {
				for (int i = 0; i < mPageIndicatorViews.size(); i++) {
					if (curPage == i) {
						mPageIndicatorViews.get(i).setToCurPageStatus(i+1);
					}else {
						mPageIndicatorViews.get(i).setToOtherPageSatus();
					}
				}
			}else if (curPage > PREVIEW_MAX_SHOW_PAGE_INDICATOR/2) {
				for (int i = 0; i < mPageIndicatorViews.size(); i++) {
					int dis = getPageCount() - (curPage +1);
					
					if (dis < PREVIEW_MAX_SHOW_PAGE_INDICATOR/2) {
						if (mPageIndicatorViews.size() - dis - 1 == i) {
							mPageIndicatorViews.get(i).setToCurPageStatus(curPage + 1);
						}else {
							mPageIndicatorViews.get(i).setToOtherPageSatus();
						}
					}else {
						if (PREVIEW_MAX_SHOW_PAGE_INDICATOR/2 == i) {
							mPageIndicatorViews.get(i).setToCurPageStatus(curPage + 1);
						}else {
							mPageIndicatorViews.get(i).setToOtherPageSatus();
						}
					}
					
				}
			}
		}	
	}

	/**
	 * Pushes mChChooseMode into the portrait toolbar's mode selector so the highlighted choice
	 * matches the grid.
	 */
	public void initChannelChooseLayout()
	{
		if (getPreviewToolbar() == null) {
			Log.e(TAG, "getPreviewToolbar is null");
		} else {
			getPreviewToolbar().getPreviewChChoose().setChChooseSel(
					mChChooseMode);
		}
	}

	/* adjust the layout according to the line of their liveviews */
	public void setScrollLayout(int row)
	{
		// Every frame is detached from the old page containers first; a view can have only one
		// parent, and adding a still-attached frame to a new container would throw.
		mLiveGroupContainer.removeAllViews();
		for (RelativeLayout pageContaier : mPageLayouts) {
			pageContaier.removeAllViews();
		}
		mPageLayouts.clear();

		// A new row count changes the page size, so the focus goes back to slot 0 when its page no
		// longer exists or when it lies beyond the channel list.
		mRow = row;
		if (getCurPage() <0 || getCurPage() >= getPageCount()) {
			mFocusPosition = 0;
		}else {
			if ((getCurPage() <= 0 && getCurPage() >= getPageCount())) {
			}else {
				if (mFocusPosition > mPreviewChannels.size()) {
					mFocusPosition = 0;
				}
			}
		}

		// One container per page; slots from j * pageSize up to (j + 1) * pageSize go into page j.
		for (int j = 0; j < getPageCount(); j++) {
			RelativeLayout pageContaier = new RelativeLayout(mActivity);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			containerParams.gravity = Gravity.CENTER;
			pageContaier.setLayoutParams(containerParams);
			pageContaier.setGravity(Gravity.CENTER);
			mPageLayouts.add(pageContaier);

			for (int k = j * getPageSize(); k < (j + 1) * getPageSize(); k++) {
				RelativeLayout.LayoutParams Liveparams = new RelativeLayout.LayoutParams(
						getLiveWidth(mIsLandscape),
						getLiveHeight(mIsLandscape));
				// Grid position comes from the slot index. With 3 rows slot 4 has column 1 and row
				// 1, so it gets a 2 px left and top gap, RIGHT_OF frame 3 (id 103) and BELOW frame
				// 1 (id 101).
				int colIndex = k % mRow;
				int rowIndex = k / mRow;

				// A one-cell grid has no gaps; each frame is chained to the right of the one
				// before it.
				if (mRow == CHANNEL_ONE_ROW) {
					Liveparams.setMargins(0, 0, 0, 0);
					if (k != 0) {
						Liveparams.addRule(RelativeLayout.RIGHT_OF,
								mLiveFrameLayouts.get(k - 1).getId());
					}
				} else {
					if (rowIndex == 0) {
						if (colIndex == 0) {
							Liveparams.setMargins(0, 0, 0, 0);
						} else {
							Liveparams.setMargins(2, 0, 0, 0);
							Liveparams.addRule(RelativeLayout.RIGHT_OF,
									mLiveFrameLayouts.get(k - 1).getId());
						}
					} else if (rowIndex != 0 && colIndex == 0) {
						Liveparams.setMargins(0, 2, 0, 0);
						Liveparams.addRule(RelativeLayout.BELOW,
								mLiveFrameLayouts.get(k - mRow).getId());
					} else if (rowIndex != 0 && colIndex != 0) {
						Liveparams.setMargins(2, 2, 0, 0);
						Liveparams.addRule(RelativeLayout.RIGHT_OF,
								mLiveFrameLayouts.get(k - 1).getId());
						Liveparams.addRule(RelativeLayout.BELOW,
								mLiveFrameLayouts.get(k - mRow).getId());
					}
				}

				// Every placed frame reports taps, double taps and scaling back to this player.
				mLiveFrameLayouts.get(k).setLiveLayoutTouchDelegate(this);
				LiveFrameLayout layout = mLiveFrameLayouts.get(k);
				pageContaier.addView(layout, Liveparams);

				/* set the image height, leaving 20dp below the image */
				float scale = mActivity.getResources().getDisplayMetrics().density;
				mLiveFrameLayouts
				.get(k)
				.updateImageSize(getLiveWidth(mIsLandscape),
						getLiveHeight(mIsLandscape)- 20* scale);

				/* set the default select */
				if (mFocusPosition < 0
						|| mFocusPosition >= mLiveFrameLayouts.size()) {
				} else {
					if (k == mFocusPosition) {
						mLiveFrameLayouts.get(k).setLiveSelected(true, mRow);
					} else {
						mLiveFrameLayouts.get(k).setLiveSelected(false, mRow);
					}
				}

			}
			mLiveGroupContainer.addView(pageContaier, containerParams);
		}

		updatePageIndicator();

		if (mLandsacapePageindicator != null) {
			if (mLandsacapePageindicator == null) {
				return;
			}
			// In landscape a relayout also shows the overlays again and restarts their hide
			// countdown.
			if (mIsLandscape == true) {
				setTimerReStart();
				mLandsacapePageindicator.refreshLandscapePageindicator(getPageCount(), getCurPage());
			}
		}

		/* ptz adjustment change to adapt to the current layout */
		if (getPreviewToolbar() != null) {
			// The PTZ and stream panels span the whole grid, cell height times rows.
			if (getPreviewToolbar().getPreviewPTZ() != null) {
				getPreviewToolbar().getPreviewPTZ()
				.setPTZDirectionHeight(getLiveHeight(mIsLandscape) * mRow);
				getPreviewToolbar().getPreviewStream()
				.setStreamControlHeight(getLiveHeight(mIsLandscape) * mRow);
			}
		}

		// Scrolling to the focused page comes last, once every page container has been added.
		mLiveGroupContainer.snapToScreenOnly(getCurPage());
	}

	/**
	 * Switches the grid to a new row count: resizes the frame list to whole pages of the new size,
	 * lays the pages out again, then decides for each channel whether it must start, stop or
	 * restart on another stream, and sends the stop commands before the start commands.
	 */
	public void reSetLiveLayout(int row)
	{
		/* close autofit */
		if (mRow == CHANNEL_ONE_ROW && SCALE_MODE_VIEW_SCALE == mScaleMode) {
			mLiveFrameLayouts.get(mFocusPosition).recoverView();
		}
		
		/* close the stream popupwindow */
		if (row != CHANNEL_ONE_ROW) {
			if (getPreviewToolbar().getPreviewStream().getIsStreamLayoutShow()) {
				getPreviewToolbar().getPreviewStream().getToolbarStreamContainer().setVisibility(View.GONE);
				getPreviewToolbar().getPreviewStream().hideStreamLayout();
			}
		}

		// mRow is set before the page sizes below are computed, so newLivesSize already uses the
		// new grid.
		mRow = row;

		mLiveGroupContainer.snapToScreenOnly(0);
		// 10 channels going from 2 to 3 rows need 2 pages of 9, so 18 slots, 6 more than the old
		// 12, added at indices 12 to 17; going from 3 rows to 1 needs 10 slots, so the last 8 are
		// cleaned and removed.
		int newLivesSize = getPageCount() * getPageSize();
		int oldCount = mLiveFrameLayouts.size();

		if (newLivesSize > mLiveFrameLayouts.size()) {
			int rowChangeAddCount = newLivesSize - mLiveFrameLayouts.size();
			for (int i = oldCount; i < oldCount + rowChangeAddCount; i++) {
				LiveFrameLayout liveFrameLayout = (LiveFrameLayout) mLayoutInflater
						.inflate(R.layout.preview_player_item, null);
				liveFrameLayout.initViews();

				if (i >= 0 && i < mPreviewChannels.size()) {
					Channel channel = mPreviewChannels.get(i);
					liveFrameLayout.setChannel(channel);
					liveFrameLayout.getLiveReconnectView()
					.setOnClickListener(
							new ReConnectedClickListener(i));
				} else {
					liveFrameLayout.setLiveNoView();
				}
				liveFrameLayout.setId(i + 100);
				mLiveFrameLayouts.add(liveFrameLayout);
			}
		} else if (newLivesSize < mLiveFrameLayouts.size()) {
			int removeCount = oldCount - newLivesSize;
			// Removal walks from the end, so only trailing slots are dropped and the indices of
			// the others stay valid.
			for (int j = 0; j < removeCount; j++) {
				LiveFrameLayout layout = mLiveFrameLayouts.get(oldCount - 1
						- j);
				if (layout != null) {
					layout.clean();
					mLiveFrameLayouts.remove(layout);
				}
			}
		}
			
		// Without channels the frame list is resized but no relayout or stream change follows.
		if (mLiveChannelCount == 0) {
			return;
		}
		setScrollLayout(row);

		/* when open/close the live according to the demand */
		ArrayList<Channel> startChannels = new ArrayList<Channel>();
		ArrayList<Channel> stopChannels = new ArrayList<Channel>();
		for (int i = 0; i < newLivesSize && i < mPreviewChannels.size(); i++) {
			// Grid case. On-page channels that are closed and not at status 1 start on stream 0;
			// open ones on stream 1 or 2 are stopped and restarted on stream 0. Off-page channels
			// that are open or at status 1 get status 7 and are stopped; closed ones only have
			// stream 1 or 2 reset to 0.
			if (mRow != CHANNEL_ONE_ROW) {
				if (i >= getBase() && i < getBase() + getPageSize()) {
					LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
					Channel channel = liveFrameLayout.getChannel();

					if (channel == null) {
						continue;
					} else {
						if (channel.getIsChannelOpen() == false
								&& 1 != channel
								.getStatus()) {
							channel.setCanOpen(true);
							channel.setCanClose(false);
							channel
							.setStatus(1);
							channel.setStreamSel(0);
							startChannels.add(channel);
						} else {
							if (2 == channel
									.getStreamSel()
									|| 1 == channel
									.getStreamSel()) {
								channel.setCanOpen(true);
								channel.setCanClose(true);
								channel
								.setStatus(1);
								stopChannels.add(channel);

								channel.setStreamSel(0);
								startChannels.add(channel);
							}
						}
					}
				} else {
					LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
					Channel channel = liveFrameLayout.getChannel();
					if (channel == null) {
						continue;
					} else {
						if (channel.getIsChannelOpen() == false
								&& 1 != channel
								.getStatus()) {
							if (2 == channel
									.getStreamSel()
									|| 1 == channel
									.getStreamSel()) {
								channel.setStreamSel(0);
							}
						} else {
							channel.setCanOpen(false);
							channel.setCanClose(true);
							channel
							.setStatus(7);
							channel.setStreamSel(0);
							stopChannels.add(channel);
						}
					}
				}
			} else {
				// One-cell case. The visible channel, if closed, starts on its full-screen stream;
				// if open with full-screen stream 1 or 2 it is stopped and restarted on that
				// stream. Other open channels get status 8 and are stopped; closed ones only have
				// stream 1 or 2 reset to 0.
				if (i >= getBase() && i < getBase() + getPageSize()) {
					LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
					Channel channel = liveFrameLayout.getChannel();
					if (channel == null) {
						continue;
					} else {
						if (channel.getIsChannelOpen() == false) {

							channel.setCanOpen(true);
							channel.setCanClose(false);
							channel
							.setStatus(1);
							channel.setStreamSel(channel
									.getFullScreenStreamSel());
							startChannels.add(channel);

						} else {
							if (2 == channel
									.getFullScreenStreamSel()
									|| 1 == channel
									.getFullScreenStreamSel()) {
								channel.setCanOpen(true);
								channel.setCanClose(true);
								channel
								.setStatus(1);
								stopChannels.add(channel);

								channel.setStreamSel(channel
										.getFullScreenStreamSel());
								startChannels.add(channel);
							}
						}
					}
				} else {
					LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
					Channel channel = liveFrameLayout.getChannel();
					if (channel == null) {
						continue;
					} else {
						if (channel.getIsChannelOpen() == true) {
							channel.setCanOpen(false);
							channel.setCanClose(true);
							channel
							.setStatus(8);
							channel.setStreamSel(0);
							stopChannels.add(channel);
						} else {
							if (2 == channel
									.getStreamSel()
									|| 1 == channel
									.getStreamSel()) {
								channel.setStreamSel(0);
							}
						}
					}
				}
			}
		}

		// Stop is posted before start on the same handler with the same 600 ms delay, so a channel
		// in both lists is stopped before it starts again.
		sendChannelsMes("COMMAND_PREVIEW_STOP_CHANNLES", stopChannels);
		sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES", startChannels);
	}

	/**
	 * Any exception along the activity, fragment and toolbar chain, such as a missing fragment,
	 * yields a newly built PreviewToolbar that is not the fragment's, instead of propagating.
	 */
	public PreviewToolbar getPreviewToolbar(){
		PreviewToolbar previewToolbar = null;
		try {
			previewToolbar = mActivity.getPlayerFragment()
					.getPreviewFragment().getPreviewToolbar();
		} catch (Exception e) {
			previewToolbar = new PreviewToolbar(mActivity);
		}
		return previewToolbar;
	}

	/**
	 * Same lookup as getPreviewToolbar: on any exception a new BitRateBar is returned instead of
	 * the fragment's.
	 */
	public BitRateBar getBitRateBar() {
		BitRateBar bitRateBar = null;
		try {
			bitRateBar = mActivity.getPlayerFragment()
					.getPreviewFragment().getBitRateBar();
		} catch (Exception e) {
			bitRateBar = new BitRateBar(mActivity);
		}
		return bitRateBar;
	}

	/**
	 * Returns null when any step of the lookup throws.
	 */
	public PreviewCustomSelView getPreviewCustomSelView() {
		PreviewCustomSelView p =null;
		try{
			p = getPreviewToolbar().getPreviewStream()
					.getPreviewCustomSelView();
		}catch(Exception e){
			p = null;
		}
		
		return p;
	}

	public RelativeLayout getLivePlayerContainer() {
		return mLivePlayerContainer;
	}
	
	public void setScaleMode(int scaleMode) {
		mScaleMode = scaleMode;
	}
	
	public int getScaleMode() {
		return mScaleMode;
	}

	/**
	 * Cell width is the screen width divided by rows in both orientations; 1080 px over 3 rows
	 * gives 360 px.
	 */
	private int getLiveWidth(boolean isLandscape)
	{
		int liveWidth ;
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		liveWidth = screenWidth / mRow;
		return liveWidth;

	}

	/**
	 * Landscape cells split the full screen height, portrait cells split the player height; a 600
	 * px player with 2 rows gives 300 px cells.
	 */
	private int getLiveHeight(boolean isLandscape)
	{
		int liveHeight;

		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int screenHeight = GlobalApplication.getInstance().getScreenHeight();
		if (isLandscape) {
			liveHeight = screenHeight / mRow;
		} else {
			liveHeight = GlobalApplication.getInstance().getPlayerHeight()
					/ mRow;
		}
		return liveHeight;
	}

	/**
	 * Shows the right number of dots first, then lights the one for the focused page.
	 */
	private void updatePageIndicator()
	{
		showPageINdicatorViews();
		showCurPage(getCurPage());
	}

	/* start the focused channel if it has no handle yet */
	public void startCurLiveFrame() {
		// Only a channel with no handle yet is started; one that already has a handle is left as
		// it is and nothing is sent.
		ArrayList<Channel> startChannels = new ArrayList<Channel>();
		LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(mFocusPosition);
		if (liveFrameLayout != null) {
			Channel channel = liveFrameLayout.getChannel();
			if (channel == null) {
				Log.e(TAG, "channel is null!");
			} else if (!channel.getIsHaveHanle()) {
				channel.setCanOpen(true);
				channel.setCanClose(false);
				channel.setStatus(1);
				startChannels.add(channel);
				sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES", startChannels);
			}
		}
	}

	/* stop the focused channel */
	public void stopCurLiveFrame() {
		// Unlike startCurLiveFrame, the stop is sent whether or not the channel has a handle; an
		// empty focus slot only logs.
		ArrayList<Channel> stopChannels = new ArrayList<Channel>();
		LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(mFocusPosition);
		if (liveFrameLayout != null) {
			Channel channel = liveFrameLayout.getChannel();
			if (channel == null) {
				Log.e(TAG, "channel is null!");
			} else {
				channel.setCanOpen(false);
				channel.setCanClose(true);
				channel.setStatus(7);
				stopChannels.add(channel);
				sendChannelsMes("COMMAND_PREVIEW_STOP_CHANNLES", stopChannels);
			}
		}
	}
	
	/* start the all the channels */
	public void startCurPageChannels() {
		// Starts the current page's channels that have no handle yet, marking them openable with
		// status 1; the loop ends at the page end or the channel list end, whichever comes first.
		if (mLiveChannelCount == 0) {
			return;
		}

		ArrayList<Channel> channels = new ArrayList<Channel>();
		ArrayList<Channel> tmpCannels = new ArrayList<Channel>();

		for (int i = getBase(); i < getBase() + getPageSize()
				&& i < mPreviewChannels.size(); i++) {

			LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
			Channel channel = liveFrameLayout.getChannel();

			if (channel != null && !channel.getIsHaveHanle()) {
				channel.setCanOpen(true);
				channel.setCanClose(false);
				channel.setStatus(1);
				channels.add(channel);
			}
		}
		sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES", channels);
	}

	/* stop all the channels */
	public void stopCurPageChannels() {
		// Mirror of startCurPageChannels: only channels that hold a handle get status 7 and are
		// stopped.
		if (mLiveChannelCount == 0) {
			return;
		}
		ArrayList<Channel> channels = new ArrayList<Channel>();
		for (int i = getBase(); i < getBase() + getPageSize()
				&& i < mPreviewChannels.size(); i++) {
			LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
			Channel channel = liveFrameLayout.getChannel();
			if (channel != null && channel.getIsHaveHanle()) {
				channel.setStatus(7);
				channel.setCanOpen(false);
				channel.setCanClose(true);
				channels.add(channel);
			}
		}

		sendChannelsMes("COMMAND_PREVIEW_STOP_CHANNLES", channels);
	}

	/**
	 * Reconnects the device named by the bundle's DeviceID: stops its channels on the current
	 * page, remembering which were at status 1 or 2, closes and reopens the device, then restarts
	 * the remembered ones. It waits in Thread.sleep between attempts, so it must not run on the UI
	 * thread.
	 */
	public void messageReconnectDevice(Bundle bundle) {

		Device device = null;
		int recDeviceID = -1;

		Log.e(TAG, "MesReconnectChannels");
		try {
			recDeviceID = bundle.getInt("DeviceID");
			device = GlobalAppManager.getInstance().getDeviceByDeviceID(recDeviceID);

			if(device == null) {
				return;
			}

			ArrayList<Channel> stopChannels = new ArrayList<Channel>();
			ArrayList<Channel> startChannels = new ArrayList<Channel>();


			for (int i = getBase(); i < getBase() + getPageSize()
					&& i < mPreviewChannels.size(); i++) {
				LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
				if (liveFrameLayout != null) {
					Channel channel = liveFrameLayout.getChannel();
					if (channel != null) {
						
						// getTmpIsLastWantOpen carries this choice across the close and reopen;
						// every on-page channel is collected, but only those of the reconnecting
						// device are stopped below.
						if (2 == channel.getStatus() ||
									1 == channel.getStatus()) {
							channel.setTmpIsLastWantOpen(true);
						} else {
							channel.setTmpIsLastWantOpen(false);
						}
						
						stopChannels.add(channel);
					}
				}
			}


			for (final Channel channel : stopChannels) {
				if (channel != null) {
					if (recDeviceID == channel.getDeviceId()) {
						channel.setCanClose(true);
						channel.setCanOpen(true);
						// If the channel was recording, the record badge and, for the focused
						// slot, the record buttons are cleared on the UI thread.
						if (channel.getIsRecord()) {
							mUIHandler.post(new Runnable() {
								@Override
								public void run() {
									LiveFrameLayout liveFrameLayout = getLiveFrameByChannel(channel);
									if (liveFrameLayout != null) {
										liveFrameLayout.getLiveRecordSinal().setVisibility(View.INVISIBLE);
									}
									
									if (mFocusPosition != getLiveLayoutPosition(liveFrameLayout)
											|| getPreviewToolbar() == null) {
										return;
									}
									
									if(mLandscapeToolBar != null && mIsLandscape) {
										mLandscapeToolBar.getRecordButton().setSelected(false);
									} else if( mIsLandscape == false) {
										getPreviewToolbar()
												.getRecordButtonLayout()
												.setSelected(false);
									}
									
									getPreviewToolbar()
									.getRecordButtonLayout()
									.setSelected(false);
									
								}
							});
						}
						channel.stopChannel();
					}
				}
			}

			/* close the device and reopen it until the device is success */
			device.closeDevice();
			// The retry loop ends when openDevice returns 0 or more, when another thread clears
			// the flag as PlayerOnPause does, or when the activity leaves the preview; attempts
			// are 2 s apart.
			device.setShouldReconnecte(true);
			while (device.getShouldReconnecte()) {
				if(mActivity.getIsInPreviewPlayer() == false) {
					return;
				}
			
				if (device.openDevice() >= 0) {
					device.setShouldReconnecte(false);
					break;
				}
				Thread.sleep(2000);
			}
			// A reconnect cleared by another thread opened nothing, so nothing is restarted.
			if (!device.getIsDeviceOpen()) {
				return;
			}

			// The page range is computed again after the wait, so channels are restarted for
			// whichever page is current now.
			for (int i = getBase(); i < getBase() + getPageSize()
					&& i < mPreviewChannels.size(); i++) {
				LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
				if (liveFrameLayout != null) {
					Channel channel = liveFrameLayout.getChannel();
					if (channel != null && channel.getTmpIsLastWantOpen()) {
						channel.setStreamSel(channel.getStreamSel());
						startChannels.add(channel);
					}
				}
			}

			for (final Channel channel : startChannels) {
				if (channel != null) {
						// With sound on, audio is switched on again for the restarted channel that
						// sits in the focused slot.
						if(getIsSoundOn() == true
								&& (mFocusPosition >= 0 || mFocusPosition < mLiveFrameLayouts.size())) {
							LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(mFocusPosition);
							if(liveFrameLayout == null) {
								continue;
							}
							if(channel.equals(liveFrameLayout.getChannel())) {
								channel.setIsSoundOpen(true);
							}
						}
						
						// Only the reconnected device's channels are restarted; other channels
						// collected from the page are not touched.
						if (recDeviceID == channel.getDeviceId()) {
						channel.setCanClose(true);
						channel.setCanOpen(true);
						channel.startChannel();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies encoder settings for the bundle's CHANNEL: audio, resolution, frame rate and bit
	 * rate for the main and the sub stream. Returns 0 on success, 66 when the device stays closed
	 * after one open attempt, and -1 when channel or device is missing, setEncodeInfoSDK fails or
	 * any exception is thrown.
	 */
	public int handleSetCustomParams(Bundle bundle) {
		/* channelSetEncode error arg */
		int errorCode = -1;

		try {
			Boolean newEnableAudio = bundle.getBoolean("MAIN_AUDIO");
			int newMainResolution = bundle.getInt("MAIN_RESOLUTION");
			long newMainFrameRate = bundle.getLong("MAIN_FRAME_RATE");
			long newMainBitRate = bundle.getLong("MAIN_BIT_RATE");

			Boolean newSubAudio = bundle.getBoolean("SUB_AUDIO");
			int newSubResolution = bundle.getInt("SUB_RESOLUTION");
			long newSubFrameRate = bundle.getLong("SUB_FRAME_RATE");
			long newSubBitRate = bundle.getLong("SUB_BIT_RATE");

			Channel channel = (Channel) bundle.getParcelable("CHANNEL");

			if (channel == null) {
				return -1;
			}

			Device device = channel.getDevice();
			if (device == null) {
				return -1;
			}

			// One synchronous open attempt is made before the state is checked again.
			if (device.getIsDeviceOpen() == false) {
				device.openDevice();
			}

			if (device.getIsDeviceOpen() == false) {
				return 66; /* device is off line */
			}

			if (channel.setEncodeInfoSDK(newEnableAudio, newMainResolution,
					newMainFrameRate, newMainBitRate, newSubAudio,
					newSubResolution, newSubFrameRate, newSubBitRate) == true) {
				errorCode = 0;
			}
		} catch (Exception e) {

		}
		return errorCode;
	}

	/**
	 * Hides the progress bar on the UI thread; only code -1 shows the failure toast, so 0 and 66
	 * end without a message.
	 */
	public void uiAfterSetCustom(final int errorCode) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mActivity.getBaseProgressBar().setVisibility(View.GONE);

				if (errorCode != 0 && -1 == errorCode) {
					String setFailedString = mActivity.getResources()
							.getString(
									R.string.remote_config_channel_set_encode_fail);
					Toast.makeText(mActivity, setFailedString,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The settings change runs first and its result drives the UI update.
	 */
	public void messSetCustomParams(Bundle bundle) {
		int errorCode = handleSetCustomParams(bundle);
		uiAfterSetCustom(errorCode);
	}

	/**
	 * Starts each channel in the bundle's ChannelList. Channels with no frame in this grid or no
	 * device are skipped, a closed device gets one open attempt, and a device that stays closed
	 * leaves its channel at status 11. The focus is read once so the sound choice and the button
	 * resync refer to the same slot.
	 */
	public void messageStartChannels(Bundle bundle)
	{
		try {
			/* when open/close the live live according to the demand */
			ArrayList<Channel> channels = bundle
					.getParcelableArrayList("ChannelList");
			final int focPosition = mFocusPosition;
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = channels.get(i);

				if (channel == null) {
					Log.e(TAG, "channel is null!");
					continue;
				}

				LiveFrameLayout liveFrameLayout = getLiveFrameByChannel(channel);

				if (liveFrameLayout == null) {
					Log.e(TAG, "liveFrameLayout is null!");
					continue;
				}

				Device device = channel.getDevice();
				if (device == null) {
					Log.e(TAG, "device is null!");
					liveFrameLayout.setLiveProgressVisiblePost(false);
					continue;
				}

				if (device.getIsDeviceOpen() == false) {
					device.openDevice();
				}

				// Only the channel in the captured focus slot takes the global sound setting;
				// other channels' sound is not changed here.
				if (device.getIsDeviceOpen() == true) {
					Channel foChannel = getPositionChannel(focPosition);
					if (foChannel != null && foChannel.equals(channel)) {
						channel.setIsSoundOpen(mIsSoundOpen);
					}
					channel.startChannel();
				} else {
					channel.setStatus(11);
				}
			}
			AfterChannelsStartUI(focPosition, channels);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops each channel in the bundle's ChannelList; a closed device leaves its channel at status
	 * 11. Recording channels have their badge cleared on the UI thread, and the buttons are
	 * resynced afterwards.
	 */
	public void messageStopChannels(Bundle bundle)
	{
		try {
			/* when open/close the live live according to the demand */
			ArrayList<Channel> channels = bundle
					.getParcelableArrayList("ChannelList");

			final int focPosition = mFocusPosition;
			for (int i = 0; i < channels.size(); i++) {

				final Channel channel = channels.get(i);
				if (channel == null) {
					Log.e(TAG, "channel is null!");
					continue;
				}


				Device device = channel.getDevice();
				if (device == null) {
					Log.e(TAG, "device is null!");
					continue;
				}

				if (device.getIsDeviceOpen()) {
					if (channel.getIsRecord()) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								LiveFrameLayout liveFrameLayout = getLiveFrameByChannel(channel);
								if (liveFrameLayout != null) {
									liveFrameLayout.getLiveRecordSinal().setVisibility(View.INVISIBLE);
								}
								
								
								if (focPosition != channel.getChannelId()
										|| getPreviewToolbar() == null) {
									return;
								}
								
								if(mLandscapeToolBar != null && mIsLandscape) {
									mLandscapeToolBar.getRecordButton().setSelected(false);
								} else if( mIsLandscape == false) {
									getPreviewToolbar()
											.getRecordButtonLayout()
											.setSelected(false);
								}
								
								getPreviewToolbar()
								.getRecordButtonLayout()
								.setSelected(false);
								

							}
						});
					}
					channel.stopChannel();
				} else {

					channel.setStatus(11);
				}
			}
			AfterChannelsStartUI(focPosition, channels);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* after a delay, send the command to each device together with its channels */
	public void sendChannelsMes(final String command, final ArrayList<Channel> ctrlChannels)
	{
		// Runs on the UI handler after 600 ms. Channels are grouped by device so each device gets
		// one command with only its own channels; A1, A2 and B1 send [A1, A2] to device A and [B1]
		// to device B. Channels without a device are left out, and an empty list sends nothing.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ctrlChannels != null) {
					ArrayList<Device> openDevices = new ArrayList<Device>();

					for (Channel channel : ctrlChannels) {
						Device devcie = channel.getDevice();
						if (devcie != null) {
							if (!openDevices.contains(devcie)) {
								openDevices.add(devcie);
							}
						}
					}

					for (Channel channel : ctrlChannels) {
						Device devcie = channel.getDevice();
						if (devcie != null) {
							if (!openDevices.contains(devcie)) {
								openDevices.add(devcie);
							}
						}
					}

					for (Device device : openDevices) {

						ArrayList<Channel> deviceChannels = new ArrayList<Channel>();
						for (Channel channel : ctrlChannels) {
							if (channel != null) {
								if (device.equals(channel.getDevice())) {
									deviceChannels.add(channel);
								}
							}
						}

						device.sendCtrlChannelsMes(command,
								deviceChannels);
					}
				}
			}
		}, 600);
	}

	/**
	 * Folds whichever of the PTZ, channel-choose and stream panels is open; nothing happens if any
	 * of the three is missing.
	 */
	public void hideToolBarSecMenu()
	{
		if (getPreviewToolbar().getPreviewChChoose() == null
				|| getPreviewToolbar().getPreviewPTZ() == null
				|| getPreviewToolbar().getPreviewStream() == null) {
			return;
		}

		if (getPreviewToolbar().getPreviewPTZ().getIsPTZopen()) {
			getPreviewToolbar().getPreviewPTZ().PTZFoldButtonClick();
		}

		if (getPreviewToolbar().getPreviewChChoose().getIsChChooseShow()) {
			getPreviewToolbar().getPreviewChChoose()
			.chChooseFoldButtonClick();
		}

		if (getPreviewToolbar().getPreviewStream().getIsStreamLayoutShow()) {
			getPreviewToolbar().getPreviewStream().StreamFoldButtonClick();
		}
	}

	/**
	 * Scans every frame and returns the last one whose channel equals the argument, or null; a
	 * null entry in the list ends the scan with null.
	 */
	public LiveFrameLayout getLiveFrameByChannel(Channel channel)
	{
		LiveFrameLayout tmpLiveFrameLayout = null;

		if (channel == null || mLiveFrameLayouts == null) {
			Log.e(TAG, "channel is null!");
			return null;
		}

		for (int i = 0; i < mLiveFrameLayouts.size(); i++) {
			LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
			if (liveFrameLayout == null) {
				return null;
			}

			if (channel.equals(liveFrameLayout.getChannel())) {
				tmpLiveFrameLayout = liveFrameLayout;
			}
		}

		return tmpLiveFrameLayout;
	}

	/**
	 * True if any frame in [base, base + pageSize) has an open channel; indices past the frame
	 * list are skipped, so base 8 and size 4 with 10 frames checks only 8 and 9.
	 */
	private Boolean getIsHaveChanneOpen(int base, int pageSize)
	{
		Boolean isHaveChannelOpen = false;
		for (int i = base; i < base + pageSize; i++) {
			if (i < mLiveFrameLayouts.size()) {
				Channel channel = mLiveFrameLayouts.get(i).getChannel();
				if (channel == null) {
					isHaveChannelOpen = false;
				} else {
					if (mLiveFrameLayouts.get(i).getChannel()
							.getIsChannelOpen() == true) {
						isHaveChannelOpen = true;
						break;
					}
					isHaveChannelOpen = false;
				}
			}
		}
		return isHaveChannelOpen;
	}

	/**
	 * Resyncs the stop-all and stop-current buttons, portrait and landscape, and their flags from
	 * real channel state on the UI thread, using the focus as it is when the posted run executes.
	 */
	public void AfterChannelsStartUI()
	{
		ArrayList<Channel> channels = new ArrayList<Channel>();

		for (int i = getBase(); i < getBase() + getPageSize()
				&& i < mPreviewChannels.size(); i++) {
			Channel channel = mPreviewChannels.get(i);
			channels.add(channel);
		}

		if (getPreviewToolbar() == null) {
			Log.e(TAG, "channels is null!");
		} else {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getIsHaveChanneOpen(getBase(), getPageSize()) == true) {
						getPreviewToolbar().setAllChannelsSel(false);
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopAllButton().setSelected(false);
						}
						mIsChannelStopAll = false;
					} else {
						getPreviewToolbar().setAllChannelsSel(true);
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopAllButton().setSelected(true);
						}
						mIsChannelStopAll = true;
					}
					
					Channel channel = getPositionChannel(mFocusPosition);
					if (channel == null) {
						getPreviewToolbar().setCurChannelSel(true);
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopCurButton().setSelected(true);
						}
						mIsCurChannelStop = true;
					} else {
						if (channel.getIsChannelOpen()) {
							getPreviewToolbar().setCurChannelSel(false);
							if(mLandscapeToolBar != null && mIsLandscape) {
								mLandscapeToolBar.getStopCurButton().setSelected(false);
							}
							mIsCurChannelStop = false;
						} else {
							getPreviewToolbar().setCurChannelSel(true);
							if(mLandscapeToolBar != null && mIsLandscape) {
								mLandscapeToolBar.getStopCurButton().setSelected(true);
							}
							mIsCurChannelStop = true;
						}
					}
				}
			});
		}

	}

	/**
	 * Same resync, but for the focus the caller captured before its channel loop.
	 */
	public void AfterChannelsStartUI(final int focPosition, final ArrayList<Channel> channels)
	{
		if (channels == null && getPreviewToolbar() == null) {
			Log.e(TAG, "channels is null!");
		} else {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getIsHaveChanneOpen(getBase(), getPageSize()) == true) {
						getPreviewToolbar().setAllChannelsSel(false);
						
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopAllButton().setSelected(false);
						}
						mIsChannelStopAll = false;
					} else {
						getPreviewToolbar().setAllChannelsSel(true);
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopAllButton().setSelected(true);
						}
						mIsChannelStopAll = true;
					}
					
					Channel channel = getPositionChannel(focPosition);
					if (channel == null) {
						getPreviewToolbar().setCurChannelSel(true);
						if(mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getStopCurButton().setSelected(true);
						}
						mIsCurChannelStop = true;
					} else {
						if (channel.getIsChannelOpen()) {
							getPreviewToolbar().setCurChannelSel(false);
							if(mLandscapeToolBar != null && mIsLandscape) {
								mLandscapeToolBar.getStopCurButton().setSelected(false);
							}
							mIsCurChannelStop = false;
						} else {
							getPreviewToolbar().setCurChannelSel(true);
							if(mLandscapeToolBar != null && mIsLandscape) {
								mLandscapeToolBar.getStopCurButton().setSelected(true);
							}
							mIsCurChannelStop = true;
						}
					}
				}
			});
		}
	}

	public int getLiveChannelCount()
	{
		return mLiveChannelCount;
	}

	public int getStreamSel() {
		return mStreamSel;
	}

	public void setStreamSel(int streamSel) {
		this.mStreamSel = streamSel;
	}

	/**
	 * Reads the mode from preferences on each call and overwrites the field, defaulting to the
	 * four-channel mode; if reading fails the field's last value is returned.
	 */
	public int getChChooseMode()
	{
		try {
			int chChoose = mActivity
					.getSharedPreferences("share_xenta", Context.MODE_PRIVATE)
					.getInt("ChChoose_Mode",
							CHANNEL_CHOOSE_FOUR);
			mChChooseMode = chChoose;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mChChooseMode;
	}

	/**
	 * Updates the field and persists it with commit, which writes the file before returning.
	 */
	public void setChChooseMode(int chChoose)
	{
		mChChooseMode = chChoose;
		try {
			SharedPreferences sharedPreferences = mActivity
					.getSharedPreferences("share_xenta", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("ChChoose_Mode", mChChooseMode);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as setChChooseMode, under its own preference key.
	 */
	public void setBeforOneModeChoose(int beforOneModeChoose)
	{
		mBeforOneModeChoose = beforOneModeChoose;
		try {
			SharedPreferences sharedPreferences = mActivity
					.getSharedPreferences("share_xenta", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE",
					mBeforOneModeChoose);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getBeforOneModeChoose()
	{
		try {
			int beforOneModeChoose = mActivity
					.getSharedPreferences("share_xenta", Context.MODE_PRIVATE)
					.getInt("SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE",
							CHANNEL_CHOOSE_FOUR);
			mBeforOneModeChoose = beforOneModeChoose;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBeforOneModeChoose;
	}

	// / sync the state of the toolbar

	public Boolean getIsPTZOpen()
	{
		if (getPreviewToolbar() == null) {
			return false;
		} else {
			return getPreviewToolbar().getPreviewPTZ().getIsPTZopen();
		}
	}

	public void setIsPTZOpen(Boolean isPTZOpen)
	{
		if (getPreviewToolbar() == null) {
			return;
		}
		getPreviewToolbar().getPreviewPTZ().setIsPTZopen(isPTZOpen);
	}

	public Boolean getIsQualitySecMenuShow()
	{
		if (getPreviewToolbar() == null) {
			return false;
		} else {
			return getPreviewToolbar().getPreviewStream()
					.getIsStreamLayoutShow();
		}
	}

	public void setIsQualitySecMenuShow(Boolean isQualitySecMenuShow)
	{
		if (getPreviewToolbar() == null) {
			return;
		}
		getPreviewToolbar().getPreviewStream().setIsStreamLayoutShow(
				isQualitySecMenuShow);

	}

	public Boolean getIsChChooseSecMenuShow()
	{
		if (getPreviewToolbar() == null) {
			return false;
		} else {
			return getPreviewToolbar().getPreviewChChoose().getIsChChooseShow();
		}
	}

	public void setIsChChooseSecMenuShow(Boolean isChannelChose)
	{
		if (getPreviewToolbar() == null) {
			return;
		}
		getPreviewToolbar().getPreviewChChoose().setIsChChooseShow(
				isChannelChose);
	}

	/**
	 * Derived from the channels on the current page, not from mIsChannelStopAll, which
	 * setIsAllStop changes.
	 */
	public Boolean getIsAllStop()
	{
		return getIsHaveChanneOpen(getBase(), getPageSize()) ?false:true;
	}

	public void setIsAllStop(Boolean isAllStop)
	{
		mIsChannelStopAll = isAllStop;
	}

	/**
	 * An empty focus slot counts as stopped.
	 */
	public Boolean getIsCurStop()
	{
		Channel channel =getCurChannel();
		if (channel == null) {
			return true;
		} else {
			return channel.getIsChannelOpen() ? false : true ;
		}
	}

	public void setIsCurStop(Boolean isCurStop)
	{
		mIsCurChannelStop = isCurStop;
	}

	public Boolean getIsRecord()
	{
		Channel channel =getCurChannel();
		return channel == null ? false : channel.getIsRecord();
	}

	public Boolean getIsSoundOn()
	{
		return mIsSoundOpen;
	}

	public void setIsSoundOn(Boolean isSoundOn)
	{
		mIsSoundOpen = isSoundOn;
	}

	/**
	 * A valid focus is below mLiveChannelCount, so placeholder slots return null just like a slot
	 * without a channel.
	 */
	public Channel getFouPositionChannel()
	{
		Channel channel = null;

		if (mLiveChannelCount == 0 || mFocusPosition < 0) {
			return null;
		}

		if (mFocusPosition >= 0 && mFocusPosition < mLiveChannelCount) {
			channel = mLiveFrameLayouts.get(mFocusPosition).getChannel();
			if (channel == null) {
				channel = null;
			}
		}
		return channel;
	}
	
	/**
	 * Same bounds as getFouPositionChannel, for any slot index.
	 */
	public Channel getPositionChannel(int focusPosition) {
		Channel channel = null;

		if (focusPosition >= 0 && focusPosition < mLiveChannelCount) {
			channel = mLiveFrameLayouts.get(focusPosition).getChannel();
			if (channel == null) {
				channel = null;
			}
		}
		return channel;
	}

	/**
	 * Bounded by the size of the frame list rather than by the channel count.
	 */
	private Channel getCurChannel()
	{
		Channel channel = null;
		if (mLiveChannelCount == 0||mFocusPosition < 0 ||mFocusPosition >= mLiveFrameLayouts.size())
		{
			return null;
		}else{
			channel = mLiveFrameLayouts.get(mFocusPosition).getChannel();
		}

		return channel;
	}

	/**
	 * Turns sound off slot by slot, ending at the first slot with no channel.
	 */
	public void closeSound()
	{
		for (int i = 0; i < mLiveChannelCount; i++) {
			Channel channel = mLiveFrameLayouts.get(i).getChannel();
			if(channel == null) {
				break;
			}
			if (channel.getIsSoundOpen()) {
				channel.setIsSoundOpen(false);
			}
		}
	}

	/**
	 * Leaves audio on only for the given slot among the first mLiveChannelCount slots.
	 */
	public void openCurPosSound(int focusPosition)
	{
		for (int k = 0; k < mLiveChannelCount; k++) {
			Channel channel = mLiveFrameLayouts.get(k).getChannel();
			if (channel != null) {
				if (focusPosition == k) {
					channel.setIsSoundOpen(true);
				} else {
					channel.setIsSoundOpen(false);
				}
			}
		}

	}

	/**
	 * Capture, PTZ, stream, sound and record buttons act only when the focused slot has an open
	 * channel with a camera and a toolbar is found.
	 */
	public boolean getIsAbletoClick()
	{
		Boolean isAbletoClick = false;
		Channel channel =getPositionChannel(mFocusPosition);
		if (channel == null) {
		} else {
			if(mLiveChannelCount == 0) {
				isAbletoClick = false;
			} else {
				if (!channel.getIsChannelOpen() || !channel.getIsHasCamera()) {
					isAbletoClick = false;
				} else {
					if (getPreviewToolbar() == null) {
						isAbletoClick = false;
					} else {
						isAbletoClick = true;
					}
				}
			}
		}
		return isAbletoClick;
	}

	/**
	 * Lays out for whatever mode mChChooseMode holds at the call; oneButtonClick calls it after
	 * selecting the one-channel mode in the toolbar.
	 */
	private void enterFullScreen() {
		if(mLiveChannelCount == 0) {
			return;
		}
		
		reSetLiveLayout(getRowByMode(mChChooseMode));
	}

	/**
	 * Returns to the mode saved by oneButtonClick and selects it again in the toolbar.
	 */
	private void exitFullScreen() {
		if(mLiveChannelCount == 0) {
			Log.e(TAG, "mLiveChannelCount is 1!");
			return;
		}
		
		reSetLiveLayout(getRowByMode(mBeforOneModeChoose));
		getPreviewToolbar().getPreviewChChoose().setChChooseSel(
				mBeforOneModeChoose);
	}

	/**
	 * Writes the focused channel's current frame as a JPEG at quality 100 into mSdCardPath, named
	 * by System.currentTimeMillis(); without storage only the failure toast appears.
	 */
	public void takeScreenshot() {
		if (GlobalApplication.getInstance().getIsHaveSdCard()) {

			File file = new File(mSdCardPath + "/" + System.currentTimeMillis()
					+ ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				Bitmap bitmap = mLiveFrameLayouts.get(mFocusPosition)
						.getChannel().getBitmap();

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} else {
					// no frame yet: no empty file, and the capture fails
					fos.close();
					file.delete();
					Toast.makeText(mActivity, R.string.preview_capture_fail,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String showString = mActivity.getResources().getString(
						R.string.preview_save_path)
						+ " " + mSdCardPath;
				Toast.makeText(mActivity, showString, Toast.LENGTH_SHORT)
						.show();
				fos.close();

			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException");
			} catch (IOException e) {
				Log.e(TAG, "IOEception");
			}
		} else {
			Toast.makeText(mActivity, R.string.preview_capture_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/* start or stop recording the given channel */
	public void previewRecordControl(Channel channel) {
		// Toggles recording of the given channel into mSdCardPath; the badge changed is the
		// focused frame's, so callers pass the focused channel.
		Boolean retRecord = false;
		if (!GlobalApplication.getInstance().getIsHaveSdCard()) {
			Toast.makeText(mActivity, R.string.preview_sdcard_isuseless,
					Toast.LENGTH_SHORT).show();
		} else {
			if (channel.getIsRecord()) {
				channel.stopLiveRecord();
				getPreviewToolbar().getRecordButtonLayout().setSelected(false);
				mLiveFrameLayouts.get(mFocusPosition).getLiveRecordSinal().setVisibility(View.INVISIBLE);
			} else {
				retRecord = channel.startLiveRecord(mSdCardPath);
				String showString = mActivity.getResources().getString(
						R.string.preview_save_path)
						+ " " + mSdCardPath;
				Toast.makeText(mActivity, showString, Toast.LENGTH_SHORT)
						.show();
				if (retRecord) {
					getPreviewToolbar().getRecordButtonLayout()
							.setSelected(true);
					mLiveFrameLayouts.get(mFocusPosition).getLiveRecordSinal().setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(mActivity,
							R.string.preview_start_record_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Toggles all channels of the current page on mIsChannelStopAll; starting also clears the
	 * stop-current state and stopping sets it, since the focused slot is on this page.
	 */
	public void stopAllControl()
	{
		if (getPreviewToolbar() == null) {
			Log.e(TAG, "getPreviewToolbar is null!");
		} else {
			if (mIsChannelStopAll) {
				getPreviewToolbar().setAllChannelsSel(false);
				mIsChannelStopAll = false;
				getPreviewToolbar().setCurChannelSel(false);
				mIsCurChannelStop = false;
				startCurPageChannels();
			} else {
				getPreviewToolbar().setAllChannelsSel(true);
				mIsChannelStopAll = true;
				getPreviewToolbar().setCurChannelSel(true);
				mIsCurChannelStop = true;
				stopCurPageChannels();
			}
		}
	}

	/**
	 * Starting the focused channel also clears the stop-all state, since a channel then runs;
	 * stopping it leaves stop-all as it was.
	 */
	public void stopCurControl()
	{
		if (getPreviewToolbar() == null) {
			Log.e(TAG, "getPreviewToolbar is null!");
		} else {
			if (mIsCurChannelStop) {
				getPreviewToolbar().setCurChannelSel(
						false);
				mIsCurChannelStop = false;
				getPreviewToolbar().setAllChannelsSel(false);
				mIsChannelStopAll = false;
				startCurLiveFrame();
			} else {
				getPreviewToolbar().setCurChannelSel(true);
				mIsCurChannelStop = true;
				stopCurLiveFrame();
			}
		}
	}

	/**
	 * Flips the global sound flag, the toolbar icon and the given channel's audio together.
	 */
	public void soundControl(Channel channel) {
		if (mIsSoundOpen) {
			getPreviewToolbar().getSoundIcon().setBackgroundResource(
					R.drawable.toolbar_sound_off_selctor);
			mIsSoundOpen = false;
			if (channel != null) {
				channel.setIsSoundOpen(false);
			}
		} else {
			getPreviewToolbar().getSoundIcon().setBackgroundResource(
					R.drawable.toolbar_sound_on_selector);
			mIsSoundOpen = true;
			if (channel != null) {
				channel.setIsSoundOpen(true);
			}
		}
	}

	/* Region:when toolbar click action starts. */

	public void captureButtonClick() {
		if (getIsAbletoClick()) {
			GlobalApplication.getInstance().takePictureSound();
			takeScreenshot();
		}
	}

	public void PTZButtonClick()
	{
		if (getIsAbletoClick()) {
			oneButtonClick();
		}
	}

	/**
	 * If the one-channel view was already on when the panel opened, folding keeps it; if
	 * oneButtonClick switched to it, folding returns to the saved grid. Either way the state ends
	 * as NOTFULL.
	 */
	public void PTZFoldButtonClick()
	{
		Log.e(TAG, "mBeforeFullState"+mBeforeFullState);

		if (mBeforeFullState == BEFORE_FULL_STATE_FULL) {
			mBeforeFullState = BEFORE_FULL_STATE_NOTFULL;
		} else if (mBeforeFullState == BEFORE_FULL_STATE_NOTFULL) {
			exitFullScreen();
			mBeforeFullState = BEFORE_FULL_STATE_NOTFULL;
		}
	}
	
	/**
	 * Same rule as PTZFoldButtonClick, for the stream panel.
	 */
	public void streamFoldButtonClick()
	{
		if (mBeforeFullState == BEFORE_FULL_STATE_FULL) {
			mBeforeFullState = BEFORE_FULL_STATE_NOTFULL;
		} else if (mBeforeFullState == BEFORE_FULL_STATE_NOTFULL) {
			exitFullScreen();
			mBeforeFullState = BEFORE_FULL_STATE_NOTFULL;
		}
	}

	public void streamButtonClick()
	{
		if (getIsAbletoClick()) {
			oneButtonClick();
		}
	}

	/* change the stream quality */
	public void streamChangeClick(Boolean isSameStream) {

		// Only the focused slot is restarted: its grid and full-screen stream both become
		// mStreamSel, a stop is queued, and the start is queued 500 ms later. Since
		// sendChannelsMes adds 600 ms to each, the stop runs about 600 ms and the start about 1100
		// ms after the click.
		final ArrayList<Channel> tmpChannels = new ArrayList<Channel>();
		for (int i = getBase(); i < getBase() + getPageSize()
				&& i < mLiveFrameLayouts.size(); i++) {
			if (i == mFocusPosition) {
				LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
				if (liveFrameLayout == null) {
					continue;
				}

				Channel channel = liveFrameLayout.getChannel();
				if (channel == null) {
					continue;
				} else {
					channel.setCanOpen(true);
					channel.setCanClose(true);
					channel.setStatus(1);
					channel.setStreamSel(getStreamSel());
					channel.setFullScreenStreamSel(getStreamSel());
					tmpChannels.add(channel);
				}
			}
		}
		sendChannelsMes("COMMAND_PREVIEW_STOP_CHANNLES", tmpChannels);

		mUIHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES", tmpChannels);
			}
		}, 500);
	}

	/**
	 * Opens the custom encoder panel for the focused channel when the panel is found.
	 */
	public void customClick()
	{
		PreviewCustomSelView previewCustomSelView = getPreviewCustomSelView();
		if (previewCustomSelView != null) {
			previewCustomSelView
			.showCustomView(getFouPositionChannel());
		}
	}

	/**
	 * Already in one-channel mode it only records FULL; otherwise it saves the current mode for
	 * exitFullScreen, selects the one mode in the toolbar and lays the grid out again.
	 */
	public void oneButtonClick() {

		if (getChChooseMode() == CHANNEL_CHOOSE_ONE) {
			mBeforeFullState = BEFORE_FULL_STATE_FULL;
		} else {
			mBeforeFullState = BEFORE_FULL_STATE_NOTFULL;
			setBeforOneModeChoose(getChChooseMode());
			getPreviewToolbar().getPreviewChChoose().setChChooseSel(
					CHANNEL_CHOOSE_ONE);
			enterFullScreen();
		}
	}

	/**
	 * The four, nine and sixteen handlers share one body and all use mChChooseMode, so the new
	 * mode must be set before the call.
	 */
	public void fourChButtonClick()
	{
		reSetLiveLayout(getRowByMode(mChChooseMode));
	}

	public void nineChButtonClick()
	{
		reSetLiveLayout(getRowByMode(mChChooseMode));
	}

	public void sixteenChButtonClick()
	{
		reSetLiveLayout(getRowByMode(mChChooseMode));
	}

	public void soundButtonClick()
	{
		if (getIsAbletoClick()) {
			Channel channel =getPositionChannel(mFocusPosition);
			soundControl(channel);
		}
	}

	public void recordButtonClick()
	{
		if (getIsAbletoClick()) {
			Channel channel =getPositionChannel(mFocusPosition);
			previewRecordControl(channel);
		}
	}


	/* when user single click the channel */
	private void singleClickAction(LiveFrameLayout layout) {
		// Position is -1 for any frame outside the first mLiveChannelCount slots, placeholders
		// included, and such a tap is ignored.
		int positoin = getLiveLayoutPosition(layout);

		if (positoin == -1) {
			Log.e(TAG, "positoin is -1!");
			return;
		}

		if (getPreviewToolbar() != null) {
			mFocusPosition = positoin;
			Channel channel =getPositionChannel(mFocusPosition);

			/* set the select state of the click channel according to the channel mode */
			for (int i = 0; i < mLiveChannelCount; i++) {
				if (CHANNEL_ONE_ROW == mRow) {
				} else {
					if (i == mFocusPosition) {
						mLiveFrameLayouts.get(mFocusPosition).setLiveSelected(
								true, mRow);
					} else {
						mLiveFrameLayouts.get(i).setLiveSelected(false, mRow);
					}
				}
			}

			/* if the channel sound is open,then we set it to the mFocusPosition channel */
			if (mIsSoundOpen) {
				openCurPosSound(mFocusPosition);
			}
			
			// In landscape, tapping the same slot again toggles the overlays; tapping another slot
			// shows them and restarts the hide countdown.
			if (mIsLandscape == true) {
				if (lastSelectedPos == mFocusPosition ) {
					landscapeViewsShowControl();
					lastSelectedPos = mFocusPosition;
				} else {
					setTimerReStart();
					lastSelectedPos = mFocusPosition;
				}
			}

			// With no channel in the slot the record button is cleared and the slot counts as
			// stopped.
			if (channel == null) {
				if (getPreviewToolbar() != null) {
					getPreviewToolbar().getRecordButtonLayout().setSelected(
							false);

					getPreviewToolbar().setCurChannelSel(true);
					mIsCurChannelStop = true;
					
					if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
						mLandscapeToolBar.getStopCurButton().setSelected(true);
						mLandscapeToolBar.getRecordButton().setSelected(false);
					} else {
						return;
					}
				}
			} else {
				if (getPreviewToolbar() != null) {
					if (channel.getIsRecord()) {
						if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getRecordButton().setSelected(true);
						} 
					
						getPreviewToolbar().getRecordButtonLayout().setSelected(
								true);
					} else {
						if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.getRecordButton().setSelected(false);
						}
						
						getPreviewToolbar().getRecordButtonLayout().setSelected(
								false);
					}
				}

				// A channel at status 1 counts as running even before it reports open, so the
				// stop-current button is not selected for it.
				if (!channel.getIsChannelOpen() && 1 != channel.getStatus()) {
					if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
						mLandscapeToolBar.getStopCurButton().setSelected(true);
					}
					getPreviewToolbar().setCurChannelSel(true);
					mIsCurChannelStop = true;
				} else {
					if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
						mLandscapeToolBar.getStopCurButton().setSelected(false);
					}
					
					getPreviewToolbar().setCurChannelSel(false);
					mIsCurChannelStop = false;
				}
			}
		} else {
			Log.e(TAG, "getPreviewToolbar is null!");
		}
	}

	/**
	 * Toggles both landscape overlays together on the UI thread; showing arms the hide countdown
	 * from 0, hiding disarms it.
	 */
	public void landscapeViewsShowControl() {
		if (mLandscapeToolBar == null ||
				mLandsacapePageindicator == null ||
					mIsLandscape == false) {
			return;
		} else {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mLandscapeToolBar.getVisibility() == View.VISIBLE) {
						mLandscapeToolBar.setVisibility(View.INVISIBLE);
						mLandsacapePageindicator.setVisibility(View.INVISIBLE);
						Log.e(TAG, "is visible ++++++++++++++++++");

						mIsStartTimer = false;
						mCount = 0;
					} else {
						Log.e(TAG, "is not visible ----------");

						mLandscapeToolBar.setVisibility(View.VISIBLE);
						mLandsacapePageindicator.setVisibility(View.VISIBLE);
						mIsStartTimer = true;
						mCount = 0;
					}
				}
			});
		}
	}

	/**
	 * Reads the command id and focus slot under the same keys sendPTZCommandMes writes.
	 */
	public void mesPTZCommandAction(Bundle bundle) {
		int command = bundle.getInt("PTZActionCommand");
		int focPos = bundle.getInt("FocPos");
		ptzAction(command, focPos);
	}

	public void mesPTZPresetAction(Bundle bundle) {
		int command = bundle.getInt("PTZActionCommand");
		int focPos = bundle.getInt("FocPos");
		String editString = bundle.getString("EditString");

		ptzPreSetAction(command, focPos, editString);
	}

	/**
	 * Packs the command, the current focus and a Command tag for the focused channel's device;
	 * nothing is sent when the slot or its device is missing.
	 */
	public void sendPTZCommandMes(int command) {
		Channel channel = getPositionChannel(mFocusPosition);
		if (channel != null) {
			Device device = channel.getDevice();
			if (device != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("PTZActionCommand", command);
				bundle.putInt("FocPos", mFocusPosition);
				bundle.putString("Command", "PTZCommandAction");

				device.sendCtrlChannelsMes(bundle);
			}
		}
	}

	public void sendPTZPresetMes(int command, String editString) {
		Message msg = new Message();
		Bundle bundle = new Bundle();

		bundle.putInt("PTZActionCommand", command);
		bundle.putInt("FocPos", mFocusPosition);
		bundle.putString("EditString", editString);
		bundle.putString("Command", "PTZPresetAction");
		msg.setData(bundle);
	}

	/* ptz console if preset set/invoke click action in handle */
	private void ptzPreSetAction(int commandID, int focPos, String editString) {
		Channel channel = getPositionChannel(focPos);

		if (null == channel || -1 ==  channel.getDeviceId()) {
			return;
		}

		Device device = GlobalAppManager.getInstance().getDeviceByChannel(
				channel);

		if (null == device) {
			return;
		}

		switch (commandID) {
		case InfoManager.PTZACTION_PRESET_SET:
			if (device.getIsPTZOpen() == false) {
				return;
			}
			if (editString == null || "".equals(editString)) {
				return;
			}

			int presetPoint = Integer.parseInt(editString);
			Boolean ptzPreSetRet = channel.ptzPresetSet(presetPoint);
			if (ptzPreSetRet) {
				Log.i(TAG, "the PTZ ptzPreSetRet success!!");
			} else {
				Log.i(TAG, "the PTZ ptzPreSetRet fail!!");
			}
			break;
		case InfoManager.PTZACTION_PRESET_INVOKE:
			if (device.getIsPTZOpen() == false) {
				return;
			}
			if (editString == null || "".equals(editString)) {
				return;
			}

			int preInvokePoint = Integer.parseInt(editString);
			Boolean ptzPreInvoke = channel.ptzPresetInvoke(preInvokePoint);
			if (ptzPreInvoke) {
				Log.i(TAG, "the PTZ ptzPreInvoke success!!");
			} else {
				Log.i(TAG, "the PTZ ptzPreInvoke fail!!");
			}
			break;
		}
	}

	/* ptz console action in handler */
	private void ptzAction(int commandID, int focPos) {

		// Maps each PTZ command id to one movement, focus, zoom, iris, scan or stop call on the
		// channel. A channel with device id -1, a missing device, a closed PTZ or an unknown id
		// does nothing, and each result is only logged.
		Channel channel = getPositionChannel(focPos);

		if (null == channel || -1 ==  channel.getDeviceId()) {
			return;
		}

		Device device = GlobalAppManager.getInstance().getDeviceByChannel(
				channel);
		
		if (null == device) {
			return;
		}

		switch (commandID) {
		case InfoManager.PTZACTION_UP:
			if (device.getIsPTZOpen()) {
				Boolean ptzUpRet = channel.ptzUp();
				if (ptzUpRet) {
					Log.i(TAG, "the PTZ ptzUp success!! ");
				} else {
					Log.i(TAG, "the PTZ ptzUp fail!! ");
				}
			}
			break;
		case InfoManager.PTZACTION_DOWN:
			if (device.getIsPTZOpen()) {
				Boolean ptzDownRet = channel.ptzDown();
				if (ptzDownRet) {
					Log.i(TAG, "the PTZ ptzDown success!!");
				} else {
					Log.i(TAG, "the PTZ ptzDown fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_UP_LEFT:
			if (device.getIsPTZOpen()) {
				Boolean ptzUpLeftRet = channel.ptzUpLeft();
				if (ptzUpLeftRet) {
					Log.i(TAG, "the PTZ ptzUpLeft success!!");
				} else {
					Log.i(TAG, "the PTZ ptzUpLeft fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_UP_RIGHT:
			if (device.getIsPTZOpen()) {
				Boolean ptzUpRightRet = channel.ptzUpRight();
				if (ptzUpRightRet) {
					Log.i(TAG, "the PTZ ptzUpRight success!!");
				} else {
					Log.i(TAG, "the PTZ ptzUpRight fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_LEFT:
			if (device.getIsPTZOpen()) {
				Boolean ptzLeftRet = channel.ptzLeft();
				if (ptzLeftRet) {
					Log.i(TAG, "the PTZ ptzLeft success!!");
				} else {
					Log.i(TAG, "the PTZ ptzLeft fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_DOWN_LEFT:
			if (device.getIsPTZOpen()) {
				Boolean ptzDownLeftRet = channel.ptzDownLeft();
				if (ptzDownLeftRet) {
					Log.i(TAG, "the PTZ ptzDownLeft success!!");
				} else {
					Log.i(TAG, "the PTZ ptzDownLeft fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_DOWN_RIGHT:
			if (device.getIsPTZOpen()) {
				Boolean ptzDownRightRet = channel.ptzDownRight();
				if (ptzDownRightRet) {
					Log.i(TAG, "the PTZ ptzDownRight success!!");
				} else {
					Log.i(TAG, "the PTZ ptzDownRight fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_RIGHT:
			if (device.getIsPTZOpen()) {
				Boolean ptzRightRet = channel.ptzRight();
				if (ptzRightRet) {
					Log.i(TAG, "the PTZ ptzRight success!!");
				} else {
					Log.i(TAG, "the PTZ ptzRight fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_FOCUS_ADD:
			if (device.getIsPTZOpen()) {
				Boolean ptzFocusFarRet = channel.ptzFocusFar();
				if (ptzFocusFarRet) {
					Log.i(TAG, "the PTZ ptzFocusFar success!!");
				} else {
					Log.i(TAG, "the PTZ ptzFocusFar fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_FOCUS_SUBTRACT:
			if (device.getIsPTZOpen()) {
				Boolean ptzFoucusNearRet = channel.ptzFoucusNear();
				if (ptzFoucusNearRet) {
					Log.i(TAG, "the PTZ ptzFoucusNear success!!");
				} else {
					Log.i(TAG, "the PTZ ptzFoucusNear fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_ZOOM_ADD:
			if (device.getIsPTZOpen()) {
				Boolean ptzZoomInRet = channel.ptzZoomIn();
				if (ptzZoomInRet) {
					Log.i(TAG, "the PTZ ptzZoomIn success!!");
				} else {
					Log.i(TAG, "the PTZ ptzZoomIn fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_ZOOM_SUBTRACT:
			if (device.getIsPTZOpen()) {
				Boolean ptzZoomOutRet = channel.ptzZoomOut();
				if (ptzZoomOutRet) {
					Log.i(TAG, "the PTZ ptzZoomOut success!!");
				} else {
					Log.i(TAG, "the PTZ ptzZoomOut fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_APERTURE_ADD:
			if (device.getIsPTZOpen()) {
				Boolean ptzIrisOpenRet = channel.ptzIrisOpen();
				if (ptzIrisOpenRet) {
					Log.i(TAG, "the PTZ ptzIrisOpen success!!");
				} else {
					Log.i(TAG, "the PTZ ptzIrisOpen fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_APERTURE_SUBTRACT:
			if (device.getIsPTZOpen()) {
				Boolean ptzIrisCloseRet = channel.ptzIrisClose();
				if (ptzIrisCloseRet) {
					Log.i(TAG, "the PTZ ptzIrisClose success!!");
				} else {
					Log.i(TAG, "the PTZ ptzIrisClose fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_AUTO_OPEN:
			if (device.getIsPTZOpen()) {
				Boolean ptzScanStartRet = channel.ptzScanStart();
				if (ptzScanStartRet) {
					Log.i(TAG, "the PTZ ptzScanStart success!!");
				} else {
					Log.i(TAG, "the PTZ ptzScanStart fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_AUTO_CLOSE:
			if (device.getIsPTZOpen()) {
				Boolean ptzScanStopRet = channel.ptzScanStop();
				if (ptzScanStopRet) {
					Log.i(TAG, "the PTZ ptzScanStop success!!");
				} else {
					Log.i(TAG, "the PTZ ptzScanStop fail!!");
				}
			}
			break;
		case InfoManager.PTZACTION_STOP:
			if (device.getIsPTZOpen()) {
				Boolean ptzStopRet = channel.ptzStop();
				if (ptzStopRet) {
					Log.i(TAG, "the PTZ ptzStop success!!");
				} else {
					Log.i(TAG, "the PTZ ptzStop fail!!");
				}
			}
			break;
		}
	}
	

	/* Region:when the onLiveTouch delegate. */

	@Override
	public void liveLayoutDidSingleClick(final LiveFrameLayout layout, MotionEvent event) {
		singleClickAction(layout);
	}

	/**
	 * In view-scale mode a double tap only undoes the zoom. Otherwise it selects the tapped slot
	 * and toggles the one-channel view, leaving it if already in it and entering it otherwise;
	 * empty slots do nothing.
	 */
	@Override
	public void liveLayoutDidDoubleClick(LiveFrameLayout layout,
			MotionEvent event)
	{
		if(SCALE_MODE_VIEW_SCALE == mScaleMode) {
			layout.recoverView();
			return;
		}
		
		if(getLiveLayoutPosition(layout) == -1) {
			return;
		}
		singleClickAction(layout);
		mFocusPosition = getLiveLayoutPosition(layout);
		if (mFocusPosition < 0
				|| mFocusPosition >= mLiveFrameLayouts.size()) {
			return;
		}
		
		Channel channel = mLiveFrameLayouts.get(mFocusPosition).getChannel();
		
		if (channel != null) {
			if (mChChooseMode == CHANNEL_CHOOSE_ONE) {
				exitFullScreen();
			} else {
				oneButtonClick();
			}
		}
	}

	/**
	 * Linear search over the first mLiveChannelCount frames; -1 when the frame is not among them.
	 */
	@Override
	public int getLiveLayoutPosition(LiveFrameLayout layout)
	{
		int position = -1;
		for (int i = 0; i < mLiveChannelCount; i++) {
			LiveFrameLayout inLayout = mLiveFrameLayouts.get(i);
			if (inLayout.equals(layout))
			{
				position = i;
				break;
			}
		}
		return position;
	}

	/* you can reset the lives' information after you modify the layout by view change */
	@Override
	public void OnViewChange(final int curPageIndex) {

		// Each call bumps a counter and posts a run 400 ms later; each run drops it and only the
		// run that reaches 0 acts, so a burst of swipes handles only the last. Three swipes within
		// 400 ms raise it to 3; the first two runs see 2 and 1 and return, the third acts.
		if(curPageIndex < 0 || curPageIndex > mLiveChannelCount - 1) {
			return;
		} else {
			mViewChangeSinal++;
			mUIHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					mViewChangeSinal--;
					if(mViewChangeSinal != 0) {
						return;
					}

					// newBase is the first slot of the page swiped to; with 4 cells per page, page
					// 2 starts at slot 8.
					int newBase = getPageSize() * curPageIndex;

					/* the page has not changed, only refresh the indicators */ 
					if (getCurPage() == curPageIndex) {
						updatePageIndicator();
						if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
							
							mLandsacapePageindicator.refreshLandscapePageindicator(getPageCount(), getCurPage());
						}	
						
						if (getPreviewToolbar().getPreviewStream().getIsStreamLayoutShow() == true) {
							/* setSel */
							getPreviewToolbar().getPreviewStream().refreshSelStream();
							
							if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
								mLandscapeToolBar.updatePreviewStreamSel();
							}
						}
						return;
					}

					/* stop the channels of the old page */
					ArrayList<Channel> stopChannels = getCurPageChannels();
					// Old-page channels are collected before mFocusPosition moves, because
					// getCurPageChannels finds the page from the focus.
					for (Channel channel : stopChannels) {
						channel.setCanOpen(false);
						channel.setCanClose(true);
						channel.setStatus(7);
					}
					sendChannelsMes("COMMAND_PREVIEW_STOP_CHANNLES", stopChannels);

					// Moving the focus to newBase makes the next getCurPageChannels call return
					// the new page's channels.
					mFocusPosition = newBase;
					ArrayList<Channel> startChannels = getCurPageChannels();
					for (Channel channel : startChannels) {
						channel.setCanOpen(true);
						channel.setCanClose(false);
						if(CHANNEL_ONE_ROW == mRow) {
							channel.setStreamSel(channel.getFullScreenStreamSel());
						}
						channel.setStatus(1);
					}
					
					/* start the channels of the new page */
					sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES",
							startChannels);
					
					/* set the select state of the click channel according to the channel mode */
					for (int t = 0; t < mLiveChannelCount; t++) {
						if (t == mFocusPosition) {
							mLiveFrameLayouts.get(mFocusPosition)
							.setLiveSelected(true, mRow);
						} else {
							mLiveFrameLayouts.get(t).setLiveSelected(false,
									mRow);
						}
					}

					updatePageIndicator();
					if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {		
						mLandsacapePageindicator.refreshLandscapePageindicator(getPageCount(), getCurPage());
					}
					
					if (getPreviewToolbar().getPreviewStream().getIsStreamLayoutShow() == true) {
						/* setSel */
						getPreviewToolbar().getPreviewStream().refreshSelStream();
						
						if (mLandsacapePageindicator != null && mLandscapeToolBar != null && mIsLandscape) {
							mLandscapeToolBar.updatePreviewStreamSel();
						}
					}
				}
			}, 400);
		}
	}

	/**
	 * Channels of the focused page, bounded by the frame list; empty slots are skipped.
	 */
	public ArrayList<Channel> getCurPageChannels()
	{
		ArrayList<Channel> channels = new ArrayList<Channel>();

		for (int i = getBase(); i < mLiveFrameLayouts.size()
				&& i < getBase() + getPageSize(); i++) {
			LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(i);
			if (liveFrameLayout != null) {
				Channel channel = liveFrameLayout.getChannel();
				if (channel != null) {
					channels.add(channel);
				}
			}
		}
		return channels;
	}

	/**
	 * Shows the overlays on the UI thread and arms the hide countdown from 0; the flags are set at
	 * once on the calling thread.
	 */
	public void setTimerReStart()
	{
		if(mLandscapeToolBar == null || mLandsacapePageindicator == null) {
			return;
		}
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mLandscapeToolBar.setVisibility(View.VISIBLE);
				if (mLandsacapePageindicator == null) {
					return;
				}
				mLandsacapePageindicator.setVisibility(View.VISIBLE);
			}
		});
		

		mIsStartTimer = true;
		mCount = 0;
	}
	
	/**
	 * The toolbar is centred with its top two thirds down the screen, 720 px on a 1080 px tall
	 * screen, and the page indicator sits top centre.
	 */
	private void addLandscapeViews() {
		
		setTimerReStart();
		mLandscapeToolBar.initLandscapeBar();
		mLandsacapePageindicator.initLandsacapePageindicator();
		mLandscapeToolBar.setVisibility(View.VISIBLE);
		mLandsacapePageindicator.setVisibility(View.VISIBLE);
		
		
		RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		landscapeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		landscapeParams.topMargin = GlobalApplication.getInstance().getScreenHeight() * 2/3;
		
		mLandscapeToolBar.setLayoutParams(landscapeParams);
		
		if (mLandsacapePageindicator == null) {
			 mLandsacapePageindicator = new LandsacapePageindicator(mActivity);
		}
		
		RelativeLayout.LayoutParams pageindicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pageindicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pageindicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mLandsacapePageindicator.setLayoutParams(pageindicatorParams);
		mLandsacapePageindicator.refreshLandscapePageindicator(getPageCount(), getCurPage());
	}
	
	/**
	 * Only hides the overlays; they stay in the container for the next switch to landscape.
	 */
	private void removeLandscapeViews() {
		mLandscapeToolBar.setVisibility(View.INVISIBLE);
		mLandsacapePageindicator.setVisibility(View.INVISIBLE);
		
	}

	/* when the orientation changes between landscape and portrait */
	/* in landscape a timer hides the landscape views after a few seconds */
	@Override
	public void configPreview(Configuration newConfig) {
		// Display parameters are refreshed and mIsLandscape set before initPlayerHeight and
		// setScrollLayout, since both read them to size the container and the cells.
		PlayerFragment playerFragment = mActivity.getPlayerFragment();
		if (playerFragment == null || getPreviewToolbar() ==null) {
			Log.e(TAG, "playerFragment is null");
			return;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			GlobalApplication.getInstance().refreshDisplayParam();
			mIsLandscape = true;
			playerFragment.getNavigationBar().setVisibility(View.GONE);
			
			/* hide the toolbar and bitratebar */
			getPreviewToolbar().setToolBarVisible(View.GONE);
			getBitRateBar().setVisibility(View.GONE);
			
			initPlayerHeight();
			mPageIndicatorLayout.setVisibility(View.GONE);
			
			addLandscapeViews();
			
			setScrollLayout(mRow);
			
            // 设置全屏
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			
			GlobalApplication.getInstance().refreshDisplayParam();
			mIsLandscape = false;
			
			initPlayerHeight();
			playerFragment.getNavigationBar().setVisibility(View.VISIBLE);
			
			getPreviewToolbar().setToolBarVisible(View.VISIBLE);
			getBitRateBar().setVisibility(View.VISIBLE);
			mPageIndicatorLayout.setVisibility(View.VISIBLE);
			
			removeLandscapeViews();

			setScrollLayout(mRow);
			
			// 设置非全屏
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	/**
	 * Each landscape button forwards to the matching portrait toolbar handler, so both
	 * orientations run the same click logic.
	 */
	@Override
	public void landscapeCaptureClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarCaptureClick();
		}
	}
	
	@Override
	public void landscapePTZClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarPTZClick();
		}
		
	}

	@Override
	public void landscapeStopAllClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarStopAllClick();
		}
	}



	@Override
	public void landscapeStopCurClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarStopCurClick();
		}
		
	}


	@Override
	public void landscapeRecordClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarRecordClick();
		}	
	}




	@Override
	public void landscapeSoundClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarSoundClick();
		}	
	}




	@Override
	public void landscapeQualityClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarQualityClick();
		}	
	}




	@Override
	public void landscapeChChooseClick() {
		if (getPreviewToolbar() != null) {
			getPreviewToolbar().toolBarChChooseClick();
		}	
	}




	/**
	 * Quality and grid-size buttons go straight to the toolbar's stream and channel-choose panels.
	 */
	@Override
	public void landscapeClearClick() {
		getPreviewToolbar().getPreviewStream().clearButtonClick();
	}




	@Override
	public void landscapeFluentClick() {
		getPreviewToolbar().getPreviewStream().fluentButtonClick();
	}




	@Override
	public void landscapeFourChClick() {
		getPreviewToolbar().getPreviewChChoose().fourChButtonClick();
	}




	@Override
	public void landscapeNineChClick() {
		getPreviewToolbar().getPreviewChChoose().nineChButtonClick();
	}




	@Override
	public void landscapeSixteenChClick() {
		getPreviewToolbar().getPreviewChChoose().sixteenChButtonClick();
	}


	/**
	 * Lets MainActivity reach this player through its delegate interface.
	 */
	@Override
	public PreviewPlayer getPreviewPlayer() {
		return this;
	}




	public LandscapeToolBar getLandscapeToolBar() {
		return mLandscapeToolBar;
	}
	
	public Boolean getIsLandscape() {
		return mIsLandscape;
	}




	/**
	 * A pinch-in shrinks the grid one step, sixteen to nine to four to one. In the one-channel
	 * view it switches to view-scale mode instead, but only if the focused channel is open and has
	 * a frame.
	 */
	@Override
	public void scrollLayoutScaleIn() {
		Log.e(TAG, "scrollLayoutScaleIn");
		int mode = mChChooseMode;
		
		if (!(mode >= CHANNEL_CHOOSE_ONE && mode <= CHANNEL_CHOOSE_SIXTEEN)) {
			return;
		}
		
		if (mode == CHANNEL_CHOOSE_ONE) {
			Channel channel = getFouPositionChannel();
			if (channel != null && channel.getIsChannelOpen() && channel.getBitmap() != null) {
				mScaleMode = SCALE_MODE_VIEW_SCALE;
				mLiveGroupContainer.snapToScreenOnly(getCurPage());
				Log.e(TAG, "scale view ........................");
			}
		} else if (mode == CHANNEL_CHOOSE_FOUR) {
			getPreviewToolbar().getPreviewChChoose().oneButtonClick();
		} else if (mode == CHANNEL_CHOOSE_NINE) {
			getPreviewToolbar().getPreviewChChoose().fourChButtonClick();
		} else if (mode == CHANNEL_CHOOSE_SIXTEEN) {
			getPreviewToolbar().getPreviewChChoose().nineChButtonClick();
		}
	}




	/**
	 * A pinch-out grows the grid one step, one to four to nine to sixteen; leaving the one-channel
	 * view also undoes any zoom. mode is read before the switch, so one pinch moves only one step.
	 */
	@Override
	public void scrollLayoutScaleOut() {
		Log.e(TAG, "scrollLayoutScaleOut");
		int mode = mChChooseMode;
		
		if (!(mode >= CHANNEL_CHOOSE_ONE && mode <= CHANNEL_CHOOSE_SIXTEEN)) {
			return;
		}
		
		if (mode == CHANNEL_CHOOSE_ONE) {
			mLiveFrameLayouts.get(mFocusPosition).recoverView();
			getPreviewToolbar().getPreviewChChoose().fourChButtonClick();
		}
		
		if (CHANNEL_CHOOSE_FOUR == mode) {
			getPreviewToolbar().getPreviewChChoose().nineChButtonClick();
		} else if (CHANNEL_CHOOSE_NINE == mode) {
			getPreviewToolbar().getPreviewChChoose().sixteenChButtonClick();
		}
	}




	/**
	 * Restores the given frame's unscaled view.
	 */
	@Override
	public void liveLayoutOutScale(LiveFrameLayout layout, MotionEvent event) {
		if(layout != null) {
			layout.recoverView();
		}
	}


	

	/**
	 * Click handler for a frame's reconnect view, bound to the slot index it was created for; a
	 * click focuses that slot, updates selection on every frame and restarts its channel with
	 * status 1.
	 */
	private class ReConnectedClickListener implements View.OnClickListener
	{
		private int reConPositon = 0;

		public ReConnectedClickListener(int position)
		{
			reConPositon = position;

		}

		@Override
		public void onClick(View v) {

			mFocusPosition = reConPositon;

			ArrayList<Channel> restartChannels = new ArrayList<Channel>();
			for (int t = 0; t < mLiveFrameLayouts.size(); t++) {
				LiveFrameLayout liveFrameLayout = mLiveFrameLayouts.get(t);
				if (liveFrameLayout != null) {
					if (t == mFocusPosition) {
						liveFrameLayout.setLiveSelected(true, mRow);
						Channel channel = liveFrameLayout.getChannel();
						if (channel == null) {
							Log.e(TAG, "channel is null!");
							continue;
						} else {
							channel.setCanOpen(true);
							channel.setCanClose(false);
							channel
							.setStatus(1);
							restartChannels.add(channel);
						}
					} else {
						liveFrameLayout.setLiveSelected(false, mRow);
					}
				}
			}

			sendChannelsMes("COMMAND_PREVIEW_START_CHANNLES",
					restartChannels);
		}
	}
}
