/*
 * Turns the account manager's asynchronous service connection into a blocking wait. The
 * constructor starts the connection, handing this object in as the callback listener along with
 * the main looper. waitReady then blocks until one of the three callbacks sets mDone, or until 30
 * seconds pass. isSuccess tells afterwards whether the service actually connected.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

class LocalAm implements IQihooAmListener {

    private final QihooAccountManager mAm;

    private boolean mDone;
    private boolean mSuccess;

    LocalAm(Context context, String service, String dirCode,
            String packageName) {
        mAm = new QihooAccountManager(context, this,
                context.getMainLooper(), service, dirCode, packageName);
    }

    /**
     * The remaining time is recomputed from a fixed deadline after every wake-up, so spurious
     * wake-ups or interrupts never stretch the total wait past about 30000 ms. An interrupt is
     * logged and the loop keeps waiting.
     */
    void waitReady() {
        synchronized (this) {
            long remaining = 30000;
            long deadline = System.currentTimeMillis() + remaining;
            while (!mDone && remaining > 0) {
                try {
                    this.wait(remaining);
                } catch (InterruptedException e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(QihooAmAPI.TAG, e.getMessage(), e);
                    }
                }
                remaining = deadline - System.currentTimeMillis();
            }
        }
    }

    boolean isSuccess() {
        return mSuccess;
    }

    QihooAccountManager getAm() {
        return mAm;
    }

    @Override
    public void onServiceError(int error) {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(QihooAmAPI.TAG, "svc error: " + error);
        }
        // Errors and disconnects end the wait without setting mSuccess, so only onServiceConnected
        // makes isSuccess return true.
        mDone = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(QihooAmAPI.TAG, "svc disconnected");
        }
        mDone = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void onServiceConnected() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(QihooAmAPI.TAG, "svc connected");
        }
        mDone = true;
        mSuccess = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
