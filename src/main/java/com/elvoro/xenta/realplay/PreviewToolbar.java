/*
 * Wires the portrait toolbar's buttons. The PTZ, quality and layout buttons open panels this class
 * owns, and the rest hand their action to the preview player. The player is looked up through the
 * activity's player and preview fragments on every click rather than kept, because
 * PlayerPreviewFragment builds this toolbar before it builds the player. The stop-all and
 * stop-current buttons carry a selected state that callers set through setAllChannelsSel and
 * setCurChannelSel, and their clicks still go to the player.
 */
package com.elvoro.xenta.realplay;

import android.view.View;
import android.widget.RelativeLayout;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

/**
 * The portrait toolbar under the preview grid, and the holder of the panels that slide in over
 * it: PTZ, stream and the 1/4/9/16 layout chooser. Each button runs its toolBarXxxClick, which
 * LandscapeToolBar's twins reach through the player.
 */
public class PreviewToolbar {
	private MainActivity mActivity;
	/**
	 * The whole toolbar container, which setToolBarVisible shows or hides as one.
	 */
	private RelativeLayout mToolbarArea;
	private View mCaptureButton;
	private View mPTZButton;
	private View mStopAllButton;
	private View mStopCurButton;
	private View mRecordButton;
	private View mSoundButton;
	private View mQualityButton;
	private View mChChooseButton;

	/**
	 * Created once in the constructor and handed out by the getters below, so every caller shares
	 * the same panel instances.
	 */
	private PreviewPTZ mPreviewPTZ;
	private PreviewStream mPreviewStream;
	private PreviewChChoose mPreviewChChoose;

	public PreviewToolbar(MainActivity activity) {
		mActivity = activity;
		findViews();
		setListener();
		// Each panel finds its views in the activity by id, so the toolbar layout must already be
		// in the activity when this runs.
		mPreviewPTZ = new PreviewPTZ(activity);
		mPreviewStream = new PreviewStream(activity);
		mPreviewChChoose = new PreviewChChoose(activity);
	}

	private void findViews() {
		mToolbarArea = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_area);
		mCaptureButton = mActivity.findViewById(R.id.preview_toolbar_capture);
		mPTZButton = mActivity.findViewById(R.id.preview_toolbar_ptz);
		mStopAllButton = mActivity.findViewById(R.id.preview_toolbar_stop_all);
		mStopCurButton = mActivity.findViewById(R.id.preview_toolbar_stop_cur);
		mRecordButton = mActivity.findViewById(R.id.preview_toolbar_record);
		mSoundButton = mActivity.findViewById(R.id.preview_toolbar_sound);
		mQualityButton = mActivity.findViewById(R.id.preview_toolbar_quality);
		mChChooseButton = mActivity.findViewById(R.id.preview_toolbar_chchoose);
	}

	private void setListener() {
		mCaptureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarCaptureClick();
			}
		});
		mPTZButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarPTZClick();
			}
		});
		mStopAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarStopAllClick();
			}
		});
		mStopCurButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarStopCurClick();
			}
		});
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarRecordClick();
			}
		});
		mSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarSoundClick();
			}
		});
		mQualityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarQualityClick();
			}
		});
		mChChooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBarChChooseClick();
			}
		});
	}

	/**
	 * Resolved on each call, because the preview fragment's player does not exist yet when this
	 * toolbar is constructed, so a reference cached then would be null.
	 */
	private PreviewPlayer getPreviewPlayer() {
		return mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
	}

	public void toolBarCaptureClick() {
		getPreviewPlayer().captureButtonClick();
	}

	/**
	 * The PTZ, quality and layout buttons open panels owned here instead of calling the player.
	 */
	public void toolBarPTZClick() {
		mPreviewPTZ.showPTZLayout();
	}

	public void toolBarStopAllClick() {
		getPreviewPlayer().stopAllControl();
	}

	public void toolBarStopCurClick() {
		getPreviewPlayer().stopCurControl();
	}

	public void toolBarRecordClick() {
		getPreviewPlayer().recordButtonClick();
	}

	public void toolBarSoundClick() {
		getPreviewPlayer().soundButtonClick();
	}

	public void toolBarQualityClick() {
		mPreviewStream.showStreamChooseLayout();
	}

	public void toolBarChChooseClick() {
		mPreviewChChoose.showChChooseLayout();
	}

	public PreviewPTZ getPreviewPTZ() {
		return mPreviewPTZ;
	}

	public PreviewStream getPreviewStream() {
		return mPreviewStream;
	}

	public PreviewChChoose getPreviewChChoose() {
		return mPreviewChChoose;
	}

	public View getRecordButtonLayout() {
		return mRecordButton;
	}

	public View getSoundIcon() {
		return mSoundButton;
	}

	/**
	 * Selected means every channel of the page is stopped.
	 */
	public void setAllChannelsSel(boolean isSel) {
		mStopAllButton.setSelected(isSel);
	}

	/**
	 * Selected means the focused channel is stopped.
	 */
	public void setCurChannelSel(boolean isSel) {
		mStopCurButton.setSelected(isSel);
	}

	/**
	 * The whole area goes, the panels over it included, so the grid can fill a landscape screen.
	 */
	public void setToolBarVisible(int visible) {
		// Takes View.VISIBLE, View.INVISIBLE or View.GONE.
		mToolbarArea.setVisibility(visible);
	}
}
