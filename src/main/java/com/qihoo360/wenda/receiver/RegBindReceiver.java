/*
 * Relies on UserCenterHandler: a reply carrying a user stores it, logs it in and notifies
 * AccountListener.
 */
package com.qihoo360.wenda.receiver;

import android.content.Context;

import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.UserCenterHandler;

/** UserIntf.regQihooAndBindToAppuid: the bound account is logged in. */
public class RegBindReceiver extends UserCenterHandler {
	public RegBindReceiver(Context context, ResponseListener listener) {
		super(context, listener);
	}
}
