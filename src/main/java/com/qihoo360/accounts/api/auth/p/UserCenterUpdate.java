/*
 * User-info request that sends the given Q and T as cookies and, when scopes are given, a
 * comma-joined fields parameter; for example, scopes {a, b} give fields=a,b in the set's iteration
 * order.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the user of the given Q/T again, which checks and renews them.
 */
public class UserCenterUpdate extends UserCenterRpc {

	public static final String METHOD = "UserIntf.getUserInfo";

	public UserCenterUpdate(Context context, ClientAuthKey authKey, String q, String t, Set<String> scopes, String reservedJson) {
		super(context, authKey, METHOD, fields(scopes), tokens(q, t));
	}

	private static ArrayList<NameValuePair> fields(Set<String> scopes) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null or empty scopes send no fields parameter at all.
		if (scopes != null && !scopes.isEmpty()) {
			params.add(new BasicNameValuePair("fields", TextUtils.join(",", scopes)));
		}
		return params;
	}

	private static Map<String, String> tokens(String q, String t) {
		Map<String, String> cookies = new HashMap<String, String>();
		// Both keys are always put, so the base class always builds a cookie string from them.
		cookies.put("Q", q);
		cookies.put("T", t);
		return cookies;
	}
}
