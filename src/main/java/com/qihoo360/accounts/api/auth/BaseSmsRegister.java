/*
 * Holds the state that SMS registration flows share. The context and client key are fixed at
 * construction, and a Handler is bound to the main looper. The phone number and password are
 * package-private and not final; they stay null until they are assigned, and
 * ParameterNotSetException is the exception type named for a step that runs before its values are
 * set.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.env.BuildEnv;

/** What the SMS registers share: context, app keys, a main-thread handler, phone number and password. */
public class BaseSmsRegister {

    static final boolean DEBUG = BuildEnv.DEBUG;

    final Context mContext;
    final ClientAuthKey mAuthKey;
    /**
     * Bound to the main looper whichever thread builds the object, so anything posted to it runs
     * on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    String mPhoneNumber;
    String mPassword;

    public BaseSmsRegister(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
    }

    /** A register step was called before the values it needs were set. */
    public static class ParameterNotSetException extends RuntimeException {
        public ParameterNotSetException() {
        }

        public ParameterNotSetException(String message) {
            super(message);
        }
    }
}
