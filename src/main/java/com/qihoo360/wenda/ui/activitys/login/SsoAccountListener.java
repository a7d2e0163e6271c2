/*
 * Relays SSO service connection events to CustomAddAccountsForSsoActivity by setting its connected
 * flag and, on a disconnect, spending its retry count on reconnects.
 */
package com.qihoo360.wenda.ui.activitys.login;

import com.qihoo360.accounts.sso.cli.IQihooAmListener;

final class SsoAccountListener implements IQihooAmListener {

    private CustomAddAccountsForSsoActivity activity;

    SsoAccountListener(CustomAddAccountsForSsoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceError(int errNo) {
        activity.connected = false;
        String s = "连接sso服务失败: " + errNo;
    }

    @Override
    public final void onServiceDisconnected() {
        activity.connected = false;
        // With the initial count of 3, the first three disconnects reconnect (leaving 2, 1, 0);
        // the fourth drops it to -1 and stops.
        activity.retryCount--;
        if (activity.retryCount >= 0) {
            String s = "SSO服务已断开";
            s += " ... 重新尝试连接";
            activity.accountManager.reconnect();
        }
    }

    @Override
    public final void onServiceConnected() {
        activity.connected = true;
    }
}
