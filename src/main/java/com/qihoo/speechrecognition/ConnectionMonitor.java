/*
 * Broadcast receiver that caches whether an active network is connected, refreshed on every
 * connectivity broadcast. start registers it on the given context and stop unregisters it from
 * that same context. The state is volatile, so readers on other threads see the last write without
 * locking.
 */
package com.qihoo.speechrecognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows connectivity broadcasts. The state stays UNKNOWN until the first broadcast arrives.
 */
final class ConnectionMonitor extends BroadcastReceiver {
    private volatile ConnectionState state = ConnectionState.UNKNOWN;
    private Context context;

    void start(Context ctx) {
        context = ctx;
        ctx.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A second call, or a call before start, does nothing, because context is cleared after
     * unregistering.
     */
    void stop() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    ConnectionState currentState() {
        return state;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as NOT_CONNECTED; once a broadcast has arrived the state never
        // returns to UNKNOWN.
        state = (info != null && info.isConnected()) ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
        AudioLog.debug("ConnectionMonitor", "network " + state);
    }
}
