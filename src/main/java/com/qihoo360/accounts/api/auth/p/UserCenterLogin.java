/*
 * Prepares the UserIntf.login request from a user name, a password and an optional captcha answer.
 * The constructor fills the list in a fixed order and hashes the password with MD5Util.encode, so
 * the plain text never enters the list. It ends with buildCommonParams so the signature covers
 * every field, and getCryptedParams then encrypts that same list each time.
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
 * 通过用户名+验证码+密码登录的接口
 */
public class UserCenterLogin implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterLogin";

	public static final String METHOD = "UserIntf.login";
	/**
	 * Sent as sec_type; head_type comes straight from the caller.
	 */
	public static final String msecType = "data";

	private final Context mContext;

	private final String mUser;

	private final String mPasswd;

	private final CaptchaInfo mCaptcha;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterLogin(Context context, ClientAuthKey authKey,
			CaptchaInfo captcha, String user, String passwd,
			boolean ignoreCaptcha, String headtype) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mCaptcha = captcha;
		this.mUser = user;
		this.mPasswd = passwd;
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("username", mUser));

		mParams.add(new BasicNameValuePair("password", MD5Util
				.encode(mPasswd)));
		mParams.add(new BasicNameValuePair("sec_type", msecType));
		mParams.add(new BasicNameValuePair("head_type", headtype));
		// is_keep_alive is always 1 for this request.
		mParams.add(new BasicNameValuePair("is_keep_alive", "1"));
		// ignore_captcha is added only when asked for; with false the key is absent rather than
		// sent as 0.
		if (ignoreCaptcha)
			mParams.add(new BasicNameValuePair("ignore_captcha", "1"));
		// A null captcha means neither sc nor uc is sent.
		if (mCaptcha != null) {
			mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
			mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
		}
		mAuthKey.buildCommonParams(mContext, METHOD, mParams);
	}

	@Override
	public URI getUri() {
		URI uri = null;
		try {
			uri = mAuthKey.buildUri();
		} catch (Exception e) {
			if (BuildEnv.LOGE_ENABLED) {
				Log.e(TAG, e.toString(), e);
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
