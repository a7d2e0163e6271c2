/*
 * Builds the user-center CommonAccount.register request from the account, password and SMS
 * details. The superclass adds the method, version, source, format and signature pairs.
 * buildOptionParams adds the ten registration pairs in a fixed order, and two of them go through
 * CommonUtils.encode first.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

public class RegisterHttpGetParam extends UserCenterHttpGetParam {
	private static final String METHOD_NAME = "CommonAccount.register";
	private static final String KEY_ACCOUNT = "account";
	/**
	 * Callers pass one of these as type, and it is sent as decimal text; for example,
	 * TYPE_PHONE_NUMBER becomes "2". The code never checks type against these values.
	 */
	public static final int TYPE_EMAIL = 1;
	public static final int TYPE_PHONE_NUMBER = 2;
	public static final int TYPE_USERNAME = 4;
	private static final String KEY_TYPE = "type";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_KEEP_ALIVE = "is_keep_alive";
	private static final String KEY_USERNAME = "userName";
	private static final String KEY_SMS_CODE = "smscode";
	private static final String KEY_IGNORE_SMS_CODE = "ignore_smscode";
	private static final String KEY_MID = "mid";
	private static final String KEY_PWDMETHOD = "pwdmethod";
	private static final String KEY_FIELDS = "fields";
	private static final String KEY_HEAD_TYPE = "head_type";
	private static final String KEY_SC = "sc";
	private static final String KEY_UC = "uc";
	private static final int DEFAULT_ALIVE = 1;
	/**
	 * Kept here because UserCenterHttpGetParam holds its own context privately, and
	 * buildOptionParams needs a context to look up the mid.
	 */
	private Context context;

	private String account;
	private int type;
	private String password;
	private String username;
	private String smsCode;
	private boolean ignoreSmsCode;
	private String sc;
	private String uc;

	public RegisterHttpGetParam(Context context, String account, int type, 
			String password, String username, String smsCode, boolean ignoreSmsCode,
			String sc, String uc) {
		super(context, METHOD_NAME);
		this.context = context;
		this.account = account;
		this.type = type;
		this.password = password;
		this.username = username;
		this.smsCode = smsCode;
		this.ignoreSmsCode = ignoreSmsCode;
		this.sc = sc;
		this.uc = uc;
	}

	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account + ""));
		params.add(new BasicNameValuePair(KEY_TYPE, type + ""));
		// The password goes through CommonUtils.encode before it is sent, and the + "" after the
		// call turns a null result into "null".
		params.add(new BasicNameValuePair(KEY_PASSWORD, CommonUtils.encode(password) + ""));
		// Keep-alive is not a constructor argument, so every request sends DEFAULT_ALIVE, which is
		// "1".
		params.add(new BasicNameValuePair(KEY_KEEP_ALIVE, DEFAULT_ALIVE + ""));
		params.add(new BasicNameValuePair(KEY_USERNAME, username + ""));
		params.add(new BasicNameValuePair(KEY_SMS_CODE, smsCode + ""));
		params.add(new BasicNameValuePair(KEY_IGNORE_SMS_CODE,
				ignoreSmsCode + ""));
		// The mid is read from the context when the params are built, not when the object is
		// constructed, and is then encoded the same way as the password.
		params.add(new BasicNameValuePair(KEY_MID, CommonUtils.encode(CommonUtils.getMid(context))
				+ ""));
		params.add(new BasicNameValuePair(KEY_SC, sc + ""));
		params.add(new BasicNameValuePair(KEY_UC, uc + ""));
	}

	@Override
	public void buildFinalParams() {

	}
}
