/*
 * Wraps a package lookup so that callers have a single failure path to handle.
 */
package com.qihoo360.accounts.base.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BinderUtils {

    /** PackageManager.getPackageInfo, with a missing package always reported as NameNotFoundException. */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageInfo pi = pm.getPackageInfo(packageName, flags);
        // Turns a null result into the same exception a missing package throws, so callers need no
        // null check.
        if (pi == null) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return pi;
    }
}
