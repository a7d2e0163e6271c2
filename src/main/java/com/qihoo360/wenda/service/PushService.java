package com.qihoo360.wenda.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push connection of the logged-in user.
 */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
