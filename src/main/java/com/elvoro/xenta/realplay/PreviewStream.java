/*
 * Drives the stream-quality panel of the live preview toolbar. It binds the panel's views from the
 * activity and wires their click and touch listeners. It also slides the panel in and out with 300
 * ms animations. Each option click first compares the preview player's current selection, then
 * passes the new index to setChannelStream, which pushes it into the player and recolors the
 * options, and then calls streamChangeClick on the player. refreshSelStream works the other way,
 * reading the selection back from the player's focused channel. The player is looked up through
 * the activity on every use, so each entry point handles it being absent.
 */
package com.elvoro.xenta.realplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.devicemanager.Channel;
import com.elvoro.xenta.devicemanager.Device;

/**
 * Registered as the custom selection view's delegate in initPreviewStrem, before that view is
 * initialised.
 */
public class PreviewStream implements PreviewCustomSelView.ICustomDelegate{

    private static String TAG = "PreviewStream";
    private MainActivity mActivity;

    private PreviewCustomSelView mPreviewCustomSelView;

    private RelativeLayout mStreamControlFrame;
    private LinearLayout mToolbarStreamContainer;
    private RelativeLayout mStreamNavigationBar;
    private RelativeLayout mToolLeftButton;
    private RelativeLayout mToolRightButton;
    private TextView mToolTitle;
    private LinearLayout mStreamParentLayout;
    private RelativeLayout mFluentLayout;
    private ImageView mFluentIcon;
    private TextView mFluentText;
    private RelativeLayout mBalanceLayout;
    private ImageView mBalanceIcon;
    private TextView mBalanceText;
    private RelativeLayout mClearLayout;
    private ImageView mClearIcon;
    private TextView mClearText;

    /**
     * Channel whose stored selection the option clicks compare against. Only refreshSelStream sets
     * it, so it stays null until a focused channel is found, and until then the option clicks only
     * log.
     */
    private Channel mChannel;

    /**
     * True from the start of the show animation until the hide animation ends.
     * StreamFoldButtonClick acts only while it is true.
     */
    private Boolean mIsStreamLayoutShow = false;
    /**
     * Last index accepted by setChannelStream: 0 highlights fluent, 1 balance, 2 clear, and 3
     * highlights none. It is not updated when no player was available.
     */
    private int mStreamSel = 0;


    /**
     * The activity's layout must already hold these ids, because findViews dereferences the
     * navigation bar right after looking it up.
     */
    public PreviewStream(MainActivity activity){
        super();
        mActivity = activity;
        findViews();
        setListener();
    }

    public void findViews(){
        mToolbarStreamContainer = (LinearLayout) mActivity.findViewById(R.id.player_preview_toolbar_stream_layout);
        mStreamNavigationBar = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_stream_navigation);
        // These lookups search inside the stream navigation bar, so they resolve to this bar's own
        // fold, right and title views.
        mToolLeftButton = (RelativeLayout) mStreamNavigationBar.findViewById(R.id.preivew_toolbar_fold_layout);
        mToolRightButton = (RelativeLayout) mStreamNavigationBar.findViewById(R.id.preivew_toolbar_right_layout);
        mToolRightButton.setVisibility(View.VISIBLE);
        mToolTitle = (TextView) mStreamNavigationBar.findViewById(R.id.preivew_toolbar_title);
        mToolTitle.setText(R.string.preview_toolbar_stream_title);

        mStreamControlFrame = (RelativeLayout)mActivity.findViewById(R.id.mainstream_frame);

        mStreamParentLayout = (LinearLayout) mActivity.findViewById(R.id.preview_toolbar_stream_parent_layout);
        mFluentLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_stream_fluent_layout);
        mFluentIcon = (ImageView)mActivity.findViewById(R.id.preview_toolbar_stream_fluent_imag);
        mFluentText = (TextView) mActivity.findViewById(R.id.preview_toolbar_stream_fluent_text);
        mBalanceLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_stream_balance_layout);
        mBalanceIcon = (ImageView)mActivity.findViewById(R.id.preview_toolbar_stream_balance_icon);
        mBalanceText = (TextView) mActivity.findViewById(R.id.preview_toolbar_stream_balance_text);
        mClearLayout = (RelativeLayout) mActivity.findViewById(R.id.preview_toolbar_stream_clear_layout);
        mClearIcon = (ImageView)mActivity.findViewById(R.id.preview_toolbar_stream_clear_icon);
        mClearText = (TextView) mActivity.findViewById(R.id.preview_toolbar_stream_clear_text);

        // Created eagerly here; getPreviewCustomSelView recreates it only if it is null.
        mPreviewCustomSelView = new PreviewCustomSelView(mActivity);

    }

    /**
     * Forces the fluent selection first so the player and highlight start from a known state.
     * refreshSelStream then replaces it with the focused channel's own selection if such a channel
     * exists.
     */
    public void initPreviewStrem(){
        setChannelStream(0);

        mPreviewCustomSelView.setCustomDelegate(this);
        mPreviewCustomSelView.initCustomView();

        refreshSelStream();
    }

    /**
     * Without a player or a focused channel, mChannel and the highlight keep whatever they held
     * before.
     */
    public void refreshSelStream() {
        if(getPreviewPlayer() == null){
            Log.e(TAG, "getPreviewPlayer is null!!");
        } else{
            Channel channel = this.getPreviewPlayer().getFouPositionChannel();
            if (channel != null) {
                setControlChannel(channel);
                // A stored selection outside 0 to 3 leaves both the player's selection and the
                // highlight unchanged.
                if(mChannel.getStreamSel() == 0){
                    setChannelStream(0);
                } else if(1 == mChannel.getStreamSel()){
                    setChannelStream(1);
                } else if(2 == mChannel.getStreamSel()){
                    setChannelStream(2);
                } else if(3 == mChannel.getStreamSel()){
                    setChannelStream(3);
                }

                // The balance option appears only for devices that report I-frame support, and the
                // row's weight sum drops from 4 to 3 when it is removed. A null device leaves the
                // balance visibility as it was.
                Device device = mChannel.getDevice();
                if (device != null) {
                    if(device.getIsSupIFrame()) {
                        mBalanceLayout.setVisibility(View.VISIBLE);
                        mStreamParentLayout.setWeightSum(4);
                    } else {
                        mBalanceLayout.setVisibility(View.GONE);
                        mStreamParentLayout.setWeightSum(3);
                    }
                }
            }
        }
    }

    @Override
    public void confirmButtonClick() {

    }

    @Override
    public void cancelButtonClick() {

    }

    /**
     * Does nothing when the player is already on 2. isSameStream is read from the channel before
     * setChannelStream runs, so changing the player's selection cannot affect it. Example: player
     * on 0 and channel on 1 gives setChannelStream(2), then streamChangeClick(true).
     */
    public void clearButtonClick(){
        if(getPreviewPlayer() == null || getControlChannel() == null){
            Log.e(TAG, "getPreviewPlayer is null!");
        } else {
            if(2 != this.getPreviewPlayer().getStreamSel()) {
                Boolean isSameStream = false;
                if(1 == this.getControlChannel().getStreamSel()){
                    isSameStream = true;
                }
                setChannelStream(2);
                getPreviewPlayer().streamChangeClick(isSameStream);
            }
        }
    }

    /**
     * Mirrors clearButtonClick for index 1. Here a channel stored on 2 counts as the same stream.
     * Example: player on 2 and channel on 2 gives setChannelStream(1), then
     * streamChangeClick(true).
     */
    public void balanceButtonClick() {
        if(getPreviewPlayer() == null || getControlChannel() == null) {
            Log.e(TAG, "getPreviewPlayer is null!");
        }else {
            if(1 != this.getPreviewPlayer().getStreamSel()) {
                Boolean isSameStream = false;
                if(2 == this.getControlChannel().getStreamSel()){
                    isSameStream = true;
                }
                setChannelStream(1);
                getPreviewPlayer().streamChangeClick(isSameStream);
            }
        }
    }

    /**
     * Needs only the player, not a control channel, so it works before refreshSelStream has found
     * one.
     */
    public void customButtonClick() {
        if(getPreviewPlayer() == null){
            Log.e(TAG, "getPreviewPlayer is null!");
        } else {
            this.getPreviewPlayer().customClick();
        }
    }

    /**
     * Mirrors the other option clicks for index 0. Example: player on 1 and channel on 0 gives
     * setChannelStream(0), then streamChangeClick(true). With player on 1 and channel on 2, it
     * passes false instead.
     */
    public void fluentButtonClick(){
        if(getPreviewPlayer() == null || getControlChannel() == null){
            Log.e(TAG, "getPreviewPlayer is null!");
        }else {
            int playerStreamSel = this.getPreviewPlayer().getStreamSel();
            if(playerStreamSel != 0) {
                Boolean isSameStream = false;
                if(0 == this.getControlChannel().getStreamSel()){
                    isSameStream = true;
                }
                setChannelStream(0);
                getPreviewPlayer().streamChangeClick(isSameStream);
            }
        }
    }

    /**
     * Each branch sets all three options together, so exactly one option is highlighted for 0 to
     * 2, and none for 3. Other values still reach the player and mStreamSel but leave the colours
     * as they were.
     */
    public void setChannelStream(int streamSel) {
        if(getPreviewPlayer() == null) {
            Log.e(TAG, "getPreviewPlayer is null!");
        } else {
            this.getPreviewPlayer().setStreamSel(streamSel);
            mStreamSel = streamSel;
            if (streamSel == 0) {
                mFluentText.setTextColor(mActivity.getResources().getColor(R.color.light_blue));
                mBalanceText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mClearText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mFluentLayout.setSelected(true);
                mBalanceLayout.setSelected(false);
                mClearLayout.setSelected(false);
            } else if (1 == streamSel) {
                mFluentText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mBalanceText.setTextColor(mActivity.getResources().getColor(R.color.light_blue));
                mClearText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mFluentLayout.setSelected(false);
                mBalanceLayout.setSelected(true);
                mClearLayout.setSelected(false);
            } else if (2 == streamSel) {
                mFluentText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mBalanceText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mClearText.setTextColor(mActivity.getResources().getColor(R.color.light_blue));
                mFluentLayout.setSelected(false);
                mBalanceLayout.setSelected(false);
                mClearLayout.setSelected(true);
            } else if (3 == streamSel) {
                mFluentText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mBalanceText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mClearText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mFluentLayout.setSelected(false);
                mBalanceLayout.setSelected(false);
                mClearLayout.setSelected(false);
            }
        }
    }

    public void setControlChannel(Channel channel){
        mChannel = channel;
    }

    public Channel getControlChannel(){
        return mChannel;
    }

    /**
     * Any exception along the activity, fragment and player chain is caught and turned into null.
     * Callers call this repeatedly, and each call repeats the lookup.
     */
    public PreviewPlayer getPreviewPlayer(){

        PreviewPlayer previewPlayer = null;
        try{
            previewPlayer = mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
        } catch (Exception e){
            Log.e(TAG, "getPreviewPlayer is null!");
        }

        return previewPlayer;
    }


    public void setListener() {

        // A tap anywhere on the bar folds the panel. The right button has its own listener, so its
        // taps go to customButtonClick instead.
        mStreamNavigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StreamFoldButtonClick();

            }
        });

        mToolRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customButtonClick();
            }
        });

        // The down coordinates live in the anonymous listener, so they survive from ACTION_DOWN
        // until the matching ACTION_UP. Returning true claims the gesture, so the UP event is
        // delivered here.
        mStreamControlFrame.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0, downY = 0, upX = 0, upY = 0;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        Log.e(TAG, "upX" + upX + "downX" + downX + "upY" + upY + "downY" + downY);
                        // A tap (little movement) toggles the landscape controls
                        if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                            PreviewPlayer previewPlayer = getPreviewPlayer();
                            if (previewPlayer != null) {
                                previewPlayer.landscapeViewsShowControl();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // Consumes every touch on the panel so touches do not fall through to the views beneath
        // it.
        mToolbarStreamContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        mFluentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fluentButtonClick();
            }
        });

        mBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                balanceButtonClick();
            }
        });

        mClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearButtonClick();
            }
        });

    }

    public void StreamFoldButtonClick(){
        if(mIsStreamLayoutShow) {
            hideStreamLayout();
        }
    }


    /**
     * Refreshes before showing so the correct option is highlighted as the panel appears. The flag
     * is set immediately, not at the animation's end.
     */
    public void showStreamChooseLayout() {
        refreshSelStream();
        mIsStreamLayoutShow = true;

        AnimatorSet bouncer = new AnimatorSet();

        // The layout bottom is read before the animation, so y runs from that edge to 0. Example:
        // a container laid out at top 0 with height 120 animates y from 120 to 0.
        int translateFrom = mToolbarStreamContainer.getBottom();

        mToolbarStreamContainer.setVisibility(View.VISIBLE);

        ObjectAnimator ptzAnimator = ObjectAnimator.ofFloat(mToolbarStreamContainer, "y",
                translateFrom, 0);

        ptzAnimator.setDuration(300);
        ptzAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the slide finishes, the player is notified, and the selection is refreshed
                // again in case the notification changed it.
                if(getPreviewPlayer() != null){
                    getPreviewPlayer().streamButtonClick();
                    refreshSelStream();
                }

            }
        });

        bouncer.play(ptzAnimator);
        bouncer.start();
    }

    public void hideStreamLayout() {
        AnimatorSet bouncer = new AnimatorSet();

        // getBottom is the layout position, unaffected by the y animation, so hiding reverses the
        // show path. Example: the same container goes from 0 back to 120.
        int translateFrom = mToolbarStreamContainer.getBottom();

        ObjectAnimator ptzAnimator = ObjectAnimator.ofFloat(mToolbarStreamContainer, "y",
                0, translateFrom);

        ptzAnimator.setDuration(300);
        ptzAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the container's layout space, so getBottom stays the same for
                // the next show.
                mToolbarStreamContainer.setVisibility(View.INVISIBLE);
                mIsStreamLayoutShow = false;
                // Hands back to the player as the PTZ fold does, unless a layout change that
                // folded the panel has already left the single view.
                if (getPreviewPlayer() != null
                        && getPreviewPlayer().getChChooseMode() == PreviewPlayer.CHANNEL_CHOOSE_ONE) {
                    getPreviewPlayer().streamFoldButtonClick();
                }
            }
        });

        bouncer.play(ptzAnimator);
        bouncer.start();

    }

    public LinearLayout getToolbarStreamContainer() {
        return mToolbarStreamContainer;
    }

    public Boolean getIsStreamLayoutShow() {
        return mIsStreamLayoutShow;
    }

    public void setIsStreamLayoutShow(Boolean isStreamOpen) {
        mIsStreamLayoutShow = isStreamOpen;
    }

    public PreviewCustomSelView getPreviewCustomSelView(){
        if(mPreviewCustomSelView == null){
            mPreviewCustomSelView = new PreviewCustomSelView(mActivity);
        }
        return mPreviewCustomSelView;
    }

    /**
     * Replaces the frame's layout params with fresh ones of full width, so any RelativeLayout
     * rules set earlier on the frame are dropped.
     */
    public void setStreamControlHeight(int pixels) {
        RelativeLayout.LayoutParams ptzShowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels);
        mStreamControlFrame.setLayoutParams(ptzShowLayoutParams);
    }

    public LinearLayout getStreamParentLayout(){
        return mStreamParentLayout;
    }

    /**
     * Returns the cached index, which can differ from the player's selection if setChannelStream
     * ran while no player existed.
     */
    public int getStreamSel(){
        return mStreamSel;
    }



}
