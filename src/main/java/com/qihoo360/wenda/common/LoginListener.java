/*
 * Callback that LoginBroadcastReceiver invokes when the login broadcast arrives.
 */
package com.qihoo360.wenda.common;

public interface LoginListener {
	void onLogin();
}
