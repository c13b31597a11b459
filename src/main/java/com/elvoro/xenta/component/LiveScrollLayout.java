/*
 * Lays the children side by side and moves between them only through scrollX: each child is
 * measured to the full view size and placed at x = i * width, so page n shows at scrollX = n *
 * width. A gesture reaches onInterceptTouchEvent first, which takes it once the finger passes the
 * touch slop or a second finger lands. After that it reaches onTouchEvent, which drags, snaps on
 * release or measures a pinch. Both methods share mTouchState, mDownX and mLastMotionX.
 * snapToScreen starts a Scroller animation that computeScroll advances frame by frame. The
 * listener has to be set before the first touch or snap, because both paths call it.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.elvoro.xenta.realplay.PreviewPlayer;

/**
 * Horizontal pager of the preview: every child is one page as wide and high as this view. A
 * swipe snaps to the next or previous page and reports it through OnViewChange; a two-finger
 * spread or pinch reports scrollLayoutScaleIn or scrollLayoutScaleOut once per gesture. While the
 * player zooms a single cell (SCALE_MODE_VIEW_SCALE) it leaves every touch to the cell.
 */
public class LiveScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int curPageIndex);
		void scrollLayoutScaleIn();
		void scrollLayoutScaleOut();
		PreviewPlayer getPreviewPlayer();
	}

	/**
	 * REST means no gesture is taken yet, SCROLLING means this layout owns a horizontal drag, and
	 * SCALING means two fingers are down and their spacing is being compared.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int TOUCH_STATE_SCALING = 2;
	/**
	 * Pixels per second, because onTouchEvent computes the velocity with units of 1000.
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * These ratios compare the current finger spacing to the spacing when the second finger
	 * landed. From a start of 200 px, 261 px gives 1.305, which is a scale in, and 149 px gives
	 * 0.745, which is a scale out.
	 */
	private static final float SCALE_IN_RATIO = 1.3f;
	private static final float SCALE_OUT_RATIO = 0.75f;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnViewChangeListener mOnViewChangeListener;
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mDownX;
	private float mLastMotionX;
	private float mStartDistance;
	/**
	 * Holds the pinch callback to one per gesture; it is reset only when another finger goes down.
	 */
	private boolean mIsScaleDone;

	public LiveScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligns only when nothing is moving, so a relayout during a drag or snap does not make
		// the view jump. After a size change the same page is kept at the new width.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Jumps to the page at once, with no animation and no callback.
	 */
	public void snapToScreenOnly(int whichScreen) {
		mCurScreen = whichScreen;
		// Stops any running snap, so computeScroll does not pull the view back toward the old
		// target.
		mScroller.forceFinished(true);
		scrollTo(whichScreen * getWidth(), 0);
	}

	private void snapToScreen(int whichScreen) {
		// Clamps the index to the pages that exist: with 4 children, 5 becomes 3 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so 540 px left takes 540 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// Called as the animation starts, on every snap, even one back to the same page.
		mOnViewChangeListener.OnViewChange(whichScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps frames coming until computeScrollOffset reports the animation done.
			postInvalidate();
		}
	}

	private boolean getIsViewScale() {
		return mOnViewChangeListener.getPreviewPlayer().getScaleMode() == PreviewPlayer.SCALE_MODE_VIEW_SCALE;
	}

	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1 by index; each caller runs it only with at least two pointers
		// down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void startScaling(MotionEvent event) {
		mTouchState = TOUCH_STATE_SCALING;
		mStartDistance = spacing(event);
		mIsScaleDone = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (getIsViewScale()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mLastMotionX = mDownX;
			// A down during a snap animation is taken at once, so the touch stops the animation
			// rather than reaching a child.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startScaling(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Restarting from this point makes the first drag step in onTouchEvent small
				// instead of jumping by the slop.
				mLastMotionX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Once this returns true, the child gets a cancel and the rest of the gesture comes to
		// onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getIsViewScale()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = event.getX();
			mLastMotionX = mDownX;
			// A fresh gesture must cross the slop again before it drags.
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startScaling(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCALING) {
				// A zero start spacing, from two fingers on one point, would make the ratio
				// infinite, so it is skipped.
				if (event.getPointerCount() > 1 && !mIsScaleDone && mStartDistance > 0) {
					float ratio = spacing(event) / mStartDistance;
					if (ratio > SCALE_IN_RATIO) {
						mIsScaleDone = true;
						mOnViewChangeListener.scrollLayoutScaleIn();
					} else if (ratio < SCALE_OUT_RATIO) {
						mIsScaleDone = true;
						mOnViewChangeListener.scrollLayoutScaleOut();
					}
				}
			} else {
				if (mTouchState == TOUCH_STATE_REST && Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					// The delta is positive when the finger moves left, which raises scrollX
					// toward the next page: last 500, now 480 gives 20. The cast drops fractions
					// at each step.
					int deltaX = (int) (mLastMotionX - event.getX());
					int maxScroll = (getChildCount() - 1) * getWidth();
					scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScroll)), 0);
				}
				mLastMotionX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap, or a gesture that became a pinch, ends without a snap.
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, so the view goes to the
				// previous page. A fling moves one page from mCurScreen, whatever the drag
				// position.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					// Picks the nearest page: at width 1080, scrollX 1700 gives 2240 / 1080 = 2,
					// and scrollX 1500 gives 2040 / 1080 = 1.
					snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			// Nulled after recycling so the next gesture obtains a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
