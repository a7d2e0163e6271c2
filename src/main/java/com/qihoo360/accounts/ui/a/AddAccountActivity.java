/*
 * A log-in and register screen that takes its settings from the intent extras, overlaid by
 * getInitParam(), and turns each submit into a request to the account library. Each request's
 * listener reports back on the main looper. A listener may show a message dialog, fetch a captcha,
 * reveal the SMS code field, or close dialogs and hand the token to a subclass. One registration
 * request is kept between clicks so the SMS code typed second reaches the same request. At most
 * one dialog is open at a time, through showCustomDialog.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.model.AddAccountsPreference;
import com.qihoo360.wenda.R;

import org.json.JSONObject;

/**
 * The account library's log-in and register screen. Extras: add_type (255 log in, 65280 register),
 * init_user, client_auth_from / _sign_key / _crypt_key; getInitParam() may override them. A phone
 * number registers by SMS code, anything else by email. Subclasses decide what a success does.
 */
public abstract class AddAccountActivity extends Activity implements View.OnClickListener {

    private static final int ADD_TYPE_REGISTER = 65280;

    /**
     * Built once in onCreate and passed to every captcha, login and register request.
     */
    private ClientAuthKey mAuthKey;
    private boolean mRegister;
    /**
     * The sc value from the last captcha fetched. It is sent with the typed answer on log-in and
     * email register, and stays null until a captcha has been loaded.
     */
    private String mCaptchaSc;
    /**
     * Kept across clicks so the second submit can send the SMS code to the request that sent it.
     * It is destroyed before being replaced and in onDestroy.
     */
    private DownSmsRegister mSmsRegister;
    /**
     * The one open message dialog, or null once closed.
     */
    private AlertDialog mDialog;

    private TextView mTitle;
    private EditText mAccount, mPassword, mCaptcha, mSmsCode;
    private ImageView mCaptchaImage;
    private Button mSubmit, mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // putAll lets a key from getInitParam() win over an extra with the same key.
        Bundle params = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Bundle init = getInitParam();
        if (init != null) {
            params.putAll(init);
        }
        // A missing key becomes an empty string, never null.
        mAuthKey = new ClientAuthKey(params.getString("client_auth_from", ""),
                params.getString("client_auth_sign_key", ""), params.getString("client_auth_crypt_key", ""));
        // Any value other than 65280, including a missing extra, opens in log-in mode.
        mRegister = params.getInt("add_type", 255) == ADD_TYPE_REGISTER;

        setContentView(R.layout.qihoo_accounts_add);
        mTitle = (TextView) findViewById(R.id.qihoo_accounts_title);
        mAccount = (EditText) findViewById(R.id.qihoo_accounts_account);
        mPassword = (EditText) findViewById(R.id.qihoo_accounts_password);
        mCaptcha = (EditText) findViewById(R.id.qihoo_accounts_captcha);
        mCaptchaImage = (ImageView) findViewById(R.id.qihoo_accounts_captcha_image);
        mSmsCode = (EditText) findViewById(R.id.qihoo_accounts_sms_code);
        mSubmit = (Button) findViewById(R.id.qihoo_accounts_submit);
        mSwitch = (Button) findViewById(R.id.qihoo_accounts_switch);
        mAccount.setText(params.getString("init_user", ""));
        mSubmit.setOnClickListener(this);
        mSwitch.setOnClickListener(this);
        showMode();
    }

    private void showMode() {
        mTitle.setText(mRegister ? R.string.qihoo_accounts_register_title : R.string.qihoo_accounts_login_title);
        mSubmit.setText(mRegister ? R.string.qihoo_accounts_register : R.string.qihoo_accounts_login);
        mSwitch.setText(mRegister ? R.string.qihoo_accounts_to_login : R.string.qihoo_accounts_to_register);
        // Hiding the SMS code on every mode change sends a later register submit back to the first
        // SMS step. The captcha views are left as they are.
        mSmsCode.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The switch button only flips the mode and sends no request.
        if (v == mSwitch) {
            mRegister = !mRegister;
            showMode();
            return;
        }
        // The account and captcha answer are trimmed but the password is not, so spaces around it
        // count.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        String answer = mCaptcha.getText().toString().trim();
        if (!mRegister) {
            // A new Login object is made for each click. mCaptchaSc is null if no captcha has been
            // asked for yet.
            new Login(this, mAuthKey, getMainLooper(), mLoginListener).login(account, password, mCaptchaSc, answer);
        } else if (mSmsCode.getVisibility() == View.VISIBLE && mSmsRegister != null) {
            mSmsRegister.register(mSmsCode.getText().toString().trim());
        } else if (TextUtils.isDigitsOnly(account)) {
            // The previous SMS request is destroyed so only one stays pending.
            if (mSmsRegister != null) {
                mSmsRegister.destroy();
            }
            mSmsRegister = new DownSmsRegister(this, mAuthKey, mSmsListener);
            mSmsRegister.register(account, password);
        } else {
            // The email is stored so the activation message in onRegSuccess(String) can name it
            // later.
            AddAccountsPreference.setEmailName(this, account);
            new EmailRegister(this, mAuthKey, getMainLooper(), mEmailListener).register(account, password, mCaptchaSc, answer);
        }
    }

    /** Fetches a captcha image and shows it with its answer field. */
    private void loadCaptcha() {
        // The old answer is cleared because it belongs to the previous image.
        mCaptcha.setText("");
        new Captcha(this, mAuthKey, getMainLooper(), new ICaptchaListener() {
            @Override
            public void onCaptchaSuccess(CaptchaData data) {
                // The sc is stored so the next submit sends it along with the answer typed for
                // this image.
                mCaptchaSc = data.sc;
                // decodeByteArray returns null for bytes it cannot decode, which leaves the image
                // empty.
                mCaptchaImage.setImageBitmap(BitmapFactory.decodeByteArray(data.bytes, 0, data.bytes.length));
                mCaptchaImage.setVisibility(View.VISIBLE);
                mCaptcha.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCaptchaError(int errorCode) {
                // The failure is shown with type 10001 and the library's error code.
                showError(10001, errorCode, null);
            }
        }).getCaptcha();
    }

    private void showError(int type, int code, String message) {
        // With no message, the generic string is formatted with the type and code; otherwise the
        // given message is shown as is.
        showCustomDialog(TextUtils.isEmpty(message) ? getString(R.string.qihoo_accounts_error, type, code) : message,
                getString(R.string.qihoo_accounts_dialog_title));
    }

    private final ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            // Dialogs are closed before the subclass gets the token, so none stays over whatever
            // it shows next.
            closeDialogs();
            handleLoginSuccess(info);
        }

        @Override
        public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail) {
            showError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onRegNeedCaptcha() {
            loadCaptcha();
        }

        @Override
        public void onRegWrongCaptcha() {
            showError(0, 0, getString(R.string.qihoo_accounts_wrong_captcha));
            // After a wrong answer a fresh captcha is fetched, which also clears the answer field.
            loadCaptcha();
        }

        @Override
        public void onLoginNeedEmailActive(String loginEmail, String mailHostUrl) {
            showError(0, 0, getString(R.string.qihoo_accounts_email_active, loginEmail, mailHostUrl));
        }
    };

    private final IEmailRegisterListener mEmailListener = new IEmailRegisterListener() {
        @Override
        public void onRegSuccess(UserTokenInfo info) {
            closeDialogs();
            handleRegisterSuccess(info);
        }

        @Override
        public void onRegSuccess(String mailHostUrl) {
            AddAccountsPreference.setEmailUrl(AddAccountActivity.this, mailHostUrl);
            showError(0, 0, getString(R.string.qihoo_accounts_email_active,
                    AddAccountsPreference.getEmailName(AddAccountActivity.this), mailHostUrl));
        }

        @Override
        public void onRegError(int errorType, int errorCode, String errorMessage) {
            showError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onRegNeedCaptcha() {
            loadCaptcha();
        }

        @Override
        public void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage) {
            showError(errorType, errorCode, errorMessage);
            loadCaptcha();
        }
    };

    private final IDownSmsRegListener mSmsListener = new IDownSmsRegListener() {
        @Override
        public void onSMSRequestSuccess(boolean requestOnly) {
            // Revealing the code field makes the next register submit take the send-the-code
            // branch.
            mSmsCode.setVisibility(View.VISIBLE);
            showError(0, 0, getString(R.string.qihoo_accounts_sms_sent));
        }

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            closeDialogs();
            handleRegisterSuccess(info);
        }

        @Override
        public void onRegError(int errorType, int errorCode, String errorMessage) {
            showError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onRegNeedCaptcha() {
            // On the SMS path a captcha request only shows a hint; no captcha is loaded.
            showError(0, 0, getString(R.string.qihoo_accounts_captcha_hint));
        }

        @Override
        public void onRegWaitSmsTimtout() {
            showError(0, 0, getString(R.string.qihoo_accounts_sms_timeout));
        }
    };

    @Override
    public void finish() {
        // Subclasses get onFinished on every finish() call, before the activity actually finishes.
        onFinished();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The open dialog and any pending SMS registration are released together with the screen.
        closeDialogs();
        if (mSmsRegister != null) {
            mSmsRegister.destroy();
        }
        super.onDestroy();
    }

    /** Called as the screen finishes. */
    protected void onFinished() {
    }

    /**
     * Safe to call repeatedly: the field is nulled after dismiss, so a second call does nothing.
     */
    protected void closeDialogs() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected void showCustomDialog(String info, String title) {
        // Any shown dialog is closed first, keeping one at a time. The OK button has no listener,
        // so it only dismisses.
        closeDialogs();
        mDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(info)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Values that override the intent's extras. */
    protected abstract Bundle getInitParam();

    /**
     * Called after a successful log-in, once dialogs are closed.
     */
    public abstract void handleLoginSuccess(UserTokenInfo info);

    /**
     * Called from both the email and the SMS registration on success.
     */
    public abstract void handleRegisterSuccess(UserTokenInfo info);
}
