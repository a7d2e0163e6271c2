/*
 * Handles the tab screen's title buttons: back finishes the whole tab activity, ask starts
 * AskEmotionActivity, and any other id is ignored.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.view.View;

import com.qihoo360.wenda.R;

class EmotionTabClickListener implements android.view.View.OnClickListener {
	final EmotionTabActivity activity;

	EmotionTabClickListener(EmotionTabActivity activity) {
		super();
		this.activity = activity;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			activity.finish();
			break;
		case R.id.btn_ask:
			Intent intent = new Intent(activity, AskEmotionActivity.class);
			activity.startActivity(intent);
			break;
		
		default:
			break;
		}

	}
}
