/*
 * SMS registration callbacks; the error callback also carries the mobile number.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IUpSmsRegListener {
    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage, String mobile);
}
