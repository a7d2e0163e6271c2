/*
 * Prepares the CommonAccount.sendSmsCode request for a phone number. The constructor checks the
 * code type, adds account, condition and mid, then appends and signs the common parameters.
 * getCryptedParams produces the encrypted list on demand, and getUri returns the endpoint without
 * a query.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.DeviceUtils;

import java.net.URI;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求短信验证码<br>
 * cond:验证码类型，只接受1或2
 */
public class UserCenterDownSms implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterCaptcha";

	public static final String METHOD = "CommonAccount.sendSmsCode";

	private final Context mContext;

	private final String mNumber;

	private final String mCond;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterDownSms(Context context, ClientAuthKey authKey,
			String number, int cond) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mNumber = number;
		// Only 1 and 2 are accepted, stored as the strings "1" and "2". Any other value, such as 0
		// or 3, throws InvalidParameterException before the parameter list exists, so no
		// half-built object is returned.
		if (cond == 1)
			this.mCond = "1";
		else if (cond == 2)
			this.mCond = "2";
		else
			throw new InvalidParameterException("invalid parameter cond");
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("account", mNumber));
		mParams.add(new BasicNameValuePair("condition", mCond));
		mParams.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(mContext)));
		mAuthKey.buildCommonParams(mContext, METHOD, mParams);
	}

	@Override
	public URI getUri() {
		URI uri = null;
		try {
			uri = mAuthKey.buildUri();
		} catch (Exception e) {
			// Errors leave the returned URI null.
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
