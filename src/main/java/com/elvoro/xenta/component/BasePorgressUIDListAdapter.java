/*
 * Adapter for a list of UID strings, where each row shows a fixed UID label followed by one UID in
 * white. Rows are recycled through a holder that caches their two text views. The row at the
 * selected position gets a highlight background, and changing the data or the selection redraws
 * the list.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoro.xenta.R;

import java.util.ArrayList;

public class BasePorgressUIDListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<String> mUIDList = new ArrayList<String>();
	/**
	 * -1 matches no row, since positions start at 0, so no row is highlighted.
	 */
	private int mSelectedPos = -1;
	
	public BasePorgressUIDListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		UIDListHolder holder;
		// A row is inflated and its views are looked up only when there is no recycled view.
		// Otherwise the holder stored in the view's tag is reused.
		if(null == convertView){
			convertView = mLayoutInflater.inflate(R.layout.base_progress_list_item , null);
			holder = new UIDListHolder();
			holder.UIDTag = (TextView) convertView.findViewById(R.id.email_uid_tag);
			holder.UIDTextView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.base_email_uid);
			convertView.setTag(holder);
		}else{
			holder = (UIDListHolder)convertView.getTag();
		}
		holder.UIDTag.setText(mContext.getString(R.string.deviceconfig_deviceinfo_uid));
		holder.UIDTag.setTextColor(Color.WHITE);
		holder.UIDTextView.setText(mUIDList.get(position));
		holder.UIDTextView.setTextColor(Color.WHITE);
		if (position == mSelectedPos) {
			convertView.setBackgroundResource(R.drawable.menu_sel_bg);
		} else {
			// The background is cleared explicitly because a recycled view may still carry the
			// highlight from an earlier position.
			convertView.setBackgroundDrawable(null);
		}
		return convertView;
	}

	public int getCount() {
		return mUIDList.size();
	}

	public Object getItem(int position) {
		return mUIDList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void refreshDeviceAdapter(){
		notifyDataSetChanged();
	}
	
	public void setUIDdata(ArrayList<String> uidList){
		if(null == uidList){
			Log.e("BasePorgressUIDListAdapter" , "uidlist is null!");
		}else{
			// The caller's list is kept by reference, so later changes the caller makes appear on
			// the next redraw. A null list is only logged, and the previous data stays in place.
			mUIDList = uidList;
			notifyDataSetChanged();
		}
	}
	
	public void setSelPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}
	
	public int getSelPos() {
		return mSelectedPos;
	}
}
