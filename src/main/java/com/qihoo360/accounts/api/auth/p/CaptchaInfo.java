/*
 * Immutable pair: both values are fixed at construction and can be null.
 */
package com.qihoo360.accounts.api.auth.p;

/** An image captcha answer: sc is the captcha id the server sent, uc the user's answer. */
public class CaptchaInfo {
    public final String sc;
    public final String uc;

    public CaptchaInfo(String sc, String uc) {
        this.sc = sc;
        this.uc = uc;
    }
}
