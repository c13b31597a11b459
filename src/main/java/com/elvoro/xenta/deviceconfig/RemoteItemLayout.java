package com.elvoro.xenta.deviceconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.xenta.R;

/**
 * One row of the remote settings menu: an icon, a label and a "more" mark. The icon shows only in
 * item mode 4 (icon, text and more); a row starts with text and more only.
 */
public class RemoteItemLayout extends LinearLayout {
	private static final int ITEM_MODE_ICON_TEXT_MORE = 4;

	private ImageView mIconView;
	private TextView mTextView;
	private View mMoreView;

	public RemoteItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.remote_item_layout, this, true);
		mIconView = (ImageView) findViewById(R.id.remote_item_icon);
		mTextView = (TextView) findViewById(R.id.remote_item_text);
		mMoreView = findViewById(R.id.remote_item_more);
	}

	public void setItemMode(int itemMode) {
		mIconView.setVisibility(ITEM_MODE_ICON_TEXT_MORE == itemMode ? View.VISIBLE : View.GONE);
	}

	public ImageView getIconView() {
		return mIconView;
	}

	public TextView getTextView() {
		return mTextView;
	}

	public View getMoreView() {
		return mMoreView;
	}
}
