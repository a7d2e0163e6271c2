/*
 * An Android service that forwards its lifecycle to one AccountServiceImplement created in
 * onCreate. onBind returns that object's binder, and onDestroy lets it clean up before the service
 * itself goes.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

/** The account sharing service this app offers; the work is done by AccountServiceImplement. */
public class AccountService extends Service {

    private AccountServiceImplement mImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        mImpl = new AccountServiceImplement(this);
        mImpl.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mImpl.onBind(intent);
    }

    @Override
    public void onDestroy() {
        mImpl.onDestroy();
        super.onDestroy();
    }
}
