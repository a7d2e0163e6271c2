/*
 * Adds the shared pairs and the sign for business requests; subclasses fill in their own pairs
 * between those two steps.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

import com.qihoo.speechrecognition.WendaHelper;

import org.apache.http.message.BasicNameValuePair;

public abstract class BusinessHttpGetParam extends QihooHttpGetParam {
	public static final String SECRET_APPID = "YOUR_APP_SECRET";
	
	public static final String KEY_METHOD = "method";
	public static final String KEY_VERSION = "v";
	public static final String KEY_TIMESTAMP = "t";
	public static final String KEY_APP_ID = "appid";
	public static final String KEY_MACHINE_ID = "mid";
	public static final String KEY_SIGN = "sign";
	
	public static final String KEY_QID             ="qid";
	public static final String KEY_FLAG						 = "flag";
	public static final String KEY_OFFSET			 ="offset";
	public static final String KEY_LENGTH			 = "len";
	
	private Context context;
	private String subUrl;
	
	/**
	 * subUrl must not be null, because buildBasicParams calls replace on it.
	 */
	public BusinessHttpGetParam(Context context, String subUrl) {
		this.context = context;
		this.subUrl = subUrl;
	}
	
	/**
	 * Adds method first, which is why a later remove(0) in a subclass drops it; a sub-URL "a/b"
	 * gives method "a.b". t is System.currentTimeMillis, so the signed text changes from build to
	 * build.
	 */
	@Override
	public void buildBasicParams() {
		params.add(new BasicNameValuePair(KEY_METHOD, 	  subUrl.replace("/", ".")));
		
		params.add(new BasicNameValuePair(KEY_VERSION, 	  WendaHelper.getVersionName(context) + ""));
		params.add(new BasicNameValuePair(KEY_TIMESTAMP,  System.currentTimeMillis() + ""));
		params.add(new BasicNameValuePair(KEY_APP_ID,     "1"));
		params.add(new BasicNameValuePair(KEY_MACHINE_ID, WendaHelper.md5(WendaHelper.getDeviceId2(context))));
	}

	/**
	 * Runs after the option step, so getSign hashes the basic and option pairs but not the sign
	 * pair itself.
	 */
	@Override
	public void buildSignParams() {
		params.add(new BasicNameValuePair(KEY_SIGN, getSign(SECRET_APPID)));
	}
}
