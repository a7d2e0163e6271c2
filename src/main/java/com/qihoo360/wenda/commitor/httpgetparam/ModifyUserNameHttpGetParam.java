/*
 * Sends a new username under the fixed method UserIntf.modifyUserName; every other pair and the
 * sign come from UserCenterHttpGetParam.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class ModifyUserNameHttpGetParam extends UserCenterHttpGetParam {
	private static final String METHOD_NAME = "UserIntf.modifyUserName";
	
	private static final String KEY_USERNAME = "username";
	
	private String username;
	
	public ModifyUserNameHttpGetParam(Context context, String username) {
		super(context, METHOD_NAME);
		this.username = username;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * A null username is sent as the text "null".
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_USERNAME, username + ""));
	}
}
