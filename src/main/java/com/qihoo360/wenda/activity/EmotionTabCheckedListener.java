/*
 * Turns a radio button becoming checked into a tab switch. The uncheck events that alterTab itself
 * produces are ignored, which stops the listener and alterTab from calling each other without end.
 */
package com.qihoo360.wenda.activity;

import android.widget.CompoundButton;

import com.qihoo360.wenda.R;

class EmotionTabCheckedListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {
	final EmotionTabActivity activity;

	EmotionTabCheckedListener(EmotionTabActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.rbtn_most_concern:
			if (isChecked) {
				activity.alterTab(EmotionTabActivity.TAB_MOST_CONCERN);
			}
			break;
		case R.id.rbtn_urgent_help:
			if (isChecked) {
				activity.alterTab(EmotionTabActivity.TAB_URGENT_HELP);
			}
			break;
		case R.id.rbtn_expert_hotline:
			if (isChecked) {
				activity.alterTab(EmotionTabActivity.TAB_EXPERT_HOTLINE);
			}
			break;

		}
	}
}
