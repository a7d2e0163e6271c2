/*
 * Handles the outcome of authenticating the registered SSO servers. On success it builds a
 * blacklist of every server recorded by doAuth whose package hash is missing from the results, or
 * whose result flags lack server permission. It saves that list through CsStore, from which the
 * manager's constructor loads its blacklist. Failures are only logged and nothing is saved.
 */
package com.qihoo360.accounts.sso.cli;

import android.util.Log;

import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.QihooServiceDescription;
import com.qihoo360.accounts.sso.cli.impl.RegisteredServicesCache;

import java.util.ArrayList;
import java.util.List;

class AuthListener implements CSAuth.IAuthListener {

	private static final String TAG = "ACCOUNT.QihooAccountManager";

	final QihooAccountManager manager;

	AuthListener(QihooAccountManager ins) {
		manager = ins;
	}

	@Override
	public void onAuthSuccess(List<CsAuthResult> results) {
		// A null result list saves nothing; an empty list blacklists every server in the map.
		if (results != null) {
            /* Gather servers for black list */
            final ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> blackList = manager.generateBlackList(manager.mServiceInfoMap, results);
            // Save blacklist
            CsStore.saveBlackList(manager.mContext, blackList);
        }
	}

	@Override
	public void onAuthFailed(int cat, int rc, String detail) {
		if (BuildEnv.LOGE_ENABLED) {
            Log.e(TAG, new StringBuilder()
                    .append("[onAuthFailed] errorType:").append(cat)
                    .append(" errorCode:").append(rc)
                    .append(" errorMessage:").append(detail).toString());
		}
	}
    
}
