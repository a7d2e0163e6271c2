/*
 * Add-account screen without single sign-on. On a successful login or registration it shows the
 * account name in a long toast, saves the account through AccountStorage and closes itself. Its
 * other overrides defer to the base activity, and its start parameters are an empty Bundle.
 */
package com.qihoo360.wenda.ui.activitys.login;

import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

public class CustomAddAccountsActivity extends AddAccountActivity {

    @Override
    protected void onFinished() {
        super.onFinished();
    }

    @Override
    protected void closeDialogs() {
        super.closeDialogs();
    }

    @Override
    protected void showCustomDialog(String info, String title) {
        super.showCustomDialog(info, title);
    }

    @Override
    protected Bundle getInitParam() {
        Bundle ret = new Bundle();
        return ret;
    }

    @Override
    public void handleLoginSuccess(UserTokenInfo userTokenInfo) {
        Toast.makeText(this, "登入成功,账户名：" + userTokenInfo.u, Toast.LENGTH_LONG).show();
        // The account is saved before finish() so the stored login outlives this screen.
        AccountStorage.saveAccount(this, userTokenInfo.toQihooAccount());
        finish();
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo userTokenInfo) {
        Toast.makeText(this, "注册成功：账户名：" + userTokenInfo.u, Toast.LENGTH_LONG).show();
        AccountStorage.saveAccount(this, userTokenInfo.toQihooAccount());
        finish();
    }

}
