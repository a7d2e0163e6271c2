/*
 * Base request for the user-center HTTP API. The constructor copies the caller's parameters,
 * appends the common parameters for the method through ClientAuthKey, and fixes the cookie value.
 * The HTTP layer then asks for the URI, the cookie and the encrypted parameter list. The list is
 * built only once, so every call to getCryptedParams starts from the same values.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Any user-center method with its own parameters; the Q/T cookies, when given, are sent with it.
 */
public class UserCenterRpc implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterRpc";

	private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

	private final ClientAuthKey mAuthKey;

	private final String mCookie;

	public UserCenterRpc(Context context, ClientAuthKey authKey, String method, ArrayList<NameValuePair> params, Map<String, String> cookies) {
		this.mAuthKey = authKey;
		if (params != null) {
			mParams.addAll(params);
		}
		// A null map gives no cookie at all; otherwise the value is built once from the map's Q
		// and T entries.
		this.mCookie = cookies == null ? null : "Q=" + cookies.get("Q") + "; T=" + cookies.get("T");
		// The common parameters go into the same list, after the caller's own.
		mAuthKey.buildCommonParams(context, method, mParams);
	}

	@Override
	public URI getUri() {
		URI uri = null;
		try {
			// If building the URI throws, the error is logged when error logging is on, and null
			// is returned.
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
