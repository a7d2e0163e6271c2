/*
 * Prepares the UserIntf.getCaptcha request, which carries only the common signed parameters built
 * once in the constructor. getCryptedParams encrypts that list on every call, and getUri returns
 * the bare endpoint.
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
 * 获取验证码数据
 */
public class UserCenterCaptcha implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterCaptcha";

	public static final String METHOD = "UserIntf.getCaptcha";

	private final Context mContext;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterCaptcha(Context context, ClientAuthKey authKey) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mParams = new ArrayList<NameValuePair>();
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
		// Returns null, so no Q/T cookie is supplied, unlike UserCenterModifyNickname.
		return null;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
