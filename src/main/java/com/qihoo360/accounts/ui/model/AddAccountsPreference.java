/*
 * Keeps the add-account email URL and email name in an app-private preferences file, and the email
 * password only in a static field shared by the whole process. Each setter writes with commit(),
 * which finishes the write before returning.
 */
package com.qihoo360.accounts.ui.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AddAccountsPreference {

    private static final String KEY_EMAIL_URL = "emailUrl";
    private static final String KEY_EMAIL_NAME = "emailName";
    private static final String KEY_EMAIL_PASSWD = "emailPasswd";
    /** The email password is kept in memory only; setting it removes one that an earlier version stored. */
    private static String emailPasswd = "";
    
	public static final void setEmailUrl(Context context, String token) {
        getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_URL, token).commit();
    }
    public static final String getEmailUrl(Context context) {
        // Returns an empty string when no URL has been stored, so callers never get null from
        // here.
        return getRegisterSharedPreferences(context).getString(KEY_EMAIL_URL,"");
    }
	
	public static final void setEmailName(Context context, String emailname) {
        getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_NAME, emailname).commit();
    }
    public static final String getEmailName(Context context){
        return getRegisterSharedPreferences(context).getString(KEY_EMAIL_NAME,"");
    }
	
	public static final void setEmailPasswd(Context context, String emailPasswd) {
        AddAccountsPreference.emailPasswd = emailPasswd;
        getRegisterSharedPreferences(context).edit().remove(KEY_EMAIL_PASSWD).commit();
    }
    /**
     * The context is not used; the value is whatever was last set in this process, or an empty
     * string after a restart.
     */
    public static final String getEmailPasswd(Context context){
        return emailPasswd;
    }
    
    /**
     * Each accessor opens the same named file, so every value written here is visible to the
     * getters.
     */
    public static final SharedPreferences getRegisterSharedPreferences(Context context) {
        return context.getSharedPreferences("qihoo360_accounts_ui", Context.MODE_PRIVATE);
    }

}
