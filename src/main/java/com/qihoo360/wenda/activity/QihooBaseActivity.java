/*
 * Base activity that holds one progress dialog for subclasses to show, relabel and dismiss, and
 * can finish itself after a delay.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

public class QihooBaseActivity extends Activity {
    /**
     * Created only in onCreate. The null checks turn the helpers into no-ops before then, and the
     * isShowing checks make repeated show or dismiss calls harmless.
     */
    private ProgressDialog mProgressDialog;

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void finishActivityLater() {
        // The Handler binds to the calling thread's looper, so finish runs on that thread 1500 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
    }

    protected void setProgressDialogMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
