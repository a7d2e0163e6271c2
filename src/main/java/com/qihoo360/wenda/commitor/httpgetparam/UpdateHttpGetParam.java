/*
 * Carries five device and install strings for a business GET request to the given url.
 * buildOptionParams appends them under the resolution, os_version, network_type, operator and
 * apk_from keys in that order, and buildFinalParams adds nothing.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class UpdateHttpGetParam extends BusinessHttpGetParam {
	public static final String KEY_RESOLUTION = "resolution";
	public static final String KEY_OS_VERSION = "os_version";
	public static final String KEY_NETWORK_TYPE = "network_type";
	public static final String KEY_OPERATOR = "operator";
	public static final String KEY_APK_FROM = "apk_from";
	
	private String resolution;
	private String osVersion;
	private String networkType;
	private String operator;
	private String apkFrom;
	
	public UpdateHttpGetParam(Context context, String url, String resolution,
			String osVersion, String networkType, String operator,
			String apkFrom) {
		super(context, url);
		this.resolution = resolution;
		this.osVersion = osVersion;
		this.networkType = networkType;
		this.operator = operator;
		this.apkFrom = apkFrom;
	}

	@Override
	public void buildOptionParams() {
		// None of the values is checked, and a null argument is sent as the text "null" because of
		// the + "" conversion.
		params.add(new BasicNameValuePair(KEY_RESOLUTION, resolution + ""));
		params.add(new BasicNameValuePair(KEY_OS_VERSION, osVersion + ""));
		params.add(new BasicNameValuePair(KEY_NETWORK_TYPE, networkType + ""));
		params.add(new BasicNameValuePair(KEY_OPERATOR, operator + ""));
		params.add(new BasicNameValuePair(KEY_APK_FROM, apkFrom + ""));
	}

	@Override
	public void buildFinalParams() {
		
	}

}
