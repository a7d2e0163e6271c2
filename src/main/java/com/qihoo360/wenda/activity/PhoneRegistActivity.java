/*
 * Collects a phone number and password for registration, checks them locally, then asks the server
 * to send an SMS verification code. On success PhoneRegistReceiveListener opens
 * VerificationCodeActivity with both values. For an already registered number it shows
 * mHasRegisteredDialog, which offers to clear the form or to return the number to the caller. A
 * progress dialog covers the wait from sending until a response arrives.
 */
package com.qihoo360.wenda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.PasswordChecker;
import com.qihoo360.wenda.commitor.SendSmsCodeCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.SendSmsCodeGetParam;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.receiver.SendSmsCodeReceiver;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.ui.libs.ThemedDialog;

public class PhoneRegistActivity extends QihooBaseActivity {
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_PASSWORD = "password";
	protected static final String TAG = "PhoneRegistActivity";

	private Button btnBack;
	EditText edtPhoneNumber;
	private EditText edtPassword;
	private CheckBox cbxAgreeTerms;
	private Button btnUserServiceTerms;
	private TextView txtTitle;
	private Button btnChangeAnotherPhoneNumber;
	private Button btnLogin;
	private Button btnRegist;

	ThemedDialog mHasRegisteredDialog;

	/**
	 * Trimmed values captured when the request is sent; redirect and the login button read these
	 * fields, not the live text fields.
	 */
	String phoneNumber;
	private String password;

	private View.OnClickListener onClickListener = new PhoneRegistClickListener(this);
	private ResponseListener onReceiveListener = new PhoneRegistReceiveListener(this);

	/**
	 * Dismisses the dialog, clears both fields and focuses the number field. The keyboard is
	 * requested now and again 1000 ms later through PhoneRegistShowInputTask.
	 */
	final void changeAnotherPhoneNumber(){
		mHasRegisteredDialog.dismiss();
		edtPhoneNumber.setText("");
		edtPassword.setText("");
		edtPhoneNumber.requestFocus();

		showSoftInputMethod(edtPhoneNumber);

		Handler hdr = new Handler();
		PhoneRegistShowInputTask showInputTask = new PhoneRegistShowInputTask(
				this);
		hdr.postDelayed(showInputTask, 1000);
	}

	/**
	 * 检查密码策略
	 * 
	 * @param password 待检查的密码
	 * @return 密码策略是否通过
	 */
	private boolean checkPasswordPolicy(String password) {
		new PasswordChecker();
		int checkResult = PasswordChecker.check(password);
		// Results 1, 3, 7 and 6 each show their own message and fail the check; any other result
		// from PasswordChecker.check passes.
		switch (checkResult) {
		case 1:
			Toast.makeText(this, R.string.error_password_empty,
					Toast.LENGTH_SHORT).show();
			break;

		case 3:
			Toast.makeText(this,
					R.string.error_all_is_space_character,
					Toast.LENGTH_SHORT).show();
			break;

		case 7:
			Toast.makeText(this, R.string.error_length, Toast.LENGTH_SHORT)
					.show();
			break;

		case 6:
			Toast.makeText(this, R.string.error_weak_password,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			return true;
		}

		return false;

	}

	private void findView(){
		btnBack = findViewById(R.id.btn_back);
		edtPhoneNumber = findViewById(R.id.edt_phone_number);
		edtPassword = findViewById(R.id.edt_password);
		cbxAgreeTerms = findViewById(R.id.cbx_agree_terms);
		btnUserServiceTerms = findViewById(R.id.btn_user_service_terms);
		btnRegist = findViewById(R.id.btn_regist);

		// The dialog's view is inflated here so its buttons can share this activity's click
		// listener.
		View dlgView = LayoutInflater.from(this).inflate(
				R.layout.dialog_has_registered, null);
		// 创建手机号码已注册的dialog
		mHasRegisteredDialog = new ThemedDialog(this,
				dlgView, R.style.Theme_dialog);
		txtTitle = dlgView.findViewById(R.id.txt_title);
		btnChangeAnotherPhoneNumber = dlgView
				.findViewById(R.id.btn_change_another_phone_number);
		btnLogin = dlgView.findViewById(R.id.btn_login);

		// 设置按钮的监听器
		btnBack.setOnClickListener(onClickListener);
		btnUserServiceTerms.setOnClickListener(onClickListener);
		btnRegist.setOnClickListener(onClickListener);

		txtTitle.setText(R.string.title_phone_number_has_registered);
		btnChangeAnotherPhoneNumber.setOnClickListener(onClickListener);
		btnLogin.setOnClickListener(onClickListener);
	}

	/**
	 * Starts the SMS request asynchronously; exceptions while building or starting it are only
	 * printed.
	 */
	private void getVertificationCode(){
		try {
			// 获取请求参数
			SendSmsCodeGetParam param = new SendSmsCodeGetParam(this,
					phoneNumber);

			// 创建接收监听
			SendSmsCodeReceiver receiveListener = new SendSmsCodeReceiver(
					onReceiveListener);
			new SendSmsCodeCommitor(this, param,
					receiveListener).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the number and the password to the verification screen under KEY_PHONE_NUMBER and
	 * KEY_PASSWORD.
	 */
	final void redirect(){
		Intent intent = new Intent(this, VerificationCodeActivity.class);

		intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
		intent.putExtra(KEY_PASSWORD, password);
		startActivity(intent);
	}

	/**
	 * Checks in this order: network, non-empty number, exactly 11 characters, password policy,
	 * accepted terms. The first failure shows its toast and stops. For example, "1380013800" has
	 * 10 characters and is rejected before the password is checked.
	 */
	final void sendVertificationCodeRequst(){
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
		} else {
			// 取得页面输入项的值
			phoneNumber = edtPhoneNumber.getText().toString().trim();
			// The password is trimmed as well, so surrounding spaces are neither checked nor sent.
			password = edtPassword.getText().toString().trim();

			// 检查各输入项是否填写正确
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, R.string.phone_number_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (phoneNumber.length() != 11) {
				Toast.makeText(this,
						R.string.phone_number_length_incorrect,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!checkPasswordPolicy(password)) {
				return;
			}

			if (!cbxAgreeTerms.isChecked()) {
				Toast.makeText(this, R.string.check_agree_terms,
						Toast.LENGTH_SHORT).show();
				return;
			}

			setProgressDialogMessage(getString(R.string.sending_verification_request));
			showProgressDialog();
			// 获取短信验证码
			getVertificationCode();
		}
	}

	final void showHasRegisteredDialog(){
		// 当前Activity正在结束时不显示提示dialog
		if (!this.isFinishing()) {
			// Showing a dialog on a finishing activity can fail with a window error, and the
			// response may arrive after the user has left.
			mHasRegisteredDialog.show();
		}
	}

	/**
	 * Asks the input method manager, with no flags, to show the keyboard for the given field.
	 */
	final void showSoftInputMethod(EditText editText){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regist);

		findView();
	}

}
