/*
 * Has a null context, so appGlobal is null and a returned user is never logged in.
 */
package com.qihoo360.wenda.receiver;

import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.UserCenterHandler;

/** CommonAccount.sendSmsCode: nothing to store. */
public class SendSmsCodeReceiver extends UserCenterHandler {
	public SendSmsCodeReceiver(ResponseListener listener) {
		super(null, listener);
	}
}
