/*
 * Sends a server-side authorization request and reports the outcome to an IAuthListener.
 * authServer builds a UserCenterAuthCS request from the context, auth key and given value, and
 * runs it through RequestCSWrapper, an asynchronous string POST wrapper. When the response
 * arrives, dataArrival parses the JSON into an AuthInfo and calls either onAuthFailed or
 * onAuthSuccess. Transport errors come through exceptionCaught instead. A null listener is
 * allowed, and results are then dropped.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterAuthCS;
import com.qihoo360.accounts.api.auth.p.model.AuthInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAuth {
	private static final String TAG = "ACCOUNT.CSAuth";
	protected final static boolean DEBUG = BuildEnv.DEBUG;

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	final IAuthListener mListener;

	public CSAuth(Context context, ClientAuthKey authKey, IAuthListener listener) {
		mContext = context;
		mAuthKey = authKey;
		mListener = listener;
	}

	/**
	 * 调用授权
	 */
	public void authServer(String val) {
		UserCenterAuthCS uc = new UserCenterAuthCS(mContext, mAuthKey, val);
		new RequestCSWrapper(mContext, uc).execute();
	}

	public interface IAuthListener {
		/**
		 * 请求出错时调用
		 * 
		 * @param errorType
		 *            错误类型：<br />
		 *            <ul>
		 *            <li>10000: 服务器返回错误</li>
		 *            <li>10001: 网络请求时异常</li>
		 *            <li>10002: 服务器返回解析错误</li>
		 *            </ul>
		 * @param originErrCode
		 *            服务器返回的错误码
		 * @param originErrorMsg
		 *            服务器返回的错误信息
		 */
		void onAuthFailed(int errorType, int originErrCode, String originErrorMsg);

		/**
		 * 请求结果返回
		 * 
		 * @param resultList
		 *            返回列表
		 */
		void onAuthSuccess(List<CsAuthResult> resultList);
	}

	class RequestCSWrapper extends AsyncStringPostRequestWrapper {

		public RequestCSWrapper(Context context, IHttpPostHelper httpHelper) {
			super(context, httpHelper);
		}

		@Override
		protected void dataArrival(String jsonData) {
			if (DEBUG) {
				Log.d(TAG, "[RequestCSWrapper|dataArrival]data:" + jsonData);
			}
			// A null body is reported like unparseable data: type 10002 with the fixed code 20001
			// and no message.
			if (null == jsonData) {
				if (mListener != null) {
					mListener.onAuthFailed(10002, 20001, null);
				}
				return;
			}

			AuthInfo authInfo = parserData(jsonData);
			// parserData leaves errno at -1 when the JSON can't be parsed or has no usable errno,
			// so -1 becomes a parse error (10002/20001). Any other nonzero value is passed through
			// as a server error with its message: for {"errno":"5010","errmsg":"x"} the listener
			// gets onAuthFailed(10000, 5010, "x").
			if (authInfo.errno != 0) {
				if (mListener != null) {
					if (authInfo.errno == -1) {
						mListener.onAuthFailed(10002, 20001, null);
					} else {
						mListener.onAuthFailed(10000, authInfo.errno,
								authInfo.errmsg);
					}
				}

				return;
			}

			if (mListener != null) {
				mListener.onAuthSuccess(authInfo.mAppList);
			}
		}

		@Override
		public void exceptionCaught(int errorCode) {
			if (mListener != null) {
				mListener.onAuthFailed(10001, errorCode, null);
			}
		}

		/**
		 * Starts from errno -1 and fills fields only as they are found. A string errno goes
		 * through Integer.decode, so "0x10" gives 16 and "abc" keeps -1. An Integer is taken as
		 * is, and any other type keeps -1. A JSONException partway through keeps the fields
		 * already set, so a valid errno followed by a non-object "data" still returns that errno.
		 */
		private AuthInfo parserData(final String data) {
			AuthInfo authInfo = new AuthInfo(-1);
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				if (obj.has("errno")) {
					Object errnoO = obj.get("errno");
					if (errnoO instanceof String) {
						try {
							authInfo.errno = Integer.decode((String) errnoO);
						} catch (NumberFormatException e) {
							if (DEBUG) {
								Log.e(TAG, "[parserData]" + "Parser Json data '"
										+ "errno"
										+ "' error:" + e.toString());
							}
						}
					} else if (errnoO instanceof Integer) {
						authInfo.errno = (Integer) errnoO;
					}
				}
				if (obj.has("errmsg")) {
					authInfo.errmsg = obj.getString("errmsg");
				}
				if (obj.has("data")) {
					authInfo.mAppList = parserJsonData(obj
							.getJSONObject("data"));
				}
			} catch (JSONException e) {
				if (DEBUG) {
					Log.e(TAG, "[parserData]" + "Parser Json data error:"
							+ e.toString());
				}
			}

			return authInfo;
		}

		/**
		 * Each member of the data object whose value is itself a JSON object becomes one
		 * CsAuthResult via from(). Members with non-object values are skipped, and list order
		 * follows the key iterator.
		 */
		private List<CsAuthResult> parserJsonData(JSONObject data) {
			if (null == data) {
				return null;
			}
			List<CsAuthResult> appList = new ArrayList<CsAuthResult>();
			@SuppressWarnings("unchecked")
			Iterator<String> iterKeys = (Iterator<String>) data.keys();
			if (null == iterKeys) {
				return appList;
			}
			while (iterKeys.hasNext()) {
				Object objApp = iterKeys.next();
				JSONObject appObj = data.optJSONObject(objApp.toString());
				if (null == appObj) {
					continue;
				}
				CsAuthResult app = new CsAuthResult();
				app.from(appObj);
				appList.add(app);
			}
			return appList;
		}
	}

}
