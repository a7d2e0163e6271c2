/*
 * On each start request, logs the stored user into MsgPushManager and opens the push connection,
 * but only when a qid exists and the pull switch is on. Destroying the service disconnects.
 * WendaKernel's login starts it and its logout stops it, and binding is refused.
 */
package com.qihoo360.wenda.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.push.PreferencesInfo;

/**
 * Keeps the push connection of the logged-in user: each start loads that user's messages and
 * connects; stopping the service disconnects.
 */
public class PushService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before the first onStartCommand, so preference state is
        // set up when start requests arrive.
        PreferencesInfo.getInstance().initPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String qid = ApiClient.getQid();
        if (!TextUtils.isEmpty(qid) && ApiClient.isPullSwitchOn()) {
            // Only the qid is set on this account model; its other fields stay unset.
            WendaAccountModel user = new WendaAccountModel();
            user.setQid(qid);
            MsgPushManager push = MsgPushManager.getInstance(this);
            push.onLogin(user);
            push.connect();
        }
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MsgPushManager.getInstance(this).disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding, so the service is used only through start and stop.
        return null;
    }
}
