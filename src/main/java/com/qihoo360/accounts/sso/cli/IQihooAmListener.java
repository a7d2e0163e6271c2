/*
 * Callbacks for a connection's lifecycle, with errors arriving as an int code.
 */
package com.qihoo360.accounts.sso.cli;

/** Hears how the connection of a QihooAccountManager to the account service goes. */
public interface IQihooAmListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onServiceError(int errorCode);
}
