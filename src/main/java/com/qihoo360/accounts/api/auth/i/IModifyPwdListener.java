/*
 * Password-change callbacks: q and t values on success, or the error triple.
 */
package com.qihoo360.accounts.api.auth.i;

public interface IModifyPwdListener {
    void onModifyPwdSuccess(String q, String t);

    void onModifyPwdError(int errorType, int errorCode, String errorMessage);
}
