/*
 * Keeps a broadcast receiver registered from construction until close, forwarding account-changed
 * and operation-canceled events to the given listener through LocalReceiver. The receiver reads
 * mListener directly, which is why the field is package-visible.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

public class QihooAmMonitor {

    final static String TAG = "ACCOUNT.QihooAmMonitor";

    final IQihooAmMonitorListener mListener;

    private final LocalReceiver mReceiver;

    private final Context mContext;

    /**
     * Registers a receiver for account update and operation cancel broadcasts.
     * @param context the {@link Context} used to register the receiver.
     * @param listener the {@link IQihooAmMonitorListener} that will be called back by
     *            {@link QihooAmMonitor}.
     */
    public QihooAmMonitor(Context context, IQihooAmMonitorListener listener) {
        mContext = context;
        mListener = listener;
        mReceiver = new LocalReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        filter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        // Registration happens in the constructor, so every monitor needs a matching close or the
        // receiver stays registered with the Context.
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters the receiver.
     */
    public final void close() {
        // unregisterReceiver throws for a receiver that is no longer registered, as on a second
        // close. That exception is logged and ignored, so repeated close calls are harmless.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[close]unregisterReceiver exception:" + e.toString());
            }
        }
    }
}
