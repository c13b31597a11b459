package com.elvoro.xenta.deviceconfig;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.xenta.component.AlwaysMarqueeTextView;

/**
 * Views of one device row in DeviceConfigDeviceListAdapter. isAramLayoutShow says whether the
 * arm panel of the row is open; getView sets it from what the adapter kept for the device.
 */
class DeviceListHolder {
	LinearLayout deviceInfoLayout;
	AlwaysMarqueeTextView deviceName;
	AlwaysMarqueeTextView info;
	AlwaysMarqueeTextView channelCount;
	ImageButton alarmButton;
	ImageButton editButton;
	ImageButton setButton;
	ImageButton removeButton;
	LinearLayout armLayout;
	LinearLayout pushLayout;
	ImageView pushImageView;
	TextView pushTextView;
	LinearLayout armSetLayout;
	ImageView artImageView;
	LinearLayout homeSetLayout;
	ImageView homeImageView;
	LinearLayout disArmSetLayout;
	ImageView disArmImageView;
	boolean isAramLayoutShow = false;
}
