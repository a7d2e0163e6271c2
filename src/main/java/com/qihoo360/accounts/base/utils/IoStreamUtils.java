/*
 * Closes a possibly null stream and swallows IOException, for use in finally blocks.
 */
package com.qihoo360.accounts.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoStreamUtils {

    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
