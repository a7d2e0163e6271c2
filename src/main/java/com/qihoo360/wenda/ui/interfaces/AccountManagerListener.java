/*
 * Relays SSO service events to the owning activity by setting its ssoConnected flag. After each
 * disconnect it spends one of the activity's reconnectAttempts on a reconnect: with the default 3,
 * three disconnects reconnect and the fourth does not.
 */
package com.qihoo360.wenda.ui.interfaces;

import com.qihoo360.accounts.sso.cli.IQihooAmListener;

final class AccountManagerListener implements IQihooAmListener {

    private AbstractAppActivity activity;

    AccountManagerListener(AbstractAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceError(int errorCode) {
        activity.ssoConnected = false;

        String message = "连接sso服务失败: " + errorCode;
    }

    @Override
    public final void onServiceDisconnected() {
        activity.ssoConnected = false;

        --activity.reconnectAttempts;
        if (activity.reconnectAttempts >= 0) {
            String message = "SSO服务已断开" + " ... 重新尝试连接";

            activity.accountManager.reconnect();
        }
    }

    @Override
    public final void onServiceConnected() {
        activity.ssoConnected = true;
    }
}
