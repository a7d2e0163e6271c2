/*
 * Token-refresh callbacks: new token info, a general error, or onInvalidQT with a message of its
 * own.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRefreshListener {
    void onRefreshSuccess(UserTokenInfo info);

    void onRefreshError(int errorType, int errorCode, String errorMessage);

    void onInvalidQT(String errorMessage);
}
