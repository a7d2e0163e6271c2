/*
 * Registers a receiver for the same login action as LoginBroadcastManager but notifies a
 * LoginStateListener. register sets the listener before subscribing, and unregister expects a
 * receiver registered earlier.
 */
package com.qihoo360.wenda.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class LoginStateBroadcaster {
	private BroadcastReceiver receiver = null;
	LoginStateListener listener;

	public LoginStateBroadcaster(UnusedToken token) {
		this.receiver = new LoginStateReceiver(this);
	}

	public final void register(Context context, LoginStateListener listener) {
		this.listener = listener;

		IntentFilter filter = new IntentFilter("com.qihoo.wenda.loginin.bc");
		context.registerReceiver(this.receiver, filter);
	}

	public final void unregister(Context context) {
		context.unregisterReceiver(this.receiver);
	}
}
