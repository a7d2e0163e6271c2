/*
 * The String overload sits beside the inherited UserTokenInfo one, so implementors handle both
 * success forms.
 */
package com.qihoo360.accounts.api.auth.i;

/** Register listener that also hears of a registration waiting for its activation mail. */
public interface IEmailRegisterListener extends IRegisterListener {
    void onRegSuccess(String mailHostUrl);
}
