/*
 * Builds the pairs for the fixed METHOD_NAME: the bound app name, the uid on that app, its oauth
 * token, a keep-alive flag and a mid derived from the device. The basic and sign steps come from
 * UserCenterHttpGetParam, since this class implements only the option and final steps.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

public class IsAppuidAlreadyBoundQihooGetParam extends UserCenterHttpGetParam {
	/**
	 * Names a caller can pass as bindApp; they are not checked here.
	 */
	public static final String APP_NAME_RENREN = "RenRen";
	public static final String APP_NAME_SINA   = "Sina";
	public static final String APP_NAME_FETION = "Fetion";
	
	private static final String METHOD_NAME = "UserIntf.isAppuidAlreadyBoundQihoo";
	
	private static final String KEY_BIND_APP    = "bind_app";
	private static final String KEY_BIND_UID    = "bind_uid";
	private static final String KEY_OAUTH_TOKEN = "oauth_token";
	private static final String KEY_KEEP_ALIVE = "is_keep_alive";
	private static final String KEY_MID = "mid";
	private static final String KEY_FIELDS = "fields";
	private static final String KEY_HEAD_TYPE = "head_type";
	
	private static final int DEFAULT_ALIVE = 1;

	/**
	 * Stored here as well because buildOptionParams needs it to compute mid.
	 */
	private Context context;
	private String bindApp;
	private String bindUid;
	private String oauthToken;
	
	public IsAppuidAlreadyBoundQihooGetParam(Context context, String bindApp, String bindUid, String oauthToken) {
		super(context, METHOD_NAME);
		this.context = context;
		this.bindApp = bindApp;
		this.bindUid = bindUid;
		this.oauthToken = oauthToken;
	}

	@Override
	public void buildFinalParams() {
	}

	/**
	 * mid is CommonUtils.md5 of the device id from CommonUtils, and the keep-alive value is always
	 * 1; null bindApp, bindUid or oauthToken are sent as "null".
	 */
	@Override
	public void buildOptionParams() {
		params.add(new BasicNameValuePair(KEY_BIND_APP,    bindApp + ""));
		params.add(new BasicNameValuePair(KEY_BIND_UID,    bindUid + ""));
		params.add(new BasicNameValuePair(KEY_OAUTH_TOKEN, oauthToken + ""));
		params.add(new BasicNameValuePair(KEY_KEEP_ALIVE, DEFAULT_ALIVE + ""));
		params.add(new BasicNameValuePair(KEY_MID, "" + CommonUtils.md5(CommonUtils.getDeviceId(context)) + ""));
	}
}
