/*
 * Callback for fetching a captcha: the captcha data on success, or an error code.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

public interface ICaptchaListener {
    void onCaptchaSuccess(CaptchaData data);

    void onCaptchaError(int errorCode);
}
