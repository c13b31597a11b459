package com.elvoro.xenta.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvoro.xenta.global.GlobalApplication;
import com.elvoro.xenta.info.InfoManager;
import com.elvoro.xenta.stub.PushProvider;

import java.util.Map;

/**
 * Registers the app with the push provider and turns the recorders' alarm pushes into what
 * MainActivity shows: a broadcast its AlarmPushReceiver answers while the app is on top, else a
 * notification that opens it.
 */
public class PushManager {
	private static final String TAG = "PushManager";

	private Context mContext;
	private String mSenderID;
	private volatile String mRegisterID;

	/**
	 * The third argument is not used by the provider here.
	 */
	public PushManager(Context context, String senderID, String serverUrl) {
		mContext = context;
		mSenderID = senderID;
	}

	/**
	 * Registration runs on its own thread, so the start does not wait for the provider;
	 * getRegisterID stays null until it is done.
	 */
	public void registerApp() throws Exception {
		new Thread() {
			@Override
			public void run() {
				String registerID = PushProvider.register(mSenderID);
				PushProvider.setListener(registerID, new PushProvider.Listener() {

					@Override
					public void onMessage(Map<String, String> data) {
						onAlarmMessage(data);
					}
				});
				mRegisterID = registerID;
				Log.i(TAG, "registered " + registerID);
			}
		}.start();
	}

	public String getRegisterID() {
		return mRegisterID;
	}

	/**
	 * The message's keys (UID, sound, ALMTYPE, ALMCHN, PushUIDKey, ALMNAME, DEVNAME) become the
	 * intent's String extras.
	 */
	private void onAlarmMessage(Map<String, String> data) {
		Intent intent = new Intent(InfoManager.ALARM_BROCAST_ACTION);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		if (GlobalApplication.getInstance().getIsTopActivity(mContext)) {
			mContext.sendBroadcast(intent);
		} else {
			GlobalApplication.getInstance().getNotifyManager().showAlarmNotify(intent);
		}
	}
}
