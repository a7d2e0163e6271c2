/*
 * Receiver built by TipsUpdateBroadcastManager; on the tips-update action it calls onTipsUpdate on
 * the manager's listener, read at delivery time, unless that listener is null.
 */
package com.qihoo360.wenda.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TipsUpdateReceiver extends BroadcastReceiver {
	private TipsUpdateBroadcastManager manager;

	TipsUpdateReceiver(TipsUpdateBroadcastManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(
				"com.qihoo.wenda.tipsupdate.bc")) {
			if (this.manager.listener != null) {
				this.manager.listener.onTipsUpdate();
			}
		}
	}
}
