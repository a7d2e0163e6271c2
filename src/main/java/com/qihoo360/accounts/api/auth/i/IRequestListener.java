/*
 * Plain success-or-error callback for requests that return no data.
 */
package com.qihoo360.accounts.api.auth.i;

public interface IRequestListener {
    void onRequestSuccess();

    void onRequestError(int errorType, int errorCode, String errorMessage);
}
