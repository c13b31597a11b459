package com.elvoro.xenta.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elvoro.xenta.R;

/**
 * The "page x / N" label shown over the picture in landscape, where the dots are hidden.
 */
public class LandsacapePageindicator extends TextView {

	public LandsacapePageindicator(Context context) {
		super(context);
	}

	public void initLandsacapePageindicator() {
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.parseColor("#A0202830"));
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
	}

	public void refreshLandscapePageindicator(int pageCount, int curPage) {
		setText(getResources().getString(R.string.player_landscape_page, curPage + 1, pageCount));
	}
}
