/*
 * Receives the result of the service's client-authentication call and turns it into a success or
 * error message on the manager's logic handler, which then reports connected or error to the app;
 * neither callback changes state here.
 */
package com.qihoo360.accounts.sso.cli;

import android.os.Bundle;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

class AuthClientResponse extends QihooAmResponse {
	
	private static final String TAG = "ACCOUNT.QihooAccountManager";

	/**
	 * These codes must equal the ones LocalHandler switches on, or the message is ignored.
	 */
	private static final int MSG_AUTH_CLIENT_ERROR = 0x17;
	private static final int MSG_AUTH_CLIENT_SUCCESS = 0x18;

	final QihooAccountManager manager;
	
	AuthClientResponse(QihooAccountManager ins) {
		manager = ins;
	}

	@Override
	public void onError(int cat, int rc, String detail) {
		if (BuildEnv.LOGE_ENABLED) {
            Log.e(TAG, "auth error: cat=" + cat + " rc=" + rc + " detail=" + detail);
        }
		manager.mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_ERROR).sendToTarget();
	}

	@Override
	public void onResult(Bundle detail) {
		if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "auth ok: detail=" + detail);
        }
		manager.mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_SUCCESS).sendToTarget();
	}

}
