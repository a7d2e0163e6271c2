/*
 * Caches up to two push server IPv4 addresses in shared preferences, with the time they were
 * saved, through one process-wide instance. initPreferences must run first. Until then, or after
 * destroyPre, setIPData returns false, getIPData returns null, and isClearCacheIp reports the
 * cache as stale, meaning older than twelve hours.
 */
package com.qihoo360.wenda.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class PreferencesInfo {

    private static final String SHARE_NAME = "share_roomip";

    private static final String HOST_ID_ONE = "host_id_one";

    private static final String HOST_ID_TWO = "host_id_two";

    private static final String HOST_TIME = "host_time";

    private static PreferencesInfo preInfo = null;

    private SharedPreferences preferences = null;

    /**
     * This is 43,200,000 ms, which is twelve hours.
     */
    private static final long HOUR_TO_CLEAR_TIME = 12 * 60 * 60 * 1000;

    private PreferencesInfo() {

    }

    public static PreferencesInfo getInstance() {
        if (preInfo == null) {
            preInfo = new PreferencesInfo();
        }
        return preInfo;
    }

    public void initPreferences(Context cx) {
        if (preferences == null) {
            preferences = cx.getSharedPreferences(SHARE_NAME, 0);
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean setIPData(String[] data) {
        boolean result = false;
        if (preferences != null && data != null && data.length != 0) {
            SharedPreferences.Editor editor = preferences.edit();
            int len = data.length;
            // An address that fails MiopClient.isIPv4Numeric leaves that slot's old value in
            // place.
            if (len > 0 && !TextUtils.isEmpty(data[0]) && MiopClient.isIPv4Numeric(data[0])) {
                editor.putString(HOST_ID_ONE, data[0]);
            }
            if (len > 1 && !TextUtils.isEmpty(data[1]) && MiopClient.isIPv4Numeric(data[1])) {
                editor.putString(HOST_ID_TWO, data[1]);
            }
            // 把时间保存起来
            editor.putLong(HOST_TIME, getCurrentTime());
            // The time is saved even when no address was accepted, so it restarts the twelve-hour
            // window; the result is whatever commit reports.
            result = editor.commit();
        }
        return result;
    }

    /**
     * Returns null before initialization, otherwise a list of zero, one or two stored addresses in
     * slot order.
     */
    public ArrayList<String> getIPData() {
        ArrayList<String> ipList = null;
        String ip1 = null;
        String ip2 = null;
        if (preferences != null) {
            ipList = new ArrayList<String>();
            ip1 = preferences.getString(HOST_ID_ONE, null);
            ip2 = preferences.getString(HOST_ID_TWO, null);
            if (ip1 != null) {
                ipList.add(ip1);
            }
            if (ip2 != null) {
                ipList.add(ip2);
            }
        }
        return ipList;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public boolean isClearCacheIp(long time) {
        boolean result = true;
        if (preferences != null) {
            long startTime = preferences.getLong(HOST_TIME, 0);
            // The difference is absolute, so a stored time in the future also counts as old; with
            // no time stored, startTime is 0 and the result is true. For example, saved at
            // 1,000,000 and checked at 43,300,000 gives 42,300,000, which is not above the limit,
            // so the result is false.
            long resultTime = Math.abs(startTime - time);
            if (resultTime > HOUR_TO_CLEAR_TIME) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    public void destroyPre() {
        if (preferences != null) {
            preferences = null;
        }
    }

}
