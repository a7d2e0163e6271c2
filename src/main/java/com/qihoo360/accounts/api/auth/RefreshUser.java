/*
 * Refreshes a user's Q and T credential strings by posting to the user center, and reports the
 * outcome to an IRefreshListener on the thread of the supplied looper. refresh first runs three
 * synchronous checks: network, a non-empty token and the certificate validity time. A failed check
 * posts a failure message and returns. Otherwise it builds a UserCenterUpdate request and runs it
 * through AsyncStringPostRequestWrapper. The response callback parses a RegisterInfo, chooses the
 * new Q and T, and posts a success, invalid-QT or failure message. LocalHandler is the only place
 * that calls the listener, so every callback runs on the looper's thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterUpdate;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;
import java.util.Set;

/**
 * 刷新 Q&T 有效期
 */
public class RefreshUser {

    private static final String TAG = "ACCOUNT.RefreshUser";

    private static final int MSG_REFRESH_SUCCESS = 0;
    private static final int MSG_REFRESH_FAIL = 1;
    private static final int MSG_REFRESH_INVALID_QT = 2;

    /**
     * Moves results onto the looper given at construction. msg.what picks the listener method; for
     * failures, arg1 and arg2 carry two error codes and obj an optional message string.
     */
    class LocalHandler extends android.os.Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mListener.onRefreshSuccess((UserTokenInfo) msg.obj);
                    break;
                case MSG_REFRESH_FAIL:
                    String rawData = null;
                    // Failures posted with obtainMessage(what, arg1, arg2) leave obj null, so
                    // rawData stays null; only a String obj is passed on.
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        rawData = (String) msg.obj;
                    }
                    mListener.onRefreshError(msg.arg1, msg.arg2, rawData);
                    break;
                case MSG_REFRESH_INVALID_QT:
                    // obj is the server's errmsg, or null when that was empty.
                    mListener.onInvalidQT((String) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Package-visible so the anonymous request callback inside refresh can post to it.
     */
    final LocalHandler mHandler;
    final IRefreshListener mListener;
    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    public RefreshUser(Context context, ClientAuthKey authKey, Looper looper, IRefreshListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * 刷新 Q&T 有效期
     * 
     * @param uToken userToken
     * @param q 原始 Q 串
     * @param t 原始 T 串
     * @param scopes set<key>
     * @param reservedJson 保留字段
     */
    public final void refresh(String uToken, final String q, final String t, Set<String> scopes, String reservedJson) {

        // Trimmed so that a token made only of whitespace fails the empty check below.
        final String user = uToken.trim();

        /*
         * 检查当前是否有可用网络
         */
        if (!NetCheckUtil.isNetworkAvailable(this.mContext)) {
            // Early failures are posted through the handler rather than thrown, so the listener
            // hears about them on the looper thread even though no request is sent.
            mHandler.obtainMessage(MSG_REFRESH_FAIL, 10001, 20100)
                    .sendToTarget();
            return;
        }

        /*
         * 检查用户名是否为空
         */
        if (TextUtils.isEmpty(user)) {
            mHandler.obtainMessage(MSG_REFRESH_FAIL, 10002, 20015)
                    .sendToTarget();
            return;
        }

        /*
         * 检查凭据的有效时间
         */
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[login]Out of cert's valid time!");
            }

            // Unlike the two checks above, this failure is posted only when a listener was
            // supplied.
            if (mListener != null) {
                mHandler.obtainMessage(MSG_REFRESH_FAIL, 10002,
                        20012).sendToTarget();
            }

            return;
        }

        // The original q and t go into the request and are also captured by the callback as the
        // last fallback for the new credentials.
        UserCenterUpdate login = new UserCenterUpdate(this.mContext, this.mAuthKey, q, t, scopes, reservedJson);
        AsyncStringPostRequestWrapper asyncLogin = new AsyncStringPostRequestWrapper(this.mContext, login) {

            @Override
            protected void dataArrival(final String data) {

                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "refresh user ok, data=" + data);
                }

                RegisterInfo register = new RegisterInfo();
                // Success needs both a body that parses and errno 0.
                if (register.from(data) && register.errno == 0) {
                    Map<String, String> cookies = getCookie();
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "user center: cookie=" + (cookies == null ? "null" : cookies.toString()));
                    }

                    // The new credentials are chosen in order: cookies, then register.data, then
                    // the caller's q and t. A missing value in one source discards the pair. For
                    // example, a response with cookie Q set but no T cookie drops that cookie Q
                    // and uses register.data's q and t together.
                    String newQ = "";
                    if (cookies != null && cookies.containsKey("Q")) {
                        newQ = cookies.get("Q");
                    }
                    String newT = "";
                    if (cookies != null && cookies.containsKey("T")) {
                        newT = cookies.get("T");
                    }

                    // 如果返回Q&T有一项为空，则记录
                    if (TextUtils.isEmpty(newQ) || TextUtils.isEmpty(newT)) {
                        if (BuildEnv.LOGD_ENABLED) {
                            Log.d(TAG, "cookies: no Q or T: q=" + newQ + ", t=" + newT);
                        }

                        // 从 RegisterInfo 中读取返回的 Q&T 串
                        newQ = register.data != null ? register.data.q : null;
                        newT = register.data != null ? register.data.t : null;

                        // 双重保险，用传入的原始 Q&T 串
                        if (TextUtils.isEmpty(newQ) || TextUtils.isEmpty(newT)) {
                            if (BuildEnv.LOGD_ENABLED) {
                                Log.d(TAG, "user object no Q or T: q=" + newQ + ", t=" + newT);
                            }
                            // Both are replaced together, so a new Q is never paired with an old T
                            // from this branch.
                            newQ = q;
                            newT = t;
                        }
                    }

                    // A response with errno 0 but no qid is still reported as a failure, with
                    // codes (10002, 20002).
                    if (register.data != null && !TextUtils.isEmpty(register.data.qid)) {
                        UserTokenInfo registerInfo = new UserTokenInfo();
                        registerInfo.mUsername = register.data.username;
                        registerInfo.mLoginEmail = register.data.loginemail;
                        // u is the trimmed token the caller passed in, not a value read from the
                        // response.
                        registerInfo.u = user;
                        registerInfo.qid = register.data.qid;
                        registerInfo.q = newQ;
                        registerInfo.t = newT;

                        registerInfo.mNickname = register.data.nickname;
                        registerInfo.mLoginEmail = register.data.loginemail;
                        registerInfo.mAvatorFlag = (register.data.headFlag != 0);
                        registerInfo.mAvatorUrl = register.data.headPic;
                        registerInfo.mSecPhoneZone = register.data.secmobile.zone;
                        registerInfo.mSecPhoneNumber = register.data.secmobile.number;
                        registerInfo.mSecEmail = register.data.secemail;
                        registerInfo.orgInfo = register.data.orgInfo;

                        mHandler.obtainMessage(MSG_REFRESH_SUCCESS, registerInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_REFRESH_FAIL, 10002,
                                20002, null).sendToTarget();
                    }
                } else if (register.errno == 1042) {
                    String tip = null;
                    if (!TextUtils.isEmpty(register.errmsg)) {
                        tip = register.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REFRESH_INVALID_QT, tip).sendToTarget();
                } else {
                    // Other server errors post arg1 10000 and the server's errno as arg2, with
                    // errmsg as obj when it is non-empty.
                    int errorCode = register.errno;
                    String errorTip = null;
                    if (!TextUtils.isEmpty(register.errmsg)) {
                        errorTip = register.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REFRESH_FAIL, 10000, errorCode, errorTip)
                            .sendToTarget();
                }

            }

            @Override
            public void exceptionCaught(int exceptionCode) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "register fail, code=" + exceptionCode);
                }
                mHandler.obtainMessage(MSG_REFRESH_FAIL, 10001, exceptionCode, null).sendToTarget();
            }

        };
        // Returns without waiting; results reach the caller only through mHandler.
        asyncLogin.execute();
    }
}
