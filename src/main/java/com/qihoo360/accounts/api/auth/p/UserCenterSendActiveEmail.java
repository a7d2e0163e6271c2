/*
 * Request to resend the activation email: the account is its only parameter of its own, it is sent
 * under METHOD, and it carries no cookies.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the activation mail of an email account again.
 */
public class UserCenterSendActiveEmail extends UserCenterRpc {

	public static final String METHOD = "CommonAccount.sendActiveEmail";

	public UserCenterSendActiveEmail(Context context, ClientAuthKey authKey, String account, String captcha, String reservedJson) {
		// Wrapped in a new ArrayList because the constructor takes an ArrayList, which
		// Arrays.asList does not return.
		super(context, authKey, METHOD,
				new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("account", account))), null);
	}
}
