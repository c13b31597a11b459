/*
 * A single-line text view that turns on marquee scrolling from every constructor and always
 * reports itself as focused, so its text scrolls even when the user has not selected it.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
		setInit();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInit();
	}
	
	public void setInit(){
		setSingleLine();  
		setEllipsize(TextUtils.TruncateAt.MARQUEE);  
		// A repeat limit of -1 makes the marquee repeat indefinitely instead of stopping after a
		// fixed count.
		setMarqueeRepeatLimit(-1);   
	}
	
	// Always report focus so the marquee keeps scrolling.
	public boolean isFocused() {
		return true;
	}

}
