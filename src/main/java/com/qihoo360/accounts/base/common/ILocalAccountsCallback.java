/*
 * Lets a host app keep its own account list; DefaultLocalAccounts backs it with preferences keyed
 * by qid.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/** The host app's own copy of the shared accounts, kept in step by the account manager. */
public interface ILocalAccountsCallback {
    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);

    QihooAccount[] getSavedAccounts(Context context);
}
