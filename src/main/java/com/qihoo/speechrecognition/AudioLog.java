package com.qihoo.speechrecognition;

import android.util.Log;

/**
 * Log wrapper of the speech package.
 */
public class AudioLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
