/*
 * Login callbacks: a token on success, an error with its JSON detail, a captcha needed or wrong,
 * or an email account that must be activated, with its mail host URL.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

public interface ILoginListener {
    void onLoginSuccess(UserTokenInfo info);

    void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha();

    void onLoginNeedEmailActive(String loginEmail, String mailHostUrl);
}
