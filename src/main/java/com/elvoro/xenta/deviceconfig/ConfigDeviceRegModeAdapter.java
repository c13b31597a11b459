/*
 * Binds the list of registration-mode options, one row per option, each showing the option's text
 * and a selectable image. The adapter keeps its own reference to the row maps and inflates or
 * reuses rows in getView, which hands each row's OptionStruct to bindView. A row looks selected
 * when its option's type equals the static OptionStruct.selected_type, so that single shared value
 * decides the highlight for every row.
 */
package com.elvoro.xenta.deviceconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.xenta.R;
import com.elvoro.xenta.deviceconfig.DeviceConfigRegModeFragment.OptionStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigDeviceRegModeAdapter extends SimpleAdapter {
	/****************************************************************************
	 * Members                                                                  *
	 ****************************************************************************/
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<HashMap<String, OptionStruct>> mListData = null;
	
	/****************************************************************************
	 * Constructors                                                             *
	 ****************************************************************************/    
	public ConfigDeviceRegModeAdapter(Context mContext, ArrayList<HashMap<String, OptionStruct>> mData) {
		// The from and to arrays are null because getView is overridden and does the binding
		// itself, so SimpleAdapter's own key-to-view mapping is not used.
		super(mContext, mData, R.layout.deviceconfig_register_mode_item, null, null);
		this.mListData = mData;
		this.mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/****************************************************************************
	 * Functions                                                              *
	 ****************************************************************************/   
	private void bindView(View mView, OptionStruct mOptionStruct) {
		TextView mOptionTextView = (TextView) mView.findViewById(R.id.deviceregister_option_textview);
		ImageView mOptionImageView = (ImageView) mView.findViewById(R.id.deviceregister_option_button);

		mOptionTextView.setText(mOptionStruct.getTextResID());
		
		// Both branches set the state because getView can hand back a recycled row, which would
		// otherwise keep the highlight of the option it showed before.
		if (OptionStruct.selected_type == mOptionStruct.getRegType()) {
			mOptionImageView.setSelected(true);
		}
		else {
			mOptionImageView.setSelected(false);
		}
	}
	
	/****************************************************************************
	 *  View of an Item                                                         *
	 ****************************************************************************/
	@Override
	public View getView(final int mPosition, View mView, ViewGroup mViewGroup) {
		if(mView == null) {			
			mView = mLayoutInflater.inflate(R.layout.deviceconfig_register_mode_item, mViewGroup, false);
		} 
	
		// Each row map must hold its option under the key "register_type"; the position indexes
		// the same list that was passed to the constructor.
		bindView(mView, mListData.get(mPosition).get("register_type"));
		
		return mView;
	}
}
