/*
 * Add-account screen that also registers the new account with the single sign-on service. onCreate
 * opens a QihooAccountManager whose SsoAccountListener keeps the connected flag and retry count
 * current. On login or registration success the account is attached through SSO when connected,
 * saved by AccountStorage, its QID set on ApiClient and the app's UserService told about the
 * login, then the screen closes. onDestroy closes the manager.
 */
package com.qihoo360.wenda.ui.activitys.login;

import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.ui.utils.GlobalContext;

public class CustomAddAccountsForSsoActivity extends AddAccountActivity {

    /**
     * Created in onCreate and closed in onDestroy; SsoAccountListener also calls reconnect on it.
     */
    QihooAccountManager accountManager;

    /**
     * Written only by SsoAccountListener: true after the service connects, false after an error or
     * a disconnect.
     */
    boolean connected;

    /**
     * Reconnects left; SsoAccountListener decrements it on each disconnect and reconnects while it
     * stays at zero or above.
     */
    int retryCount = 3;
    private final IQihooAmListener accountListener = new SsoAccountListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager is built before super.onCreate so the field is already set when the base
        // activity starts.
        accountManager = new QihooAccountManager(this, accountListener, this.getMainLooper(), "YOUR_CLIENT_AUTH_FROM",
                "YOUR_CLIENT_SIGN_KEY", "YOUR_CLIENT_CRYPT_KEY");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFinished() {
        super.onFinished();
    }

    @Override
    protected void onDestroy() {

        if (accountManager != null) {
            accountManager.close();
        }
        super.onDestroy();
    }

    @Override
    public void handleLoginSuccess(UserTokenInfo userTokenInfo) {
        // Without a live SSO connection the account is not attached to SSO, but it is still saved
        // locally and the login still goes ahead.
        if (!connected) {
            Toast.makeText(this, "SSO未连接成功", Toast.LENGTH_LONG).show();
        } else {
            accountManager.attachAccount(userTokenInfo.toQihooAccount(), getApplicationContext().getPackageName());
        }
        AccountStorage.saveAccount(this, userTokenInfo.toQihooAccount());
        QihooAccount qihooAccount = userTokenInfo.toQihooAccount();
        ApiClient.setQid(qihooAccount.mQID);
        WendaAccountModel accountModel = WendaAccountModel.get(qihooAccount);
        UserService config = GlobalContext.getConfig();
        // When no global UserService is present, only the local save and the QID update take
        // effect.
        if (config != null) {
            config.onLogin(accountModel);
        }
        finish();
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo userTokenInfo) {
        if (!connected) {
            Toast.makeText(this, "SSO未连接成功", Toast.LENGTH_LONG).show();
        } else {
            accountManager.attachAccount(userTokenInfo.toQihooAccount(), getApplicationContext().getPackageName());
        }
        AccountStorage.saveAccount(this, userTokenInfo.toQihooAccount());
        QihooAccount qihooAccount = userTokenInfo.toQihooAccount();
        ApiClient.setQid(qihooAccount.mQID);
        WendaAccountModel accountModel = WendaAccountModel.get(qihooAccount);
        UserService config = GlobalContext.getConfig();
        if (config != null) {
            config.onLogin(accountModel);
        }
        finish();
    }

    @Override
    protected Bundle getInitParam() {
        Bundle ret = new Bundle();
        return ret;
    }

    @Override
    protected void closeDialogs() {
        super.closeDialogs();
    }

    @Override
    protected void showCustomDialog(String info, String title) {
        super.showCustomDialog(info, title);
    }

}
