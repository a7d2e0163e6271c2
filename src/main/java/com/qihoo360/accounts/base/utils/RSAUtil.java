/*
 * Verifies a signature by decrypting it with an RSA public key and comparing the result to a
 * digest; MdigestSHA produces such a digest from text.
 */
package com.qihoo360.accounts.base.utils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Checks a peer app's permission file signature against the user centre's public key. */
public class RSAUtil {

    /**
     * The user centre's public key (X.509 encoded). It is not part of this tree, so it is empty:
     * no peer's signature verifies, and only this app's own calls pass the service's checks.
     */
    public static final byte[] PUBLIC_KEY_IN_BYTES = new byte[0];

    /**
     * Returns the 20-byte SHA-1 digest of the text's UTF-8 bytes.
     */
    public static byte[] MdigestSHA(String source) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(source.getBytes(Charset.forName("UTF-8")));
    }

    /** True when sig, decrypted with the public key, gives the digest. */
    public static boolean decryptByPublicKey(byte[] key, byte[] digest, byte[] sig)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            SignatureException {
        // The key bytes must be X.509 encoded; a malformed key throws InvalidKeySpecException
        // before any decryption.
        PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            // MessageDigest.isEqual checks length and every byte, and a length mismatch simply
            // gives false.
            return MessageDigest.isEqual(digest, cipher.doFinal(sig));
        } catch (InvalidKeyException e) {
            // A bad key keeps its own exception type; every other failure, such as wrong padding,
            // becomes SignatureException.
            throw e;
        } catch (Exception e) {
            throw new SignatureException(e);
        }
    }
}
