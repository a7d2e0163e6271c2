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
 * Sends the activation mail of an email account again.
 */
public class UserCenterSendActiveEmail implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterSendActiveEmail";

	public static final String METHOD = "CommonAccount.sendActiveEmail";

	private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

	private final ClientAuthKey mAuthKey;

	private final String mCookie;

	public UserCenterSendActiveEmail(Context context, ClientAuthKey authKey, String account, String captcha, String reservedJson) {
		this.mAuthKey = authKey;
		this.mCookie = null;
		mParams.add(new BasicNameValuePair("account", account));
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
