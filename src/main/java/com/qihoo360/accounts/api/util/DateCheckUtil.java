/*
 * Compares the current time in milliseconds against two fixed bounds.
 */
package com.qihoo360.accounts.api.util;

/**
 * Whether the device clock lies inside the validity window of the user-center's certificate; a
 * clock outside it would fail every HTTPS exchange.
 */
public class DateCheckUtil {

    /** 2013-01-01 and 2037-12-31 (UTC), the window of the service certificate. */
    private static final long NOT_BEFORE = 1356998400000L;
    private static final long NOT_AFTER = 2145830400000L;

    public static boolean isInCertifacateValidTime() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive, so a clock exactly at either bound reports false.
        return now > NOT_BEFORE && now < NOT_AFTER;
    }
}
