/*
 * Bridges the platform's service-connection callbacks into the manager's logic handler, so
 * connection and disconnection run as queued state messages after any already pending. The binder
 * travels as the message object to handleConnected.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

class ServiceConnectionAdapter implements ServiceConnection {
	
    private static final String TAG = "ACCOUNT.QihooAccountManager";

    final QihooAccountManager manager;
	
	ServiceConnectionAdapter(QihooAccountManager ins) {
		manager = ins;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if(BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "onServiceConnected: cn=" + name + ", binder=" + service);
		}
		manager.mLogicHandler.obtainMessage(MSG_CONNECTED, service).sendToTarget();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if(BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "onServiceDisconnected: cn=" + name);
		}
		manager.mLogicHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
	}
    
    /**
     * These must equal LocalHandler's connected and disconnected codes, or these events are
     * ignored.
     */
    private static final int MSG_CONNECTED = 0x0b;
    private static final int MSG_DISCONNECTED = 0x0c;
	
}
