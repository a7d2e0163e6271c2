/*
 * Prepares the CommonAccount.checkMobileSmsReg request, sending the SMS code the user typed as
 * randCode together with this device's id as mid. Both go into the list before the common
 * parameters so the signature covers them. The list is then fixed, and each getCryptedParams call
 * encrypts the same pairs.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.DeviceUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 校验手机短信验证码
 */
public class UserCenterCheckSmsReg implements IHttpPostHelper {

	private static final String TAG = "ACCOUNT.UserCenterCheckSmsReg";

	public static final String METHOD = "CommonAccount.checkMobileSmsReg";

	private final Context mContext;

	private final String mRandCode;

	private final ArrayList<NameValuePair> mParams;

	private final ClientAuthKey mAuthKey;

	public UserCenterCheckSmsReg(Context context, ClientAuthKey authKey,
			String randCode) {
		this.mContext = context;
		this.mAuthKey = authKey;
		this.mRandCode = randCode;
		this.mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("randCode", mRandCode));
		// mid is whatever DeviceUtils.getDeviceId returns for this context, the same call that
		// UserCenterDownSms and UserCenterRegister use for their mid.
		mParams.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(mContext)));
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
		// No cookie is supplied with this request.
		return null;
	}

	@Override
	public List<NameValuePair> getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}
}
