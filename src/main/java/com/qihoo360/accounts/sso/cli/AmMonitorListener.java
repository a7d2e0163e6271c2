/*
 * Mirrors account changes reported by the account-manager monitor into the host callback installed
 * on QihooServiceController. onAccountsChanged does nothing until the manager is bound and a host
 * callback exists. It then looks the changed account up by hash code in the service's current
 * list, fetched without token validation. Causes 1 and 3 add that account to the host and cause 2
 * removes it; if no current account has that hash, cause 2 instead rebuilds the host's saved list
 * from scratch.
 */
package com.qihoo360.accounts.sso.cli;

import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

class AmMonitorListener implements IQihooAmMonitorListener {

	private static final String TAG = "ACCOUNT.QihooAccountManager";

	/**
	 * The owning manager, whose bound flag, context and getAccounts(false) are read on each
	 * change.
	 */
	final QihooAccountManager manager;

	AmMonitorListener(QihooAccountManager ins) {
		manager = ins;
	}

	@Override
	public void onOperationCanceled(long requestSn) {
	}

	@Override
	public void onAccountsChanged(int cause, int accountHashCode) {
		/*
         * On accounts changed
         */
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "[onAccountsChanged] reason=" + cause);
        }
        if (!manager.mBinded) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[onAccountsChanged] service not bind, return");
            }
            return;
        }
        if (QihooServiceController.sServiceHostCallback == null) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[onAccountsChanged] Not install ServiceHostCallback, return");
            }
            return;
        }

        // getAccounts throws RuntimeException when the remote call fails, and the host callback
        // may throw too; any exception is logged and the change is dropped. Causes other than 1, 2
        // and 3 fall through with no action.
        try {
            //Add account
            if (cause == 1) {
                final QihooAccount account = getSpecifyAccount(accountHashCode);
                QihooServiceController.sServiceHostCallback.addAccount(manager.mContext, account);
            } else if (cause == 2) {
                final QihooAccount account = getSpecifyAccount(accountHashCode);
                if (account == null) {  //account not found, resync all accounts
                    updateAllAccounts();
                } else {
                    QihooServiceController.sServiceHostCallback.removeAccount(manager.mContext, account);
                }
            } else if (cause == 3) {
                final QihooAccount account = getSpecifyAccount(accountHashCode);
                QihooServiceController.sServiceHostCallback.addAccount(manager.mContext, account);
            }
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

	}

	/**
	 * Returns the first account in the service's current list whose hashCode equals the given
	 * value, or null when the list is null (service not connected) or nothing matches; validation
	 * is off, so no token refreshes start here.
	 */
	private QihooAccount getSpecifyAccount(int accountHashCode) {
		QihooAccount[] accounts = manager.getAccounts(false);

        if (accounts != null) {
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].hashCode() == accountHashCode) {
                    return accounts[i];
                }
            }
            //can't find the account
            return null;
        }

        return null;
	}

	/**
	 * Removes every account the host has saved, then adds every account the service reports, so
	 * the host ends with exactly the service's list; a null or empty list from the service leaves
	 * the host empty.
	 */
	private void updateAllAccounts() {
		if (QihooServiceController.sServiceHostCallback == null) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[onAccountsChanged|updateAllAccounts] Not install ServiceHostCallback, return");
            }
            return;
        }
        //Remove all existed accounts
        QihooAccount[] existed = QihooServiceController.sServiceHostCallback.getSavedAccounts(manager.mContext);
        if (existed != null && existed.length > 0) {
        	for (int i=0; i < existed.length; i++) {
        		QihooServiceController.sServiceHostCallback.removeAccount(manager.mContext, existed[i]);
        	}
        }
        //Reload the accounts without validating their tokens
        QihooAccount[] accounts = manager.getAccounts(false);
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                QihooServiceController.sServiceHostCallback.addAccount(manager.mContext, accounts[i]);
            }
        }
	}
	
}
