/*
 * Sends clicks on the footer's more bar to getMore and clicks on the ask button to goAskActivity,
 * and ignores any other view.
 */
package com.qihoo360.wenda.activity;

import android.view.View;

import com.qihoo360.wenda.R;

/**
 * Listener of click event of {@link MyQuestionActivity}
 *
 */
class MyQuestionClickListener implements View.OnClickListener {

	final MyQuestionActivity activity;

	MyQuestionClickListener(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_bar:
			activity.getMore();
			break;
		case R.id.btn_ask:
			activity.goAskActivity();
			break;
		default:
			break;
		}
	}

}
