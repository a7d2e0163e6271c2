/*
 * Mutable holder; both public fields stay null until someone sets them.
 */
package com.qihoo360.accounts.api.auth.model;

/** A captcha image and its id (sc), to be sent back with the user's answer. */
public class CaptchaData {
    public byte[] bytes;
    public String sc;
}
