/*
 * Base fragment that, once its activity is created, caches the host MainActivity, that activity's
 * shared progress bar, the fragment manager and a begun transaction for subclasses. Subclasses
 * must call super.onActivityCreated before touching these fields, because all of them stay null
 * until then. gotoPreviewFragmentFromOther returns the UI to live preview by checking the
 * activity's state flags and hiding or showing tagged fragments. hideSoftInput closes the keyboard
 * from the UI handler.
 */
package com.elvoro.xenta.component;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.channelselector.ChannelSelFragment;
import com.elvoro.xenta.playback.PlaybackSelFragment;
import com.elvoro.xenta.playback.PlayerPlaybackFragment;
import com.elvoro.xenta.player.PlayerFragment;
import com.elvoro.xenta.realplay.PlayerPreviewFragment;

public class BaseControlFragment extends Fragment {
	private String TAG = "BaseControlFragment";
	protected MainActivity mActivity;
	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;
	protected BaseProgressBar mProgressBar;
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructed the
	 * fragment.
	 */
	protected Handler mUIHandler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData() {		
		mActivity = (MainActivity)getActivity();
		mProgressBar = mActivity.getBaseProgressBar();
		mFragmentManager = getFragmentManager();
		// Begun once per onActivityCreated and kept in a field for subclasses. Methods in this
		// class begin their own transactions instead of using this one.
		mFragmentTransaction = mFragmentManager.beginTransaction();
	}
	
	/**
	 * Does nothing unless a PlayerFragment is registered. Otherwise the activity's state flags are
	 * tested in order and only the first true one acts; the mode of the player is then consulted
	 * only in the config case. All five fragments are looked up by their class-name tags before
	 * any branch runs.
	 */
	public void gotoPreviewFragmentFromOther(){
		FragmentManager pFragmentManager = getFragmentManager();		
		FragmentTransaction pFragmentTransaction = pFragmentManager.beginTransaction();

		PlayerFragment pPlayerFragment = (PlayerFragment)pFragmentManager.findFragmentByTag(PlayerFragment.getClassName());
		ChannelSelFragment pChannelSelFragment = (ChannelSelFragment)pFragmentManager.findFragmentByTag(ChannelSelFragment.getClassName());
		PlayerPreviewFragment pPlayerPreviewFragment = (PlayerPreviewFragment)pFragmentManager.findFragmentByTag(PlayerPreviewFragment.getClassName());
		PlaybackSelFragment pPlaybackSelFragment = (PlaybackSelFragment) pFragmentManager.findFragmentByTag(PlaybackSelFragment.getClassName());
		PlayerPlaybackFragment pPlayerPlaybackFragment = (PlayerPlaybackFragment) pFragmentManager.findFragmentByTag(PlayerPlaybackFragment.getClassName());
		if(null != pPlayerFragment){
			if(mActivity.getIsInConfigFragmetn()){
				// Playback mode also needs the player switched to preview, while preview mode only
				// needs the player brought back. Any other mode does nothing here.
				if(pPlayerFragment.getPlayerMode() == PlayerFragment.PLAYER_MODE_PLAYBACK){
					mActivity.gotoPlayerFragment();
					pPlayerFragment.gotoPreviewFragment();
				}else if(pPlayerFragment.getPlayerMode() == PlayerFragment.PLAYER_MODE_PREVIEW){
					mActivity.gotoPlayerFragment();
				}
			}else if(mActivity.getIsInPreviewPlayer()){
				// Already showing the preview player; nothing to switch.
			}else if(mActivity.getIsInPreviewChannelFragment()){
				// If any fragment this branch needs is missing, the method returns before the
				// orientation is reset below.
				if(null == pPlayerFragment || null == pChannelSelFragment || null == pPlayerPreviewFragment){
					Log.e(TAG,"PlayerFragment is null");
					return;
				}
				pFragmentTransaction.hide(pChannelSelFragment);
				pPlayerFragment.setModeSel(0);
				pPlayerPreviewFragment.onResume();
				pFragmentTransaction.show(pPlayerPreviewFragment);
				pFragmentTransaction.show(pPlayerFragment);
				// Hiding the selector and showing the preview and player are applied together in
				// one commit.
				pFragmentTransaction.commit();
			}else if(mActivity.getIsInPlaybackPlayer()){
				pPlayerFragment.gotoPreviewFragment();
			}else if(mActivity.getIsInPlaybackSelFragment()){
				if(null == pPlayerFragment || null == pPlaybackSelFragment || null == pPlayerPreviewFragment || null == pPlayerPlaybackFragment){
					Log.e(TAG,"PlayerFragment is null");
					return;
				}
				pFragmentTransaction.hide(pPlaybackSelFragment);
				pFragmentTransaction.hide(pPlayerPlaybackFragment);
				pPlayerFragment.setModeSel(0);
				pPlayerPreviewFragment.onResume();
				pFragmentTransaction.show(pPlayerPreviewFragment);
				pFragmentTransaction.show(pPlayerFragment);
				pFragmentTransaction.commit();
			}
			// Reached by every branch that does not return early, including the no-op
			// preview-player branch and the case where no flag is set.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	
	public void hideSoftInput(){
		// Posted rather than run directly, so it runs on the handler's thread after the work
		// already queued there. The focused view is read again at that time.
		mUIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// When no view has focus, or the focused view has no window token, nothing is
				// hidden.
				if (mActivity.getCurrentFocus() != null) { 
					if(mActivity.getCurrentFocus().getWindowToken() != null) { 
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					} 
				}
			}
		});
	}
}
