/*
 * Reads the signed grant file that an app ships in its assets and checks it against RSAUtil's
 * built-in public key. verify and verifyDebugCert open that asset in the target package and call
 * parser to load the version, flag, values, body and signature bytes into fields. They then hash
 * getSource of those fields plus a key string with RSAUtil.MdigestSHA and pass the digest and
 * signature to RSAUtil.decryptByPublicKey. verify appends the package's first certificate public
 * key, and the debug variants append DEBUG_KEY. Parsing also builds the AppPermissionInfo from
 * getAppPermissionInfo, so that getter and continueVerifyDebugCert depend on an earlier parse.
 */
package com.qihoo360.accounts.sso.extra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureParser {

    private static final String TAG = "ACCOUNT.SignatureParser";

    private static final String DEBUG_KEY = "55AA55AADEBUGCERTIFICATEAA55AA55";

    private final String mPackageName;

    /**
     * The parsed fields below are overwritten by each parser call and keep Java defaults (0, null)
     * until one runs.
     */
    private int mVersionCode;

    private int mParam1;

    private int mParam2;

    private String mParam3;

    private byte[] mSigData;

    private AppPermissionInfo mAppPermissionInfo;

    public SignatureParser(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Returns false if the package has no public keys or if one of the caught checked exceptions
     * is thrown; runtime exceptions reach the caller. Only ss[0] is bound into the signed text, so
     * a package with several keys is checked against the first one CertUtils returns.
     */
    public boolean verify(Context context) {
        boolean ret = false;
        try {
            String[] ss = CertUtils.getPublicKeys(context, mPackageName);
            if (ss != null && ss.length > 0) {
                // CONTEXT_IGNORE_SECURITY lets another package's asset be opened; a missing
                // package raises NameNotFoundException and a missing asset IOException, and both
                // end as false.
                InputStream in = context.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY).getResources()
                        .getAssets().open("qihoo360account.sig");
                parser(in);
                byte[] md = RSAUtil.MdigestSHA(getSource(ss[0]));
                byte[] key = RSAUtil.PUBLIC_KEY_IN_BYTES;
                ret = RSAUtil.decryptByPublicKey(key, md, getSigData());
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (IOException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (InvalidKeyException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (NoSuchAlgorithmException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (InvalidKeySpecException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (SignatureException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Same check as verify, but the signed text ends with DEBUG_KEY instead of a certificate key,
     * so no installed certificate is needed; every exception is caught and yields false.
     */
    public boolean verifyDebugCert(Context context) {
        boolean ret = false;
        try {
            InputStream in = context.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getResources().getAssets().open("qihoo360account.sig");
            parser(in);
            byte[] md = RSAUtil.MdigestSHA(getSource(DEBUG_KEY));
            byte[] key = RSAUtil.PUBLIC_KEY_IN_BYTES;
            ret = RSAUtil.decryptByPublicKey(key, md, getSigData());
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Re-checks the fields left by the last parser call against DEBUG_KEY without reading the
     * asset again, so it is meaningful only after verify or verifyDebugCert has parsed the file.
     */
    public boolean continueVerifyDebugCert() {
        boolean ret = false;
        try {
            byte[] md = RSAUtil.MdigestSHA(getSource(DEBUG_KEY));
            byte[] key = RSAUtil.PUBLIC_KEY_IN_BYTES;
            ret = RSAUtil.decryptByPublicKey(key, md, getSigData());
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return ret;
    }

    /**
     * Expects, in order: a version int, a flag int, a values int, a modified UTF-8 string, a
     * signature length int and that many bytes, all big-endian as DataInputStream reads them. A
     * negative length or a short stream throws IOException after earlier fields are already
     * overwritten.
     */
    private void parser(InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        mVersionCode = dis.readInt();
        mParam1 = dis.readInt();
        mParam2 = dis.readInt();
        mParam3 = dis.readUTF();
        int sigLen = dis.readInt();
        if (sigLen < 0) {
            throw new IOException("invalid signature length: " + sigLen);
        }
        mSigData = readSigData(dis, sigLen);

        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "pkg sig: " + "param1=" + mParam1 + " param2=" + mParam2 + " mParam3=" + mParam3);
        }

        // The id is the package name's hashCode, matching the ids made by AppPermissionInfo's
        // debug and invalid factories.
        mAppPermissionInfo = new AppPermissionInfo(mPackageName.hashCode(), mParam1, mParam2, mParam3);
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192: for len 20000 the reads ask for 8192,
     * 8192, then 3616, and a short read just loops again. len 0 returns an empty array without
     * reading; end of stream before len bytes throws EOFException.
     */
    private static byte[] readSigData(DataInputStream dis, int len) throws IOException {
        byte[] buf = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = len;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Joins the decimal fields and the key with no separator: version 3, param1 5, param2 0,
     * param3 "ab" and key "K" give "350abK".
     */
    public String getSource(String key) {
        StringBuffer sb = new StringBuffer();
        sb.append(mVersionCode);
        sb.append(mParam1);
        sb.append(mParam2);
        sb.append(mParam3);
        sb.append(key);
        return sb.toString();
    }

    public byte[] getSigData() {
        return mSigData;
    }

    public AppPermissionInfo getAppPermissionInfo() {
        return mAppPermissionInfo;
    }
}
