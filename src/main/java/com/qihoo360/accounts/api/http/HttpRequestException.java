/*
 * An exception carrying an int code beside its message, so callers can branch on getErrorCode
 * instead of parsing text.
 */
package com.qihoo360.accounts.api.http;

/** A failed HTTP exchange; the error code is the HTTP status or one of the library's 201xx codes. */
public class HttpRequestException extends Exception {
    private final int mErrorCode;

    public HttpRequestException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public HttpRequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
