package com.elvoro.xenta.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.realplay.PreviewPlayer;

/**
 * One cell of the preview grid (the root of preview_player_item). While attached it polls its
 * channel on the UI thread: the last frame goes to the image, and the channel's status drives the
 * progress (opening), the reconnect view (open failed, stream lost, device offline) and the
 * no-video view (video lost). Taps and double taps go to the touch delegate; while the player
 * zooms this single cell, a pinch scales the picture and a drag pans it.
 */
public class LiveFrameLayout extends RelativeLayout {

	public interface IOnLiveTouchDelegate {
		void liveLayoutDidSingleClick(LiveFrameLayout layout, MotionEvent event);
		void liveLayoutDidDoubleClick(LiveFrameLayout layout, MotionEvent event);
		int getLiveLayoutPosition(LiveFrameLayout layout);
		void liveLayoutOutScale(LiveFrameLayout layout, MotionEvent event);
		PreviewPlayer getPreviewPlayer();
	}

	private static final int REFRESH_INTERVAL = 100;

	private ImageView mLiveImage;
	private TextView mLiveName;
	private View mLiveProgress;
	private View mLiveReconnect;
	private View mLiveNoVideo;
	private View mLiveRecord;

	private Channel mChannel;
	private Bitmap mBitmap;
	private int mLastStatus = -1;
	private Handler mUIHandler;
	private boolean mIsRefreshing = false;
	private IOnLiveTouchDelegate mLiveTouchDelegate;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private float mScale = 1.0f;
	private float mLastX;
	private float mLastY;

	private final Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshLive();
			if (mIsRefreshing) {
				mUIHandler.postDelayed(this, REFRESH_INTERVAL);
			}
		}
	};

	public LiveFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		mUIHandler = new Handler();
		mLiveImage = (ImageView) findViewById(R.id.live_image);
		mLiveName = (TextView) findViewById(R.id.live_name);
		mLiveProgress = findViewById(R.id.live_progress);
		mLiveReconnect = findViewById(R.id.live_reconnect);
		mLiveNoVideo = findViewById(R.id.live_novideo);
		mLiveRecord = findViewById(R.id.live_record);

		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				mLiveTouchDelegate.liveLayoutDidSingleClick(LiveFrameLayout.this, e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mLiveTouchDelegate.liveLayoutDidDoubleClick(LiveFrameLayout.this, e);
				return true;
			}
		});

		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.min(mScale * detector.getScaleFactor(), InfoManager.SHOW_SCALE);
				mLiveImage.setScaleX(mScale);
				mLiveImage.setScaleY(mScale);
				return true;
			}
		});
	}

	public void setChannel(Channel channel) {
		mChannel = channel;
		mLastStatus = -1;
		mLiveName.setText(getResources().getString(R.string.player_live_name,
				channel.getDevice().getDeviceName(), channel.getChannelId() + 1));
	}

	public Channel getChannel() {
		return mChannel;
	}

	/**
	 * An empty cell: no channel, nothing but the dark background.
	 */
	public void setLiveNoView() {
		mChannel = null;
		mLiveName.setText("");
		mLiveProgress.setVisibility(View.GONE);
		mLiveReconnect.setVisibility(View.GONE);
		mLiveNoVideo.setVisibility(View.GONE);
	}

	public View getLiveReconnectView() {
		return mLiveReconnect;
	}

	public View getLiveRecordSinal() {
		return mLiveRecord;
	}

	public void setLiveLayoutTouchDelegate(IOnLiveTouchDelegate delegate) {
		mLiveTouchDelegate = delegate;
	}

	/**
	 * The picture takes the given size; the rest of the cell holds the channel's name.
	 */
	public void updateImageSize(int width, float height) {
		ViewGroup.LayoutParams params = mLiveImage.getLayoutParams();
		params.width = width;
		params.height = (int) height;
		mLiveImage.setLayoutParams(params);
	}

	/**
	 * The focus border is drawn in grids only; a single cell is always the focused one.
	 */
	public void setLiveSelected(boolean isSelected, int row) {
		if (isSelected && row != PreviewPlayer.CHANNEL_ONE_ROW) {
			setForeground(getResources().getDrawable(R.drawable.player_live_selected));
		} else {
			setForeground(null);
		}
	}

	/**
	 * May be called on a device thread.
	 */
	public void setLiveProgressVisiblePost(final boolean isVisible) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mLiveProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Undoes the zoom of the picture and hands touches back to the grid.
	 */
	public void recoverView() {
		mScale = 1.0f;
		mLiveImage.setScaleX(1.0f);
		mLiveImage.setScaleY(1.0f);
		mLiveImage.setTranslationX(0);
		mLiveImage.setTranslationY(0);
		mLiveTouchDelegate.getPreviewPlayer().setScaleMode(PreviewPlayer.SCALE_MODE_CHANGE_CHANNELS);
	}

	/**
	 * Stops the polling and drops the frame.
	 */
	public void clean() {
		mIsRefreshing = false;
		mUIHandler.removeCallbacks(mRefreshRunnable);
		mBitmap = null;
		mLiveImage.setImageBitmap(null);
	}

	private void refreshLive() {
		Channel channel = mChannel;
		if (channel == null) {
			return;
		}
		int status = channel.getStatus();
		if (status != mLastStatus) {
			mLastStatus = status;
			mLiveProgress.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
			mLiveReconnect.setVisibility((status == 3 || status == 5 || status == 11) ? View.VISIBLE : View.GONE);
			mLiveNoVideo.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
		}

		Bitmap bitmap = channel.getIsChannelOpen() ? channel.getBitmap() : null;
		if (bitmap != mBitmap) {
			mBitmap = bitmap;
			mLiveImage.setImageBitmap(bitmap);
		} else if (bitmap != null) {
			mLiveImage.invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsRefreshing = true;
		mUIHandler.removeCallbacks(mRefreshRunnable);
		mUIHandler.post(mRefreshRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		mIsRefreshing = false;
		mUIHandler.removeCallbacks(mRefreshRunnable);
		super.onDetachedFromWindow();
	}

	private boolean getIsViewScale() {
		return mLiveTouchDelegate.getPreviewPlayer().getScaleMode() == PreviewPlayer.SCALE_MODE_VIEW_SCALE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getIsViewScale()) {
			mScaleGestureDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleGestureDetector.isInProgress()) {
					float maxX = mLiveImage.getWidth() * (mScale - 1) / 2;
					float maxY = mLiveImage.getHeight() * (mScale - 1) / 2;
					float x = mLiveImage.getTranslationX() + event.getX() - mLastX;
					float y = mLiveImage.getTranslationY() + event.getY() - mLastY;
					mLiveImage.setTranslationX(Math.max(-maxX, Math.min(x, maxX)));
					mLiveImage.setTranslationY(Math.max(-maxY, Math.min(y, maxY)));
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(keep);
				mLastY = event.getY(keep);
				break;
			case MotionEvent.ACTION_UP:
				// Pinched below its own size: the zoom ends.
				if (mScale < 1.0f) {
					mLiveTouchDelegate.liveLayoutOutScale(this, event);
				}
				break;
			}
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
