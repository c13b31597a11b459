/*
 * A single click listener handles all thirteen buttons: it switches on the view id, restarts the
 * player's hide timer first and then forwards the tap. The player is looked up on every use
 * through the activity, player fragment and preview fragment rather than kept. Toggle buttons read
 * their selected state back from the player after each call instead of flipping it themselves. The
 * quality and layout choice rows share one rule: opening either closes the other.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;
import com.elvoro.xenta.realplay.PreviewPlayer;

/**
 * The toolbar laid over the picture in landscape, where the portrait toolbar is hidden. Each
 * button calls its ILandscapeToolBar method on the preview player, which runs the portrait
 * twin's action. Quality and layout also open a row of their own choices (clear / fluent and
 * 4 / 9 / 16). Every tap restarts the player's hide timer.
 */
public class LandscapeToolBar extends LinearLayout {

	/**
	 * These are called on PreviewPlayer by the listener below; none returns a value, so the bar
	 * reads the resulting state back through the player's getters.
	 */
	public interface ILandscapeToolBar {
		void landscapeCaptureClick();
		void landscapePTZClick();
		void landscapeStopAllClick();
		void landscapeStopCurClick();
		void landscapeRecordClick();
		void landscapeSoundClick();
		void landscapeQualityClick();
		void landscapeChChooseClick();
		void landscapeClearClick();
		void landscapeFluentClick();
		void landscapeFourChClick();
		void landscapeNineChClick();
		void landscapeSixteenChClick();
	}

	/**
	 * Kept only to reach the preview player, which is fetched again for each tap.
	 */
	private MainActivity mActivity;
	private View mQualityRow;
	private View mChChooseRow;
	private View mStopAllButton;
	private View mStopCurButton;
	private View mRecordButton;
	private View mSoundButton;
	private View mClearButton;
	private View mFluentButton;

	public LandscapeToolBar(Context context, MainActivity activity) {
		super(context);
		mActivity = activity;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.parseColor("#A0101418"));
		// Inflating with attach true puts the buttons inside this layout, so findViews and
		// setListener have to run after this line.
		LayoutInflater.from(context).inflate(R.layout.landscape_toolbar, this, true);
		findViews();
		setListener();
	}

	/**
	 * Looked up on use: the player creates this bar before the preview fragment holds the player.
	 */
	private PreviewPlayer getPreviewPlayer() {
		return mActivity.getPlayerFragment().getPreviewFragment().getPreviewPlayer();
	}

	private void findViews() {
		mQualityRow = findViewById(R.id.landscape_quality_row);
		mChChooseRow = findViewById(R.id.landscape_chchoose_row);
		mStopAllButton = findViewById(R.id.landscape_stop_all);
		mStopCurButton = findViewById(R.id.landscape_stop_cur);
		mRecordButton = findViewById(R.id.landscape_record);
		mSoundButton = findViewById(R.id.landscape_sound);
		mClearButton = findViewById(R.id.landscape_clear);
		mFluentButton = findViewById(R.id.landscape_fluent);
	}

	private void setListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PreviewPlayer player = getPreviewPlayer();
				// The timer restarts before any action, so even a tap that only closes a choice
				// row counts as activity.
				player.setTimerReStart();
				switch (view.getId()) {
				case R.id.landscape_capture:
					player.landscapeCaptureClick();
					break;
				case R.id.landscape_ptz:
					player.landscapePTZClick();
					break;
				case R.id.landscape_stop_all:
					player.landscapeStopAllClick();
					break;
				case R.id.landscape_stop_cur:
					player.landscapeStopCurClick();
					break;
				case R.id.landscape_record:
					player.landscapeRecordClick();
					// The highlight follows whatever state the player ends in after the click, not
					// a local toggle.
					mRecordButton.setSelected(player.getIsRecord());
					break;
				case R.id.landscape_sound:
					player.landscapeSoundClick();
					mSoundButton.setSelected(player.getIsSoundOn());
					break;
				case R.id.landscape_quality:
					// The other row is closed first, so at most one choice row shows; tapping
					// quality again only closes its row and does not call the player.
					mChChooseRow.setVisibility(View.GONE);
					if (mQualityRow.getVisibility() == View.VISIBLE) {
						mQualityRow.setVisibility(View.GONE);
					} else {
						mQualityRow.setVisibility(View.VISIBLE);
						player.landscapeQualityClick();
						// Opening the row highlights the stream the player currently has selected.
						updatePreviewStreamSel();
					}
					break;
				case R.id.landscape_chchoose:
					mQualityRow.setVisibility(View.GONE);
					if (mChChooseRow.getVisibility() == View.VISIBLE) {
						mChChooseRow.setVisibility(View.GONE);
					} else {
						mChChooseRow.setVisibility(View.VISIBLE);
						player.landscapeChChooseClick();
					}
					break;
				case R.id.landscape_clear:
					player.landscapeClearClick();
					// The highlight is reread from getStreamSel after the switch rather than set
					// directly here.
					updatePreviewStreamSel();
					break;
				case R.id.landscape_fluent:
					player.landscapeFluentClick();
					updatePreviewStreamSel();
					break;
				case R.id.landscape_four:
					player.landscapeFourChClick();
					break;
				case R.id.landscape_nine:
					player.landscapeNineChClick();
					break;
				case R.id.landscape_sixteen:
					player.landscapeSixteenChClick();
					break;
				}
			}
		};
		// Every id here needs a view in landscape_toolbar and a case in the switch above; if
		// findViewById finds no view, this loop throws.
		int[] ids = { R.id.landscape_capture, R.id.landscape_ptz, R.id.landscape_stop_all,
				R.id.landscape_stop_cur, R.id.landscape_record, R.id.landscape_sound,
				R.id.landscape_quality, R.id.landscape_chchoose, R.id.landscape_clear,
				R.id.landscape_fluent, R.id.landscape_four, R.id.landscape_nine,
				R.id.landscape_sixteen };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * Brings the buttons in line with the player when the screen turns to landscape.
	 */
	public void initLandscapeBar() {
		// Both rows start closed and every toggle button is set from the player's current flags.
		PreviewPlayer player = getPreviewPlayer();
		mQualityRow.setVisibility(View.GONE);
		mChChooseRow.setVisibility(View.GONE);
		mStopAllButton.setSelected(player.getIsAllStop());
		mStopCurButton.setSelected(player.getIsCurStop());
		mRecordButton.setSelected(player.getIsRecord());
		mSoundButton.setSelected(player.getIsSoundOn());
		updatePreviewStreamSel();
	}

	public View getRecordButton() {
		return mRecordButton;
	}

	public View getStopAllButton() {
		return mStopAllButton;
	}

	public View getStopCurButton() {
		return mStopCurButton;
	}

	/**
	 * Highlights the stream the player has selected (0 fluent, 2 clear).
	 */
	public void updatePreviewStreamSel() {
		// Only 0 and 2 light a button; any other value, such as 1, leaves both unselected.
		int streamSel = getPreviewPlayer().getStreamSel();
		mFluentButton.setSelected(streamSel == 0);
		mClearButton.setSelected(streamSel == 2);
	}
}
