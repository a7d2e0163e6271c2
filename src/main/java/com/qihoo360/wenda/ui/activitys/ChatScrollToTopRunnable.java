/*
 * Scrolls the chat's inner ListView back to its first row.
 */
package com.qihoo360.wenda.ui.activitys;

import android.widget.ListView;

final class ChatScrollToTopRunnable implements Runnable {
	private ChatActivity activity;

	ChatScrollToTopRunnable(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		((ListView) this.activity.chatList.getRefreshableView()).setSelection(0);
	}
}
