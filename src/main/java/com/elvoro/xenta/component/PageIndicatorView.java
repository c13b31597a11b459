package com.elvoro.xenta.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elvoro.xenta.R;

/**
 * One dot of the preview's page indicator. The current page's dot is larger and carries its
 * page number; the others are plain small dots.
 */
public class PageIndicatorView extends TextView {

	public PageIndicatorView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		setTextColor(Color.parseColor("#102030"));
		float density = context.getResources().getDisplayMetrics().density;
		setWidth((int) (20 * density));
		setHeight((int) (16 * density));
		setPadding(0, 0, 0, 0);
		setToOtherPageSatus();
	}

	public void setToCurPageStatus(int pageNumber) {
		setBackgroundResource(R.drawable.player_dot_cur);
		setText(String.valueOf(pageNumber));
	}

	public void setToOtherPageSatus() {
		setBackgroundResource(R.drawable.player_dot_other);
		setText("");
	}
}
