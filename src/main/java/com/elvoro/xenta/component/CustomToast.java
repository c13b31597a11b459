/*
 * Builds toasts centred on screen. Each call replaces the static mToast with the new toast and
 * returns it without showing it, so the caller must call show.
 */
package com.elvoro.xenta.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
	static Toast mToast = null;
	
	public static Toast makeText(Context context, int resId, int duration) {
		mToast = Toast.makeText(context, resId, duration);
		// Offsets of 0 and 0 place the toast exactly at the centre.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration) {
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
}
