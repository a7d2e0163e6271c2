/*
 * Handles taps on the system settings screen: the update and logout dialog buttons, login, check
 * for a new version, feedback and push toggling. Each dialog button first dismisses the dialog it
 * belongs to.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class SystemSettingClickListener implements View.OnClickListener {
	private SystemSettingActivity activity;

	SystemSettingClickListener(SystemSettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_updateSure:
			this.activity.updateDialog.dismiss();
			// The update dialog closes before the download starts.
			SystemSettingActivity.startDownload(this.activity);
			break;
		case R.id.btn_updateCancel:
			this.activity.updateDialog.dismiss();
			break;
		case R.id.btn_cancel:
			this.activity.logoutDialog.dismiss();
			break;
		case R.id.btn_sure:
			// The account is detached before the logout dialog closes.
			this.activity.detachCurrentAccount();
			this.activity.logoutDialog.dismiss();
			break;
		case R.id.layout_loginIn:
			this.activity.selectOrAddAccount();
			break;
		case R.id.layout_loginOut:
			// The show call is guarded so that repeated taps do not show a dialog that is already
			// on screen.
			if (!this.activity.logoutDialog.isShowing()) {
				this.activity.logoutDialog.show();
			}
			break;
		case R.id.layout_checkNewVersion:
			SystemSettingActivity.checkUpdate(this.activity);
			break;
		case R.id.layout_feedback:
			SystemSettingActivity.openFeedback(this.activity);
			break;
		case R.id.layout_pull:
			SystemSettingActivity.togglePush(this.activity);
			break;
		}
	}
}
