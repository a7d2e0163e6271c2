/*
 * Sends just the user id on top of the shared pairs; the list is left whole after signing, method
 * pair included.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class ProfileGetParam extends BusinessHttpGetParam {
	private int uid;
	
	public ProfileGetParam(Context context, String signStr, int uid) {
		super(context, signStr);
		this.uid = uid;
	}

	@Override
	public void buildFinalParams() {
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(BusinessHttpGetParam.KEY_QID, uid + ""));
	}
}
