/*
 * Shared base for the user-centre requests. It adds only the URL constant that subclasses send to
 * in place of the business base URL, and passes the context, parameters and receiver straight to
 * Commitor.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;

/**
 * Base of the user-centre (intf.php) requests; they have no business BASE_URL.
 */
public abstract class UserCenterCommitor extends Commitor {
	/**
	 * The fixed endpoint that subclasses use in their doRequest.
	 */
	public static final String URL = "https://accounts.example/intf.php";

	public UserCenterCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
	}
}
