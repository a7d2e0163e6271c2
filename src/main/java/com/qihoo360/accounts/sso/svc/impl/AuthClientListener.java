/*
 * Receives the remote server's answer for one client package, records it in the service's shared
 * permission map, and then saves the whole map to disk. A non-empty result whose first entry
 * carries the requested id becomes that package's permission. An empty result or a mismatched id
 * stores an invalid permission instead. A failed request is only logged, so whatever authClient
 * stored for the package stays in place.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.util.Log;

import com.qihoo360.accounts.api.auth.CSAuth.IAuthListener;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;

import java.util.List;

class AuthClientListener implements IAuthListener {

    private CsAuthServer mAuthApp = null;

    final QihooServiceManagerService service;

    public AuthClientListener(QihooServiceManagerService service, CsAuthServer app) {
        this.service = service;
        mAuthApp = app;
    }

    @Override
    public void onAuthSuccess(List<CsAuthResult> result) {
        // 鉴权请求返回结果
        if (result != null && result.size() > 0) {
            // Only the first result is used, since the request sent by handleAuthClientByServer
            // holds a single entry.
            CsAuthResult authResult = result.get(0);
            // mAuthApp.id is the package name's hashCode, set in handleAuthClientByServer, so a
            // mismatch means the answer is not for this package.
            if (mAuthApp.id != authResult.id) {
                handlePermissionDeny();
            } else {
                AppPermissionInfo permissionInfo = new AppPermissionInfo(authResult.id,
                        authResult.flags, authResult.values, authResult.body);
                // Replaces the entry authClient stored, so the server's flags win over the local
                // signature result.
                service.mPermissionMap.put(mAuthApp.pkg, permissionInfo);
                // 保存客户端列表
                service.saveClientList(service.mContext, service.mPermissionMap);
            }
        } else {
            handlePermissionDeny();
        }
    }

    @Override
    public void onAuthFailed(int errorType, int errorCode, String desctext) {
        if (BuildEnv.LOGE_ENABLED) {
            Log.e("ACCOUNT.QihooServiceManagerService", "[onAuthFailed] errorType:" + errorType
                    + " errorCode:" + errorCode + " errorMessage:" + desctext);
        }
    }

    private void handlePermissionDeny() {
        // 权限验证失败
        AppPermissionInfo defaultPermissionInfo = AppPermissionInfo
                .createInvalidPermission(mAuthApp.pkg);
        service.mPermissionMap.put(mAuthApp.pkg, defaultPermissionInfo);
        // 保存客户端列表
        service.saveClientList(service.mContext, service.mPermissionMap);
    }

}
