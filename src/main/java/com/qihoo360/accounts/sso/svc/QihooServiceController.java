/*
 * Keeps process-wide static switches and keys that steer the account service: whether the service
 * is stopped, which auth checks run, the host callback and the SSO key triple. The stopped state
 * is persisted as a stop flag file, while the other switches live only in static fields and return
 * to their defaults in a new process. openDebugMode and the *InDebugMode setters change those
 * switches, and the getters expose them.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

public class QihooServiceController {

    public static ILocalAccountsCallback sServiceHostCallback;

    // the following flag will control service behave
    private static boolean sEnableCsAuth = true;

    private static boolean sAuthServerEnabled = true;

    private static boolean sAuthClientEnabled = true;

    private static boolean sDebugCertEnabled = false;

    private static boolean sDebugBindSelfEnabled = false;

    private static String sAuthKeyFrom;

    private static String sAuthKeySignKey;

    private static String sAuthKeyCryptKey;

    /**
     * Stopped exactly when the stop flag file exists.
     */
    public static final boolean isServiceEnabled(Context ctx) {
        return !ServiceFileUtils.getStopFlagFile(ctx).exists();
    }

    /**
     * Acts only on a change of state: enabling deletes the stop flag, disabling creates it, and
     * both directions also delete the in-use flag and accounts files. Calling with the current
     * state does nothing.
     */
    public static final void controlServiceStatus(Context ctx, boolean enabled) {
        if (enabled) {
            if (!isServiceEnabled(ctx)) {
                ServiceFileUtils.deleteStopFlagFile(ctx);
                ServiceFileUtils.deleteInuseFlagFile(ctx);
                ServiceFileUtils.deleteAccountsFile(ctx);
            }
        } else {
            if (isServiceEnabled(ctx)) {
                ServiceFileUtils.initStopFlagFile(ctx);
                ServiceFileUtils.deleteInuseFlagFile(ctx);
                ServiceFileUtils.deleteAccountsFile(ctx);
            }
        }
    }

    public static final void installServiceHost(ILocalAccountsCallback cb) {
        sServiceHostCallback = cb;
    }

    public static final void enableCsAuthInDebugMode(boolean enable) {
        sEnableCsAuth = enable;
    }

    /**
     * Only disabling is offered; nothing here sets sAuthServerEnabled back to true.
     */
    public static final void disableAuthServerInDebugMode() {
        sAuthServerEnabled = false;
    }

    public static final void disableAuthClientInDebugMode() {
        sAuthClientEnabled = false;
    }

    public static final void enableDebugCertInDebugMode() {
        sDebugCertEnabled = true;
    }

    public static final void enableBindSelfInDebugMode() {
        sDebugBindSelfEnabled = true;
    }

    public static final boolean isCsAuthEnabled() {
        return sEnableCsAuth;
    }

    public static final boolean isAuthServerEnabled() {
        return sAuthServerEnabled;
    }

    public static final boolean isAuthClientEnabled() {
        return sAuthClientEnabled;
    }

    public static final boolean isDebugCertEnabled() {
        return sDebugCertEnabled;
    }

    public static final boolean isDebugBindSelfEnabled() {
        return sDebugBindSelfEnabled;
    }

    /**
     * Besides storing the key triple, replaces any callback set by installServiceHost with a new
     * DefaultLocalAccounts, so a custom host must be installed after this call.
     */
    public static final void initSSO(String _module, String _sign, String _crypt) {
        sAuthKeyFrom = _module;
        sAuthKeySignKey = _sign;
        sAuthKeyCryptKey = _crypt;
        sServiceHostCallback = new DefaultLocalAccounts();
    }

    /**
     * Stores the same triple as initSSO but leaves sServiceHostCallback untouched.
     */
    public static final void initAuthKeyParameter(String _module, String _sign, String _crypt) {
        sAuthKeyFrom = _module;
        sAuthKeySignKey = _sign;
        sAuthKeyCryptKey = _crypt;
    }

    public static final String getAuthKeyFrom() {
        return sAuthKeyFrom;
    }

    public static final String getAuthKeySignKey() {
        return sAuthKeySignKey;
    }

    public static final String getAuthKeyCryptKey() {
        return sAuthKeyCryptKey;
    }

    /**
     * Applies all debug switches at once: cs auth, server auth and client auth off, debug
     * certificate and self binding on; setters called afterwards can still adjust them.
     */
    public static final void openDebugMode() {
        BuildEnv.enableDebug();
        sEnableCsAuth = false;
        sDebugCertEnabled = true;
        sAuthServerEnabled = false;
        sAuthClientEnabled = false;
        sDebugBindSelfEnabled = true;
    }

}
