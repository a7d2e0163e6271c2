/*
 * Handles the emotion ask screen's submit button: it hides the keyboard, shows the progress
 * dialog, then submits the question.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class AskEmotionClickListener implements View.OnClickListener {
	private AskEmotionActivity activity;

	AskEmotionClickListener(AskEmotionActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ask:
			// The dialog is shown before submitQuestion runs, so it is already visible while the
			// request is in progress.
			AskEmotionActivity.hideKeyboard(this.activity);
			this.activity.progressDialog.show();
			AskEmotionActivity.submitQuestion(this.activity);
			break;
		}
	}
}
