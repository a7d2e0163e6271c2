/*
 * Turns package broadcasts into an int code and a package name for a single listener.
 * registerReceiver must be called before any event arrives, and unregisterReceiver stops the
 * events.
 */
package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/** Tells its listener of installed (1), replaced (2) and removed (3) packages. */
public class PmEventReceiver extends BroadcastReceiver {

    public interface IPmEventListener {
        void onPackageEvent(int event, String packageName);
    }

    private final IPmEventListener mListener;

    public PmEventReceiver(IPmEventListener listener) {
        mListener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent.getAction();
        // Any action other than removed or replaced counts as installed, code 1.
        int event = Intent.ACTION_PACKAGE_REMOVED.equals(action) ? 3
                : Intent.ACTION_PACKAGE_REPLACED.equals(action) ? 2 : 1;
        // The scheme-specific part of a package: URI is the package name; an intent without data
        // passes null.
        mListener.onPackageEvent(event, data == null ? null : data.getSchemeSpecificPart());
    }
}
