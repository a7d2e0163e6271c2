/*
 * Persists one logged-in account: the account's JSON form is DES-encrypted with a fixed key and
 * written to private shared preferences under a single key, so each save replaces the previous
 * one. Both add-account activities call saveAccount after a successful login or registration. A
 * null account, null JSON or empty string makes the call return without writing.
 */
package com.qihoo360.wenda.ui.activitys.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.DesUtil;

import org.json.JSONObject;

public final class AccountStorage {

    private static String prefsName = "qihoo360_login_account";
    private static final String ACTIVE_WENDA_ACCOUNT_ID = "login_account_id";

    public static void saveAccount(Context context, QihooAccount act) {
        if (null == act) {
            return;
        }
        JSONObject jObj = act.toJSONObject();
        if (null == jObj) {
            return;
        }
        String strObj = jObj.toString();
        if (TextUtils.isEmpty(strObj)) {
            return;
        }
        // save
        String en = DesUtil.encryptDES(strObj, "YOUR_DES_KEY");
        // Nothing is written when encryption yields an empty result; commit() writes
        // synchronously, so the value is stored before the caller finishes its activity.
        if (!TextUtils.isEmpty(en)) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefs.edit().putString(ACTIVE_WENDA_ACCOUNT_ID, en).commit();
        }
        if (TextUtils.isEmpty(en)) {
            if (BuildEnv.LOGD_ENABLED) {}
        }
    }
}
