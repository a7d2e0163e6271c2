/*
 * Holds the static registry of logout listeners that AccountManager notifies, using the same rules
 * as AccountListener's login registry.
 */
package com.qihoo360.wenda.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The logout twin of AccountListener: the registry of LogoutListeners that AccountManager tells.
 */
public class AccountListener2 {
	private static final List<LogoutListener> listeners = new ArrayList<LogoutListener>();

	public AccountListener2(Context context) {
	}

	public static synchronized void register(LogoutListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void addListener(LogoutListener listener) {
		register(listener);
	}

	public static synchronized void unregister(LogoutListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands AccountManager a copy, so listeners can change the registry while being notified.
	 */
	static synchronized List<LogoutListener> listeners() {
		return new ArrayList<LogoutListener>(listeners);
	}
}
