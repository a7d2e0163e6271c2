/*
 * Keeps the store as one JSON array, loaded once in the constructor and rewritten whole after
 * every change. Accounts are matched by qid. Each entry records which packages attached it: attach
 * adds a package and detach removes one. All public methods are synchronized on the model, so
 * concurrent calls see a consistent list. Each change is written first, then broadcast with a
 * reason and the account's hash.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.utils.IoStreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared accounts, kept in qihoo360_accounts_db.dat: each account with the packages that use
 * it and its user data. An account leaves the store when its last package detaches it. Every
 * change is broadcast as ACCOUNTS_UPDATED (reason 1 added, 2 removed, 3 changed).
 */
public class AccountsModel {

    private final Context mContext;
    /**
     * Lives in the app's private files directory, so each app hosting the service has its own
     * store.
     */
    private final File mFile;
    /** Elements: {"account": QihooAccount JSON, "pkgs": [package...], "data": {key: value}}. */
    private final JSONArray mEntries;

    public AccountsModel(Context context) {
        mContext = context;
        mFile = new File(context.getFilesDir(), "qihoo360_accounts_db.dat");
        // Loaded only here, so later changes made to the file by other means are not seen.
        mEntries = load();
    }

    /**
     * Returns every stored account, building fresh QihooAccount objects from the saved JSON on
     * each call.
     */
    public synchronized QihooAccount[] getAccounts(String packageName) {
        List<QihooAccount> list = new ArrayList<QihooAccount>();
        for (int i = 0; i < mEntries.length(); i++) {
            list.add(new QihooAccount(mEntries.optJSONObject(i).optJSONObject("account")));
        }
        return list.toArray(new QihooAccount[list.size()]);
    }

    /**
     * Drops the entry however many packages use it, unlike detach, and broadcasts reason 2; an
     * unknown account does nothing and sends nothing.
     */
    public synchronized void removeAccount(QihooAccount account) {
        int i = indexOf(account);
        if (i >= 0) {
            mEntries.remove(i);
            saveAndNotify(2, account);
        }
    }

    /**
     * Adds the package to the account's users and always replaces the stored account JSON with the
     * given one, creating the entry when the qid is new. Example: attaching qid 7 for package a
     * and then for b gives one entry with pkgs [a, b]; the first call broadcasts reason 1, the
     * second reason 3.
     */
    public synchronized boolean attachAccount(QihooAccount account, String packageName) {
        try {
            int i = indexOf(account);
            JSONObject e = i >= 0 ? mEntries.getJSONObject(i)
                    : new JSONObject().put("pkgs", new JSONArray()).put("data", new JSONObject());
            e.put("account", account.toJSONObject());
            // A package already listed is not added twice, but the account is still saved and
            // reason 3 is still broadcast.
            if (!contains(e.getJSONArray("pkgs"), packageName)) {
                e.getJSONArray("pkgs").put(packageName);
            }
            // A new entry joins the list only after it is fully built.
            if (i < 0) {
                mEntries.put(e);
            }
            return saveAndNotify(i < 0 ? 1 : 3, account);
        } catch (JSONException ex) {
            // Returns false on a JSON error; a failed write also gives false, through
            // saveAndNotify.
            return false;
        }
    }

    public synchronized boolean detachAccount(QihooAccount account, String packageName) {
        int i = indexOf(account);
        // Returns false for an unknown qid or for a package that was not attached.
        return i >= 0 && detach(i, packageName);
    }

    /** Detaches every account the package uses, as when the package is removed. */
    public synchronized void detachAccount(String packageName) {
        // Walks backwards because detach may remove entry i; walking forwards would skip the entry
        // that shifts into position i.
        for (int i = mEntries.length() - 1; i >= 0; i--) {
            detach(i, packageName);
        }
    }

    public synchronized String getUserData(QihooAccount account, String key) {
        int i = indexOf(account);
        // Returns null when the account or the key is missing.
        return i < 0 ? null : mEntries.optJSONObject(i).optJSONObject("data").optString(key, null);
    }

    public synchronized void setUserData(QihooAccount account, String key, String value) {
        int i = indexOf(account);
        if (i >= 0) {
            try {
                // Overwrites any earlier value for the key; a null value removes the key, because
                // JSONObject.put drops a name mapped to null.
                mEntries.getJSONObject(i).getJSONObject("data").put(key, value);
                saveAndNotify(3, account);
            } catch (JSONException e) {
                // the entry stays as it was
            }
        }
    }

    /**
     * Rebuilds the package list without packageName. Example: detaching a from pkgs [a, b] leaves
     * [b], saved with reason 3; detaching b then empties the list, so the entry is removed with
     * reason 2.
     */
    private boolean detach(int i, String packageName) {
        JSONObject e = mEntries.optJSONObject(i);
        JSONArray pkgs = e.optJSONArray("pkgs");
        JSONArray left = new JSONArray();
        for (int j = 0; j < pkgs.length(); j++) {
            if (!pkgs.optString(j).equals(packageName)) {
                left.put(pkgs.optString(j));
            }
        }
        // Equal lengths mean the package was not listed, so nothing is saved or broadcast.
        if (left.length() == pkgs.length()) {
            return false;
        }
        // Built before any removal, so the broadcast can still name the account.
        QihooAccount account = new QihooAccount(e.optJSONObject("account"));
        if (left.length() == 0) {
            mEntries.remove(i);
            return saveAndNotify(2, account);
        }
        try {
            e.put("pkgs", left);
        } catch (JSONException ex) {
            return false;
        }
        return saveAndNotify(3, account);
    }

    /**
     * Scans linearly by qid and the first match wins; attach never adds a second entry for a qid
     * already stored.
     */
    private int indexOf(QihooAccount account) {
        for (int i = 0; i < mEntries.length(); i++) {
            JSONObject a = mEntries.optJSONObject(i).optJSONObject("account");
            // The given account must carry a qid; a stored entry without one reads as "" and so
            // cannot match a non-empty qid.
            if (account.mQID.equals(a.optString("qid"))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JSONArray arr, String s) {
        for (int j = 0; j < arr.length(); j++) {
            if (arr.optString(j).equals(s)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray load() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(mFile));
            // The buffer is sized to the file, and readFully fills it completely or throws.
            byte[] buf = new byte[(int) mFile.length()];
            in.readFully(buf);
            return new JSONArray(new String(buf, "UTF-8"));
        } catch (IOException e) {
            // A missing, unreadable or malformed file gives an empty store, which the first save
            // then overwrites.
            return new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        } finally {
            // Runs on every path; in is still null when opening the file failed.
            IoStreamUtils.closeSilently(in);
        }
    }

    private boolean saveAndNotify(int reason, QihooAccount account) {
        FileOutputStream out = null;
        try {
            // Truncates and rewrites the whole file on every change.
            out = new FileOutputStream(mFile);
            out.write(mEntries.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // On a failed write the in-memory change stays, but nothing is broadcast and the
            // caller gets false.
            return false;
        } finally {
            IoStreamUtils.closeSilently(out);
        }
        // The reason and the account hash match the two values that
        // IQihooAmMonitorListener.onAccountsChanged takes.
        Intent intent = new Intent("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        intent.putExtra("reason", reason);
        // Only the hash code travels in the broadcast, not the account itself.
        intent.putExtra("key_accounts_changed_account", account.hashCode());
        mContext.sendBroadcast(intent);
        return true;
    }
}
