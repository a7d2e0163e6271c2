/*
 * Base activity that tracks in-flight HTTP requests by tag and, when ssoEnabled is set, handles
 * account selection and login through an SSO account manager. onCreate optionally sets up SSO and
 * then creates the request map. addComponent and addComponentForUser register a request with
 * GlobalContext and store it under its tag; onSuccess and onError call an overridable hook only
 * for tags still in the map and then drop the entry. selectOrAddAccount opens an account picker
 * with request code 1, and onActivityResult turns the picked account into the logged-in user.
 * ssoConnected is shared state written by AccountManagerListener.
 */
package com.qihoo360.wenda.ui.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.client.UserInfo2;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.ui.activitys.login.AddAccountTypes;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsForSsoActivity;
import com.qihoo360.wenda.ui.activitys.login.CustomSelectAccountsActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象的Activity 规范Activity页面的标准流程.
 * 
 */
public class AbstractAppActivity extends ActionBarActivity implements
        RequestResultListener {
    /**
     * Set to this in onCreate, so it is null until onCreate runs.
     */
    public Context activityContext;

    /**
     * Keyed by request.tag. Adding a second request with a tag already present overwrites the
     * entry, so only the first callback for that tag reaches a hook.
     */
    private Map<String, HttpRequest> componentMap; // 关联的请求map

    /**
     * Read once in onCreate, so a subclass must set it before that, for example in a field
     * initializer or constructor.
     */
    public boolean ssoEnabled = false;

    /**
     * Stays null unless ssoEnabled was true in onCreate. selectOrAddAccount (when connected) and
     * detachCurrentAccount require it to be non-null.
     */
    QihooAccountManager accountManager;
    /**
     * Written only by AccountManagerListener as the service connects, disconnects or fails.
     */
    boolean ssoConnected; // 是否连上服务

    /**
     * Each disconnect spends one attempt and is never refilled here. With 3, the first three
     * disconnects reconnect and the fourth does not.
     */
    int reconnectAttempts = 3;

    private QihooAccount[] accounts;

    /**
     * Built at field initialization, so it exists before onCreate hands it to the account manager.
     */
    private final IQihooAmListener amListener = new AccountManagerListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;

        if (ssoEnabled) {
            // initSSO runs before the manager is constructed with the same three client values.
            QihooServiceController.initSSO("your_client_auth_from",
                    "your_sign_key", "your_crypt_key");
            accountManager = new QihooAccountManager(this.activityContext,
                    amListener, getMainLooper(), "your_client_auth_from",
                    "your_sign_key", "your_crypt_key");

            // These are static fields, shared by every activity. selectOrAddAccount later copies
            // them into the add-account intent.
            AddAccountTypes.addMobileType = 65280;
            AddAccountTypes.enabled = true;
            AddAccountTypes.addEmail = 65280;
            AddAccountTypes.addEmailType = 65280;
        }

        // Created after SSO setup, so addComponent must not be called before onCreate;
        // hasComponent tolerates the null map.
        componentMap = new HashMap<String, HttpRequest>();
    }

    /**
     * 选择用户或者添加用户.
     */
    public final void selectOrAddAccount() {

        // When not connected, the toast is shown and control falls through to the add-account
        // screen below.
        if (!ssoConnected) {
            Toast.makeText(activityContext, "SSO未连接成功", Toast.LENGTH_LONG).show();
        }

        if (ssoConnected) {

            if (!ssoConnected) {
                Toast.makeText(this, "SSO未连接成功", Toast.LENGTH_LONG).show();
            } else {
                accounts = accountManager.getAccounts(); // 获取360本地账号列表
            }

            // With no local accounts, control falls through to the add-account screen after the
            // toast.
            if (accounts.length > 0) {
                // 如果sso中有已经登录帐号, 则让用户选择使用哪一个帐号
                Intent intent = new Intent(this,
                        CustomSelectAccountsActivity.class);
                intent.putExtra("accounts", accounts);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);

                return;
            } else {
                // 如果没有已经登录帐号, 则进入添加帐号界面.
                Toast.makeText(activityContext, "当前没有已登录的360帐号！",
                        Toast.LENGTH_LONG).show();
            }
        }
        // 调起用户登录界面
        Intent intent = new Intent(this, CustomAddAccountsForSsoActivity.class);
        // The add-account screen is started without a request code, so its outcome never reaches
        // onActivityResult. The type extras come from the AddAccountTypes values set in onCreate.
        intent.putExtra("add_type", 255);
        intent.putExtra("init_user", "");
        intent.putExtra("add_email_type", AddAccountTypes.addEmailType);
        intent.putExtra("add_email", AddAccountTypes.addEmail);
        intent.putExtra("add_mobile_type", AddAccountTypes.addMobileType);
        intent.putExtra("client_auth_from", "your_client_auth_from");
        intent.putExtra("client_auth_sign_key", "your_sign_key");
        intent.putExtra("client_auth_crypt_key", "your_crypt_key");
        startActivity(intent);
    }

    // 在sso中删除登录的Account
    public void detachCurrentAccount() {
        // Rebuilds an account from the stored user info, turning the numeric user id into a
        // string. A stored UserInfo2 is required.
        UserInfo2 userInfo = GlobalContext.getConfig().getUserInfo();
        QihooAccount account = new QihooAccount(userInfo.getAccount(), ""
                + userInfo.getUserid(), userInfo.getCookie_Q(),
                userInfo.getCookie_T(), false, null);
        accountManager.detachAccount(account);
    }

    /**
     * Activity return后调用此函数，为选中account赋值, 制定业务逻辑.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 is handled; every other combination is ignored.
        switch (requestCode) {
        // 所有activity 跳转回来后
        case 1:
            // 当是点击切换帐号后回来的, 进行数据保存
            switch (resultCode) {
            case 1:
                // 选中的帐号
                QihooAccount selectedAccount = (QihooAccount) data
                        .getParcelableExtra("selected_account");

                // 跟新最新的QID
                new Gson();

                // The QID is set before onLogin, so code run by onLogin sees the new id.
                ApiClient.setQid(selectedAccount.mQID); // user id

                // 登陆成功，将帐号信息存入App里
                WendaAccountModel accountModel = WendaAccountModel.get(selectedAccount);
                UserService userService = GlobalContext.getConfig();
                // getConfig may return null, in which case the local login is skipped but the SSO
                // attach still happens.
                if (userService != null) {
                    userService.onLogin(accountModel);
                }

                // sso 登录
                if (null != accountManager) {
                    accountManager.attachAccount(selectedAccount,
                            getApplicationContext().getPackageName());
                }

                break;

            default:
                return;
            }

            break;
        }

    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy while the activity is still valid; null when SSO was never
        // enabled.
        if (null != accountManager) {
            accountManager.close();
        }
        super.onDestroy();
    }

    /**
     * 添加关联的请求.
     */
    public final boolean addComponent(HttpRequest request) {
        // A request GlobalContext rejects is not tracked, so its callbacks are ignored.
        if (!GlobalContext.handleEvent(request, this)) {
            return false;
        }
        componentMap.put(request.tag, request);
        return true;
    }

    /**
     * 添加关联的请求, 使用GlobalContext的另一种处理方式.
     */
    public final boolean addComponentForUser(HttpRequest request) {
        if (!GlobalContext.handleEventFallback(request, this)) {
            return false;
        }
        componentMap.put(request.tag, request);
        return true;
    }

    /**
     * 是否包含指定的请求.
     */
    private boolean hasComponent(String tag) {
        // The null check covers calls made before onCreate.
        return (componentMap != null && componentMap.containsKey(tag));
    }

    /**
     * 获取关联的请求.
     */
    public final HttpRequest getComponent(String tag) {
        if (!hasComponent(tag)) {
            return null;
        }
        return componentMap.get(tag);
    }

    /**
     * 每个请求结束后，会调用此方法，确保正确的释放组件资源.
     */
    @Override
    public final void onSuccess(String tag, String responseString) {
        if (hasComponent(tag)) {
            // The hook runs before removal, so getComponent(tag) still returns the request inside
            // it.
            onComponentRemoved(tag, responseString);
            componentMap.remove(tag);
        }
    }

    @Override
    public final void onError(String tag, ErrorCode err) {
        if (hasComponent(tag)) {
            // As in onSuccess, the error hook sees the request before it is removed.
            onResult(tag, err);
            componentMap.remove(tag);
        }
    }

    /**
     * 请求结束后调用.
     * 
     * @param tag
     *            标识
     * @param responseString
     *            返回结果
     */
    public void onComponentRemoved(String tag, String responseString) {

    }

    /**
     * 请求异常.
     * 
     * @param requestTag
     *            请求标识
     * @param err
     *            错误信息
     */
    public void onResult(String requestTag, ErrorCode err) {

    }
}
