/*
 * Callback for the stages of a user-centre log-in, called in the order its methods are declared.
 */
package com.qihoo360.wenda.account;

/**
 * Told about a user-centre login: it begins, the name is checked for a shadow name (one the
 * user centre made up, "360U…", which the user is asked to change), then success or the error.
 */
public interface LoginCallback {
	void onBegin();

	/**
	 * Called for each callback just before its onSuccess.
	 */
	void onCheckUsername(boolean isShadowUsername);

	void onSuccess();

	void onFail(int resultCode);
}
