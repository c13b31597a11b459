package com.elvoro.xenta.realplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

/**
 * The layout chooser that slides in over the toolbar: one cell, or grids of 4, 9 and 16. The
 * chosen mode is stored in the player before the player lays the grid out again; the one-cell
 * button leaves the mode to the player, which saves the grid it leaves.
 */
public class PreviewChChoose {
	private MainActivity mActivity;
	private LinearLayout mChChooseContainer;
	private View mNavigationBar;
	private View mOneButton;
	private View mFourButton;
	private View mNineButton;
	private View mSixteenButton;
	private Boolean mIsChChooseShow = false;

	public PreviewChChoose(MainActivity activity) {
		mActivity = activity;
		findViews();
		setListener();
	}

	private void findViews() {
		mChChooseContainer = (LinearLayout) mActivity.findViewById(R.id.preview_chchoose_layout);
		mNavigationBar = mActivity.findViewById(R.id.preview_chchoose_navigation);
		mOneButton = mActivity.findViewById(R.id.preview_chchoose_one);
		mFourButton = mActivity.findViewById(R.id.preview_chchoose_four);
		mNineButton = mActivity.findViewById(R.id.preview_chchoose_nine);
		mSixteenButton = mActivity.findViewById(R.id.preview_chchoose_sixteen);
	}

	private void setListener() {
		mNavigationBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chChooseFoldButtonClick();
			}
		});
		mOneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				oneButtonClick();
			}
		});
		mFourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fourChButtonClick();
			}
		});
		mNineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nineChButtonClick();
			}
		});
		mSixteenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sixteenChButtonClick();
			}
		});
	}

	private PreviewPlayer getPreviewPlayer() {
		return mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
	}

	/**
	 * Highlights the mode's button and stores the mode in the player.
	 */
	public void setChChooseSel(int chChooseMode) {
		mOneButton.setSelected(chChooseMode == PreviewPlayer.CHANNEL_CHOOSE_ONE);
		mFourButton.setSelected(chChooseMode == PreviewPlayer.CHANNEL_CHOOSE_FOUR);
		mNineButton.setSelected(chChooseMode == PreviewPlayer.CHANNEL_CHOOSE_NINE);
		mSixteenButton.setSelected(chChooseMode == PreviewPlayer.CHANNEL_CHOOSE_SIXTEEN);
		getPreviewPlayer().setChChooseMode(chChooseMode);
	}

	public void oneButtonClick() {
		getPreviewPlayer().oneButtonClick();
	}

	public void fourChButtonClick() {
		setChChooseSel(PreviewPlayer.CHANNEL_CHOOSE_FOUR);
		getPreviewPlayer().fourChButtonClick();
	}

	public void nineChButtonClick() {
		setChChooseSel(PreviewPlayer.CHANNEL_CHOOSE_NINE);
		getPreviewPlayer().nineChButtonClick();
	}

	public void sixteenChButtonClick() {
		setChChooseSel(PreviewPlayer.CHANNEL_CHOOSE_SIXTEEN);
		getPreviewPlayer().sixteenChButtonClick();
	}

	/**
	 * Slides the panel up from its bottom edge over the toolbar in 300 ms.
	 */
	public void showChChooseLayout() {
		mIsChChooseShow = true;
		int translateFrom = mChChooseContainer.getBottom();
		mChChooseContainer.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(mChChooseContainer, "y", translateFrom, 0);
		animator.setDuration(300);
		animator.start();
	}

	/**
	 * The shown flag stays true until the panel has slid out.
	 */
	public void chChooseFoldButtonClick() {
		int translateFrom = mChChooseContainer.getBottom();
		ObjectAnimator animator = ObjectAnimator.ofFloat(mChChooseContainer, "y", 0, translateFrom);
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mChChooseContainer.setVisibility(View.INVISIBLE);
				mIsChChooseShow = false;
			}
		});
		animator.start();
	}

	public Boolean getIsChChooseShow() {
		return mIsChChooseShow;
	}

	public void setIsChChooseShow(Boolean isShow) {
		mIsChChooseShow = isShow;
	}
}
