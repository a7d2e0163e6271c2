/*
 * Prepares the CommonAccount.register request in two steps. The constructor stores only the
 * context, key and optional captcha, and one of setEmail, setMobile or setUserName then picks the
 * account type and fields. initParams builds the parameter list afresh inside every
 * getCryptedParams call, so a setter must run before that call, and later setter calls change what
 * the next call sends.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.wenda.push.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提供用户名，邮箱，手机的注册功能
 */
public class UserCenterRegister implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterRegister";

	public static final String METHOD = "CommonAccount.register";

	private final Context mContext;

	private String mAccount;

	private String mType;

	private String mPassword;

	private String mEmailNeedActive;

	private String mUserName;

	private String mSmsCode;

	private ArrayList<NameValuePair> mParams;

	private final CaptchaInfo mCaptcha;

	private final ClientAuthKey mAuthKey;

	public UserCenterRegister(Context context, ClientAuthKey authKey,
			CaptchaInfo captcha) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mCaptcha = captcha;
		// Default for is_need_active, so mobile and user-name registration send 0 unless an
		// earlier setEmail call set it.
		this.mEmailNeedActive = "0";
	}

	public final void setEmail(String email, String password,
			boolean isEmailNeedActive, String username) {
		this.mAccount = email;
		// Type codes used by this class: 1 for email, 2 for mobile, 4 for user name.
		this.mType = "1";
		this.mPassword = password;
		this.mUserName = username;
		if (isEmailNeedActive) {
			this.mEmailNeedActive = "1";
		} else {
			this.mEmailNeedActive = "0";
		}
	}

	public final void setMobile(String mobile, String password, String smsCode,
			String username) {
		this.mAccount = mobile;
		this.mType = "2";
		this.mPassword = password;
		this.mUserName = username;
		this.mSmsCode = smsCode;
	}

	public final void setUserName(String username, String password) {
		// Leaves mUserName and mSmsCode untouched, so values from an earlier setter call on the
		// same object are still sent.
		this.mAccount = username;
		this.mType = "4";
		this.mPassword = password;
	}
	
	private final void initParams(){
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("account", mAccount));
		mParams.add(new BasicNameValuePair("type", mType));
		mParams.add(new BasicNameValuePair("password", MD5Util
				.encode(mPassword)));
		mParams.add(new BasicNameValuePair("pwdmethod", "1"));
		mParams.add(new BasicNameValuePair("is_need_active",
				mEmailNeedActive));
		mParams.add(new BasicNameValuePair("is_keep_alive", "1"));
		// Empty or null user name and SMS code are left out instead of sent blank.
		if (!TextUtils.isEmpty(mUserName)) {
			mParams.add(new BasicNameValuePair("userName", mUserName));
		}
		if (!TextUtils.isEmpty(mSmsCode)) {
			mParams.add(new BasicNameValuePair("smscode", mSmsCode));
		}
		mParams.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(mContext)));
		if (mCaptcha != null) {
			mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
			mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
		}
		// The signature comes last so it covers every registration field above.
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
		// Rebuilds the list from the current fields each time, replacing the previous one.
		initParams();
		return mAuthKey.getCryptedParams(mParams);
	}
}
