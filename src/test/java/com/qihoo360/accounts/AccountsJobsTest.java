/*
 * Exercises the account library against the StandInServer. It covers the add-account screen
 * registering and logging in, SMS registration both by a code sent down and by a message sent up,
 * token-based profile and password calls, and the account-sharing service. Each test gets a fresh
 * server on a free port, named by the wenda.server property. Callbacks land on the main looper, so
 * every step is followed by await, which idles that looper until a condition holds.
 */
package com.qihoo360.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.ModifyNickname;
import com.qihoo360.accounts.api.auth.ModifyPwd;
import com.qihoo360.accounts.api.auth.ModifyUserHeadShot;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.UpSmsRegister;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PassportApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("wenda.server");
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round. On
        // failure, the message shows the text of any dialog still showing.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(dialogText(), done.call());
    }

    private static String dialogText() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog or a hidden one, so a check against a message text
        // never matches a closed dialog.
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void fill(CustomAddAccountsActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLogInWithWrongPasswordAndCaptcha() throws Exception {
        // The same intent serves both screens, and only add_type changes: 65280 for the
        // registering screen and 255 for the logging-in one.
        Intent intent = new Intent().putExtra("add_type", 65280).putExtra("client_auth_from", "YOUR_CLIENT_AUTH_FROM")
                .putExtra("client_auth_sign_key", "YOUR_CLIENT_SIGN_KEY").putExtra("client_auth_crypt_key", "YOUR_CLIENT_CRYPT_KEY");
        final CustomAddAccountsActivity reg = Robolectric.buildActivity(CustomAddAccountsActivity.class, intent).setup().get();
        fill(reg, R.id.qihoo_accounts_account, "ann@mail.example");
        fill(reg, R.id.qihoo_accounts_password, "secret1");
        reg.findViewById(R.id.qihoo_accounts_submit).performClick();
        await(() -> reg.isFinishing());
        // Registration must leave a saved login account id in the app's preferences.
        assertTrue(reg.getSharedPreferences("qihoo360_login_account", 0).contains("login_account_id"));

        final CustomAddAccountsActivity login = Robolectric.buildActivity(CustomAddAccountsActivity.class,
                intent.putExtra("add_type", 255)).setup().get();
        fill(login, R.id.qihoo_accounts_account, "ann@mail.example");
        fill(login, R.id.qihoo_accounts_password, "wrong");
        login.findViewById(R.id.qihoo_accounts_submit).performClick();
        // A wrong password must surface as a dialog whose message reads "wrong password".
        await(() -> dialogText().equals("密码错误"));

        fill(login, R.id.qihoo_accounts_password, "secret1");
        login.findViewById(R.id.qihoo_accounts_submit).performClick();
        // After the failed try, a correct password must bring up the captcha field; its answer
        // comes from PassportApi.
        await(() -> login.findViewById(R.id.qihoo_accounts_captcha).getVisibility() == View.VISIBLE);
        fill(login, R.id.qihoo_accounts_captcha, PassportApi.lastCaptchaAnswer());
        login.findViewById(R.id.qihoo_accounts_submit).performClick();
        await(() -> login.isFinishing());
    }

    @Test
    public void registerBySmsCode() throws Exception {
        // One-element arrays let the anonymous listener write results that the test reads
        // afterwards.
        final UserTokenInfo[] result = new UserTokenInfo[1];
        final DownSmsRegister[] reg = new DownSmsRegister[1];
        reg[0] = new DownSmsRegister(RuntimeEnvironment.getApplication(),
                new ClientAuthKey("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"), new IDownSmsRegListener() {
            // Any registration error fails the test with its type, code and message.
            public void onRegError(int type, int code, String msg) { throw new AssertionError(type + "/" + code + " " + msg); }
            // Once the SMS request succeeds, registration continues with the code PassportApi
            // reports for that number.
            public void onSMSRequestSuccess(boolean requestOnly) { reg[0].register(PassportApi.smsCodeOf("13800000001")); }
            public void onRegSuccess(UserTokenInfo info) { result[0] = info; }
            public void onRegNeedCaptcha() { }
            public void onRegWaitSmsTimtout() { }
        });
        reg[0].requestRegisterSms("13800000001", "pw");
        await(() -> result[0] != null);
        assertEquals("13800000001", result[0].mSecPhoneNumber);
        assertNotNull(result[0].toQihooAccount());
    }

    @Test
    public void registerBySentSmsThenUseTokens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClientAuthKey key = new ClientAuthKey("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
        final List<Object> got = new ArrayList<Object>();
        new UpSmsRegister(app, key, new IUpSmsRegListener() {
            public void onRegSuccess(UserTokenInfo info) { got.add(info); }
            public void onRegError(int type, int code, String msg, String mobile) { got.add(type + "/" + code); }
        }).register("pw1");
        // The register call must send a text message, which the shadow SmsManager records for
        // checking.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690133603", sms.getDestinationAddress());
        // Tells the server that the phone sent this text, as if the message had arrived.
        PassportApi.receiveSms("13800000002", sms.getText());
        // Broadcasts the sent-confirmation action with RESULT_OK, then idleFor advances the main
        // looper's clock by five seconds so that delayed work runs.
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Each step waits until the list grows by one, which keeps results in call order. An error
        // appends a type/code string instead, which breaks the final comparison and shows up in
        // its message.
        await(() -> got.size() == 1);
        UserTokenInfo user = (UserTokenInfo) got.get(0);
        assertEquals("13800000002", user.u);

        new ModifyNickname(app, key, Looper.getMainLooper(), new IRequestListener() {
            public void onRequestSuccess() { got.add("nick"); }
            public void onRequestError(int type, int code, String msg) { got.add(type + "/" + code); }
        }).request(user.q, user.t, "Ann");
        await(() -> got.size() == 2);
        new RefreshUser(app, key, Looper.getMainLooper(), new IRefreshListener() {
            public void onRefreshSuccess(UserTokenInfo info) { got.add(info.mNickname); }
            public void onRefreshError(int type, int code, String msg) { got.add(type + "/" + code); }
            public void onInvalidQT(String msg) { got.add("invalid"); }
        }).refresh(user.u, user.q, user.t, null, null);
        await(() -> got.size() == 3);
        new ModifyUserHeadShot(app, key, Looper.getMainLooper(), new IUploadHeadSheatListenser() {
            // Records whether the returned data holds the head path for this user's qid.
            public void onRpcSuccess(String data, String q, String t) { got.add(data.contains("/head/" + user.qid)); }
            public void onRpcError(int type, int code, String msg) { got.add(type + "/" + code); }
        }).request(user.q, user.t, "s", new DataInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3})), "a.png");
        await(() -> got.size() == 4);
        new ModifyPwd(app, key, Looper.getMainLooper(), new IModifyPwdListener() {
            // Records whether the password change handed back a q that differs from the old one.
            public void onModifyPwdSuccess(String q, String t) { got.add(!q.equals(user.q)); }
            public void onModifyPwdError(int type, int code, String msg) { got.add(type + "/" + code); }
        }).request("13800000002", "pw1", "pw2");
        await(() -> got.size() == 5);
        // Refreshing again with the old q and t must reach onInvalidQT, which appends invalid.
        new RefreshUser(app, key, Looper.getMainLooper(), new IRefreshListener() {
            public void onRefreshSuccess(UserTokenInfo info) { got.add(info.mNickname); }
            public void onRefreshError(int type, int code, String msg) { got.add(type + "/" + code); }
            public void onInvalidQT(String msg) { got.add("invalid"); }
        }).refresh(user.u, user.q, user.t, null, null);
        await(() -> got.size() == 6);
        // Expected order: the registered user, the nickname change, the refreshed nickname, the
        // head-shot check, the password check and the rejected old tokens.
        assertEquals(Arrays.asList(user, "nick", "Ann", true, true, "invalid"), got);
    }

    @Test
    public void sharingServiceKeepsAttachedAccountForClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountService service = Robolectric.setupService(AccountService.class);
        ComponentName cn = new ComponentName(app, AccountService.class);
        // Registers the service's binder for the start-service intent, so that binding from the
        // account manager reaches this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.qihoo360.accounts.action.START_SERVICE").setComponent(cn).putExtra("sdk_version", 1),
                cn, service.onBind(new Intent().putExtra("sdk_version", 1)));
        final boolean[] connected = new boolean[1];
        QihooAccountManager am = new QihooAccountManager(app, new IQihooAmListener() {
            public void onServiceConnected() { connected[0] = true; }
            public void onServiceDisconnected() { }
            public void onServiceError(int code) { throw new AssertionError(code); }
        }, Looper.getMainLooper(), "YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
        // Attach and detach are called only after the connection callback has fired.
        await(() -> connected[0]);
        QihooAccount acc = new QihooAccount("bob", "42", "q1", "t1", false, null);
        assertTrue(am.attachAccount(acc));
        assertEquals("bob", am.getAccounts()[0].mAccount);
        assertTrue(am.detachAccount(acc));
        assertEquals(0, am.getAccounts().length);
        // A second detach of the same account answers false.
        assertFalse(am.detachAccount(acc));
        am.close();
    }
}
