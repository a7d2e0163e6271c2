/*
 * Builds the login request for the fixed method UserIntf.login: username, hashed password,
 * keep-alive, a captcha flag and the sc and uc values. The basic and sign steps come from
 * UserCenterHttpGetParam.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

public class LoginGetParam extends UserCenterHttpGetParam {
	private static final String METHOD_NAME = "UserIntf.login";
	
	private static final String KEY_USERNAME   = "username";
	private static final String KEY_PASSWORD   = "password";
	private static final String KEY_KEEP_ALIVE = "is_keep_alive";
	private static final String KEY_IGNORE_CAPTCHA = "ignore_captcha";
	private static final String KEY_SC = "sc";
	private static final String KEY_UC = "uc";
	
	private static final int DEFAULT_ALIVE = 1;
	
	private String username;
	private String password;
	private boolean ignoreCaptcha;
	private String sc;
	private String uc;
	
	public LoginGetParam(Context context, String username, String password, boolean ignoreCaptcha, String sc, String uc) {
		super(context, METHOD_NAME);
		this.username = username;
		this.password = password;
		this.ignoreCaptcha = ignoreCaptcha;
		this.sc = sc;
		this.uc = uc;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * The password is sent only as CommonUtils.md5 of the given text, never as typed.
	 * ignoreCaptcha is sent as "1" or "0", not as "true" or "false". sc and uc are passed raw, so
	 * a null stays null.
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_USERNAME,   username + ""));
		params.add(new BasicNameValuePair(KEY_PASSWORD,   CommonUtils.md5(password)));
		params.add(new BasicNameValuePair(KEY_KEEP_ALIVE, DEFAULT_ALIVE + ""));
		params.add(new BasicNameValuePair(KEY_IGNORE_CAPTCHA, ignoreCaptcha ? "1" : "0"));
		params.add(new BasicNameValuePair(KEY_SC, sc));
		params.add(new BasicNameValuePair(KEY_UC, uc));
	}
}
