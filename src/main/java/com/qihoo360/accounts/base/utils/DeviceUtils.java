/*
 * Reads identifying values for requests, each falling back to "" when the lookup fails.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/** The app version (v) and device id (mid) sent with user-center requests. */
public class DeviceUtils {

    public static String getAppVersion(Context context) {
        try {
            // Uses the versionName of this app's own package; a failed lookup gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The IMEI when the phone gives it, else "". */
    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            // The cast or the call can throw, for example a SecurityException without phone
            // permission, and any runtime error gives "".
            return "";
        }
    }
}
