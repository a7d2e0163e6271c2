/*
 * A reply with a user stores it, logs it in and notifies AccountListener.
 */
package com.qihoo360.wenda.response;

import android.content.Context;

/** CommonAccount.register: the new account is logged in. */
public class RegisterResultHandler extends UserCenterHandler {
	public RegisterResultHandler(Context context, ResponseListener listener) {
		super(context, listener);
	}
}
