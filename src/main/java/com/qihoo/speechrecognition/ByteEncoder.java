/*
 * Encodes bytes with Android Base64 as a single line; NO_WRAP keeps line breaks out of the text
 * whether or not padding is kept.
 */
package com.qihoo.speechrecognition;

import android.util.Base64;

/**
 * Text form of a signature: URL-safe Base64, without padding when the flag is false.
 */
public class ByteEncoder {
    public static String encode(byte[] data, boolean padded) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | (padded ? 0 : Base64.NO_PADDING));
    }
}
