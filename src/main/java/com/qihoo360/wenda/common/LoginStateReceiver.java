/*
 * Receiver owned by a LoginStateBroadcaster; it rechecks the action case-insensitively and
 * forwards to the broadcaster's listener field as it is at delivery time, skipping when that field
 * is null.
 */
package com.qihoo360.wenda.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginStateReceiver extends BroadcastReceiver {
	private LoginStateBroadcaster broadcaster;

	LoginStateReceiver(LoginStateBroadcaster broadcaster) {
		this.broadcaster = broadcaster;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("com.qihoo.wenda.loginin.bc")) {
			if (this.broadcaster.listener != null) {
				this.broadcaster.listener.onLoginStateChanged();
			}
		}
	}
}
