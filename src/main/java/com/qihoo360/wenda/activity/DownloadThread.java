/*
 * Background worker started by downloadApk. It fetches the package from AppGlobal's download URL
 * and stores the file on the activity, then posts DOWNLOAD_OK or DOWNLOAD_ERROR to the activity's
 * handler.
 */
package com.qihoo360.wenda.activity;

import android.os.Message;

class DownloadThread extends Thread {

	final MoreActivity activity;

	DownloadThread(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			String path = activity.mAppGlobal.getDownloadUrl();
			// A null result (no SD card) still posts DOWNLOAD_OK, and installApk then ignores it.
			activity.downloadFile = activity.getFileFromServer(path, activity.pd);
			Message msg = activity.handler.obtainMessage(MoreActivity.DOWNLOAD_OK);
			activity.handler.sendMessage(msg);
		} catch (Exception e) {
			// 下载apk失败
			Message msg = activity.handler.obtainMessage(MoreActivity.DOWNLOAD_ERROR);
			activity.handler.sendMessage(msg);
			e.printStackTrace();
		}

	}

}
