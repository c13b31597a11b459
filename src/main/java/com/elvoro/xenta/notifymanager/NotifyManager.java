/*
 * Posts alarm notifications through the system NotificationManager. The constructor registers one
 * high-importance channel on API 26 and later, which showAlarmNotify then posts to. Each
 * showAlarmNotify call raises a counter and uses the new value as both the notification ID and the
 * PendingIntent request code.
 */
package com.elvoro.xenta.notifymanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

/**
 * Alarm notifications. Tapping one opens MainActivity with IsFromNotify and the alarm's extras,
 * where detectLoginType shows the alarm dialog; the notification then goes away.
 */
public class NotifyManager {
	private static final String CHANNEL_ID = "xenta_alarm";

	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Raised before each use, so the first alarm gets ID 1. The counter belongs to this instance,
	 * so a second NotifyManager would reuse the same IDs and replace earlier notifications.
	 */
	private int mNotifyID = 0;

	public NotifyManager(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26 on; below that, showAlarmNotify builds
		// without a channel ID.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.base_alarm_dialog_title), NotificationManager.IMPORTANCE_HIGH));
		}
	}

	/**
	 * Each alarm gets its own notification and its own PendingIntent, so earlier alarms keep their
	 * extras.
	 */
	public synchronized void showAlarmNotify(Intent alarmIntent) {
		mNotifyID++;
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtras(alarmIntent);
		intent.putExtra("IsFromNotify", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A distinct request code keeps this PendingIntent from matching an earlier one, which
		// FLAG_UPDATE_CURRENT would otherwise overwrite with these extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotifyID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The alarm name fills the first format argument and the device name the second.
		String message = String.format(mContext.getString(R.string.alarm_dialog_message),
				alarmIntent.getStringExtra("ALMNAME"), alarmIntent.getStringExtra("DEVNAME"));
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.base_alarm_dialog_title))
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		mNotificationManager.notify(mNotifyID, builder.build());
	}
}
