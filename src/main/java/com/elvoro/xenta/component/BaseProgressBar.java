/*
 * Wraps an overlay that already exists in MainActivity's layout, so it must be constructed after
 * the activity has set its content view. The overlay has two modes: a description with an animated
 * progress image, or a selectable list of UIDs fed through BasePorgressUIDListAdapter.
 * setVisibility raises the overlay, starts or stops the animation, and records whether it is
 * shown. The touch listener reads that flag to decide whether touches are consumed.
 */
package com.elvoro.xenta.component;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

import java.util.ArrayList;

public class BaseProgressBar {
	private RelativeLayout mProgressBarLayout;
	private RelativeLayout mProgressBarContainer;
	private RelativeLayout mProgressBarDesLayout;
	private LinearLayout mProgressBarListLayout;
	private TextView mProgressBarDesTextView;
	private ImageView mProgressBarImage;
	/**
	 * Set only by setVisibility and read by the touch listener.
	 */
	private Boolean mIsProgressBarVisible = false;
	private AlwaysMarqueeTextView mUIDListHint;
	private ListView mUIDListView;
	private BasePorgressUIDListAdapter mBasePorgressUIDListAdapter;
	private MainActivity mBaseActivity;
	
	public BaseProgressBar(MainActivity baseActivity) {
		mBaseActivity = baseActivity;
		// findViews must come first because setListener attaches to mProgressBarLayout, which
		// findViews assigns.
		findViews();
		setListener();
	}
	
	public void findViews(){
		mProgressBarLayout = (RelativeLayout) mBaseActivity.findViewById(R.id.base_activity_progressbar_layout);
		mProgressBarContainer = (RelativeLayout) mBaseActivity.findViewById(R.id.base_progress_container);
		mProgressBarDesLayout = (RelativeLayout) mBaseActivity.findViewById(R.id.base_progress_description_layout);
		mProgressBarListLayout = (LinearLayout) mBaseActivity.findViewById(R.id.base_progress_uid_list_layout);
		mProgressBarDesTextView = (TextView) mBaseActivity.findViewById(R.id.base_progress_description);
		mProgressBarImage = (ImageView) mBaseActivity.findViewById(R.id.base_progressbar_image);
		mUIDListView = (ListView) mBaseActivity.findViewById(R.id.base_email_uid_listview);
		mUIDListHint = (AlwaysMarqueeTextView) mBaseActivity.findViewById(R.id.base_email_uid_hint);
		mBasePorgressUIDListAdapter = new BasePorgressUIDListAdapter(mBaseActivity);
		mUIDListView.setAdapter(mBasePorgressUIDListAdapter);
		mUIDListHint.setText(R.string.deviceconfig_deviceinfo_uid_sel_hint);
		// setVisibility later casts this background to AnimationDrawable, so the resource must be
		// an animation list.
		mProgressBarImage.setBackgroundResource(R.anim.progresss_animation);
	}
	
	public RelativeLayout getProgressBarLayout(){
		return mProgressBarLayout;
	}
	
	public RelativeLayout getProgressBarContainer(){
		return mProgressBarContainer;
	}
	
	public TextView getProgressBarDesText(){
		return mProgressBarDesTextView;
	}
	
	public ImageView getProgressBarImage(){
		return mProgressBarImage;
	}
	
	public Boolean getIsProgressBarVisible(){
		return mIsProgressBarVisible;
	}
	
	public ListView getProgressUIDListView() {
		return mUIDListView;
	}
	
	public void setSelPos(int position) {
		mBasePorgressUIDListAdapter.setSelPos(position);
	}
	
	public int getSelPos() {
		return mBasePorgressUIDListAdapter.getSelPos();
	}
	
	public void setProgressBarDesText(int resid){
		mProgressBarDesTextView.setText(resid);
	}
	
	public void setProgressBarDesText(String progressDeString){
		mProgressBarDesTextView.setText(progressDeString);
	}
	
	public void setProgressBarContainerBg(int resid){
		mProgressBarContainer.setBackgroundResource(resid);
	}
	
	private void setListener(){
		// Swallow touches while the progress bar is shown.
		mProgressBarLayout.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning false while the overlay is hidden lets the touch event pass on to other
			// views.
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return mIsProgressBarVisible;
			}
		});
	}
	
	public void showProgressBarMode() {
		mProgressBarDesLayout.setVisibility(View.VISIBLE);
		mProgressBarListLayout.setVisibility(View.GONE);
	}
	
	public void showUIDListMode() {
		mProgressBarDesLayout.setVisibility(View.GONE);
		mProgressBarListLayout.setVisibility(View.VISIBLE);
		// Selection is cleared each time the list is shown, so no highlight carries over from an
		// earlier session.
		setSelPos(-1);
	}
	
	public void setUIDListData(ArrayList<String> uidList) {
		mBasePorgressUIDListAdapter.setUIDdata(uidList);
	}
	
	public void setVisibility(int visible){
		// Runs for any argument, so the overlay is drawn above its siblings in the main container
		// even when it is being hidden.
		mBaseActivity.getMainContainer().bringChildToFront(mProgressBarLayout);
		// Values other than the three View constants only bring the overlay to front, changing
		// neither visibility nor the flag.
		switch(visible){
		case View.VISIBLE:
			mProgressBarLayout.setVisibility(View.VISIBLE);
			((AnimationDrawable)mProgressBarImage.getBackground()).start();
			mIsProgressBarVisible = true;
			break;
		case View.INVISIBLE:
			mProgressBarLayout.setVisibility(View.INVISIBLE);
			((AnimationDrawable)mProgressBarImage.getBackground()).stop();
			mIsProgressBarVisible = false;
			break;
		case View.GONE:
			mProgressBarLayout.setVisibility(View.GONE);
			((AnimationDrawable)mProgressBarImage.getBackground()).stop();
			mIsProgressBarVisible = false;
			break;
		}
	}
}
