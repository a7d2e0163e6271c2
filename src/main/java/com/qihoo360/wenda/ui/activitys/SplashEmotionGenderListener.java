/*
 * Stores the chosen gender in the activity's sex field: 1 for male and 2 for female. Any other
 * checked id leaves the previous value unchanged.
 */
package com.qihoo360.wenda.ui.activitys;

import android.widget.RadioGroup;

import com.qihoo360.wenda.R;

final class SplashEmotionGenderListener implements RadioGroup.OnCheckedChangeListener {
	private SplashEmotionActivity activity;

	SplashEmotionGenderListener(SplashEmotionActivity a) {
		this.activity = a;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_male:
			this.activity.sex = 1;
			break;
		case R.id.rbtn_female:
			this.activity.sex = 2;
			break;
		}
	}
}
