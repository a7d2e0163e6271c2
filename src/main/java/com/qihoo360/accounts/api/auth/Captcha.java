/*
 * Fetches an image captcha over HTTP and delivers the result to a listener on the thread of a
 * caller-chosen Looper. getCaptcha sends a UserCenterCaptcha POST through an asynchronous bytes
 * wrapper and asks it to capture the "sc" response header. The request callbacks don't call the
 * listener directly: they post messages to LocalHandler, which is bound to the constructor's
 * looper and forwards them. Success carries the image bytes and the sc header value in a
 * CaptchaData, and failure carries the error code.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCaptcha;
import com.qihoo360.accounts.api.http.p.AsyncBytesPostRequestWrapper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;

/**
 * <p>图形验证码</p>
 */
public class Captcha {
	private static final String TAG = "ACCOUNT.Captcha";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	final LocalHandler mHandler;
	final ICaptchaListener mListener;

	private static final int MSG_CAPTCHA_SUCCESS = 0;
	private static final int MSG_CAPTCHA_FAIL = 1;

	public Captcha(Context context, ClientAuthKey authKey, Looper looper,
			ICaptchaListener capatchListener) {
		mContext = context;
		mAuthKey = authKey;
		// The looper passed in decides which thread runs the listener callbacks.
		mHandler = new LocalHandler(looper);
		mListener = capatchListener;
	}

	/**
	 * <p>请求获取图形验证码</p><br/>
	 * <p>结果通过 {@link ICaptchaListener} 回调。</p>
	 */
	public final void getCaptcha() {
		UserCenterCaptcha uc = new UserCenterCaptcha(mContext, mAuthKey);
		ArrayList<String> respHeaders = new ArrayList<String>();
		// The header is read back from getResponseHeaders() under this same key and stored as
		// CaptchaData.sc.
		respHeaders.add("sc");
		
		AsyncBytesPostRequestWrapper task = new AsyncBytesPostRequestWrapper(mContext, null, uc, respHeaders) {
			@Override
			protected void dataArrival(byte[] datas) {
				if (BuildEnv.LOGD_ENABLED) {
					Log.d(TAG, "get captcha ok, bytes=" + datas.length);
				}
				if (BuildEnv.LOGD_ENABLED) {
					Log.d(TAG, "get captcha ok, headers=" + getResponseHeaders());
				}
				CaptchaData data = new CaptchaData();
				data.bytes = datas;
				data.sc = (String) getResponseHeaders().get("sc");
				// Posting through the handler moves onCaptchaSuccess off the request callback
				// thread onto the looper thread.
				mHandler.obtainMessage(MSG_CAPTCHA_SUCCESS, data).sendToTarget();
			}
			
			@Override
			public void exceptionCaught(int errorCode) {
				if (BuildEnv.LOGE_ENABLED) {
					Log.e(TAG, "get captcha fail, code=" + errorCode);
				}
				// arg1 carries 10000 and arg2 the error code. handleMessage forwards only arg2 to
				// onCaptchaError.
				mHandler.obtainMessage(MSG_CAPTCHA_FAIL, 10000, errorCode).sendToTarget();
			}
		};
		task.execute();
	}

	/**
	 * <p>内部使用的 Handler。</p>
	 */
	class LocalHandler extends Handler {

		LocalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_CAPTCHA_SUCCESS:
				mListener.onCaptchaSuccess((CaptchaData) msg.obj);
				break;
			case MSG_CAPTCHA_FAIL:
				mListener.onCaptchaError(msg.arg2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
