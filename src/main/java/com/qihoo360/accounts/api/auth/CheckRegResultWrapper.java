/*
 * Handles each server reply while polling for the outcome of an upstream SMS registration. It
 * stores the returned account details in the shared UpSmsRegister and then either reports success
 * or an error to its listener, or schedules another poll. A reply that cannot be parsed, or that
 * carries the errno in ERROR_CODE_KNOWN, goes to tryCheckResult. That method reposts the
 * register's mCheckResult runnable on its handler, so a fresh wrapper runs again. The register's
 * mCheckStartTime, set when the SMS send succeeds, bounds how long this loop continues.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.UpSmsRegResultInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

class CheckRegResultWrapper extends AsyncStringPostRequestWrapper {
	/**
	 * This errno is not treated as final: the poll is retried instead of the error being reported.
	 */
	private static final int ERROR_CODE_KNOWN = 1020302;

	final UpSmsRegister register;
	
	public CheckRegResultWrapper(UpSmsRegister register, Context c, IHttpPostHelper h) {
		super(c, h);
		this.register = register;
	}

	@Override
	protected void dataArrival(String data) {
		if (BaseSmsRegister.DEBUG) {
			Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]data:" + data);
		}

		UpSmsRegResultInfo result = new UpSmsRegResultInfo();
		// An unparsable reply or a missing data body is not reported as an error; it is retried
		// through the same time-limited path as the errno above.
		if (!result.from(data) || result.data == null) {
			if (BaseSmsRegister.DEBUG) {
				Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]result == null || result.data == null, try another time");
			}

			tryCheckResult();
		} else {
			// save data
			register.mUserInfo = new UserTokenInfo();
			if (result.data != null) {
				register.mUserInfo.u = result.data.mobile;
				register.mUserInfo.qid = result.data.qid;
				register.mUserInfo.q = result.data.q;
				register.mUserInfo.t = result.data.t;
				register.mUserInfo.mSecPhoneNumber = result.data.mobile;
			}

			if ("yes".equals(result.data.isregsucc)) {
				// success
				if (BaseSmsRegister.DEBUG) {
					Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]success stop check!");
				}

				if (register.mListener != null) {
					register.mListener.onRegSuccess(register.mUserInfo);
				}
			} else {
				if (ERROR_CODE_KNOWN == result.data.errno) {
					if (BaseSmsRegister.DEBUG) {
						Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]unknow error, try another time");
					}

					tryCheckResult();
				} else {
					// fail with known error code
					int errCode = result.data.errno;
					register.mListener.onRegError(10000, errCode, result.data.errmsg,
							result.data.mobile);
					if (BaseSmsRegister.DEBUG) {
						Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]Error:" + errCode + " stop check!");
					}
				}
			}
		}
	}

	@Override
	public void exceptionCaught(int code) {
		if (BaseSmsRegister.DEBUG) {
			Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|exceptionCaught]exceptionCaught, stop check!");
		}

		// stop checking when the request fails
		register.mListener.onRegError(10001, code, null, null);
	}

	private void tryCheckResult() {
		// Time since the send was confirmed. For example, a reply handled 30000 ms after the send
		// is under 35000, so another run is posted 5000 ms later; one handled at 36000 ms ends
		// with the timeout error instead.
		long used = System.currentTimeMillis() - register.mCheckStartTime;
		if (used < 35000L) {
			if (BaseSmsRegister.DEBUG) {
				Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|tryCheckResult]will check after 5s!");
			}

			register.mHandler.postDelayed(register.mCheckResult, 5000L);
		} else {
			if (BaseSmsRegister.DEBUG) {
				Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|tryCheckResult]timeout, stop check!");
			}
			register.mListener.onRegError(10002, 20006, null, null);
		}
	}
}
