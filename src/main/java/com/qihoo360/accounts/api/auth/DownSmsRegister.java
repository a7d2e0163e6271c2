/*
 * Drives phone-number registration with a code sent by SMS to the phone. register(phone, password,
 * requestOnly) checks the network, the input and the certificate time, stores the trimmed number
 * and the password, then posts a request for the server to text a code. On a good reply
 * RequestSmsWrapper notifies the listener and, unless only the SMS was wanted, startListenSMS
 * registers an SMS receiver and arms a 30-second timeout on the inherited handler. A six-digit
 * code from the expected sender flows through onCaptchaSMSReceived into register(captcha), whose
 * reply RegisterWrapper turns into a UserTokenInfo or an error callback. The receiver and timeout
 * are shared state that destroy() must release.
 */
package com.qihoo360.accounts.api.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterDownSms;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownSmsRegister extends BaseSmsRegister {
    private static final String TAG = "ACCOUNT.DownSmsRegister";
    private static final boolean CONFIG_ABORT_BROADCASE = false;
    /**
     * Only messages whose originating address equals this string are parsed; all others are
     * ignored without any callback.
     */
    private static final String SMS_SENDER = "1069000000";
    /**
     * Sent as the condition type of the SMS request built in register(phone, password,
     * requestOnly).
     */
    private static final int CONDITION_TYPE_REG_AND_BIND = 2;
    /**
     * Milliseconds: 30 * 1000 = 30000, the delay before mCheckTimeOutRunnable fires once listening
     * starts.
     */
    private static final int LISTENING_TIME_OUT = 30 * 1000;

    /**
     * Non-null only while listening; the timeout, code and destroy paths unregister it and set it
     * back to null, so a later teardown does not unregister it a second time.
     */
    SMSBroadcastReceiver mSMSBroadcastReceiver = null;
    /**
     * May be null; every callback site checks it first, so results are dropped silently when no
     * listener is set.
     */
    IDownSmsRegListener mListener;
    /**
     * Overwritten by every register(phone, password, flag) call and read when the SMS request
     * succeeds, to decide whether to listen for the code.
     */
    boolean mRequestSmsOnly = false;

    public DownSmsRegister(Context context, ClientAuthKey authKey, IDownSmsRegListener listener) {
        super(context, authKey);
        mListener = listener;
    }

    public void setRegisterListener(IDownSmsRegListener listener) {
        mListener = listener;
    }

    /**
     * With requestOnly true the code is requested but no receiver is registered, so the caller
     * must read the code and pass it to register(captcha) itself.
     */
    public void requestRegisterSms(String phoneNumber, String password) {
        if (DEBUG) {
            Log.d(TAG, "[getRegisterSms]phoneNumber:" + phoneNumber);
        }
        register(phoneNumber, password, true);
    }

    /**
     * Full automatic flow: request the code, listen for it, then register with it.
     */
    public void register(String phoneNumber, String password) {
        if (DEBUG) {
            Log.d(TAG, "[register]phoneNumber:" + phoneNumber);
        }
        register(phoneNumber, password, false);
    }

    /**
     * The checks run in order network, empty input, certificate time; the first failure reports
     * category 10002 and returns before any field changes, so values stored by an earlier call
     * stay in place.
     */
    public void register(String phoneNumber, String password, boolean requestOnly) {
        if (DEBUG) {
            Log.d(TAG, "[register]phoneNumber:" + phoneNumber);
        }

        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onRegError(10002, 20100, null);
            }
            return;
        }
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            if (mListener != null) {
                mListener.onRegError(10002, 20015, null);
            }
            return;
        }
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (DEBUG) {
                Log.d(TAG, "[register]Out of cert's valid time!");
            }
            if (mListener != null) {
                mListener.onRegError(10002, 20012, null);
            }
            return;
        }
        // The trimmed number is what is sent to the server and later copied into the result's u
        // field.
        mPhoneNumber = phoneNumber.trim();
        mPassword = password;
        mRequestSmsOnly = requestOnly;

        UserCenterDownSms uc = new UserCenterDownSms(mContext, mAuthKey, mPhoneNumber, CONDITION_TYPE_REG_AND_BIND);
        // Runs asynchronously; the outcome arrives in RequestSmsWrapper's dataArrival or
        // exceptionCaught.
        new RequestSmsWrapper(mContext, uc).execute();
    }

    /**
     * Second stage, also called automatically once a code is read from an SMS; it relies on the
     * number and password stored by a previous register(phone, password, ...) and throws
     * ParameterNotSetException if either is still null.
     */
    public void register(String captcha) {
        if (DEBUG) {
            Log.d(TAG, "[register]captcha:" + captcha);
        }
        if (mPhoneNumber == null || mPassword == null) {
            throw new ParameterNotSetException();
        }

        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onRegError(10002, 20100, null);
            }
            return;
        }
        // An empty captcha reports the same 20015 code as an empty number or password.
        if (TextUtils.isEmpty(captcha)) {
            if (mListener != null) {
                mListener.onRegError(10002,
                        20015, null);
            }
            return;
        }

        UserCenterRegister uc = new UserCenterRegister(mContext, mAuthKey, null);
        uc.setMobile(mPhoneNumber, mPassword, captcha, null);
        new RegisterWrapper(mContext, uc).execute();
    }

    class RequestSmsWrapper extends AsyncStringPostRequestWrapper {

        RequestSmsWrapper(Context context, IHttpPostHelper helper) {
            super(context, helper);
        }

        /**
         * Error categories follow one scheme across both wrappers: 10002 for local or parse
         * problems, 10000 for a nonzero server errno with its message, 10001 for the code passed
         * to exceptionCaught.
         */
        @Override
        protected void dataArrival(String data) {
            if (DEBUG) {
                Log.d(TAG, "[RequestSmsWrapper|dataArrival]data:" + data);
            }

            DownSmsResultInfo userInfo = new DownSmsResultInfo();
            if (!userInfo.from(data)) {
                if (DEBUG) {
                    Log.d(TAG, "[RequestSmsWrapper|dataArrival]Error user info null!");
                }
                if (mListener != null) {
                    mListener.onRegError(10002, 20001, null);
                }
                return;
            }

            if (userInfo.errno == 0) {
                if (DEBUG) {
                    Log.d(TAG, "[RequestSmsWrapper|dataArrival]user.errno = 0, success, start listen sms!");
                }
                if (mListener != null) {
                    // The listener learns of success before listening starts, and the flag tells
                    // it whether the code will be handled automatically.
                    mListener.onSMSRequestSuccess(mRequestSmsOnly);
                }
                // Receiver registration happens on this callback, so listening starts only after
                // the server has accepted the request.
                startListenSMS();
            } else {
                if (DEBUG) {
                    Log.d(TAG, "[RequestSmsWrapper|dataArrival]Error, errno:" + userInfo.errno + " msg:" + userInfo.errmsg);
                }
                if (mListener != null) {
                    mListener.onRegError(10000, userInfo.errno, userInfo.errmsg);
                }
            }
        }

        @Override
        public void exceptionCaught(int code) {
            if (DEBUG) {
                Log.e(TAG, "[RequestSmsWrapper|exceptionCaught]Error, exceptionCaught code:" + code);
            }
            if (mListener != null) {
                mListener.onRegError(10001, code, null);
            }
        }
    }

    /**
     * 广播接收器
     */
    class SMSBroadcastReceiver extends BroadcastReceiver {
        private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        /**
         * Takes the first run of six digits: in "code 123456, valid 5 minutes" find() yields
         * "123456", and in a body with 12345678 it yields "123456".
         */
        private final Pattern pattern = Pattern.compile("(\\d{6})");

        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter(ACTION);
            // The high priority places this receiver early among receivers of the ordered SMS
            // broadcast.
            intentFilter.setPriority(10000);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.d(TAG, "[SMSBroadcastReceiver|onReceive]receive action:" + action);
            if (ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    if (DEBUG) Log.e(TAG, "[SMSBroadcastReceiver|onReceive]Error, no bundle data!");
                    return;
                }

                // The "pdus" extra holds one byte array per PDU; each becomes its own SmsMessage
                // and each body is matched separately, so a code split across two parts would not
                // be found.
                Object[] myOBJpdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
                }
                for (SmsMessage msg : messages) {
                    String content = msg.getMessageBody();
                    String sender = msg.getOriginatingAddress();

                    if (DEBUG) Log.d(TAG, "[SMSBroadcastReceiver|onReceive]Msg sender:" + sender + " content:" + content);

                    // 只处理来自验证码发送号码的短信
                    if (SMS_SENDER.equals(sender)) {
                        Matcher m = pattern.matcher(content);
                        if (m.find()) {
                            String code = m.group();
                            if (code != null) {
                                if (DEBUG) Log.e(TAG, "[SMSBroadcastReceiver|onReceive]get captcha code:" + code);
                                // Stops listening and cancels the timeout before the registration
                                // request is posted.
                                onCaptchaSMSReceived(code);
                            }
                        } else {
                            // A message from the right sender without six digits reports 20003 but
                            // leaves the receiver and the timeout running, so a later message can
                            // still succeed.
                            if (DEBUG) Log.e(TAG, "[SMSBroadcastReceiver|onReceive]Error:Not found captcha code!");
                            if (mListener != null) {
                                mListener.onRegError(10002,
                                        20003, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册账号包装类
     *
     */
    class RegisterWrapper extends AsyncStringPostRequestWrapper {
        RegisterWrapper(Context context, IHttpPostHelper helper) {
            super(context, helper);
        }

        @Override
        protected void dataArrival( String data ) {
            if( DEBUG ) Log.d(TAG, "[RegisterWrapper|dataArrival]data:" + data );
            RegisterInfo info = new RegisterInfo();
            // A failed parse also falls into the else branch and is reported with whatever errno
            // and errmsg the RegisterInfo holds.
            if( info.from( data ) && info.errno == 0 ) {
                if( info.data != null ) {
                    UserTokenInfo ui = new UserTokenInfo();
                    ui.u = mPhoneNumber;
                    ui.qid = info.data.qid;
                    ui.mUsername = info.data.username;
                    ui.mLoginEmail = info.data.loginemail;
                    ui.mSecPhoneNumber = info.data.secmobile.number;
                    ui.mSecPhoneZone = info.data.secmobile.zone;
                    ui.orgInfo = info.data.orgInfo;
                    // The body's q and t are defaults; a Q or T entry in the response cookie
                    // replaces each one independently.
                    String qValue = info.data.q;
                    String tValue = info.data.t;
                    Map<String, String> cookie = getCookie();
                    if(cookie != null) {
                        if(cookie.containsKey("Q")) {
                            qValue = cookie.get("Q");
                        }
                        if(cookie.containsKey("T")) {
                            tValue = cookie.get("T");
                        }
                    }
                    ui.q = qValue;
                    ui.t = tValue;
                    if( mListener != null ) {
                        mListener.onRegSuccess(ui);
                    }
                    if( DEBUG ) Log.d(TAG, "[RegisterWrapper|dataArrival]Success, "+ui);
                } else {
                    if( mListener != null ) {
                        mListener.onRegError(10002, 20002, null);
                    }
                }
            } else {
                // 5010 / 5011: 服务端要求输入验证码
                if ( info.errno == 5010 || info.errno == 5011) {
                    if( DEBUG ) Log.d(TAG, "[RegisterWrapper|dataArrival]onRegNeedCaptcha");
                    if (mListener != null) {
                        mListener.onRegNeedCaptcha();
                    }
                    // Returning here keeps onRegError from also firing for these two codes.
                    return;
                }
                int errno = info.errno;
                // A null or empty server message reaches the listener as "".
                String msg = TextUtils.isEmpty(info.errmsg) ? "" : info.errmsg;
                if( mListener != null ) {
                    mListener.onRegError(10000, errno, msg);
                }
                if( DEBUG ) Log.d(TAG, "[RegisterWrapper|dataArrival]Error: code:" + errno + " msg:" + msg);
            }
        }

        @Override
        public void exceptionCaught(int code) {
            if( DEBUG ) Log.e(TAG, "[RegisterWrapper|exceptionCaught]code:" + code);
            if( mListener != null ) {
                mListener.onRegError(10001, code, null);
            }
        }
    }

    /**
     * If a receiver is already registered, the old one is unregistered and the old timeout
     * cancelled first, so a repeated request restarts the 30-second window instead of stacking two
     * receivers or two timeouts.
     */
    final void startListenSMS() {
        if (mRequestSmsOnly) {
            if (DEBUG)
                Log.d(TAG, "[DownSMSWrapper|startListenSMS]Only request sms, do not need listen sms!");
        } else {
            // 系统广播接收器
            if (DEBUG) Log.d(TAG, "[DownSMSWrapper|startListenSMS]register receiver");
            if (mSMSBroadcastReceiver != null) {
                mContext.unregisterReceiver(mSMSBroadcastReceiver);
            }
            mHandler.removeCallbacks(mCheckTimeOutRunnable);
            mSMSBroadcastReceiver = new SMSBroadcastReceiver();
            mContext.registerReceiver(mSMSBroadcastReceiver, mSMSBroadcastReceiver.getIntentFilter());
            mHandler.postDelayed(mCheckTimeOutRunnable, LISTENING_TIME_OUT);
        }
    }

    /**
     * Cancelling the timeout here keeps onRegWaitSmsTimtout from firing after a code has already
     * arrived.
     */
    final void onCaptchaSMSReceived(String code) {
        if (DEBUG) Log.d(TAG, "[onCaptchaSMSReceived]captcha:" + code);
        if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
        mHandler.removeCallbacks(mCheckTimeOutRunnable);
        register(code);
    }

    /**
     * Releases the receiver and any pending timeout; a second call only cancels callbacks again,
     * because the field is already null.
     */
    public void destroy() {
        if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
        mHandler.removeCallbacks(mCheckTimeOutRunnable);
    }

    /**
     * Runs on mHandler after LISTENING_TIME_OUT; it stops listening and reports the timeout but
     * keeps the stored number and password, so register(captcha) can still be called with a code
     * entered by hand.
     */
    private final Runnable mCheckTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) Log.d(TAG, "[mCheckTimeOutRunnable]Timeout, stop listening!");

            if( mSMSBroadcastReceiver != null ) {
                mContext.unregisterReceiver(mSMSBroadcastReceiver);
                mSMSBroadcastReceiver = null;
            }
            if( mListener != null ) {
                mListener.onRegWaitSmsTimtout();
            }
        }
    };
}
