/*
 * Receives the result of UpdateCheckThread's download. Code 1000 shows a failure toast and code
 * 1001 installs the downloaded apkFile. The download dialog is dismissed for every message,
 * including other codes.
 */
package com.qihoo360.wenda.ui.activitys;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UpdateCheckHandler extends Handler {
	private SystemSettingActivity activity;

	UpdateCheckHandler(SystemSettingActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.activity.downloadDialog.dismiss();
		switch (msg.what) {
		case 1000:
			Toast.makeText(this.activity.getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
			break;
		case 1001:
			SystemSettingActivity.installApk(this.activity, this.activity.apkFile);
			break;
		}
	}
}
