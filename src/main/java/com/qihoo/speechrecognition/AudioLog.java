/*
 * Thin static pass-through to android.util.Log. d and debug both log at debug level, e and error
 * at error level, and info and log both at info level, so each pair can be used in place of the
 * other.
 */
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

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
