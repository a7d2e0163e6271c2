/*
 * Offers one-shot blocking account operations. Each call creates a fresh LocalAm and waits up to
 * 30 seconds for its service connection. If it connects, the call runs a single operation and then
 * closes the manager in finally. No connection is kept between calls, so every operation pays the
 * full connect cost.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

public class QihooAmAPI {

    static final String TAG = "ACCOUNT.QihooAmAPI";

    /**
     * Returns null when the service did not connect within the wait, which is separate from
     * whatever the connected manager returns.
     */
    public final static QihooAccount[] getAccounts(Context context, String service, String dirCode,
            String packageName) {
        LocalAm l = new LocalAm(context, service, dirCode, packageName);
        try {
            l.waitReady();
            if (l.isSuccess()) {
                return l.getAm().getAccounts();
            }
        } finally {
            // The finally block closes the manager on timeout, failure and success alike, so no
            // connection attempt is left open.
            l.getAm().close();
        }
        return null;
    }

    public final static boolean removeAccount(Context context, String service, String dirCode,
            String packageName, QihooAccount account) {
        LocalAm l = new LocalAm(context, service, dirCode, packageName);
        try {
            l.waitReady();
            if (l.isSuccess()) {
                l.getAm().removeAccount(account);
                // A true result only reports that the call was made on a connected manager without
                // throwing; nothing returned by the operation is inspected.
                return true;
            }
        } finally {
            l.getAm().close();
        }
        return false;
    }

    public final static boolean attachAccount(Context context, String service, String dirCode,
            String packageName, QihooAccount account) {
        LocalAm l = new LocalAm(context, service, dirCode, packageName);
        try {
            l.waitReady();
            if (l.isSuccess()) {
                l.getAm().attachAccount(account);
                return true;
            }
        } finally {
            l.getAm().close();
        }
        return false;
    }

    public final static boolean detachAccount(Context context, String service, String dirCode,
            String packageName, QihooAccount account) {
        LocalAm l = new LocalAm(context, service, dirCode, packageName);
        try {
            l.waitReady();
            if (l.isSuccess()) {
                l.getAm().detachAccount(account);
                return true;
            }
        } finally {
            l.getAm().close();
        }
        return false;
    }
}
