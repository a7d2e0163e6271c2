/*
 * Registers an account by having the device send an SMS that holds a hashed password and a one-off
 * random code, then polling the server with that code until it reports a result. register checks
 * the input, network and device date, builds the code and message, and calls sendSMS.
 * SMSSendResultReceiver reacts to the send status and schedules mCheckResult, whose
 * CheckRegResultWrapper requests reschedule it every 5000 ms for up to 35000 ms. Results and
 * errors go to the IUpSmsRegListener. destroy unregisters the receiver and cancels pending polls.
 */
package com.qihoo360.accounts.api.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCheckSmsReg;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.wenda.push.MD5Util;
import com.qihoo360.accounts.base.utils.MultiSimUtil;
import com.qihoo360.accounts.base.utils.MultiSimUtil.SimNo;

public class UpSmsRegister extends BaseSmsRegister {

	/**
	 * Non-null only while waiting for the send status; SMSSendResultReceiver and the send-failure
	 * path both clear it.
	 */
	SMSSendResultReceiver mReceiver = null;
	/**
	 * Reused across the polls of one attempt; register resets it to null so the next attempt
	 * builds a helper with its new mRandCode.
	 */
	UserCenterCheckSmsReg mCheckResultHttpHelper = null;
	/**
	 * Random code embedded in the SMS and passed to every poll request of the same attempt.
	 */
	String mRandCode = null;
	/**
	 * Set by SMSSendResultReceiver when the send succeeds and read by CheckRegResultWrapper to
	 * enforce the poll timeout.
	 */
	long mCheckStartTime = 0L;
	private boolean mIsMultiSimCard = false;
	UserTokenInfo mUserInfo = null;

	final IUpSmsRegListener mListener;

	private static final String TAG = "ACCOUNT.UpSmsRegister";
	private static final String UP_SMS_RECEIVER = "10690133603";
	private static final int CHECK_INTERNAL_TIME = 5000;
	private static final int CHECK_RESULT_TIMEOUT = 35000;
	private static final SecureRandom RANDOM = new SecureRandom();

	public UpSmsRegister(Context context, ClientAuthKey clientAuthKey, IUpSmsRegListener listener) {
		super(context, clientAuthKey);
		mListener = listener;
		MultiSimUtil.init(context);
		mIsMultiSimCard = MultiSimUtil.isMultiSimCard(context);
	}

	/**
	 * Null is rejected here with an exception, while an empty string passes on and is rejected by
	 * the overload; the null simNo sends through the default SmsManager.
	 */
	public void register(String password) {
		if (password == null) {
			throw new BaseSmsRegister.ParameterNotSetException("Parameter 'Password' not set before call register");
		}

		if (DEBUG) {
			Log.d(TAG, "[register]password length:" + password.length());
		}

		register(password, null);
	}

	public void register(String password, SimNo simNo) {
		if (TextUtils.isEmpty(password)) {
			if (DEBUG) {
				Log.d(TAG, "password is empty");
			}
			throw new BaseSmsRegister.ParameterNotSetException("password is empty");
		}

		// Network and date problems are reported through the listener, not thrown, and return
		// before any state is changed.
		if (!NetCheckUtil.isNetworkAvailable(mContext)) {
			if (DEBUG) {
				Log.d(TAG, "network not available");
			}

			if (mListener != null) {
				mListener.onRegError(10002, 20100, null, null);
			}
			return;
		}

		if (!DateCheckUtil.isInCertifacateValidTime()) {
			if (DEBUG) {
				Log.d(TAG, "invalid device date, can't make ssl session");
			}

			if (mListener != null) {
				mListener.onRegError(10002, 20012, null, null);
			}
			return;
		}

		mPassword = password;
		// Forces mCheckResult to build a new helper that carries this attempt's random code.
		mCheckResultHttpHelper = null;

		String id = "";
		try {
			id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable e) {
			if (DEBUG) {
				Log.e(TAG, "exception", e);
			}
		}

		// Hash of the current time in milliseconds, the device id and a 128-bit SecureRandom
		// number written in base 32, so each attempt gets its own code.
		mRandCode = MD5Util.encode(Long.toString(System.currentTimeMillis()) + id
				+ new BigInteger(128, RANDOM).toString(32));
		String content = generateNormalSmsContent(mPassword, mRandCode);

		if (DEBUG) {
			Log.d(TAG, "starting send sms: content=" + content + " len=" + content.length() + " randCode=" + mRandCode);
		}

		sendSMS(UP_SMS_RECEIVER, content, simNo);
	}

	// polls the server for the registration result
	final Runnable mCheckResult = new Runnable() {

		@Override
		public void run() {
			if (DEBUG) {
				Log.d(TAG, "[mCheckResult]start check...");
			}
			// Created lazily on the first poll after register reset it, then reused by later
			// polls.
			if (mCheckResultHttpHelper == null) {
				mCheckResultHttpHelper = new UserCenterCheckSmsReg(mContext, mAuthKey, mRandCode);
			}
			// Each poll creates and executes a new wrapper, whose reply handling decides whether
			// this runnable is posted again.
			new CheckRegResultWrapper(UpSmsRegister.this, mContext, mCheckResultHttpHelper).execute();
		}
	};

	/**
	 * Cancels any poll still waiting on the handler, but a request already running is not stopped
	 * by this call.
	 */
	public void destroy() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		mHandler.removeCallbacks(mCheckResult);
		mUserInfo = null;
	}

	public boolean isMultiSimCard() {
		return mIsMultiSimCard;
	}

	public boolean isSimCardExist(SimNo simNo) {
		return MultiSimUtil.isSimCardExist(mContext, simNo);
	}

	public UserTokenInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * Builds the form hash##code##from##no, where a null or empty password becomes the literal
	 * auto. For example, password x gives MD5(x)##<mRandCode>##<mFrom>##no.
	 */
	private String generateNormalSmsContent(String pwd, String randCode) {
		StringBuffer sb = new StringBuffer();
		if (pwd != null && !"".equals(pwd)) {
			sb.append(MD5Util.encode(pwd));
		} else {
			sb.append("auto");
		}
		sb.append("##");
		sb.append(randCode);
		sb.append("##");
		sb.append(mAuthKey.mFrom);
		sb.append("##");
		sb.append("no");
		return sb.toString();
	}

	private void sendSMS(String address, String sms, SimNo simNo) {
		if (DEBUG) {
			Log.d(TAG, "[sendSMS]receiverNumber:" + address + " msg:" + sms);
		}

		// Only one receiver is registered at a time, so a repeat send before the status arrives
		// reuses it.
		if (mReceiver == null) {
			mReceiver = new SMSSendResultReceiver(this);
			mContext.registerReceiver(mReceiver, mReceiver.getFilter());
		}

		Intent sentIntent = new Intent(SMSSendResultReceiver.ACTION_SEND_SMS);
		// Request code 0 and flags 0 mean repeated sends get a matching PendingIntent for the same
		// action.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);

		// A null simNo sends through the default SmsManager; otherwise MultiSimUtil sends on the
		// chosen card.
		if (simNo == null) {
			try {
				SmsManager sms2 = SmsManager.getDefault();
				sms2.sendTextMessage(address, null, sms, sentPI, null);
				if (DEBUG) {
					Log.d(TAG, "[sendSMS]send sms:" + address + " text:" + sms);
				}
			} catch (Exception e) {
				if (DEBUG) {
					Log.e(TAG, "[sendSMS]Cannot send sms - Exception:" + e.toString());
				}
				// do not post data
				if (mReceiver != null) {
					mContext.unregisterReceiver(mReceiver);
					mReceiver = null;
				}

				if (mListener != null) {
					mListener.onRegError(10002, 20005, null, null);
				}
			}
		} else {
			MultiSimUtil.sendSms(mContext, address, sms, sentPI, simNo);
		}
	}

}
