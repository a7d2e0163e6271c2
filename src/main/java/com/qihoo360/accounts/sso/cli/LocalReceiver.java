/*
 * Broadcast receiver that turns two account broadcasts into calls on the owning monitor's
 * listener. An accounts-updated broadcast delivers its reason and the changed account id; an
 * operation-canceled broadcast delivers the request serial number.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

class LocalReceiver extends BroadcastReceiver {

    final QihooAmMonitor monitor;

    LocalReceiver(QihooAmMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(QihooAmMonitor.TAG, "onReceive: intent=" + intent);
        }
        if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
            // Missing extras default to 0, so a listener cannot tell an absent reason or account
            // id from a real 0.
            int reason = intent.getIntExtra("reason", 0);
            int accountId = intent.getIntExtra("key_accounts_changed_account", 0);
            // The listener is read from the monitor on every broadcast, and a null listener makes
            // the event drop silently.
            if (monitor.mListener != null) {
                monitor.mListener.onAccountsChanged(reason, accountId);
            }
        } else if ("com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action)) {
            long sn = intent.getLongExtra("request_sn", 0);
            if (monitor.mListener != null) {
                monitor.mListener.onOperationCanceled(sn);
            }
        }
    }
}
