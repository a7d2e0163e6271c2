/*
 * Encrypts request text: the key's UTF-8 bytes build a DES key, the text's UTF-8 bytes are padded
 * and encrypted block by block, and the result is encoded as single-line Base64.
 */
package com.qihoo360.accounts.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5) with the first 8 bytes of a text key; the cipher text is Base64. */
public class DesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Encrypts the request parameters (parad) with the app's crypt key. */
    public static String qucDesEncryptStr(String plain, String key) {
        return encryptDES(plain, key);
    }

    /** Returns "" when encryption fails. */
    public static String encryptDES(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec needs at least 8 key bytes; a shorter key throws here, and the method
            // returns its empty result.
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
