/*
 * Manages marker files in an app's private files directory: an in-use marker and a stop marker,
 * each holding the creating package's name, plus deletion of an accounts data file. The init and
 * delete methods act on the caller's own files directory. The ResolveInfo overloads build the same
 * path inside another package's data directory, so one app can check a peer's markers. getFlagFile
 * caches the caller's data and files paths in static fields on first use and reuses them
 * afterwards.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.File;
import java.io.FileOutputStream;

public class ServiceFileUtils {

    private static final String TAG = "ACCOUNT.ServiceFlagUtils";

    private static final String INUSE_FILE_NAME = "qihoo360_accounts_inuse.ini";
    private static final String STOP_FILE_NAME = "qihoo360_accounts_stop.ini";

    /**
     * Creates the marker only when it is absent, so an existing file keeps its contents and
     * modification time. A failure while opening or writing is logged and swallowed, which can
     * leave the file missing or partly written.
     */
    private final static void initFlagFile(Context context, final String filename) {
        String path = context.getFilesDir().getPath() + "/" + filename;
        if (!new File(path).exists()) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
                fos.write(context.getApplicationInfo().packageName.getBytes());
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Closing sits outside the try so the stream is closed whether or not the write threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static String sDataDir;
    private static String sFilesDir;

    /**
     * Swaps the caller's data-dir prefix in its files path for the target package's data dir. For
     * example, with data dir /data/data/a and files dir /data/data/a/files, a target data dir of
     * /data/data/b yields /data/data/b/files/<filename>.
     */
    private final static File getFlagFile(Context context, ResolveInfo serviceInfo,
            final String filename) {
        // Both paths are cached once per process from whichever Context is passed first; later
        // calls ignore their own context for these values.
        if (sDataDir == null) {
            sDataDir = context.getApplicationInfo().dataDir;
        }
        if (sFilesDir == null) {
            sFilesDir = context.getFilesDir().getPath();
        }
        String path = sFilesDir.replace(sDataDir, serviceInfo.serviceInfo.applicationInfo.dataDir);
        return new File(path + "/" + filename);
    }

    public final static void initInuseFlagFile(Context context) {
        initFlagFile(context, INUSE_FILE_NAME);
    }

    public final static void initStopFlagFile(Context context) {
        initFlagFile(context, STOP_FILE_NAME);
    }

    public final static void deleteInuseFlagFile(Context context) {
        new File(context.getFilesDir().getPath() + "/" + INUSE_FILE_NAME).delete();
    }

    public final static void deleteStopFlagFile(Context context) {
        new File(context.getFilesDir().getPath() + "/" + STOP_FILE_NAME).delete();
    }

    public final static void deleteAccountsFile(Context context) {
        new File(context.getFilesDir().getPath() + "/qihoo360_accounts_db.dat").delete();
    }

    public final static File getInuseFlagFile(Context context, ResolveInfo serviceInfo) {
        return getFlagFile(context, serviceInfo, INUSE_FILE_NAME);
    }

    public final static File getStopFlagFile(Context context, ResolveInfo serviceInfo) {
        return getFlagFile(context, serviceInfo, STOP_FILE_NAME);
    }

    /**
     * Unlike the two-argument overload, this one points at the caller's own stop marker.
     */
    public final static File getStopFlagFile(Context context) {
        return new File(context.getFilesDir().getPath() + "/" + STOP_FILE_NAME);
    }
}
