/*
 * Holds mutable global switches that start from the build's debug flag.
 */
package com.qihoo360.accounts.base.env;

import com.qihoo360.accounts.BuildConfig;

/**
 * Switches of the account library: debug behaviour and logging, as the build sets them;
 * enableDebug turns all of them on.
 */
public class BuildEnv {
    public static boolean DEBUG = BuildConfig.DEBUG;
    public static boolean LOGD_ENABLED = BuildConfig.DEBUG;
    public static boolean LOGE_ENABLED = BuildConfig.DEBUG;

    /**
     * Works one way only: no method here turns the switches off again.
     */
    public static void enableDebug() {
        DEBUG = true;
        LOGD_ENABLED = true;
        LOGE_ENABLED = true;
    }
}
