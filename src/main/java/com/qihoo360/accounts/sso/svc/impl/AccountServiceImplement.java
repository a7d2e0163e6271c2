/*
 * Drives the account service's lifecycle for its host service. onCreate builds the model, the
 * binder and a package event receiver once, unless the stop flag file exists. onBind hands out
 * that binder, and onDestroy unregisters the receiver and closes the binder. When a package is
 * removed, the model detaches that package's account.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.PmEventReceiver.IPmEventListener;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;

public class AccountServiceImplement {

    private static final String TAG = "ACCOUNT.AccountServiceImplement";

    private final Context mContext;

    private QihooServiceManagerService mBinder;

    /**
     * Keeps repeated onCreate or onDestroy calls from initializing or releasing twice.
     */
    private boolean mInitialized;

    private AccountsModel mModel;

    public AccountServiceImplement(Context ctx) {
        mContext = ctx;
    }

    /*
     * Public methods
     */
    public void onCreate() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, mContext.getPackageName() + ": onCreate");
        }

        // With the stop flag present nothing is built, leaving mBinder and mModel null and
        // mInitialized false, so a later onDestroy skips doRelease.
        File f = ServiceFileUtils.getStopFlagFile(mContext);
        if (f != null && f.exists()) {
            return;
        }

        if (!mInitialized) {
            mInitialized = true;
            doInitialize();
        }
    }

    public void onDestroy() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, mContext.getPackageName() + ": onDestroy");
        }
        if (mInitialized) {
            mInitialized = false;
            doRelease();
        }
    }

    /**
     * Returns null for a null intent, a stopped service or an sdk_version extra that is missing or
     * not positive (getIntExtra defaults to 0). Otherwise returns mBinder, which is still null if
     * onCreate skipped initialization.
     */
    public IBinder onBind(Intent intent) {
        IBinder b = null;
        if (intent != null) {
            File f = ServiceFileUtils.getStopFlagFile(mContext);
            if (f != null && f.exists()) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "can't bind, service has disabled");
                }
            } else {
                int ver = intent.getIntExtra("sdk_version", 0);
                if (ver <= 0) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "can't bind, request ver=" + ver + " to low");
                    }
                } else {
                    b = mBinder;
                }
            }
        }
        return b;
    }

    /*
     * Inner implement
     */
    private final void doInitialize() {
        ServiceFileUtils.initInuseFlagFile(mContext);

        // The model is created before the binder because the binder is constructed with it.
        mModel = new AccountsModel(mContext);
        mBinder = new QihooServiceManagerService(mContext, mModel);

        // Registered last, so package events reach handlePackageEvent only once mModel exists.
        mPmEventReceiver.registerReceiver(mContext);
    }

    private final void doRelease() {
        mPmEventReceiver.unregisterReceiver(mContext);
        mBinder.close();
    }

    /*
     * event handlers
     */
    private final IPmEventListener mPmEventListener = new IPmEventListener() {
        @Override
        public void onPackageEvent(int event, String packageName) {
            handlePackageEvent(event, packageName);
        }
    };

    /**
     * Declared after mPmEventListener because field initializers run in textual order; swapping
     * them would pass a null listener.
     */
    private final PmEventReceiver mPmEventReceiver = new PmEventReceiver(mPmEventListener);

    final void handlePackageEvent(int event, String packageName) {
        // event 3: package removed
        if (event == 3) {
            mModel.detachAccount(packageName);
        }
    }
}
