/*
 * Receives account changes identified only by an account hash code, and cancellations identified
 * by a request serial number.
 */
package com.qihoo360.accounts.sso.cli;

/** Hears the account service's broadcasts: accounts changed (reason 1 add, 2 remove, 3 change) and canceled operations. */
public interface IQihooAmMonitorListener {
    void onAccountsChanged(int reason, int accountHashCode);

    void onOperationCanceled(long requestSn);
}
