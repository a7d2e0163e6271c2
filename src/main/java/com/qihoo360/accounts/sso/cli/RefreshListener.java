/*
 * Handles the result of refreshing one account's tokens, started by the manager's token check. An
 * invalid-token report removes the account from the service. A successful refresh fills in a
 * missing phone number, sets the login name to match the account's login type, and re-attaches the
 * account when compareIfNeedUpdate reports a change. Plain refresh errors are only logged.
 */
package com.qihoo360.accounts.sso.cli;

import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.env.BuildEnv;
import android.text.TextUtils;

/**
 * RefreshListener
 */
class RefreshListener implements IRefreshListener {
	
	private static final String TAG = "ACCOUNT.QihooAccountManager";

	final QihooAccountManager manager;
    /**
     * The account as it was before the refresh, used to fill gaps in the result and to decide
     * whether an update is needed.
     */
    private QihooAccount account;
	
	public RefreshListener(QihooAccountManager ins, QihooAccount acc) {
		manager = ins;
		account = acc;
	}

	@Override
	public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
		handleRefreshSuccess(userTokenInfo);
	}

	@Override
	public void onRefreshError(int cat, int rc, String detail) {
		if (BuildEnv.LOGE_ENABLED) {
			Log.e(TAG, new StringBuilder()
	                .append("[onRefreshError] errorType:").append(cat)
	                .append(" errorCode:").append(rc)
	                .append(" errorMessage:").append(detail).toString());
		}
	}

	@Override
	public void onInvalidQT(String detail) {
		if (BuildEnv.LOGE_ENABLED) {
			Log.e(TAG, "[onInvalidQT] errorMessage:" + detail);
		}
		
		// A failed remote removal, or a null account, raises RuntimeException, which is caught
		// here so the refresh callback does not throw.
		try {
			manager.removeAccount(account);
		} catch (RuntimeException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[onInvalidQT] RuntimeException:" + e);
            }
		}
	}
	
    private final void handleRefreshSuccess(UserTokenInfo userTokenInfo) {
        if (userTokenInfo != null) {
            // Keeps the stored secure mobile number when the refreshed info has none, so the
            // update does not clear it.
            if (TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
            	userTokenInfo.mSecPhoneNumber = account.getSecMobile();
            }
            refreshLoginName(userTokenInfo);
            final QihooAccount acc = userTokenInfo.toQihooAccount();

            // Attaching only when a difference is reported avoids a service call and a host
            // notification for every unchanged refresh.
            if (account.compareIfNeedUpdate(acc)) {
                try {
                	// Attaching an account the service holds replaces it, and also notifies the host
                	// callback. A RuntimeException here comes from a failed remote call.
                	manager.attachAccount(acc);
                } catch (RuntimeException e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "[onInvalidQT] RuntimeException:" + e);
                    }
                }
            }
        }
    }

    /**
     * For login types 2, 1 and 3, sets u to the matching refreshed identifier when that identifier
     * is non-empty and differs from the stored account name; other types, empty values or equal
     * names leave u as it was. Example: type 3, stored name "user1", refreshed username "user2"
     * sets u to "user2".
     */
    private void refreshLoginName(UserTokenInfo userTokenInfo) {
        // for email login
        if (account.getLoginType() == 2) {
            if (!account.mAccount.equals(userTokenInfo.mLoginEmail)) {
                if (!TextUtils.isEmpty(userTokenInfo.mLoginEmail)) {
                	userTokenInfo.u = userTokenInfo.mLoginEmail;
                }
            }
        }
        // for mobile login
        else if (account.getLoginType() == 1) {
            if (!account.mAccount.equals(userTokenInfo.mSecPhoneNumber)) {
                if (!TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
                	userTokenInfo.u = userTokenInfo.mSecPhoneNumber;
                }
            }
        }
        // for name login
       else if (account.getLoginType() == 3) {
            if (!account.mAccount.equals(userTokenInfo.mUsername)) {
                if (!TextUtils.isEmpty(userTokenInfo.mUsername)) {
                	userTokenInfo.u = userTokenInfo.mUsername;
                }
            }
       }
    }
    
}
