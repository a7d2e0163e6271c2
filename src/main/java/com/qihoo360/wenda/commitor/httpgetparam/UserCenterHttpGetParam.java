/*
 * Base class for requests to the user-center service, where each subclass passes a method name and
 * this class fills in the shared pairs. buildBasicParams adds the method, the app version name, a
 * fixed source and the json format. buildSignParams appends a sig that the inherited getSign
 * computes from SECRET_APPID, and subclasses add their own fields through buildOptionParams.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo360.wenda.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

public abstract class UserCenterHttpGetParam extends QihooHttpGetParam {
	private static final String REQUEST_FROM = "mpc_so_wenda";
	private static final String REQUEST_FORMAT = "json";
	private static final String SECRET_APPID = "YOUR_SECRET_APPID";
	
	public static final String KEY_METHOD = "method";
	public static final String KEY_VERSION = "v";
	public static final String KEY_SIGN = "sig";
	public static final String KEY_FROM = "from";
	public static final String KEY_FORMAT = "format";
	public static final String KEY_RES_MODE = "res_mode";
	public static final String KEY_VT_GUID = "vt_guid";
	
	private Context context;
	private String method;
	
	public UserCenterHttpGetParam(Context context, String method) {
		this.context = context;
		this.method = method;
	}
	
	@Override
	public void buildBasicParams() {
		// The method is added as given, without + "", so a null method stays null, unlike the
		// version, which becomes "null".
		params.add(new BasicNameValuePair(KEY_METHOD, method));
		params.add(new BasicNameValuePair(KEY_VERSION, CommonUtils.getVersionName(context)
				+ ""));
		params.add(new BasicNameValuePair(KEY_FROM, REQUEST_FROM));
		params.add(new BasicNameValuePair(KEY_FORMAT, REQUEST_FORMAT));
	}
	
	@Override
	public void buildSignParams() {
		params.add(new BasicNameValuePair(KEY_SIGN, getSign(SECRET_APPID)));
	}

}
