/*
 * Binds the PTZ toolbar and the direction overlay of the preview screen to camera commands. The
 * constructor looks up the views from the activity and then attaches the listeners. A touch
 * listener on the direction layout turns one-finger drags into one of eight direction commands by
 * angle, and two-finger pinches into zoom commands. A second listener sends each toolbar button's
 * command on press and stop on release. Both listeners fetch the player again on every event and
 * do nothing while it is null, and showPTZLayout and hidePTZLayout slide the toolbar, toggle the
 * overlay, notify the player and keep mIsPTZLayoutShow, which the navigation bar reads before
 * hiding.
 */
package com.elvoro.xenta.realplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;

/**
 * Controls the PTZ toolbar and the touch area over the preview. A drag becomes one of eight
 * direction commands, a pinch becomes zoom in or out, and each toolbar button sends its command
 * while held. Every command goes through the preview player's sendPTZCommandMes.
 */
public class PreviewPTZ
{
	private static String TAG = "PreviewPTZ";

	/**
	 * Touch states of the direction listener: DRAG after the first finger goes down, SCALE once a
	 * second finger joins, and NONE after a release, when moves are ignored.
	 */
	public static final int TOUCH_MODE_DRAG = 0;
	public static final int TOUCH_MODE_SCALE = 1;
	public static final int TOUCH_MODE_NONE = 2;

	/**
	 * Holds the last zoom command sent during a pinch, so a steady pinch in one direction sends
	 * zoom in or zoom out just once; NONE means neither is current.
	 */
	public static final int ZOOM_MODE_IN = 0;
	public static final int ZOOM_MODE_OUT = 1;
	public static final int ZOOM_MODE_NONE = 2;

	/**
	 * Toolbar holding the PTZ buttons; it is the view that slides in and out, and it consumes
	 * every touch that reaches it.
	 */
	private LinearLayout mToolbarPtzContainer;
	/**
	 * Touch area over the preview that receives drags and pinches; setPTZDirectionHeight sets its
	 * height, and it is visible while the PTZ layout is open.
	 */
	private RelativeLayout mPTZDirLayout;

	private RelativeLayout mPTZNavigationBar;
	private RelativeLayout mToolLeftButton;
	private TextView mToolTitle;

	/**
	 * Eight arrow frames inside the direction layout; each background must be an
	 * AnimationDrawable, which runs while its direction or a zoom is active and is hidden
	 * otherwise.
	 */
	private FrameLayout mPTZDirUp;
	private FrameLayout mPTZDirUpLeft;
	private FrameLayout mPTZDirLeft;
	private FrameLayout mPTZDirDownLeft;
	private FrameLayout mPTZDirDown;
	private FrameLayout mPTZDirDownRight;
	private FrameLayout mPTZDirRight;
	private FrameLayout mPTZDirUpRight;

	/**
	 * Each button has a wrapper layout and an ImageButton, and only the seven ImageButtons get the
	 * press-and-hold listener in setListener.
	 */
	private RelativeLayout mPTZAutoImageLayout;
	private ImageButton mPTZAutoImageView;
	private RelativeLayout mPTZZoomAddLayout;
	private ImageButton mPTZZoomAddView;
	private TextView mPTZZoomText;
	private RelativeLayout mPTZZoomReduceLayuot;
	private ImageButton mPTZZoomReduceView;
	private RelativeLayout mPTZFocuseAddLayout;
	private ImageButton mPTZFocuseAddView;
	private TextView mPTZFocuseText;
	private RelativeLayout mPTZFocuseReduceLayout;
	private ImageButton mPTZFocuseReduceView;
	private RelativeLayout mPTZApertureOpenLayout;
	private ImageButton mPTZApertureOpenView;
	private TextView mPTZApertureText;
	private RelativeLayout mPTZApertureCloseLayout;
	private ImageButton mPTZApertureCloseView;

	/**
	 * Set true when a show finishes with a player present and false when a hide does, or directly
	 * through setIsPTZopen; it is a boxed Boolean, so a null value makes the unboxing in
	 * PTZFoldButtonClick throw.
	 */
	private Boolean mIsPTZLayoutShow;

	private MainActivity mActivity;

	public PreviewPTZ(MainActivity activity)
	{
		mActivity = activity;
		// findViews must run before setListener, because setListener attaches listeners to the
		// fields it fills; initViews has an empty body.
		findViews();
		initViews();
		setListener();
	}

	public void findViews()
	{
		// The layout starts closed, so a fold click does nothing until showPTZLayout has finished
		// with a player present.
		mIsPTZLayoutShow = false;
		mPTZDirLayout = (RelativeLayout) mActivity.findViewById(R.id.ptz_direction_layout);
		mToolbarPtzContainer = (LinearLayout) mActivity.findViewById(R.id.player_preview_toolbar_ptz_layout);
		mPTZNavigationBar = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_navigation);
		// The fold area and title are looked up inside the navigation bar rather than the whole
		// activity, so they come from that bar even if the same ids appear elsewhere.
		mToolLeftButton = (RelativeLayout) mPTZNavigationBar.findViewById(R.id.preivew_toolbar_fold_layout);
		mToolTitle = (TextView) mPTZNavigationBar.findViewById(R.id.preivew_toolbar_title);
		mToolTitle.setText(R.string.preview_toolbar_ptz_title);
		mPTZDirUp = (FrameLayout) mActivity.findViewById(R.id.frame_direction_up);
		mPTZDirUpLeft = (FrameLayout) mActivity.findViewById(R.id.frame_direction_upleft);
		mPTZDirLeft = (FrameLayout) mActivity.findViewById(R.id.frame_direction_left);
		mPTZDirDownLeft = (FrameLayout) mActivity.findViewById(R.id.frame_direction_leftdown);
		mPTZDirDown = (FrameLayout) mActivity.findViewById(R.id.frame_direction_down);
		mPTZDirDownRight = (FrameLayout) mActivity.findViewById(R.id.frame_direction_downright);
		mPTZDirRight = (FrameLayout) mActivity.findViewById(R.id.frame_direction_right);
		mPTZDirUpRight = (FrameLayout) mActivity.findViewById(R.id.frame_direction_upright);

		mPTZAutoImageLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_auto_layout);
		mPTZAutoImageView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_ptz_auto_icon);
		mPTZZoomAddLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_zoom_add_layout);
		mPTZZoomAddView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_ptz_zoom_add);
		mPTZZoomText = (TextView) mActivity.findViewById(R.id.preview_toolbar_ptz_zoom_text);
		mPTZZoomReduceLayuot = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_zoom_reduce_layout);
		mPTZZoomReduceView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_ptz_zoom_reduce);
		mPTZFocuseAddLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_focus_add_layout);
		mPTZFocuseAddView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_ptz_focuse_add);
		mPTZFocuseText = (TextView) mActivity.findViewById(R.id.preview_toolbar_ptz_focuse_text);
		mPTZFocuseReduceLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_focus_sub_layout);
		mPTZFocuseReduceView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_ptz_focuse_reduce);
		mPTZApertureOpenLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_aperture_open_layout);
		mPTZApertureOpenView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_aperture_open);
		mPTZApertureText = (TextView) mActivity.findViewById(R.id.preview_toolbar_aperture_text);
		mPTZApertureCloseLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_ptz_aperture_close_layout);
		mPTZApertureCloseView = (ImageButton) mActivity.findViewById(R.id.preview_toolbar_aperture_close);
	}

	public void initViews()
	{

	}

	public void setListener()
	{
		// One listener instance serves the whole direction area, so its fields carry the state of
		// a single gesture from down to up.
		PTZDirFrameOnTouchLis PTZDirLayoutLis = new PTZDirFrameOnTouchLis();
		mPTZDirLayout.setLongClickable(true);
		mPTZDirLayout.setOnTouchListener(PTZDirLayoutLis);

		// A click anywhere on the navigation bar, not only on the fold area, hides the toolbar
		// when it is open.
		mPTZNavigationBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				PTZFoldButtonClick();
			}
		});

		// Returning true consumes every touch on the container, so touches that land between
		// buttons do not fall through to the preview or the direction layout beneath it.
		mToolbarPtzContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});

		// One listener with no fields is shared by all seven buttons; it works out the command
		// from the id of the view that was touched.
		PTZPopOnTouchListener PTZPopOnTouchListener = new PTZPopOnTouchListener();
		mPTZAutoImageView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZZoomAddView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZZoomReduceView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZFocuseAddView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZFocuseReduceView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZApertureOpenView.setOnTouchListener(PTZPopOnTouchListener);
		mPTZApertureCloseView.setOnTouchListener(PTZPopOnTouchListener);
	}

	public void PTZFoldButtonClick()
	{
		// The flag turns false only when a hide finishes, so a second click during the hide slide
		// starts another hide, while clicks on a closed layout are ignored.
		if (getIsPTZopen())
		{
			hidePTZLayout();
		}
	}

	/**
	 * Maps a toolbar or preset view id to its InfoManager command and returns -1 for any id not
	 * listed here.
	 */
	public int getCommandByViewId(int id)
	{
		int command = -1;
		switch (id)
		{
			case R.id.preview_toolbar_ptz_auto_icon:
				command = InfoManager.PTZACTION_AUTO_OPEN;
				break;
			case R.id.preview_toolbar_ptz_zoom_add:
				command = InfoManager.PTZACTION_ZOOM_ADD;
				break;
			case R.id.preview_toolbar_ptz_zoom_reduce:
				command = InfoManager.PTZACTION_ZOOM_SUBTRACT;
				break;
			case R.id.preview_toolbar_ptz_focuse_add:
				command = InfoManager.PTZACTION_FOCUS_ADD;
				break;
			case R.id.preview_toolbar_ptz_focuse_reduce:
				command = InfoManager.PTZACTION_FOCUS_SUBTRACT;
				break;
			case R.id.preview_toolbar_aperture_open:
				command = InfoManager.PTZACTION_APERTURE_ADD;
				break;
			case R.id.preview_toolbar_aperture_close:
				command = InfoManager.PTZACTION_APERTURE_SUBTRACT;
				break;
			case R.id.ptz_pop_preset_get:
				command = InfoManager.PTZACTION_PRESET_INVOKE;
				break;
			case R.id.ptz_pop_preset_set:
				command = InfoManager.PTZACTION_PRESET_SET;
				break;
		}
		return command;
	}

	public PreviewPlayer getPreviewPlayer()
	{
		// Walks from the activity through the player fragment and preview fragment on every call
		// instead of caching the player, so callers check the result for null each time, and a
		// null fragment along the chain throws.
		return mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
	}

	public void setPTZDirectionHeight(int height)
	{
		// The new params fill the parent's width and use the given height; they replace whatever
		// params the layout had, including its rules and margins.
		RelativeLayout.LayoutParams PtzShowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		mPTZDirLayout.setLayoutParams(PtzShowLayoutParams);
	}

	public void showPTZLayout()
	{
		// Where isVerBiger11 is true, the container slides over 300 ms, and the overlay and flag
		// change only when the slide ends; otherwise everything changes at once.
		if (GlobalApplication.getInstance().isVerBiger11())
		{
			AnimatorSet bouncer = new AnimatorSet();
			// getBottom is the container's bottom edge in its parent, and the slide moves y from
			// there to 0; a 120-pixel bar laid out at top 600 starts at y 720 and rises to y 0.
			int translateFrom = mToolbarPtzContainer.getBottom();
			// The container is made visible before the slide starts, so the movement is drawn.
			mToolbarPtzContainer.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mToolbarPtzContainer, "y", translateFrom, 0);
			animator.setDuration(300);
			animator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					mPTZDirLayout.setVisibility(View.VISIBLE);
					if (getPreviewPlayer() != null)
					{
						// The player is told and the flag is set only when a player exists;
						// without one the views are shown but the flag stays false, so the fold
						// click will not hide them.
						getPreviewPlayer().PTZButtonClick();
						mIsPTZLayoutShow = true;
					}
				}
			});
			bouncer.play(animator);
			bouncer.start();
		}
		else
		{
			mToolbarPtzContainer.setVisibility(View.VISIBLE);
			mPTZDirLayout.setVisibility(View.VISIBLE);
			if (getPreviewPlayer() != null)
			{
				getPreviewPlayer().PTZButtonClick();
				mIsPTZLayoutShow = true;
			}
		}
	}

	public void hidePTZLayout()
	{
		if (GlobalApplication.getInstance().isVerBiger11())
		{
			AnimatorSet bouncer = new AnimatorSet();
			int translateFrom = mToolbarPtzContainer.getBottom();
			// The container is made visible first so the downward slide, from y 0 to its bottom
			// position, is drawn even if it was invisible before.
			mToolbarPtzContainer.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mToolbarPtzContainer, "y", 0, translateFrom);
			animator.setDuration(300);
			animator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					// Both views become invisible only after the slide ends, so the toolbar is
					// seen moving away before it disappears.
					mToolbarPtzContainer.setVisibility(View.INVISIBLE);
					mPTZDirLayout.setVisibility(View.INVISIBLE);
					if (getPreviewPlayer() != null)
					{
						getPreviewPlayer().PTZFoldButtonClick();
						mIsPTZLayoutShow = false;
					}
				}
			});
			bouncer.play(animator);
			bouncer.start();
		}
		else
		{
			mToolbarPtzContainer.setVisibility(View.VISIBLE);
			// Without animation the container is set visible and then at once invisible, so it
			// ends invisible.
			mToolbarPtzContainer.setVisibility(View.INVISIBLE);
			mPTZDirLayout.setVisibility(View.INVISIBLE);
			if (getPreviewPlayer() != null)
			{
				getPreviewPlayer().PTZFoldButtonClick();
				mIsPTZLayoutShow = false;
			}
		}
	}

	public Boolean getIsPTZopen()
	{
		return mIsPTZLayoutShow;
	}

	public void setIsPTZopen(Boolean isopen)
	{
		// Only the flag changes and no view moves, so a caller must keep the value in step with
		// what is on screen.
		mIsPTZLayoutShow = isopen;
	}

	public LinearLayout getToolbarPtzContainer()
	{
		return mToolbarPtzContainer;
	}

	// =========PTZ touch方向响应========

	private int mPtzDirAction = -1;

	/**
	 * 关闭所有PTZ方向动画
	 */
	private void closeAllPTZDirFrame()
	{
		// Each frame first gets its default arrow drawable again, which undoes the swapped
		// drawables that zoomOutAnimation sets, and then all eight frames are hidden.
		mPTZDirUpLeft.setBackgroundResource(R.drawable.arrow_left_up_list);
		mPTZDirDownLeft.setBackgroundResource(R.drawable.arrow_left_down_list);
		mPTZDirUpRight.setBackgroundResource(R.drawable.arrow_right_up_list);
		mPTZDirDownRight.setBackgroundResource(R.drawable.arrow_right_down_list);
		mPTZDirUp.setBackgroundResource(R.drawable.arrow_up_list);
		mPTZDirDown.setBackgroundResource(R.drawable.arrow_down_list);
		mPTZDirLeft.setBackgroundResource(R.drawable.arrow_left_list);
		mPTZDirRight.setBackgroundResource(R.drawable.arrow_right_list);

		if (mPTZDirUp.getVisibility() == View.VISIBLE)
			mPTZDirUp.setVisibility(View.INVISIBLE);
		if (mPTZDirUpLeft.getVisibility() == View.VISIBLE)
			mPTZDirUpLeft.setVisibility(View.INVISIBLE);
		if (mPTZDirLeft.getVisibility() == View.VISIBLE)
			mPTZDirLeft.setVisibility(View.INVISIBLE);
		if (mPTZDirDownLeft.getVisibility() == View.VISIBLE)
			mPTZDirDownLeft.setVisibility(View.INVISIBLE);
		if (mPTZDirDown.getVisibility() == View.VISIBLE)
			mPTZDirDown.setVisibility(View.INVISIBLE);
		if (mPTZDirDownRight.getVisibility() == View.VISIBLE)
			mPTZDirDownRight.setVisibility(View.INVISIBLE);
		if (mPTZDirRight.getVisibility() == View.VISIBLE)
			mPTZDirRight.setVisibility(View.INVISIBLE);
		if (mPTZDirUpRight.getVisibility() == View.VISIBLE)
			mPTZDirUpRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * 停止所有PTZ方向动画
	 */
	private void stopAllPTZDirAnimation()
	{
		((AnimationDrawable) mPTZDirUp.getBackground()).stop();
		((AnimationDrawable) mPTZDirUpLeft.getBackground()).stop();
		((AnimationDrawable) mPTZDirLeft.getBackground()).stop();
		((AnimationDrawable) mPTZDirDownLeft.getBackground()).stop();
		((AnimationDrawable) mPTZDirDown.getBackground()).stop();
		((AnimationDrawable) mPTZDirDownRight.getBackground()).stop();
		((AnimationDrawable) mPTZDirRight.getBackground()).stop();
		((AnimationDrawable) mPTZDirUpRight.getBackground()).stop();
	}

	/**
	 * 放大(+)动画
	 */
	private void zoomInAnimation()
	{
		// Clearing and stopping first leaves no direction arrow running; then each frame gets its
		// own arrow and all eight animate together.
		closeAllPTZDirFrame();
		stopAllPTZDirAnimation();

		mPTZDirUp.setBackgroundResource(R.drawable.arrow_up_list);
		mPTZDirDown.setBackgroundResource(R.drawable.arrow_down_list);
		mPTZDirLeft.setBackgroundResource(R.drawable.arrow_left_list);
		mPTZDirRight.setBackgroundResource(R.drawable.arrow_right_list);
		mPTZDirUpLeft.setBackgroundResource(R.drawable.arrow_left_up_list);
		mPTZDirDownLeft.setBackgroundResource(R.drawable.arrow_left_down_list);
		mPTZDirUpRight.setBackgroundResource(R.drawable.arrow_right_up_list);
		mPTZDirDownRight.setBackgroundResource(R.drawable.arrow_right_down_list);

		((AnimationDrawable) mPTZDirUp.getBackground()).start();
		((AnimationDrawable) mPTZDirDown.getBackground()).start();
		((AnimationDrawable) mPTZDirLeft.getBackground()).start();
		((AnimationDrawable) mPTZDirRight.getBackground()).start();
		((AnimationDrawable) mPTZDirUpRight.getBackground()).start();
		((AnimationDrawable) mPTZDirUpLeft.getBackground()).start();
		((AnimationDrawable) mPTZDirDownRight.getBackground()).start();
		((AnimationDrawable) mPTZDirDownLeft.getBackground()).start();

		mPTZDirUpRight.setVisibility(View.VISIBLE);
		mPTZDirUpLeft.setVisibility(View.VISIBLE);
		mPTZDirDownRight.setVisibility(View.VISIBLE);
		mPTZDirDownLeft.setVisibility(View.VISIBLE);
		mPTZDirLeft.setVisibility(View.VISIBLE);
		mPTZDirRight.setVisibility(View.VISIBLE);
		mPTZDirUp.setVisibility(View.VISIBLE);
		mPTZDirDown.setVisibility(View.VISIBLE);
	}

	/**
	 * 缩小(-)动画
	 */
	private void zoomOutAnimation()
	{
		closeAllPTZDirFrame();
		stopAllPTZDirAnimation();

		// Each frame gets the drawable for the opposite direction, the reverse of zoomInAnimation;
		// the up frame plays the down arrow and the up-left frame plays the down-right one.
		mPTZDirUp.setBackgroundResource(R.drawable.arrow_down_list);
		mPTZDirDown.setBackgroundResource(R.drawable.arrow_up_list);
		mPTZDirLeft.setBackgroundResource(R.drawable.arrow_right_list);
		mPTZDirRight.setBackgroundResource(R.drawable.arrow_left_list);
		mPTZDirUpLeft.setBackgroundResource(R.drawable.arrow_right_down_list);
		mPTZDirDownLeft.setBackgroundResource(R.drawable.arrow_right_up_list);
		mPTZDirUpRight.setBackgroundResource(R.drawable.arrow_left_down_list);
		mPTZDirDownRight.setBackgroundResource(R.drawable.arrow_left_up_list);

		((AnimationDrawable) mPTZDirUp.getBackground()).start();
		((AnimationDrawable) mPTZDirDown.getBackground()).start();
		((AnimationDrawable) mPTZDirLeft.getBackground()).start();
		((AnimationDrawable) mPTZDirRight.getBackground()).start();
		((AnimationDrawable) mPTZDirUpRight.getBackground()).start();
		((AnimationDrawable) mPTZDirUpLeft.getBackground()).start();
		((AnimationDrawable) mPTZDirDownRight.getBackground()).start();
		((AnimationDrawable) mPTZDirDownLeft.getBackground()).start();

		mPTZDirUpRight.setVisibility(View.VISIBLE);
		mPTZDirUpLeft.setVisibility(View.VISIBLE);
		mPTZDirDownRight.setVisibility(View.VISIBLE);
		mPTZDirDownLeft.setVisibility(View.VISIBLE);
		mPTZDirLeft.setVisibility(View.VISIBLE);
		mPTZDirRight.setVisibility(View.VISIBLE);
		mPTZDirUp.setVisibility(View.VISIBLE);
		mPTZDirDown.setVisibility(View.VISIBLE);
	}

	/**
	 * 两点触点距离
	 */
	private float spacingTwoPoint(MotionEvent event)
	{
		// Reads pointers 0 and 1, so the event must hold at least two pointers; fingers at (0,0)
		// and (30,40) give a spacing of 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 云台方向触摸监听
	private class PTZDirFrameOnTouchLis implements View.OnTouchListener
	{
		/**
		 * Gesture state is overwritten by each new ACTION_DOWN; moveX, moveY, upX and upY are read
		 * only within the event that sets them.
		 */
		float downX = 0, downY = 0, moveX = 0, moveY = 0, upX = 0, upY = 0;
		float oldDistance = 0, newDistance = 0;
		int touchMode = TOUCH_MODE_NONE;
		int zoomMode = ZOOM_MODE_NONE;

		@Override
		public boolean onTouch(View arg0, MotionEvent event)
		{
			if (getPreviewPlayer() == null)
			{
				// With no player, every event is consumed and nothing is recorded, so no command
				// is sent and the touch state does not change.
				return true;
			}
			// Masking strips the pointer index bits from the action, so POINTER_DOWN and
			// POINTER_UP match whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					// The press point is the origin for every angle in this drag, so each move is
					// measured from here and not from the previous move.
					downX = event.getX();
					downY = event.getY();
					touchMode = TOUCH_MODE_DRAG;
					break;

				case MotionEvent.ACTION_UP:
					upX = event.getX();
					upY = event.getY();
					Log.e(TAG, "upX" + upX + "downX" + downX + "upY" + upY + "downY" + downY);

					// A release within 10 pixels of the press on both axes counts as a tap and
					// calls landscapeViewsShowControl. The frames are cleared and stop is sent
					// either way.
					if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10)
					{
						getPreviewPlayer().landscapeViewsShowControl();
					}
					closeAllPTZDirFrame();
					stopAllPTZDirAnimation();
					getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_STOP);
					mPtzDirAction = InfoManager.PTZACTION_STOP;
					touchMode = TOUCH_MODE_NONE;
					zoomMode = ZOOM_MODE_NONE;
					break;

				// Lifting either finger of a pinch sends stop and drops to TOUCH_MODE_NONE. Later
				// moves of the remaining finger then neither pan nor zoom until a new ACTION_DOWN,
				// and spacingTwoPoint is never reached with one pointer.
				case MotionEvent.ACTION_POINTER_UP:
					getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_STOP);
					mPtzDirAction = InfoManager.PTZACTION_STOP;
					touchMode = TOUCH_MODE_NONE;
					zoomMode = ZOOM_MODE_NONE;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// The spacing when the second finger lands is the first reference for the
					// pinch, and switching to SCALE ends drag handling for the rest of the
					// gesture.
					oldDistance = spacingTwoPoint(event);
					touchMode = TOUCH_MODE_SCALE;
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchMode == TOUCH_MODE_DRAG)
					{
						// Coordinates are relative to the direction layout and y grows downward,
						// so a negative dY is an upward drag.
						moveX = event.getX();
						moveY = event.getY();
						float dX = moveX - downX;
						float dY = moveY - downY;
						float angle = 0.0f;

						// 以正上方为0度，顺时针计算拖动方向角
						if (dX != 0.0)
						{
							// k is the slope as a positive ratio, and atan gives its angle from
							// the horizontal, 0 to 90 degrees; each branch below turns that angle
							// into a clockwise bearing from straight up.
							float k = Math.abs(dY / dX);
							Double Oangle = Math.atan(k);
							// Right and up, or level: the bearing is 90 minus the slope angle; dX
							// 10 and dY -10 give k 1, 45 degrees and bearing 45, up-right, and dY
							// 0 gives bearing 90, right.
							if (moveY - downY <= 0 && moveX - downX > 0)
							{
								angle = (float) (90.0 - Math.toDegrees(Oangle));
							}
							else if (moveY - downY > 0 && moveX - downX > 0)
							{
								// Right and down: negating the slope angle carries the bearing
								// past 90; dX 10 and dY 10 give 90 plus 45, bearing 135,
								// down-right.
								Oangle = -Oangle;
								angle = (float) (90.0 - Math.toDegrees(Oangle));
							}
							else if (moveY - downY >= 0 && moveX - downX < 0)
							{
								// Left and down, or level: the same formula shifted by 180; dX -10
								// and dY 10 give 225, down-left, and dY 0 gives 270, left.
								angle = (float) (90.0 - Math.toDegrees(Oangle)) + 180.0f;
							}
							else if (moveY - downY < 0 && moveX - downX < 0)
							{
								// Left and up: dX -10 and dY -10 give 90 plus 45 plus 180, bearing
								// 315, up-left.
								Oangle = -Oangle;
								angle = (float) (90.0 - Math.toDegrees(Oangle)) + 180.0f;
							}
						}
						else if (dX == 0.0f && dY < 0.0f)
						{
							// A straight upward drag gets 360 rather than 0, because an angle of 0
							// matches no sector below; with dX and dY both 0 the angle stays 0 and
							// nothing is sent.
							angle = 360.0f;
						}
						else if (dX == 0.0f && dY > 0.0f)
						{
							angle = 180.0f;
						}

						// Each of the eight sectors is 45 degrees wide and centred on a multiple
						// of 45, and the first sector wraps around 360. An angle of 45 falls in
						// the 22.5 to 67.5 sector, which lights and sends up-right.
						if ((angle > 0.0f && angle <= 22.5) || (angle > 337.5 && angle <= 360.0f))
						{
							// mPtzDirAction holds the last command sent, so a command goes out
							// only when the drag crosses into a new sector, not on every move
							// event. A release stores stop here, so the next drag sends again even
							// if it stays in the same sector as before.
							if (mPtzDirAction != InfoManager.PTZACTION_UP)
							{
								// Only one arrow is lit at a time: all frames are reset and
								// stopped before the new direction's frame is started and shown.
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirUp.getBackground()).start();
								mPTZDirUp.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_UP);
								mPtzDirAction = InfoManager.PTZACTION_UP;
							}
						}
						else if (angle > 22.5 && angle <= 67.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_UP_RIGHT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirUpRight.getBackground()).start();
								mPTZDirUpRight.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_UP_RIGHT);
								mPtzDirAction = InfoManager.PTZACTION_UP_RIGHT;
							}
						}
						else if (angle > 67.5 && angle <= 112.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_RIGHT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirRight.getBackground()).start();
								mPTZDirRight.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_RIGHT);
								mPtzDirAction = InfoManager.PTZACTION_RIGHT;
							}
						}
						else if (angle > 112.5 && angle <= 157.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_DOWN_RIGHT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirDownRight.getBackground()).start();
								mPTZDirDownRight.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_DOWN_RIGHT);
								mPtzDirAction = InfoManager.PTZACTION_DOWN_RIGHT;
							}
						}
						else if (angle > 157.5 && angle <= 202.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_DOWN)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirDown.getBackground()).start();
								mPTZDirDown.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_DOWN);
								mPtzDirAction = InfoManager.PTZACTION_DOWN;
							}
						}
						else if (angle > 202.5 && angle <= 247.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_DOWN_LEFT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirDownLeft.getBackground()).start();
								mPTZDirDownLeft.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_DOWN_LEFT);
								mPtzDirAction = InfoManager.PTZACTION_DOWN_LEFT;
							}
						}
						else if (angle > 247.5 && angle <= 292.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_LEFT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirLeft.getBackground()).start();
								mPTZDirLeft.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_LEFT);
								mPtzDirAction = InfoManager.PTZACTION_LEFT;
							}
						}
						else if (angle > 292.5 && angle <= 337.5)
						{
							if (mPtzDirAction != InfoManager.PTZACTION_UP_LEFT)
							{
								closeAllPTZDirFrame();
								stopAllPTZDirAnimation();
								((AnimationDrawable) mPTZDirUpLeft.getBackground()).start();
								mPTZDirUpLeft.setVisibility(View.VISIBLE);
								getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_UP_LEFT);
								mPtzDirAction = InfoManager.PTZACTION_UP_LEFT;
							}
						}
					}
					else if (touchMode == TOUCH_MODE_SCALE)
					{
						// SCALE is set only by POINTER_DOWN and left by any pointer lift, so two
						// pointers are down whenever this line runs.
						newDistance = spacingTwoPoint(event);
						float space = newDistance - oldDistance;// 值为正数时，为增大，反之减小
						// oldDistance is replaced after every move, so the 10 pixel threshold
						// applies to the change between two consecutive move events, not to the
						// total since the second finger went down. For example, 100 then 115 gives
						// a space of 15 and zooms in, while a pinch that changes by 10 pixels or
						// less per event sends nothing. zoomMode stops a steady pinch in one
						// direction from resending zoom in or zoom out.
						if (newDistance > oldDistance && Math.abs(space) > 10 && zoomMode != ZOOM_MODE_IN)
						{
							zoomMode = ZOOM_MODE_IN;
							getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_ZOOM_ADD);
							zoomInAnimation();
						}
						else if (newDistance < oldDistance && Math.abs(space) > 10 && zoomMode != ZOOM_MODE_OUT)
						{
							zoomMode = ZOOM_MODE_OUT;
							getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_ZOOM_SUBTRACT);
							zoomOutAnimation();
						}
						else if (newDistance == oldDistance && zoomMode != ZOOM_MODE_NONE)
						{
							// An unchanged spacing clears zoomMode without sending anything, so
							// the next change of more than 10 pixels sends again, even if it is
							// the same zoom as before.
							zoomMode = ZOOM_MODE_NONE;
						}
						oldDistance = newDistance;
					}
					break;
			}
			return true;
		}
	}

	private class PTZPopOnTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The id is resolved before the player check, and an id that getCommandByViewId does
			// not list gives -1, which is sent as it stands on press.
			int command = getCommandByViewId(v.getId());
			if (getPreviewPlayer() != null)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// The command is sent once on press and runs until release; nothing is
						// resent while the button is held, because moves are not handled.
						getPreviewPlayer().sendPTZCommandMes(command);
						break;

					// Release always sends stop, the same command the direction area sends when a
					// touch ends.
					case MotionEvent.ACTION_UP:
						getPreviewPlayer().sendPTZCommandMes(InfoManager.PTZACTION_STOP);
						break;
				}
			}

			// Returning false leaves the event unconsumed, so the ImageButton's own touch handling
			// still runs and shows its pressed state, and because the button takes the press, the
			// later ACTION_UP still reaches this listener.
			return false;
		}
	}
}
