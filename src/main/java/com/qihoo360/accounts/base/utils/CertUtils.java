/*
 * Reads a package's signatures and parses each one as an X.509 certificate. It returns the encoded
 * public keys, one for each signature and in the same order.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtils {

    /**
     * The public keys of a package's signing certificates, Base64; null when the package or its
     * certificates cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String[] getPublicKeys(Context context, String packageName) {
        try {
            // GET_SIGNATURES fills pi.signatures; this deprecated flag is why the warning is
            // suppressed.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            String[] keys = new String[sigs.length];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < sigs.length; i++) {
                X509Certificate cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(sigs[i].toByteArray()));
                // NO_WRAP keeps each key on one line, so results can be compared as plain strings.
                keys[i] = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
            }
            return keys;
        } catch (Exception e) {
            // Any failure, from a missing package to a malformed certificate, gives null rather
            // than a partial array.
            return null;
        }
    }
}
