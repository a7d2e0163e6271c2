/*
 * Handles the enter button on the emotion splash screen by submitting the selected sex through
 * SplashEmotionActivity.submitSex.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class SplashEmotionClickListener implements View.OnClickListener {
	private SplashEmotionActivity activity;

	SplashEmotionClickListener(SplashEmotionActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			SplashEmotionActivity.submitSex(this.activity);
			break;
		}
	}
}
