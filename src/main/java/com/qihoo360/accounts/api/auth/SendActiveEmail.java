/*
 * Asks the user center to send an activation email for a username, and reports the result to an
 * ISendActiveEmailListener on the thread of the supplied looper. request trims the name, then
 * checks the network, a non-empty name and the certificate validity time. The first check that
 * fails posts a failure message and returns. Otherwise it runs a UserCenterSendActiveEmail request
 * through AsyncStringPostRequestWrapper. The response is parsed as a GeneralInfo: errno 0 posts
 * success, and anything else posts a failure carrying the errno and message.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterSendActiveEmail;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;

/**
 * <p>
 * 发送激活邮件。
 * </p>
 */
public class SendActiveEmail {

    private static final String TAG = "ACCOUNT.SendActiveEmail";

    private static final int MSG_REQUEST_SUCCESS = 0;
    private static final int MSG_REQUEST_FAIL = 1;

    /**
     * Calls the listener on the looper's thread. msg.what selects success or failure; a failure
     * carries two codes in arg1 and arg2 and an optional String in obj.
     */
    class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_SUCCESS:
                    mListener.onSendActiveEmail();
                    break;
                case MSG_REQUEST_FAIL:
                    String rawData = null;
                    // Early-check failures leave obj null, so rawData is null for them.
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        rawData = (String) msg.obj;
                    }
                    mListener.onSendActiveEmailError(msg.arg1, msg.arg2, rawData);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Package-visible so the anonymous request callback can post to it.
     */
    final LocalHandler mHandler;
    final ISendActiveEmailListener mListener;
    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    public SendActiveEmail(Context ctx, ClientAuthKey authKey, Looper looper, ISendActiveEmailListener listener) {
        this.mContext = ctx;
        this.mAuthKey = authKey;
        this.mHandler = new LocalHandler(looper);
        this.mListener = listener;
    }

    /**
     * 发送激活邮件
     * 
     * @param username 用户名
     * @param reservedJson 保留字段
     */
    public final void request(String username, String reservedJson) {
        // A whitespace-only or null name counts as empty after trimming.
        username = (username != null) ? username.trim() : null;

        /*
         * 检查当前是否有可用网络
         */
        if (!NetCheckUtil.isNetworkAvailable(this.mContext)) {
            // The order of the checks decides which error is reported. With no network, an empty
            // name still yields (10001, 20100) rather than (10002, 20015).
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001, 20100)
                    .sendToTarget();
            return;
        }

        /*
         * 检查用户名是否为空
         */
        if (TextUtils.isEmpty(username)) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002, 20015)
                    .sendToTarget();
            return;
        }

        /*
         * 检查凭据的有效时间
         */
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "Out of cert's valid time!");
            }
            // Posted whether or not a listener was supplied; a null listener would only be reached
            // later, inside handleMessage.
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002, 20012).sendToTarget();
            return;
        }

        UserCenterSendActiveEmail request = new UserCenterSendActiveEmail(this.mContext, this.mAuthKey, username, "",
                reservedJson);
        AsyncStringPostRequestWrapper asyncRequest = new AsyncStringPostRequestWrapper(this.mContext, request) {

            @Override
            protected void dataArrival(String data) {

                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "send active email, response data=" + data);
                }

                GeneralInfo generalInfo = new GeneralInfo();
                // Success needs both a body that parses and errno 0.
                if (generalInfo.from(data) && generalInfo.errno == 0) {
                    Map<String, String> cookies = getCookie();
                    mHandler.obtainMessage(MSG_REQUEST_SUCCESS, cookies).sendToTarget();
                } else {
                    // Server-reported errors post arg1 10000 and the errno as arg2, with errmsg as
                    // obj only when it is non-empty.
                    int errorCode = generalInfo.errno;
                    String errorTip = null;
                    if (!TextUtils.isEmpty(generalInfo.errmsg)) {
                        errorTip = generalInfo.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REQUEST_FAIL, 10000, errorCode, errorTip)
                            .sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(int exceptionCode) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "send active email fail, code=" + exceptionCode);
                }

                mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001, exceptionCode, null).sendToTarget();
            }

        };
        // Returns at once; the outcome arrives later through mHandler.
        asyncRequest.execute();
    }
}
