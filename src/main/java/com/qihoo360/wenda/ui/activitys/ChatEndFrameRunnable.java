/*
 * Switches the activity's gif image to the final frame of the best-answer animation.
 */
package com.qihoo360.wenda.ui.activitys;

import com.qihoo360.wenda.R;

final class ChatEndFrameRunnable implements Runnable {
	private ChatActivity activity;

	ChatEndFrameRunnable(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.gifImage.setImageResource(R.drawable.best_answer_end_frame);
	}
}
