/*
 * Callback invoked by LoginStateReceiver each time the login broadcast arrives.
 */
package com.qihoo360.wenda.common;

public interface LoginStateListener {
	void onLoginStateChanged();
}
