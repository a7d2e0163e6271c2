/*
 * Callbacks of SMS-code registration: the code request went out (with a registered flag), a final
 * token, a captcha is needed, the SMS wait timed out, or an error.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IDownSmsRegListener {
    void onRegError(int errorType, int errorCode, String errorMessage);

    void onSMSRequestSuccess(boolean registered);

    void onRegSuccess(UserTokenInfo info);

    void onRegNeedCaptcha();

    void onRegWaitSmsTimtout();
}
