/*
 * Receives the sent-status broadcast for the registration SMS. On success it records the start
 * time and schedules the first result poll on the register's handler 5000 ms later; otherwise it
 * reports a send error. In both cases it then unregisters itself from the register, so each send
 * gets one callback.
 */
package com.qihoo360.accounts.api.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class SMSSendResultReceiver extends BroadcastReceiver {
	public static final String ACTION_SEND_SMS = "SENT_SMS_ACTION";
	final UpSmsRegister register;

	SMSSendResultReceiver(UpSmsRegister register) {
		this.register = register;
	}

	/**
	 * Matches the action of the PendingIntent built in UpSmsRegister.sendSMS.
	 */
	public IntentFilter getFilter() {
		return new IntentFilter(ACTION_SEND_SMS);
	}

	@Override
	public void onReceive(Context c, Intent i) {
		if (BaseSmsRegister.DEBUG) {
			Log.d("ACCOUNT.UpSmsRegister", "[SMSSendResultReceiver|onReceive]ResultCode:" + getResultCode() + " action:" + i.getAction());
		}

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			if (BaseSmsRegister.DEBUG) {
				Log.d("ACCOUNT.UpSmsRegister", "[SMSSendReceiver|onReceive]send success, will check result after 5s!");
			}

			// Starting the clock here means the 35000 ms poll window counts from the confirmed
			// send, not from the call to register.
			register.mCheckStartTime = System.currentTimeMillis();
			register.mHandler.postDelayed(register.mCheckResult, 5000);
			break;

		default:
			if (register.mListener != null) {
				register.mListener.onRegError(10002, 20005, null, null);
			}
			break;
		}

		// Clearing mReceiver lets the next sendSMS register a new receiver and keeps destroy from
		// unregistering it a second time.
		if (register.mReceiver != null) {
			c.unregisterReceiver(register.mReceiver);
			register.mReceiver = null;
		}
	}

}
