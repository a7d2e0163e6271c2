/*
 * Upload callbacks: the returned data with q and t, or the error triple.
 */
package com.qihoo360.accounts.api.auth.i;

public interface IUploadHeadSheatListenser {
    void onRpcSuccess(String data, String q, String t);

    void onRpcError(int errorType, int errorCode, String errorMessage);
}
