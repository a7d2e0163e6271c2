/*
 * Persists a list of server entries as a JSON array in a file in the app's files directory.
 * saveBlackList builds one entry per registered service, using its package name and that name's
 * hash code as id, and overwrites the file. loadBlackList reads the file back into a map keyed by
 * package name. I/O and JSON errors are only logged, so the map keeps whatever entries were added
 * before the failure.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CsStore {

    private static final String TAG = "ACCOUNT.CsStore";

    public final static void loadBlackList(Context context, Map<String, SSOServerInfo> result) {
        File f = new File(context.getFilesDir().getPath() + "/qihoo360_accounts_cs_auth.dat");
        // A missing file leaves result untouched rather than clearing it.
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();
                // Decoded with the platform default charset, the same one getBytes uses when
                // saveBlackList writes the file.
                String s = new String(data);
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    SSOServerInfo si = SSOServerInfo.fromJsonObject(array.optJSONObject(i));
                    // A later entry with the same package name replaces an earlier one.
                    result.put(si.packageName, si);
                }
            } catch (IOException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (JSONException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public final static void saveBlackList(
            Context context, ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> sResult) {
        // A null list leaves the existing file as it is, while an empty list overwrites it with an
        // empty array.
        if (sResult == null) {
            return;
        }
        List<SSOServerInfo> result = new ArrayList<SSOServerInfo>();
        for (int i = 0; i < sResult.size(); i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = sResult.get(i);
            SSOServerInfo si = new SSOServerInfo();
            si.packageName = info.type.packageName;
            // The id comes from String.hashCode; for example, a package named "ab" gets 97*31+98 =
            // 3105. The sig and version fields are never set here.
            si.id = info.type.packageName.hashCode();
            result.add(si);
        }
        JSONArray array = new JSONArray();
        for (SSOServerInfo si : result) {
            array.put(si.toJsonObject());
        }
        File f = new File(context.getFilesDir().getPath() + "/qihoo360_accounts_cs_auth.dat");
        FileOutputStream fos = null;
        try {
            // Opening without append truncates the file, so every save replaces the whole list.
            fos = new FileOutputStream(f);
            fos.write(array.toString().getBytes());
            fos.flush();
        } catch (IOException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }
}
