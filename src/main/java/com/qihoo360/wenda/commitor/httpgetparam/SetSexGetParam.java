/*
 * Builds a business GET request that sets a user's sex, sending the uid under "qid" and the sex as
 * a decimal string; buildFinalParams adds nothing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class SetSexGetParam extends BusinessHttpGetParam {
	public static final String KEY_SEX = "sex";
	
	private int uid;
	private int sex;
	
	public SetSexGetParam(Context context, String url, int uid, int sex) {
		super(context, url);
		this.uid = uid;
		this.sex = sex;
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair("qid", uid + ""));
		params.add(new BasicNameValuePair(KEY_SEX, sex + ""));
	}

	@Override
	public void buildFinalParams() {

	}

}
