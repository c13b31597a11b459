/*
 * An image view used as a three-state checkbox. Its background shows a full, half or empty box for
 * ALL, SOME or NO. The initial background comes from the first attribute of customCheckBoxStyle,
 * defaulting to 2 (NO). Only the background follows that attribute; mStatus stays NO until
 * setCheckBoxType is called.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvoro.xenta.R;

public class CheckBoxImageView extends ImageView {
	public static final int ALL = 0;
	public static final int SOME = 1;
	public static final int NO = 2;
	
	private int mStatus = NO;
	
    public CheckBoxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CheckBoxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customCheckBoxStyle, defStyle, 0);
        setBackGroundType(a.getInt(0, 2));
    
        a.recycle();
    }

	public CheckBoxImageView(Context context) {
		this(context , null);
	}
	
	private void setBackGroundType(int color){
		switch(color){
		case ALL:
			this.setBackgroundResource(R.drawable.list_box_full);
			break;
		case SOME:
			this.setBackgroundResource(R.drawable.list_box_half);
			break;
		case NO:
			this.setBackgroundResource(R.drawable.list_box_empty);
			break;
		// Any value outside 0 to 2 shows the empty box.
		default:
			this.setBackgroundResource(R.drawable.list_box_empty);
			break;
		}
	}
	
	public int getCheckBoxType(){
		return mStatus;
	}
	
	public void setCheckBoxType(int status){
		// Status is stored before the background is redrawn, so getCheckBoxType reports the value
		// last set here.
		mStatus = status;
		setBackGroundType(mStatus);
	}
}
