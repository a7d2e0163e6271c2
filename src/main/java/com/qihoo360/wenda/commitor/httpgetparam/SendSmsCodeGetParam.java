/*
 * Builds the user-center CommonAccount.sendSmsCode request for one phone number. On top of the
 * superclass pairs, buildOptionParams adds the number as the account, a fixed condition and the
 * encoded mid.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

public class SendSmsCodeGetParam extends UserCenterHttpGetParam {
	private static final String METHOD_NAME = "CommonAccount.sendSmsCode";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_CONDITION = "condition";
	private static final int DEFAULT_CONDITION = 2;
	private static final String KEY_MID = "mid";

	/**
	 * Its own copy of the context, because the superclass field is private and the mid lookup
	 * needs a context.
	 */
	private Context context;
	private String telNum;
	
	public SendSmsCodeGetParam(Context context,
			String telNum) {
		super(context, METHOD_NAME);
		this.context = context;
		this.telNum = telNum;
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_ACCOUNT, telNum + ""));
		// The condition is always DEFAULT_CONDITION, sent as "2".
		params.add(new BasicNameValuePair(KEY_CONDITION, DEFAULT_CONDITION + ""));
		params.add(new BasicNameValuePair(KEY_MID, CommonUtils.encode(CommonUtils.getMid(context))
				+ ""));
	}

	@Override
	public void buildFinalParams() {

	}
}
