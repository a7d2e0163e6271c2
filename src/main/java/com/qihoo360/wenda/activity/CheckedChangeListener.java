/*
 * Saves the push-notification checkbox state through the shared AppGlobal, with checked stored as
 * 1 and unchecked as 0.
 */
package com.qihoo360.wenda.activity;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final MoreActivity activity;

	CheckedChangeListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		int isEnable = isChecked == true ? 1 : 0;
		activity.mAppGlobal.setPushSwitch(isEnable);
	}

}
