package com.qihoo360.wenda.ui.adapter;

import android.view.View;

/**
 * Listener shared by every agree button; the adapter argument is not kept.
 */
final class AnswerClickListener implements View.OnClickListener {
	AnswerClickListener(AnswerListAdapter2 answerListAdapter2) {
	}

	@Override
	public void onClick(View v) {
		// Clicks on the agree button do nothing.
	}
}
