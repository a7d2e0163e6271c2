/*
 * Prepares the CommonAccount.modifyAccountPwd request. The old and new passwords are hashed with
 * MD5Util.encode in the constructor, and only those hashes are kept and sent, as oldpwd and newpwd
 * next to account. Common parameters and the signature are appended last, and the list does not
 * change afterwards.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.wenda.push.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据用户名和旧的密码修改用户的密码
 */
public class UserCenterModifyPwd implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterModifyPwd";

	public static final String METHOD = "CommonAccount.modifyAccountPwd";

	private final Context mContext;

	private final String mAccount;

	private final String mOldMD5;

	private final String mNewMD5;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterModifyPwd(Context context, ClientAuthKey authKey,
			String account, String oldPwd, String newPwd) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mAccount = account;
		// Hashing happens once here, so this object does not hold the plain passwords after
		// construction.
		this.mOldMD5 = MD5Util.encode(oldPwd);
		this.mNewMD5 = MD5Util.encode(newPwd);
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("account", mAccount));
		mParams.add(new BasicNameValuePair("oldpwd", mOldMD5));
		mParams.add(new BasicNameValuePair("newpwd", mNewMD5));
		mAuthKey.buildCommonParams(mContext, METHOD, mParams);
	}

	@Override
	public URI getUri() {
		URI uri = null;
		try {
			uri = mAuthKey.buildUri();
		} catch (Exception e) {
			// Any exception from building the URI is swallowed, leaving null for the caller.
			if (BuildEnv.LOGE_ENABLED) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return uri;
	}

	@Override
	public String getCookie(Map<String, String> headers) {
		// No cookie is supplied with this request.
		return null;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
