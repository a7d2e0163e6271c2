/*
 * Registration callbacks: a token on success, an error, a captcha required, or a wrong captcha
 * reported with the same triple as onRegError.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRegisterListener {
    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage);
}
