package com.elvoro.xenta.updatemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hears the end of UpdateManager's download and offers the apk to the package installer.
 */
public class UpdateEventReciver extends BroadcastReceiver {
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.elvoro.xenta.update.action.DOWNLOAD_COMPLETE";
	public static final String EXTRA_APK_PATH = "ApkPath";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra(EXTRA_APK_PATH))),
				"application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}
