/*
 * Downloads the APK from apkUrl on a background thread, storing the file in activity.apkFile, then
 * posts code 1001 to the activity's handler. Any exception posts 1000 instead.
 */
package com.qihoo360.wenda.ui.activitys;

import android.os.Message;

final class UpdateCheckThread extends Thread {
	private SystemSettingActivity activity;

	UpdateCheckThread(SystemSettingActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public final void run() {
		try {
			// apkFile is assigned before the 1001 message is sent, so the handler reads the new
			// file.
			this.activity.apkFile = activity.downloadApk(this.activity.apkUrl, this.activity.downloadDialog);
			Message message = activity.handler.obtainMessage(1001);
			activity.handler.sendMessage(message);
		} catch (Exception e) {
			Message message = activity.handler.obtainMessage(1000);
			activity.handler.sendMessage(message);
			e.printStackTrace();
		}
	}
}
