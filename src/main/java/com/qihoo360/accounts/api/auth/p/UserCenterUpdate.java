package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;

import java.util.Set;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the user of the given Q/T again, which checks and renews them.
 */
public class UserCenterUpdate implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterUpdate";

	public static final String METHOD = "UserIntf.getUserInfo";

	private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

	private final ClientAuthKey mAuthKey;

	private final String mCookie;

	public UserCenterUpdate(Context context, ClientAuthKey authKey, String q, String t, Set<String> scopes, String reservedJson) {
		this.mAuthKey = authKey;
		this.mCookie = "Q=" + q + "; T=" + t;
		if (scopes != null && !scopes.isEmpty()) {
			mParams.add(new BasicNameValuePair("fields", TextUtils.join(",", scopes)));
		}
		mAuthKey.buildCommonParams(context, METHOD, mParams);
	}

	@Override
	public URI getUri() {
		URI uri = null;
		try {
			uri = mAuthKey.buildUri();
		} catch (Exception e) {
			if (BuildEnv.LOGE_ENABLED) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return uri;
	}

	@Override
	public String getCookie(Map<String, String> headers) {
		return mCookie;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
