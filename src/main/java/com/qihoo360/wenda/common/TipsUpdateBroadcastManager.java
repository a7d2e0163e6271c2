/*
 * Subscribes a TipsUpdateReceiver to the tips-update action for a caller's context. register
 * stores the listener first so that a broadcast arriving right after registration finds it, and
 * unregister detaches the same receiver.
 */
package com.qihoo360.wenda.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class TipsUpdateBroadcastManager {
	private BroadcastReceiver receiver = null;
	TipsUpdateListener listener;

	public TipsUpdateBroadcastManager(UnusedToken token) {
		this.receiver = new TipsUpdateReceiver(this);
	}

	public final void register(Context context, TipsUpdateListener listener) {
		this.listener = listener;

		IntentFilter filter = new IntentFilter("com.qihoo.wenda.tipsupdate.bc");
		context.registerReceiver(this.receiver, filter);
	}

	public final void unregister(Context context) {
		context.unregisterReceiver(this.receiver);
	}
}
