/*
 * Parses each service found for the start-service action into a description, returning null for
 * any service that fails a check. parseServiceAttributes reads a two-part version from the
 * service's meta-data and rejects it if it is unparseable or out of range. It then collects the
 * package's install time, its source file's modification time and the timestamp of its in-use
 * marker. A service whose stop marker exists is rejected. Both markers are located in the other
 * package's data directory through ServiceFileUtils.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;
import java.lang.reflect.Field;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {

    private final static String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(PackageManager pm, ResolveInfo info,
            String packageName) {
        String value = null;
        try {
            // The catch also covers a service with no meta-data bundle, where metaData is null and
            // the call throws.
            value = info.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (TextUtils.isEmpty(value)) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "service " + info + " ver is empty, skip");
            }
            return null;
        }
        // The value must be exactly two dash-separated integers: "3-1" gives verSvc 3 and verMin
        // 1, while "3" or "3-1-2" is rejected.
        String[] v = value.split("-");
        if (v == null || v.length != 2) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "service " + info + " invalid ver=" + value);
            }
            return null;
        }
        int verSvc = 0;
        int verMin = 0;
        try {
            verSvc = Integer.valueOf(v[0]);
            verMin = Integer.valueOf(v[1]);
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            return null;
        }
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "verSvc=" + verSvc + " verRequired=" + verMin);
        }
        // A zero in either part is rejected here, so "0-1" and "3-0" both return null.
        if (verSvc == 0 || verMin == 0) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "invalid versions");
            }
            return null;
        }
        if (verSvc <= 0) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "svc version too low");
            }
            return null;
        }
        // Only second parts of at most 1 pass, so "3-1" is kept and "3-2" is rejected.
        if (verMin > 1) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "svc required version too high");
            }
            return null;
        }
        PackageInfo pi = null;
        long firstInstallTime = 0;
        try {
            pi = BinderUtils.getPackageInfo(pm, packageName, 0);
            // Below SDK level 10 firstInstallTime stays 0.
            if (Build.VERSION.SDK_INT >= 10) {
                firstInstallTime = getPackageInfoFirstInstallTime(pi);
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "firstInstallTime=" + firstInstallTime);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        long firstCreateTime = 0;
        // If package info could not be loaded, pi is null and the stop check and both timestamps
        // are skipped. The description is still built, with those times left at 0.
        if (pi != null) {
            File stopFile = ServiceFileUtils.getStopFlagFile(mContext, info);
            if (stopFile != null && stopFile.exists()) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "service " + info + " stoped, skip");
                }
                return null;
            }
        }
        if (pi != null) {
            try {
                File inuseFile = ServiceFileUtils.getInuseFlagFile(mContext, info);
                // File.lastModified returns 0 for a missing file, so a package that never created
                // its in-use marker reports 0.
                firstCreateTime = inuseFile.lastModified();
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "firstCreateTime=" + firstCreateTime);
            }
        }
        long firstModifyTime = 0;
        if (pi != null) {
            try {
                // This time is the last modification of the package's source file on disk.
                firstModifyTime = new File(info.serviceInfo.applicationInfo.sourceDir)
                        .lastModified();
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "firstModifyTime=" + firstModifyTime);
            }
        }
        return new QihooServiceDescription(packageName, verSvc, verMin, firstInstallTime,
                firstModifyTime, firstCreateTime);
    }

    /**
     * Reads firstInstallTime by reflection, so platforms without the field yield 0.
     */
    private final static long getPackageInfoFirstInstallTime(PackageInfo pkg) {
        long t = 0;
        if (pkg != null) {
            try {
                Field f = pkg.getClass().getField("firstInstallTime");
                Object val = f.get(pkg);
                // A missing field or a non-Long value leaves t at 0.
                if (val instanceof Long) {
                    t = (Long) val;
                }
            } catch (Exception e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return t;
    }
}
