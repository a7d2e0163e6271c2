/*
 * Logs a user in to the user center with account and password, optionally with a captcha, and
 * reports the outcome to an ILoginListener. login runs input checks on the calling thread, then
 * starts a new thread that calls doLogin. doLogin sends the request, classifies the server's
 * errno, and takes the Q and T tokens from the cookies or, if either is missing, from the user
 * object. Every outcome, including exceptions caught on that thread, is posted to LocalHandler, so
 * listener methods run on the looper given to the constructor.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterLogin;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.auth.p.model.LoginInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.SyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * 登录
 */
public class Login {
    private static final String TAG = "ACCOUNT.Login";
    private final Context mContext;

    final ILoginListener mListener;

    private final ClientAuthKey mAuthKey;

    final LocalHandler mHandler;
    /**
     * Codes read by LocalHandler: 0 and 1 for plain success and failure, 11 to 13 for captcha and
     * email-activation outcomes.
     */
    private static final int MSG_LOGIN_SUCCESS = 0;
    private static final int MSG_LOGIN_FAIL = 1;
    private static final int MSG_LOGIN_NEED_CAPTCHA = 11;
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;
    //邮箱激活
    private static final int MSG_LOGIN_EMAIL_NOT_ACTIVED = 13;
    
    

    /**
     * @param context context
     * @param authKey ClientAuthKey
     * @param looper Looper
     * @param loginListener ILoginListener，不能为null
     */
    public Login(Context context, ClientAuthKey authKey, Looper looper, ILoginListener loginListener) {
        // The null check runs after the handler is created, but it still throws
        // NullPointerException before the constructor returns, so a built instance always has a
        // listener.
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = loginListener;
        if (mListener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * 登陆接口，不忽略验证码，头像类型为s
     * @param account 登陆账号
     * @param password 登陆密码
     * @param captchaId 验证码id
     * @param captchaResult 用户输入的验证码
     */
    public final void login(String account, String password, String captchaId, String captchaResult) {
        // Convenience form: the captcha is not ignored and head type "s" is requested.
        login(account, password, captchaId, captchaResult, false, "s");
    }
    
    
    /**
     * 登陆接口
     * @param account 登陆账号
     * @param password 登陆密码
     * @param captchaId 验证码id
     * @param captchaResult 用户输入的验证码
     * @param ignoreCaptcha 是否忽略验证码
     * @param headType 头像类型
     */
    public final void login(String account, String password, String captchaId, final String captchaResult, boolean ignoreCaptcha, String headType) {
        // account must not be null: trim() is called before any check, so a null account throws on
        // the caller's thread instead of producing a failure message.
        final String trimmedAccount = account.trim();
        
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001, 20100).sendToTarget();
            return;
        }
        
        // headType is checked too. The convenience overload's "s" passes, while a null or empty
        // value from the full overload fails with 10002/20015.
        if (TextUtils.isEmpty(trimmedAccount) || TextUtils.isEmpty(password) || TextUtils.isEmpty(headType)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20015).sendToTarget();
            return;
        }

        // Passes when a captcha id is present or no answer was given; only an answer without an id
        // fails, with 20016/0. For example, id "" with answer "ab12" is rejected, while id "x"
        // with answer "" passes and doLogin then drops the captcha.
        if (captchaId != null && !"".equals(captchaId) || (captchaResult == null || captchaResult.equals(""))) {
        } else {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 20016, 0).sendToTarget();
            return;
        }
        
        // Fails with 10002/20012 when DateCheckUtil reports the current time as outside the
        // certificate's valid time.
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[login]Out of cert's valid time!");
            }

            if (mListener != null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20012).sendToTarget();
            }
            return;
        }
        // Each call starts its own thread and runs doLogin there, so results reach the listener
        // only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doLogin(trimmedAccount, password, captchaId, captchaResult, ignoreCaptcha, headType);
                } catch (Throwable e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "exception", e);
                    }
                    if (e instanceof HttpRequestException) {
                        HttpRequestException httpRequestException = (HttpRequestException) e;
                        int code = httpRequestException.getErrorCode();
                        Throwable cause = httpRequestException.getCause();
                        if (cause instanceof SSLException) {
                            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001, 20017,
                                    cause.getMessage()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001, code,
                                    cause != null ? cause.getMessage() : null).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001, 20106, e.getMessage()).sendToTarget();
                    }
                }
            }
        }).start();
    }


    /**
     * Holds the cookie map of the latest response that passed the errno and user checks. It is
     * written on the login thread and is set even when that map is null.
     */
    private Map<String, String> cookies;

    /**
     * 登录请求
     * @param username 用户名
     * @param password 密码
     * @param captchaId 验证码id
     * @param captchaResult 验证码结果
     * @param ignoreCaptcha 是否忽略验证码
     * @param headType 头像类型
     * @throws HttpRequestException
     * @throws UnsupportedEncodingException
     */
    final void doLogin(String username, String password, String captchaId, String captchaResult, boolean ignoreCaptcha, String headType) throws  HttpRequestException, UnsupportedEncodingException {

        CaptchaInfo captchaInfo = null;
        // Same rule as registration: the captcha is sent only when both id and answer are
        // non-empty.
        if (!TextUtils.isEmpty(captchaId)
                && !TextUtils.isEmpty(captchaResult)) {
            captchaInfo = new CaptchaInfo(captchaId, captchaResult);
        }
        UserCenterLogin httpReq = new UserCenterLogin(mContext, mAuthKey, captchaInfo, username, password, ignoreCaptcha, headType);
        SyncStringPostRequestWrapper wrapper = new SyncStringPostRequestWrapper(mContext, httpReq);
        // Exceptions from the request are not caught here; they propagate to the catch in login's
        // thread.
        String responseString = wrapper.requestString();
        // An empty body and a body that LoginInfo cannot parse both report 10002/20001.
        if (TextUtils.isEmpty(responseString)) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "No user center data");
            }
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20001).sendToTarget();
            return;
        } else {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "user center: data length=" + responseString.length());
            }
            LoginInfo userCenterLoginReponse = new LoginInfo();
            if(!userCenterLoginReponse.from(responseString)) {
                // bad user center server response
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "can't parse user");
                }
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20001).sendToTarget();
                return;
            } else {
                // errno is checked in a fixed order: 5010 needs a captcha, 5011 is a wrong
                // captcha, 20000 or 20005 means the email is not activated, and any other non-zero
                // value sends the whole LoginInfo as obj so errmsg and errDetail reach the
                // listener. Only errno 0 with a user object continues.
                if(userCenterLoginReponse.errno == 5010){
                    mHandler.obtainMessage(MSG_LOGIN_NEED_CAPTCHA).sendToTarget();
                    return;
                }else if(userCenterLoginReponse.errno == 5011){
                    mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA).sendToTarget();
                    return;
                }else if(userCenterLoginReponse.errno == 20000 || userCenterLoginReponse.errno == 20005) {
                    // errDetail travels as obj, and LocalHandler casts it to JSONObject to read
                    // loginEmail and mailHostUrl.
                    mHandler.obtainMessage(MSG_LOGIN_EMAIL_NOT_ACTIVED, userCenterLoginReponse.errDetail).sendToTarget();
                    return;
                }
                else if(userCenterLoginReponse.errno != 0) {
                    // login fail, show error
                    mHandler.obtainMessage(MSG_LOGIN_FAIL, 10000, userCenterLoginReponse.errno, userCenterLoginReponse).sendToTarget();
                    return;
                }
                else if(userCenterLoginReponse.user == null) {
                    // login fail, no user field, show error
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "no user field");
                    }
                    mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20001).sendToTarget();
                    return;
                } else if(BuildEnv.LOGD_ENABLED){
                    Log.d(TAG, "user center: qid=" + userCenterLoginReponse.user.qid);
                }
            }
            
            // login ok
            Map<String, String> cookies = wrapper.getCookie();
            // The map is stored before the null check, so a null map also replaces the previous
            // value.
            this.cookies = cookies;
            if (cookies == null) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "cookies is empty");
                }
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20002).sendToTarget();
                return;
            } else if(BuildEnv.LOGD_ENABLED){
                Log.d(TAG, "user center: cookie keys=" + cookies.keySet().toString());
            }

            // Cookie tokens are preferred. If either Q or T is missing, both are taken from the
            // user object instead: for example, a cookie with Q but no T discards the cookie Q
            // too. 10002/20002 is sent only when the user object also lacks one of them.
            String q = cookies != null && cookies.containsKey("Q") ? cookies.get("Q") : "";
            String t = cookies != null && cookies.containsKey("T") ? cookies.get("T") : "";
            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                if(BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "cookies: no Q or T: has q=" + !TextUtils.isEmpty(q) + ", has t=" + !TextUtils.isEmpty(t));
                }
                q = userCenterLoginReponse.user.q;
                t = userCenterLoginReponse.user.t;
                if(TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                    if(BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "user object no Q or T: has q=" + !TextUtils.isEmpty(q) + ", has t=" + !TextUtils.isEmpty(t));
                    }
                    mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20002).sendToTarget();
                    return;
                }
            }
            handleLoginResult(username, q, t, userCenterLoginReponse);
        }
    }
    
    /**
     * Builds the token from the trimmed account and the parsed user. user.secmobile must be
     * non-null, since its zone and number are read without a check. headFlag 0 gives mAvatorFlag
     * false, and any other value gives true.
     */
    private final void handleLoginResult(String userName, String q, String t, LoginInfo userCenterLoginReponse) {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "LOGIN OK: user=" + userName);
        }
        UserTokenInfo tokenInfo = new UserTokenInfo();
        tokenInfo.u = userName;
        tokenInfo.qid = userCenterLoginReponse.user.qid;
        tokenInfo.mUsername = userCenterLoginReponse.user.username;
        tokenInfo.mLoginEmail = userCenterLoginReponse.user.loginemail;
        tokenInfo.q = q;
        tokenInfo.t = t;
        tokenInfo.mNickname = userCenterLoginReponse.user.nickname;
        tokenInfo.mAvatorFlag = userCenterLoginReponse.user.headFlag == 0 ? false : true;
        tokenInfo.mAvatorUrl = userCenterLoginReponse.user.headPic;
        tokenInfo.mSecPhoneZone = userCenterLoginReponse.user.secmobile.zone;
        tokenInfo.mSecPhoneNumber = userCenterLoginReponse.user.secmobile.number;
        tokenInfo.mSecEmail = userCenterLoginReponse.user.secemail;
        tokenInfo.orgInfo = userCenterLoginReponse.user.orgInfo;
        mHandler.obtainMessage(MSG_LOGIN_SUCCESS, tokenInfo).sendToTarget();
    }


    /**
     * The lint warning for a non-static inner Handler is suppressed; the handler keeps a reference
     * to its Login and maps each code to one listener call.
     */
    @SuppressLint("HandlerLeak")
    class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOGIN_SUCCESS:
                mListener.onLoginSuccess((UserTokenInfo) msg.obj);
                break;
            case MSG_LOGIN_FAIL:
                // Server errors arrive with the LoginInfo as obj and supply both errmsg and
                // errDetail. Local and transport failures carry a String or null, and errDetail is
                // then null.
                if(msg.obj instanceof  GeneralInfo){
                    GeneralInfo obj = (GeneralInfo) msg.obj;
                    mListener.onLoginError(msg.arg1, msg.arg2, obj.errmsg, obj.errDetail);
                }else {
                    mListener.onLoginError(msg.arg1, msg.arg2, (String) msg.obj, null);
                }
                break;
            case MSG_LOGIN_NEED_CAPTCHA:
                // Login reuses the listener's onRegNeedCaptcha and onRegWrongCaptcha; the
                // wrong-captcha call carries no codes or text.
                mListener.onRegNeedCaptcha();
                break;
            case MSG_LOGIN_WRONG_CAPTCHA:
                mListener.onRegWrongCaptcha();
                break;
            case MSG_LOGIN_EMAIL_NOT_ACTIVED:
                // obj is the response's errDetail; optString yields an empty string for a key that
                // is absent.
                JSONObject obj = (JSONObject) msg.obj;
                mListener.onLoginNeedEmailActive(obj.optString("loginEmail"), obj.optString("mailHostUrl"));
                break;
            }
            super.handleMessage(msg);
        }
    }
}
