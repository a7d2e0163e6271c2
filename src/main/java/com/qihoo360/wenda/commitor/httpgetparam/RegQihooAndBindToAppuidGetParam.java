/*
 * Carries a third-party account's identity and token for the user-center method
 * UserIntf.regQihooAndBindToAppuid. The method name goes to the superclass constructor, whose
 * buildBasicParams adds it along with the version, source and format. buildOptionParams here adds
 * the six binding fields in a fixed order, and buildFinalParams adds nothing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class RegQihooAndBindToAppuidGetParam extends UserCenterHttpGetParam {
	private static final String METHOD_NAME = "UserIntf.regQihooAndBindToAppuid";
	private static final String KEY_BIND_APP = "bind_app";
	private static final String KEY_BIND_UID = "bind_uid";
	private static final String KEY_BIND_UNAME = "bind_uname";
	private static final String KEY_BIND_EMAIL = "bind_email";
	private static final String KEY_OAUTH_TOKEN = "oauth_token";
	private static final String KEY_OV = "ov";
	private static final String KEY_HEAD_TYPE = "head_type";
	private static final String KEY_FIELDS = "fields";
	private static final int DEFAULT_ALIVE = 1;
	
	/**
	 * Callers may pass these as bindApp, but the class does not check bindApp against them, so any
	 * string is sent as given.
	 */
	public static final String APP_NAME_SINA = "Sina";
	public static final String APP_NAME_RENREN = "RenRen";
	public static final String APP_NAME_FETION = "Fetion";
	
	private String bindApp;
	private String bindUid;
	private String bindUname;
	private String bindEmail;
	private String oauthToken;
	private String ov;

	public RegQihooAndBindToAppuidGetParam(Context context, String bindApp, String bindUid,
			String bindUname, String bindEmail, String oauthToken,
			String ov) {
		super(context, METHOD_NAME);
		this.bindApp = bindApp;
		this.bindUid = bindUid;
		this.bindUname = bindUname;
		this.bindEmail = bindEmail;
		this.oauthToken = oauthToken;
		this.ov = ov;
	}

	@Override
	public void buildOptionParams() {
		// Each field is appended with + "", so a null argument is sent as the text "null" rather
		// than being left out.
		params.add(new BasicNameValuePair(KEY_BIND_APP, bindApp + ""));
		params.add(new BasicNameValuePair(KEY_BIND_UID, bindUid + ""));
		params.add(new BasicNameValuePair(KEY_BIND_UNAME, bindUname + ""));
		params.add(new BasicNameValuePair(KEY_BIND_EMAIL, bindEmail + ""));
		params.add(new BasicNameValuePair(KEY_OAUTH_TOKEN, oauthToken + ""));
		params.add(new BasicNameValuePair(KEY_OV, ov + ""));
	}

	@Override
	public void buildFinalParams() {
		
	}
	
}
