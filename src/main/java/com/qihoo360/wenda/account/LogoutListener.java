/*
 * Callback for the stages of a log-out.
 */
package com.qihoo360.wenda.account;

/**
 * Told when the user logs out (AccountManager.logout).
 */
public interface LogoutListener {
	void onBeginLogout();

	void onSuccessLogout();

	void onFailLogout(int errCode);
}
