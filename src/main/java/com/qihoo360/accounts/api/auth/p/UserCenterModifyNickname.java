/*
 * Prepares the UserIntf.modifyNickName request. The nickname is the only own parameter in the
 * signed, encrypted list, while the session values q and t are not in the list and travel only
 * through getCookie. Everything is fixed in the constructor, so repeated calls return the same
 * data.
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
 * 修改用户昵称
 */
public class UserCenterModifyNickname implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterModifyNickname";

	public static final String METHOD = "UserIntf.modifyNickName";

	private final Context mContext;

	private final String mQ;

	private final String mT;

	private final String mNickname;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterModifyNickname(Context context, ClientAuthKey authKey,
			String q, String t, String nickname) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mQ = q;
		this.mT = t;
		this.mNickname = nickname;
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("nickname", mNickname));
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
		// Builds the cookie value from the q and t given to the constructor, e.g. q=abc and t=xyz
		// give "Q=abc; T=xyz"; a null argument appears as the text null.
		return "Q=" + mQ + "; T=" + mT;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
