/*
 * Finishes a download on the main thread. It always dismisses the progress dialog, then either
 * shows a failure toast or passes the downloaded file to installApk.
 */
package com.qihoo360.wenda.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {

	final MoreActivity activity;
	
	UpdateHandler(MoreActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.pd.dismiss();
		switch (msg.what) {
		case MoreActivity.DOWNLOAD_ERROR:
			Toast.makeText(activity.getApplicationContext(), "下载新版本失败",
					Toast.LENGTH_SHORT).show();
			break;
		case MoreActivity.DOWNLOAD_OK:
			activity.installApk(activity.downloadFile);
			break;
		}
	}

}
