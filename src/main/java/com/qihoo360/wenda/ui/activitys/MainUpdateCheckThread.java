/*
 * Downloads the update APK from MainActivity's updateUrl, showing progress through
 * updateProgressDialog, on its own thread. It reports the outcome to the activity's handler as
 * message 1000 or 1001, and MainUpdateHandler acts on that message.
 */
package com.qihoo360.wenda.ui.activitys;

import android.os.Message;

final class MainUpdateCheckThread extends Thread {

    private MainActivity activity;

    MainUpdateCheckThread(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Message 1000 reports a failed download, 1001 a finished one
        try {
            // A null file and any exception both end in message 1000, so each run sends exactly
            // one message. updateFile is stored before 1001 is sent so the handler can install it.
            activity.updateFile = activity.downloadApk(activity.updateUrl, activity.updateProgressDialog);
            if (null == activity.updateFile) {
                Message msg = activity.handler.obtainMessage(1000);
                activity.handler.sendMessage(msg);
            } else {
                Message msg = activity.handler.obtainMessage(1001);
                activity.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = activity.handler.obtainMessage(1000);
            activity.handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
}
