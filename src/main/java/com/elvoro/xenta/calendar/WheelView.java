package com.elvoro.xenta.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. The current item sits in the middle band with two
 * items shown above and below it. Dragging moves the items; a fling keeps them going until the
 * scroller stops. When the wheel comes to rest it snaps onto the nearest item and the scrolling
 * listeners are told. Indices, not values, are what get/setCurrentItem use.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int FLING_STEP_MS = 16;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mIsCyclic = false;

	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint mItemPaint;
	private Paint mCurrentPaint;
	private Paint mBandPaint;
	private int mItemHeight;

	/** Pixel offset of the items from their rest position while dragging or flinging. */
	private int mScrollingOffset = 0;
	private boolean mIsScrollingPerformed = false;
	private float mLastTouchY;
	private float mDownY;
	private int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int mLastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());

		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(Color.parseColor("#888888"));

		mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setFakeBoldText(true);
		mCurrentPaint.setColor(Color.parseColor("#1A1A1A"));

		mBandPaint = new Paint();
		mBandPaint.setColor(Color.parseColor("#BFE0F7"));

		mItemHeight = (int) (textSize * 2);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	/**
	 * Keeps the current index, clamped to the new item count, so a day wheel stays on its day
	 * when the month changes to a shorter one where possible.
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		mScrollingOffset = 0;
		if (mCurrentItem >= mAdapter.getItemsCount()) {
			mCurrentItem = mAdapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter wraps round on a cyclic wheel and is clamped to the ends
	 * otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = mAdapter.getItemsCount();
		if (mIsCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != mCurrentItem) {
			mCurrentItem = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter.getMaximumLength();
		int wantedWidth = (int) (mItemPaint.measureText("0") * (maxLength + 2))
				+ getPaddingLeft() + getPaddingRight();
		int wantedHeight = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	/**
	 * Item index at a distance from the current one, or -1 when a non-cyclic wheel has none.
	 */
	private int getIndexAt(int distance) {
		int count = mAdapter.getItemsCount();
		int index = mCurrentItem + distance;
		if (mIsCyclic) {
			return ((index % count) + count) % count;
		}
		return (index < 0 || index >= count) ? -1 : index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;

		canvas.drawRect(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mBandPaint);

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int distance = -half; distance <= half; distance++) {
			int index = getIndexAt(distance);
			if (index < 0) {
				continue;
			}
			String text = mAdapter.getItem(index);
			float itemCenter = centerY + distance * mItemHeight + mScrollingOffset;
			float baseline = itemCenter - (mItemPaint.descent() + mItemPaint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, distance == 0 ? mCurrentPaint : mItemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mScroller.forceFinished(true);
			removeCallbacks(mFlingRunnable);
			mDownY = event.getY();
			mLastTouchY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mIsScrollingPerformed && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mIsScrollingPerformed = true;
				notifyScrollingStarted();
			}
			if (mIsScrollingPerformed) {
				doScroll((int) (event.getY() - mLastTouchY));
				mLastTouchY = event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mIsScrollingPerformed
					&& Math.abs(velocityY) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(mFlingRunnable, FLING_STEP_MS);
			} else {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (more && !mScroller.isFinished()) {
				postDelayed(this, FLING_STEP_MS);
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Moves the items by delta pixels; every whole item height passed changes the current index
	 * (down shows earlier items). A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		mScrollingOffset += delta;
		int count = mAdapter.getItemsCount();
		int steps = mScrollingOffset / mItemHeight;
		int index = mCurrentItem - steps;
		if (mIsCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0) {
			index = 0;
			steps = mCurrentItem;
			mScrollingOffset = Math.min(mScrollingOffset, steps * mItemHeight);
		} else if (index >= count) {
			index = count - 1;
			steps = mCurrentItem - index;
			mScrollingOffset = Math.max(mScrollingOffset, steps * mItemHeight);
		}
		mScrollingOffset -= steps * mItemHeight;
		mCurrentItem = index;
		invalidate();
	}

	/**
	 * Snaps onto the nearest item and tells the listeners, if the wheel was moved.
	 */
	private void finishScrolling() {
		if (mScrollingOffset > mItemHeight / 2) {
			doScroll(mItemHeight - mScrollingOffset);
		} else if (mScrollingOffset < -mItemHeight / 2) {
			doScroll(-mItemHeight - mScrollingOffset);
		}
		mScrollingOffset = 0;
		invalidate();
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			notifyScrollingFinished();
		}
	}
}
