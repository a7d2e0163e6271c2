/*
 * Caches the active subscriptions once in init, and the other methods read that cache, with a SIM
 * number mapping to a list position. When there is no cache, the code falls back to the default
 * phone state and the default SmsManager. init must run first, or every later call sees no list.
 */
package com.qihoo360.accounts.base.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/** SIM slots through the platform's subscription API. */
public class MultiSimUtil {

    public enum SimNo {
        SIM1, SIM2
    }

    private static List<SubscriptionInfo> sSubs;

    public static void init(Context context) {
        try {
            // Any runtime failure leaves the cache null, the same as when the platform reports no
            // list.
            sSubs = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        } catch (RuntimeException e) {
            sSubs = null;
        }
    }

    public static boolean isMultiSimCard(Context context) {
        return sSubs != null && sSubs.size() > 1;
    }

    public static boolean isSimCardExist(Context context, SimNo simNo) {
        if (sSubs != null) {
            // With a cache, SIM2 exists only when at least two subscriptions are active.
            return simNo.ordinal() < sSubs.size();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a cache only SIM1 can be reported, and only while the SIM is ready.
        return simNo == SimNo.SIM1 && tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void sendSms(Context context, String address, String text, PendingIntent sentIntent,
            SimNo simNo) {
        // A slot with no subscription falls back to the default SmsManager instead of failing.
        SmsManager sms = sSubs != null && simNo.ordinal() < sSubs.size()
                ? SmsManager.getSmsManagerForSubscriptionId(sSubs.get(simNo.ordinal()).getSubscriptionId())
                : SmsManager.getDefault();
        sms.sendTextMessage(address, null, text, sentIntent, null);
    }
}
