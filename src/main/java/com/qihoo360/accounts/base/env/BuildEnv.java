package com.qihoo360.accounts.base.env;

/**
 * Switches of the account library: debug behaviour and logging. Off in release; enableDebug turns
 * all of them on.
 */
public class BuildEnv {
    public static boolean DEBUG = false;
    public static boolean LOGD_ENABLED = false;
    public static boolean LOGE_ENABLED = false;

    public static void enableDebug() {
        DEBUG = true;
        LOGD_ENABLED = true;
        LOGE_ENABLED = true;
    }
}
