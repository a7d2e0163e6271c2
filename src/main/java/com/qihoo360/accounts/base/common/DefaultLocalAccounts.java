/*
 * Stores each account's JSON text under its qid key, so adding an account whose qid is already
 * stored overwrites the old entry, and the saved list never holds two entries with one qid.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps the host's accounts as JSON in private preferences, one entry per qid. */
public class DefaultLocalAccounts implements ILocalAccountsCallback {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qihoo360_accounts_local", Context.MODE_PRIVATE);
    }

    @Override
    public void addAccount(Context context, QihooAccount account) {
        if (account != null) {
            // commit writes synchronously, so a following getSavedAccounts sees the change.
            prefs(context).edit().putString(account.mQID, account.toJSONObject().toString()).commit();
        }
    }

    @Override
    public void removeAccount(Context context, QihooAccount account) {
        if (account != null) {
            // Only the qid is used, so any account object with the same qid removes the entry.
            prefs(context).edit().remove(account.mQID).commit();
        }
    }

    @Override
    public QihooAccount[] getSavedAccounts(Context context) {
        List<QihooAccount> list = new ArrayList<QihooAccount>();
        // The order is whatever the preferences map yields, not the order in which accounts were
        // added.
        for (Object json : prefs(context).getAll().values()) {
            try {
                // An entry whose JSON or account data fails to parse is dropped instead of failing
                // the whole read.
                list.add(new QihooAccount(new JSONObject((String) json)));
            } catch (JSONException e) {
                // skip a damaged entry
            } catch (IllegalArgumentException e) {
                // skip an invalid account
            }
        }
        return list.toArray(new QihooAccount[list.size()]);
    }
}
