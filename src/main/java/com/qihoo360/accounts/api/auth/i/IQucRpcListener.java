/*
 * Generic RPC callbacks; unlike most listeners here, the error path also receives the
 * RpcResponseInfo.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {
    void onRpcSuccess(RpcResponseInfo info);

    void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info);
}
