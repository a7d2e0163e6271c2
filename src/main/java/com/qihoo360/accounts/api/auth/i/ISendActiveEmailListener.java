/*
 * Callbacks for resending the activation email: sent, or the error triple.
 */
package com.qihoo360.accounts.api.auth.i;

public interface ISendActiveEmailListener {
    void onSendActiveEmail();

    void onSendActiveEmailError(int errorType, int errorCode, String errorMessage);
}
