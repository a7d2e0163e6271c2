/*
 * Prepares the CommonAccount.checkMobileApp request. The constructor puts the given JSON string
 * under authPkgs, then lets the shared ClientAuthKey append and sign the common parameters, so the
 * list is complete and fixed before any call. getUri and getCryptedParams only read that list, and
 * no cookie is sent.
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
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取授权信息
 */
public class UserCenterAuthCS implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterAuthCS";

	public static final String METHOD = "CommonAccount.checkMobileApp";

	private final Context mContext;

	private final String mJsonString;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterAuthCS(Context context, ClientAuthKey authKey,
			String jsonString) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mJsonString = jsonString;
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("authPkgs", mJsonString));
		// Must stay after authPkgs is added, or the signature would not cover it.
		mAuthKey.buildCommonParams(mContext, METHOD, mParams);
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
		return null;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
