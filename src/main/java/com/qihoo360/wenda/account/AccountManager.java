/*
 * Logs the user out by clearing the session in AppGlobal between two rounds of notifications to
 * the registered listeners.
 */
package com.qihoo360.wenda.account;

import android.content.Context;

import com.qihoo360.wenda.app.AppGlobal;

/**
 * Logs the user out: AppGlobal forgets the user and its cookies, and every LogoutListener is told.
 */
public class AccountManager {
	private final Context context;

	public AccountManager(Context context) {
		this.context = context;
	}

	public void logout() {
		// Each round takes a fresh copy of the registry, so a listener added during onBeginLogout
		// also gets onSuccessLogout.
		for (LogoutListener listener : AccountListener2.listeners()) {
			listener.onBeginLogout();
		}
		AppGlobal.getInstance(context).logout();
		for (LogoutListener listener : AccountListener2.listeners()) {
			listener.onSuccessLogout();
		}
	}
}
