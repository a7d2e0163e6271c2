/*
 * Wraps a receiver for the login action: register stores the listener that the receiver calls back
 * and then subscribes, and unregister detaches it. LoginStateBroadcaster listens for the same
 * action.
 */
package com.qihoo360.wenda.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class LoginBroadcastManager {
	private BroadcastReceiver receiver = null;
	LoginListener listener;

	public LoginBroadcastManager(UnusedToken token) {
		this.receiver = new LoginBroadcastReceiver(this);
	}

	public final void register(Context context, LoginListener listener) {
		this.listener = listener;

		IntentFilter filter = new IntentFilter("com.qihoo.wenda.loginin.bc");
		context.registerReceiver(this.receiver, filter);
	}

	public final void unregister(Context context) {
		context.unregisterReceiver(this.receiver);
	}
}
