/*
 * Runs the manager's connection steps on the looper it is given, which the manager sets to the
 * main looper; each message code maps to one manager method, from server authentication and
 * binding through connection, disconnection and client authentication. Because each step is posted
 * rather than called directly, the steps run one at a time in the order they were queued.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Handles the manager's internal state messages.
 */
@SuppressLint("HandlerLeak")
class LocalHandler extends Handler {

	final QihooAccountManager manager;

	LocalHandler(QihooAccountManager ins, Looper looper) {
		super(looper);
		manager = ins;
	}

	@Override
    public void handleMessage(Message msg) {
        // Unknown codes are ignored; the codes below must match those posted by the manager,
        // AuthClientResponse and ServiceConnectionAdapter.
        switch (msg.what) {
            case MSG_AUTH_SERVER:
                manager.auth();
                break;                
            case MSG_AUTH_CLIENT:
            	manager.handleAuthClient();
            	break;
            case MSG_AUTH_CLIENT_ERROR:
            	manager.handleAuthClientFailed();
            	break;
            case MSG_AUTH_CLIENT_SUCCESS:
            	manager.handleAuthClientSuccess();
            	break;
            case MSG_REQ_BIND:
                manager.bind();
                break;
            case MSG_CONNECTED:
            	manager.handleConnected((IBinder) msg.obj);
                break;
            case MSG_DISCONNECTED:
                manager.handleDisconnected();
                break;
            default:
                break;
        }

        // The base Handler implementation does nothing, so this adds no behaviour to the cases
        // above.
        super.handleMessage(msg);
    }

	
	private static final int MSG_REQ_BIND = 0x01;
    private static final int MSG_CONNECTED = 0x0b;
    private static final int MSG_DISCONNECTED = 0x0c;
    private static final int MSG_AUTH_SERVER = 0x15;
    private static final int MSG_AUTH_CLIENT = 0x16;
    private static final int MSG_AUTH_CLIENT_ERROR = 0x17;
    private static final int MSG_AUTH_CLIENT_SUCCESS = 0x18;
}
