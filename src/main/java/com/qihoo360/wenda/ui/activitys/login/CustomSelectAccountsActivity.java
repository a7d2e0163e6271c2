/*
 * Account picker whose register and login actions both open CustomAddAccountsForSsoActivity with
 * the same extras apart from add_type. Each then closes the picker so it is not left on the back
 * stack.
 */
package com.qihoo360.wenda.ui.activitys.login;

import android.content.Intent;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.SelectAccountActivity;

public class CustomSelectAccountsActivity extends SelectAccountActivity {

    @Override
    protected void handleAccountSelected(QihooAccount qihooAccount) {
        super.handleAccountSelected(qihooAccount);
    }

    @Override
    public final void handle2register() {
        Intent intent = new Intent(CustomSelectAccountsActivity.this, CustomAddAccountsForSsoActivity.class);
        putLoginExtras(intent, 65280, "");
        startActivity(intent);
        finish();
    }

    @Override
    public final void handle2Login() {
        Intent intent = new Intent(CustomSelectAccountsActivity.this, CustomAddAccountsForSsoActivity.class);
        putLoginExtras(intent, 255, "");
        startActivity(intent);
        finish();
    }

    /**
     * Fills every extra passed to the add-account screen: the caller's add type, an initial user
     * name, the three AddAccountTypes values, and the client auth source and keys, which match
     * those given to QihooAccountManager.
     */
    private static void putLoginExtras(Intent intent, int flags,
            String user) {
        intent.putExtra("add_type", flags);
        intent.putExtra("init_user", user);
        intent.putExtra("add_email_type", AddAccountTypes.addEmailType);
        intent.putExtra("add_email", AddAccountTypes.addEmail);
        intent.putExtra("add_mobile_type", AddAccountTypes.addMobileType);
        intent.putExtra("client_auth_from", "YOUR_CLIENT_AUTH_FROM");
        intent.putExtra("client_auth_sign_key", "YOUR_CLIENT_SIGN_KEY");
        intent.putExtra("client_auth_crypt_key", "YOUR_CLIENT_CRYPT_KEY");
    }
}
