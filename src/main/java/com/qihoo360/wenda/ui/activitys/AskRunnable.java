/*
 * Runs AskActivity.showKeyboard for the given activity when posted.
 */
package com.qihoo360.wenda.ui.activitys;

final class AskRunnable implements Runnable {
	private AskActivity activity;

	AskRunnable(AskActivity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		AskActivity.showKeyboard(this.activity);
	}
}
