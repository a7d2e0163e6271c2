/*
 * Registers an account by email with the user center, either finishing at once with login tokens
 * or only asking the user to confirm the address by mail. Both public entry points trim the email
 * and build the request through getUserCenterRegister, which itself posts a failure message and
 * returns null when the network, input or certificate-time check fails. Otherwise the request is
 * posted with success and error callbacks. Those callbacks never call the listener directly: they
 * post message codes to LocalHandler, which runs on the looper given to the constructor and turns
 * each code into one listener call.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;

public class EmailRegister {
    private static final String TAG = "ACCOUNT.EmailRegister";
    
    private final Context mContext;

    /**
     * Called only from LocalHandler.handleMessage, so every listener method runs on the thread of
     * the constructor's looper.
     */
    IRegisterListener mListener;

    private final ClientAuthKey mAuthKey;

    /**
     * Each message carries a code in what, the two error numbers passed to onRegError or
     * onRegWrongCaptcha in arg1 and arg2, and optional text or a token in obj.
     */
    final LocalHandler mHandler;

    /**
     * Codes read by LocalHandler: 0 to 2 for success, failure and mail activation, 11 and 12 for
     * captcha outcomes; a new code must not reuse these values.
     */
    private static final int MSG_REGISTER_SUCCESS = 0;
    private static final int MSG_REGISTER_FAIL = 1;
    private static final int MSG_REGISTER_NEED_ACTIVE_EMAIL = 2;
    
    private static final int MSG_REGISTER_NEED_CAPTCHA = 11;
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;
    
    /**
     * The looper decides which thread callbacks run on. The listener is not null-checked, so a
     * null listener fails only when the first message is handled.
     */
    public EmailRegister(Context context, ClientAuthKey authkey, Looper looper, IRegisterListener i) {
        mContext = context;
        mAuthKey = authkey;
        mHandler = new LocalHandler(looper);
        mListener = i;
    }

    /**
     * 邮箱注册-不需要验证邮箱
     * @param email
     *            邮箱地址
     * @param password
     *            注册密码
     */
    public final void register(String email, String password, String captchaId,
            String captchaResult) {
        // A null email is left as is and fails the empty check. The password is sent untrimmed.
        email = (email != null) ? email.trim() : null;
        // A null request means a failure message is already queued, so returning here keeps the
        // listener from getting a second callback.
        UserCenterRegister httpReq = getUserCenterRegister(email, password, captchaId, captchaResult, false);
        if(null == httpReq) {
            return;
        }
        
        // Copied into a final local so the anonymous callback can read it. It is non-null here,
        // because a null or empty email makes getUserCenterRegister return null.
        final String user = email;
        new AsyncStringPostRequestWrapper(mContext, httpReq) {
            @Override
            protected void dataArrival(String data) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "register ok, data=" + data);
                }
                RegisterInfo userCenterRegisterReponse = new RegisterInfo();
                // Success needs both a body that parses and errno 0. A body that fails to parse
                // goes to the later branches, which compare whatever errno the parser left.
                if (userCenterRegisterReponse.from(data) && userCenterRegisterReponse.errno == 0) {
                    Map<String, String> cookie = this.getCookie();
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "user center: cookie keys=" + (cookie == null ? "null" : cookie.keySet().toString()));
                    }
                    // A missing cookie map or a missing key becomes an empty string, so the single
                    // isEmpty check below covers all three cases.
                    String q = cookie != null && cookie.containsKey("Q") ? cookie.get("Q") : "";
                    String t = cookie != null && cookie.containsKey("T") ? cookie.get("T") : "";
                    if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                        // Reported as failure 10002/20002 even though the server answered errno 0,
                        // because registration counts only with both Q and T cookies.
                        mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20002).sendToTarget();
                    } else if (userCenterRegisterReponse.data != null
                            && !TextUtils.isEmpty(userCenterRegisterReponse.data.qid)) {
                        // The token combines the trimmed email the caller typed (u) with the
                        // server's qid, username, login email and org info, plus the Q and T
                        // cookie values.
                        String qid = userCenterRegisterReponse.data.qid;
                        UserTokenInfo userTokenInfo = new UserTokenInfo();
                        userTokenInfo.u = user;
                        userTokenInfo.mUsername = userCenterRegisterReponse.data.username;
                        userTokenInfo.mLoginEmail = userCenterRegisterReponse.data.loginemail;
                        userTokenInfo.qid = qid;
                        userTokenInfo.q = q;
                        userTokenInfo.t = t;
                        userTokenInfo.orgInfo = userCenterRegisterReponse.data.orgInfo;
                        mHandler.obtainMessage(MSG_REGISTER_SUCCESS, userTokenInfo).sendToTarget();
                    } else {
                        // no user field
                        mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20002).sendToTarget();
                    }
                } else if (user != null && userCenterRegisterReponse.errno == 5010) {
                    // Server errno 5010 becomes a captcha request with no codes or text.
                    mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA).sendToTarget();
                } else if (user != null && userCenterRegisterReponse.errno == 5011) {// 验证码不正确
                    // Server errno 5011 passes 10000, the errno and the server's message to
                    // onRegWrongCaptcha.
                    mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, 10000, userCenterRegisterReponse.errno, userCenterRegisterReponse.errmsg)
                            .sendToTarget();
                } else {
                    // Any other errno, including one left by a failed parse, is reported as 10000
                    // plus that errno, with an empty string when errmsg is empty. For example,
                    // errno 1020 with errmsg "x" gives onRegError(10000, 1020, "x").
                    int errno = user != null ? userCenterRegisterReponse.errno : 0;
                    String desc = user != null && !TextUtils.isEmpty(userCenterRegisterReponse.errmsg) ? userCenterRegisterReponse.errmsg : "";
                    mHandler.obtainMessage(MSG_REGISTER_FAIL, 10000, errno, desc).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(int code) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "register fail, code=" + code);
                }
                // Transport failures carry 10001 and the wrapper's code, with null text.
                mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001, code).sendToTarget();
            }
        }.execute();
    }
    
    /**
     * 邮箱注册-需要验证邮箱
     * @param email 邮箱地址
     * @param password 注册密码
     */
    public final void registerNeedActiveEmail(String email, String password, String captchaId,
            String captchaResult) {
        // Same trimming and pre-checks as register, but true is passed for isNeedActiveEmail and
        // the response is parsed as EmailActiveRegisterInfo.
        email = (email != null) ? email.trim() : null;
        UserCenterRegister httpReq = getUserCenterRegister(email, password, captchaId, captchaResult, true);
        if(null == httpReq) {
            return;
        }

        final String user = email;
        new AsyncStringPostRequestWrapper(mContext, httpReq) {
            @Override
            protected void dataArrival(String data) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "register ok, data=" + data);
                }
                EmailActiveRegisterInfo activeRegistInfo = new EmailActiveRegisterInfo();
                // Success here yields no token. Only the mail host URL is forwarded, and
                // LocalHandler hands it to IEmailRegisterListener.onRegSuccess.
                if (activeRegistInfo.from(data) && activeRegistInfo.errno == 0) {
                    String mailHostUrl = activeRegistInfo.mailHostUrl;
                    mHandler.obtainMessage(MSG_REGISTER_NEED_ACTIVE_EMAIL, mailHostUrl).sendToTarget();
                } else if (user != null && activeRegistInfo.errno == 5010) {
                    mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA).sendToTarget();
                } else if (user != null && activeRegistInfo.errno == 5011) {// 验证码不正确
                    mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, 10000, activeRegistInfo.errno, activeRegistInfo.errmsg)
                            .sendToTarget();
                } else {
                    int errno = user != null ? activeRegistInfo.errno : 0;
                    String desc = user != null && !TextUtils.isEmpty(activeRegistInfo.errmsg) ? activeRegistInfo.errmsg : "";
                    mHandler.obtainMessage(MSG_REGISTER_FAIL, 10000, errno, desc).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(int code) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "register fail, code=" + code);
                }
                mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001, code).sendToTarget();
            }
        }.execute();
    }
    
    /**
     * getUserCenterRegister
     * @param email
     * @param password
     * @param captchaId
     * @param captchaResult
     * @param isNeedActiveEmail 是否需要验证邮箱
     * @return UserCenterRegister, or null if the request cannot be made (a failure message has been sent)
     */
    private final UserCenterRegister getUserCenterRegister(String email, String password, String captchaId,
            String captchaResult, boolean isNeedActiveEmail) {
        // The checks run in a fixed order (network, then empty email or password, then certificate
        // time), and the first one that fails decides the single error sent. For example, being
        // offline with an empty password yields 10001/20100, not 10002/20015.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001, 20100).sendToTarget();
            return null;
        }
        
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20015).sendToTarget();
            return null;
        }
        
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[register]Out of cert's valid time!");
            }
            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20012).sendToTarget();
            return null;
        }
        
        // A captcha is attached only when both id and answer are non-empty. If only one is given,
        // it is dropped and the request goes out without a captcha.
        CaptchaInfo captchaInfo = null;
        if (!TextUtils.isEmpty(captchaId)
                && !TextUtils.isEmpty(captchaResult)) {
            captchaInfo = new CaptchaInfo(captchaId, captchaResult);
        }
        UserCenterRegister httpReq = new UserCenterRegister(mContext, mAuthKey, captchaInfo);
        httpReq.setEmail(email, password, isNeedActiveEmail, "");
        return httpReq;
    }

    /**
     * Maps each message code to one listener call on the constructor's looper. A code not listed
     * is passed only to the base Handler.
     */
    class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REGISTER_SUCCESS:
                mListener.onRegSuccess((UserTokenInfo) msg.obj);
                break;

            case MSG_REGISTER_FAIL:
                // obj is null for failures raised before a server reply and for transport errors,
                // so the listener then gets null text. Server-errno failures pass a String,
                // possibly empty.
                String msgText = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj : null;
                mListener.onRegError(msg.arg1, msg.arg2, msgText);
                break;
                
            case MSG_REGISTER_NEED_ACTIVE_EMAIL:
                // mailHostUrl may be null if the server gave none. The cast below requires the
                // listener to implement IEmailRegisterListener; otherwise a ClassCastException is
                // thrown on the looper thread.
                String mailHostUrl = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj : null;
                ((IEmailRegisterListener)mListener).onRegSuccess(mailHostUrl);
                break;
                
            case MSG_REGISTER_NEED_CAPTCHA:
                mListener.onRegNeedCaptcha();
                break;
                
            case MSG_LOGIN_WRONG_CAPTCHA:
                // Only the errno 5011 path posts this code, with the server's errmsg as obj.
                String newCaptchaMessage = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj : null;
                mListener.onRegWrongCaptcha(msg.arg1, msg.arg2, newCaptchaMessage);
                break;
            }
            super.handleMessage(msg);
        }
    }

}
