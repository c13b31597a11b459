/*
 * A bit-rate label view that inflates its own layout and, while polling is open, runs a background
 * thread that loops every three seconds. In each pass the thread asks the delegate to refresh,
 * turns mTotalBitRate into a kbps string, and sends it to a handler that sets the label text.
 * setIsGetBitRateOpen starts the thread or clears the flag that ends its loop. The delegate must
 * be set before polling is opened, because the loop calls it without a null check.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.realplay.PlayerPreviewFragment;

import java.text.DecimalFormat;

public class BitRateBar extends RelativeLayout {
	private final static String TAG = "BitRateBar";

	private TextView mBitRateText;
	private float mTotalBitRate = 0;
	private BitHandle mHandler;
	private Thread mTimeThread;
	private GetBitRateRunnable mGetBitRateRunnable; 
	private Boolean mIsGetBitRateOpen = false;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private IBitRateDelegate mBitRateDelegate;
	
	public BitRateBar(Context context) {
		super(context);
		mContext = context;
		findViews();
	}

	public BitRateBar(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		mContext = context;
		findViews();
	}

	public void findViews() {
		// The handler is bound to the thread that constructs the view, so label updates run there
		// rather than on the polling thread.
		mHandler = new BitHandle();
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout pBitrateLayout =  (RelativeLayout) mLayoutInflater.inflate(R.layout.liveview_bitrate_bar , null , false);
		RelativeLayout.LayoutParams pLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(pBitrateLayout , pLp);
		mBitRateText = (TextView) pBitrateLayout.findViewById(R.id.preview_bitrate_bar_text);
		mGetBitRateRunnable = new GetBitRateRunnable();
	}
	
	public void setBitRateDelegate(PlayerPreviewFragment playerPreviewFragment){
		mBitRateDelegate = playerPreviewFragment;
	}

	public float getTotalBitRate() {
		return mTotalBitRate;
	}

	/**
	 * The long value is stored as a float and read by the polling loop on its next pass.
	 */
	public void setTotalBitRate(long totalBitRate) {
		mTotalBitRate = totalBitRate;
	}
	
	public Boolean getIsGetBitRateOpen(){
		return mIsGetBitRateOpen;
	}
	
	public void setIsGetBitRateOpen(Boolean isOpen){
		// Locking on the runnable makes opening idempotent: a second open while already open
		// returns early, so only one polling thread is started. Closing only clears the flag, and
		// the loop ends after its current sleep finishes.
		synchronized (mGetBitRateRunnable) {
			if(isOpen){
				if(getIsGetBitRateOpen()){
					return;
				}
				mIsGetBitRateOpen = true;
				mTimeThread = new Thread(mGetBitRateRunnable);
				mTimeThread.start();
			}else{
				mIsGetBitRateOpen = false;
			}
			mIsGetBitRateOpen = isOpen;
		}
	}

	public TextView getBitRateText() {
		return mBitRateText;
	}

	class GetBitRateRunnable implements Runnable{

		@Override
		public void run() {
			try {
				synchronized (mIsGetBitRateOpen) {
					while(mIsGetBitRateOpen){
						mBitRateDelegate.setBitRateDelegate();
						String pLable = getResources().getString(R.string.preview_bitrate_lable);
						DecimalFormat pDecimalFormat = new DecimalFormat("0.00");
						// Bytes over the 3 s interval to kbps.
						String pBitRate = pDecimalFormat.format(mTotalBitRate / 3 / 1024 * 8);
						String pFinalString = pLable + " " + pBitRate + " kbps";
						// The handler ignores the message code and uses only obj as the label
						// text.
						mHandler.sendMessage(mHandler.obtainMessage( 100 , pFinalString ));
						Thread.sleep(3000);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public class BitHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			mBitRateText.setText(string);
		}
	}
	
	public interface IBitRateDelegate {
		public void setBitRateDelegate();
	}
}
