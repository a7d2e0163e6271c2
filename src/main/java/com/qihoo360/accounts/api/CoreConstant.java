/*
 * Shared constants for the accounts API: default text encoding, default error messages, a cookie
 * header name, request parameter names, flag values, numeric server error codes and an enum of
 * response data kinds.
 */
package com.qihoo360.accounts.api;

public class CoreConstant {
	/**
	 * These four fields are neither final nor initialized here, so the strings stay null and
	 * PROXY_PORT stays 0 until other code assigns them at run time.
	 */
	public static String TEST_PROTOCOL;
	public static String TEST_HOST;

	public static int PROXY_PORT;
	public static String PROXY_IP;

	/** 默认字符编码 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final String DEFAULT_UNKOWN_ERRORMSG = "请求异常";
	public static final String DEFAULT_NETWOKR_ERRORMSG = "网络异常，连接服务器时出错";
	public static final String DEFAULT_SSL_ERRORMSG = "证书错误(手机当前时间错误，请调整手机时间)";
	public static final String DEFAULT_INVALID_PARAMETER_ERRORMSG = "无效的参数";

	public static final String HTTP_HAEDER_COOKIE = "Cookie";

	public static final String PARAM_T = "T";
	public static final String PARAM_Q = "Q";

	public static final String LOGINEMAILEMAIL_NEED_ACTION_YES = "1";
	public static final String LOGINEMAILEMAIL_NEED_ACTION_NO = "0";

	public static final int UC_ERROR_LOGIN_EMAIL_NO_ACTIVE = 20000;
	public static final int UC_ERROR_LOGIN_EMAIL_NO_VERIFIED = 20005;

	public static final int UC_ERROR_CODE_NEED_CAPTCH = 5010;
	public static final int UC_ERROR_CODE_CAPTCH_ERROR = 5011;

	public enum ResponseDataType {
		RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT
	}
}
