/*
 * Receives the download outcome from MainUpdateCheckThread on the handler's thread. It closes the
 * progress dialog, then shows a failure toast for 1000 or installs activity.updateFile for 1001;
 * any other code only closes the dialog.
 */
package com.qihoo360.wenda.ui.activitys;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class MainUpdateHandler extends Handler {

    private MainActivity activity;

    MainUpdateHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Dismissed before the switch, so the dialog closes whichever code arrives.
        activity.updateProgressDialog.dismiss();
        switch (msg.what) {
            // download failed
            case 1000: {
                Toast.makeText(activity.getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                break;
            }
            // download finished
            case 1001: {
                MainActivity.installApk(activity, activity.updateFile);
                break;
            }
        }
    }
}
