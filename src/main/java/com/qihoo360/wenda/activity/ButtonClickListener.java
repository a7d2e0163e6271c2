/*
 * Routes clicks from the settings screen to the owning MoreActivity, picking the action by view
 * id. The push-switch row toggles the checkbox and saves the setting. The logout buttons open,
 * close or confirm the logout popup. The update dialog buttons close that dialog, and OK also
 * starts the download.
 */
package com.qihoo360.wenda.activity;

import android.view.View;

import com.qihoo360.wenda.R;

class ButtonClickListener implements View.OnClickListener {

	final MoreActivity activity;

	ButtonClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llt_setting_list_item_with_switch: {
			// toggle() also fires the checkbox's CheckedChangeListener, so the same push value is
			// written twice.
			this.activity.cbxPushSwitch.toggle();
			int isEnable = this.activity.cbxPushSwitch.isChecked() == true ? 1 : 0;
			this.activity.mAppGlobal.setPushSwitch(isEnable);
			break;
		}
		case R.id.btn_logout_confirm: {
			this.activity.showPopupWindow();
			break;
		}
		case R.id.btn_cancel:{
			this.activity.dismissPopupWindow();
			break;
		}
		case R.id.btn_logout: {
			// The popup closes before logout runs, so it is gone even if logout throws.
			this.activity.dismissPopupWindow();
			
			try {
				this.activity.logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.btn_dialog_ok: {
			this.activity.mQihooDialog.dismiss();
			try {
				this.activity.downloadApk();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.btn_dialog_cancel:{
			this.activity.mQihooDialog.dismiss();
		}
		}
	}

}
