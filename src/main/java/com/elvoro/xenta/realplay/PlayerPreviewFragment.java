package com.elvoro.xenta.realplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvoro.xenta.R;
import com.elvoro.xenta.component.BaseControlFragment;
import com.elvoro.xenta.component.BitRateBar;

/**
 * The live preview inside the player: the grid (PreviewPlayer), the toolbar with its panels
 * (PreviewToolbar) and the bit-rate bar, whose delegate it is. PlayerFragment, MainActivity and
 * BaseControlFragment call onResume and onPause by hand, more than once and also while the
 * preview is not shown, so both act only while MainActivity is in the preview player.
 */
public class PlayerPreviewFragment extends BaseControlFragment implements BitRateBar.IBitRateDelegate {
	private static String TAG = "PlayerPreviewFragment";

	private PreviewToolbar mPreviewToolbar;
	private PreviewPlayer mPreviewPlayer;
	private BitRateBar mBitRateBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.player_preview_fragment, container, false);
	}

	/**
	 * The helpers look their views up in the activity, so they are built here, once the view is
	 * attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPreviewToolbar = new PreviewToolbar(mActivity);
		mPreviewPlayer = new PreviewPlayer(mActivity);
		mActivity.setConfigPreviewDelegate(mPreviewPlayer);
		mBitRateBar = (BitRateBar) mActivity.findViewById(R.id.preview_bitrate_bar);
		mBitRateBar.setBitRateDelegate(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null && mActivity.getIsInPreviewPlayer()) {
			mPreviewPlayer.comeToPreview();
			mPreviewToolbar.getPreviewStream().initPreviewStrem();
			mBitRateBar.setIsGetBitRateOpen(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mActivity != null && mActivity.getIsInPreviewPlayer()) {
			mPreviewPlayer.PlayerOnPause();
			mBitRateBar.setIsGetBitRateOpen(false);
		}
	}

	/**
	 * Called by the bit-rate bar's thread every 3 s.
	 */
	@Override
	public void setBitRateDelegate() {
		mBitRateBar.setTotalBitRate(mPreviewPlayer.getCurentPageTotalBitRate());
	}

	public PreviewPlayer getPreviewPlayer() {
		return mPreviewPlayer;
	}

	public PreviewToolbar getPreviewToolbar() {
		return mPreviewToolbar;
	}

	public BitRateBar getBitRateBar() {
		return mBitRateBar;
	}

	public static String getClassName() {
		return TAG;
	}
}
