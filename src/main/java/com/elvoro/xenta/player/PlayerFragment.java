/*
 * Hosts a live preview child fragment and a playback child fragment in one display container and
 * switches between them from two mode tabs, keeping mPlayerMode as the record of which is active.
 * onActivityCreated runs findViews, initFragments and setListener in that order, since the mode
 * setter and the listeners use views found first. Each switch calls onPause on the outgoing child
 * and onResume on the incoming one, because show and hide only change visibility. The
 * channel-select button hides this fragment behind a channel or playback selection fragment looked
 * up by tag and records a matching channel mode.
 */
package com.elvoro.xenta.player;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.channelselector.ChannelSelFragment;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.playback.PlaybackSelFragment;
import com.elvoro.xenta.playback.PlayerPlaybackFragment;
import com.elvoro.xenta.realplay.PlayerPreviewFragment;

import java.util.ArrayList;

public class PlayerFragment extends BaseControlFragment {
	private static String TAG = "PlayerFragment";
	/**
	 * Values of mPlayerMode: the first two match the visible tabs, and the channel modes mark that
	 * a selection fragment has replaced this one.
	 */
	public static final int PLAYER_MODE_PREVIEW = 0;
	public static final int PLAYER_MODE_PLAYBACK = 1;
	public static final int PLAYER_MODE_PREVIEW_CHANNEL = 2;
	public static final int PLAYER_MODE_PLAYBACK_CHANNEL = 3;
	
	private LinearLayout mPlayerContainerLayout;
	private RelativeLayout mDisplayContainer;
	private RelativeLayout mNavigationBar;
	private LinearLayout mPlayerModeContainer;
	private RelativeLayout mPreviewLayout;
	private TextView mPreviewText;
	private RelativeLayout mPlayerLayout;
	private TextView mPlayerText;
	private Button mFoldButton;
	private Button mChannelSelButton;
	private IFoldClickDelegate mFoldClickDelegate;
	private PlayerPreviewFragment mPreviewFragment;
	private PlayerPlaybackFragment mPlaybackFragment;
	/**
	 * Stays -1 until initFragments selects PREVIEW.
	 */
	private int mPlayerMode = -1;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the returned view itself.
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        return  view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState)  {
    	super.onActivityCreated(savedInstanceState);
    	// Order matters: initFragments calls setModeSel, which touches views found by findViews,
    	// and setListener registers on those same views.
    	findViews();
    	initFragments();
    	setListener();
	}
    
    @Override
	public void onResume() {
    	Log.e(TAG, "mDisplayContainer height " + mDisplayContainer.getHeight());
    	super.onResume();
	}
    
    private void findViews() {
    	// Views are looked up through the activity rather than this fragment's root view, so they
    	// must already be in the activity's hierarchy by onActivityCreated.
    	mPlayerContainerLayout = (LinearLayout) mActivity.findViewById(R.id.player_fagment_container);
    	mDisplayContainer = (RelativeLayout) mActivity.findViewById(R.id.player_display_container);
    	mNavigationBar = (RelativeLayout) mActivity.findViewById(R.id.player_navigationbar);
    	mPlayerModeContainer= (LinearLayout) mActivity.findViewById(R.id.player_mode_container);
    	
    	mPreviewLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_mode_preview_layout);
    	mPreviewText = (TextView) mActivity.findViewById(R.id.player_mode_preview);
    	mPlayerLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_mode_player_layout);
    	mPlayerText = (TextView) mActivity.findViewById(R.id.player_mode_playback);
    	
    	mFoldButton = (Button) mActivity.findViewById(R.id.player_fold_button);
    	mChannelSelButton = (Button) mActivity.findViewById(R.id.player_channel_sel_button);
    	
    	ArrayList<Channel> channels = (ArrayList<Channel>) GlobalAppManager.getInstance().getSelChannels();
		Boolean isGotoPlayer = false;
    	// isGotoPlayer becomes true only with at least one selected channel and either a
    	// checkNetworkType result of 1 with getWifiSet true or a result of 0 with getDateSet true;
    	// -1 or any other result leaves it false.
    	if (!channels.isEmpty()) {
			if (-1 == GlobalApplication.checkNetworkType(mActivity))
				isGotoPlayer = false;
			else if (1 == GlobalApplication.checkNetworkType(mActivity))
			{
				if (GlobalApplication.getInstance().getWifiSet())
					isGotoPlayer = true;
				else
					isGotoPlayer = false;
			}
			else if(GlobalApplication.checkNetworkType(mActivity) == 0)
			{
				if (GlobalApplication.getInstance().getDateSet())
					isGotoPlayer = true;
				else
					isGotoPlayer = false;
			}
		}
		else
			isGotoPlayer = false;
		
		// A true result hands control to the activity, and otherwise only the requested
		// orientation is set.
		if (isGotoPlayer)
		{
			mActivity.gotoPlayerFragment();
		}
		else
		{
			mActivity.setRequestedOrientation(7);
		}
    }
    
    private void initFragments() {
    	// Mode and tab highlight are set before the children exist, so the preview tab shows as
    	// selected from the start.
    	setModeSel(PLAYER_MODE_PREVIEW);
		mPreviewFragment = new PlayerPreviewFragment();
		FragmentManager deviceFragmentManager = getFragmentManager();
		FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
		// Both children go into the same container in one transaction, and the playback child is
		// hidden before commit, so only preview is visible afterwards.
		deviceFragmentTransaction.add(R.id.player_display_container, mPreviewFragment, PlayerPreviewFragment.getClassName());
		
		mPlaybackFragment = new PlayerPlaybackFragment();
		deviceFragmentTransaction.add(R.id.player_display_container, mPlaybackFragment, PlayerPlaybackFragment.getClassName());
    	deviceFragmentTransaction.hide(mPlaybackFragment);
		deviceFragmentTransaction.commit();
		
		// The activity gets the playback child as its delegate right after the commit.
		mActivity.setConfigPlayBackDelegate(mPlaybackFragment);
	}
	
    private void setListener() {
    	mFoldButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mFoldClickDelegate.foldClickDelegate(mFoldButton);
			}
		});
    	// setFoldClickDelegate accepts a MainActivity, so the activity itself receives fold
    	// clicks, and the click handler only forwards the button.
    	setFoldClickDelegate(mActivity);
    	mChannelSelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This acts only in the player show mode while in PREVIEW or PLAYBACK. In the
				// channel modes the button does nothing.
				if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER &&
						mActivity.getPlayerFragment().getPlayerMode() == PLAYER_MODE_PREVIEW)
				{
					gotoChannelSelFragment();
				}
				else if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER &&
						mActivity.getPlayerFragment().getPlayerMode() == PLAYER_MODE_PLAYBACK)
				{
					gotoPlaybackSelFragment();
				}
			}
		});
    	
    	mPreviewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The guard skips the switch when the tab is already active, so the child is not
				// paused and resumed again.
				if (mPlayerMode != PLAYER_MODE_PREVIEW)
					gotoPreviewFragment();
			}
		});
    	
    	mPlayerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mPlayerMode != PLAYER_MODE_PLAYBACK)
					gotoPlayerBackFragment();
			}
		});
	}
	
	/**
	 * Only PREVIEW and PLAYBACK update the tab highlights; the two channel modes just record the
	 * mode, and any other value leaves mPlayerMode unchanged.
	 */
	public void setModeSel(int modesel) {
		if (modesel == PLAYER_MODE_PREVIEW)
		{
			mPlayerMode = PLAYER_MODE_PREVIEW;
			mPlayerModeContainer.setSelected(true);
			mPreviewText.setSelected(true);
			mPlayerText.setSelected(false);
		}
		else if(modesel == PLAYER_MODE_PLAYBACK)
		{
			mPlayerMode = PLAYER_MODE_PLAYBACK;
			mPlayerModeContainer.setSelected(false);
			mPreviewText.setSelected(false);
			mPlayerText.setSelected(true);
		}
		else if(modesel == PLAYER_MODE_PREVIEW_CHANNEL)
		{
			mPlayerMode = PLAYER_MODE_PREVIEW_CHANNEL;
		}
		else if(modesel == PLAYER_MODE_PLAYBACK_CHANNEL)
		{
			mPlayerMode = PLAYER_MODE_PLAYBACK_CHANNEL;
		}
	}
	
	public void gotoPlaybackSelFragment() {
		FragmentManager deviceFragmentManager = getFragmentManager();
		FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
		// The selection fragment must already have been added to this FragmentManager under its
		// getClassName tag, because this method only shows it.
		PlaybackSelFragment fragment = (PlaybackSelFragment) deviceFragmentManager.findFragmentByTag(PlaybackSelFragment.getClassName());
		if(fragment == null)
		{
			Log.e(TAG, "PlaybackSelFragment is null");
		}
		fragment.refreshViews();
		// The playback child is paused by hand before this fragment is hidden, and the
		// PLAYBACK_CHANNEL mode makes the channel-select button inert until a tab mode is set
		// again.
		mPlaybackFragment.onPause();
		setModeSel(PLAYER_MODE_PLAYBACK_CHANNEL);
		deviceFragmentTransaction.show(fragment);
		deviceFragmentTransaction.hide(this);
		deviceFragmentTransaction.commit();
		
		mActivity.setRequestedOrientation(7);
	}
	
	public void gotoChannelSelFragment() {
		FragmentManager deviceFragmentManager = getFragmentManager();
		FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
		ChannelSelFragment fragment = (ChannelSelFragment) deviceFragmentManager.findFragmentByTag(ChannelSelFragment.getClassName());
		if(fragment == null)
		{
			Log.e(TAG, "ChannelSelFragment is null");
		}
		fragment.refreshViews();
		// Same pattern as gotoPlaybackSelFragment, but it pauses the preview child and records
		// PREVIEW_CHANNEL.
		mPreviewFragment.onPause();
		setModeSel(PLAYER_MODE_PREVIEW_CHANNEL);
		deviceFragmentTransaction.show(fragment);
		deviceFragmentTransaction.hide(this);
		deviceFragmentTransaction.commit();
		
		mActivity.setRequestedOrientation(7);
	}
	
	public void gotoPreviewFragment() {
		// The outgoing child is paused and the mode set before the transaction, and the incoming
		// child is resumed after commit; commit is scheduled rather than immediate, so the
		// visibility change can land after onResume has run.
		mPlaybackFragment.onPause();
		setModeSel(PLAYER_MODE_PREVIEW);
		FragmentManager deviceFragmentManager = getFragmentManager();
		FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
		deviceFragmentTransaction.show(mPreviewFragment);
		deviceFragmentTransaction.hide(mPlaybackFragment);
		deviceFragmentTransaction.commit();
		mPreviewFragment.onResume();
	}
	
	public void gotoPlayerBackFragment() {
		mPreviewFragment.onPause();
		// Mirror of gotoPreviewFragment with the roles of the two children swapped.
		setModeSel(PLAYER_MODE_PLAYBACK);
		FragmentManager deviceFragmentManager = getFragmentManager();
		FragmentTransaction deviceFragmentTransaction = deviceFragmentManager.beginTransaction();
		deviceFragmentTransaction.show(mPlaybackFragment);
		deviceFragmentTransaction.hide(mPreviewFragment);
		deviceFragmentTransaction.commit();
		mPlaybackFragment.onResume();
	}
    
    /**
     * Forwards visibility only to the active child, and only in the player show mode with PREVIEW
     * or PLAYBACK. In any other state it does nothing.
     */
    public void setPlayerFragmentVisible(Boolean show) {
    	
    	if (show)
    	{
        	if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER && getPlayerMode() == PLAYER_MODE_PREVIEW)
        	{
        		mPreviewFragment.onResume();
        	}
        	else if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER && getPlayerMode() == PLAYER_MODE_PLAYBACK)
        	{
        		mPlaybackFragment.onResume();
        	}
    	}
    	else
    	{
			if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER && getPlayerMode() == PLAYER_MODE_PREVIEW)
            {
				mPreviewFragment.onPause();
            }
			else if(mActivity.getShowMode() == MainActivity.SHOW_MODE_PLAYER && getPlayerMode() == PLAYER_MODE_PLAYBACK)
			{
				mPlaybackFragment.onPause();
			}
    	}
    }
    
    public PlayerPreviewFragment getPreviewFragment() {
    	return mPreviewFragment;
    }
    
    public PlayerPlaybackFragment getPlaybackFragment() {
    	return mPlaybackFragment;
    }
    
    public interface IFoldClickDelegate {
        public void foldClickDelegate(Button foldButton);
    }
    
    public void setFoldClickDelegate(MainActivity activity) {
    	mFoldClickDelegate = activity;
    }
	
	public int getPlayerMode() {
		return mPlayerMode;
	}
	
	public RelativeLayout getNavigationBar() {
		return mNavigationBar;
	}
	
	/**
	 * Returns TAG, the same string used for logging.
	 */
	public static String getClassName() {
		return TAG;
	}
}
