/*
 * Drives the screen where a user enters an SMS verification code to finish registering with the
 * phone number and password passed in through the intent, then picks a username. On create it
 * reads the intent, builds the views and two dialogs, registers for login callbacks and starts a
 * 120-second resend countdown. Each server action (resend code, register, change username) follows
 * the same path: check the input and the network, show the progress dialog, build a param object,
 * a result handler and a commitor, then execute. The matching ResponseListener turns error codes
 * into toasts and dismisses the progress dialog. The onCheckUsername callback opens the username
 * dialog; a successful change opens MainTabActivity, and a taken name shows a second dialog that
 * leads back to the first.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.ModifyUserNameCommitor;
import com.qihoo360.wenda.commitor.RegisterCommitor;
import com.qihoo360.wenda.commitor.SendSmsCodeCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.ModifyUserNameHttpGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.RegisterHttpGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.SendSmsCodeGetParam;
import com.qihoo360.wenda.handler.ModifyUserNameResultHandler;
import com.qihoo360.wenda.response.RegisterResultHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.receiver.SendSmsCodeReceiver;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.ui.libs.ThemedDialog;

import java.util.Locale;

public class VerificationCodeActivity extends QihooBaseActivity implements LoginCallback{
	/**
	 * Also used in milliseconds by startCountdown: 120 * 1000 = 120000 ms in total.
	 */
	public static final int INTERVAL_SEND_VERIFICATION_CODE = 120; // 发送验证码的最小时间间隔为120秒
	/**
	 * Disabled by the countdown's onTick and enabled again only by onFinish, so a resend is
	 * possible at most once per countdown.
	 */
	Button btnSendAgain;
	/**
	 * Holds the username input; shown non-cancelable by showChangeUsernameDialog and dismissed
	 * only after a successful change.
	 */
	ThemedDialog mModifyUsernameDialog;
	/**
	 * Shown when the server answers the username change with code 5018; its button reopens the
	 * username dialog.
	 */
	ThemedDialog mUsernameAlreadyExistDialog;
	private Button btnBack;
	private EditText edtVerificationCode;
	private Button btnRegist;
	/**
	 * phoneNumber and password stay null if the intent lacks the extras, and they are sent
	 * unchanged to the SMS and register requests.
	 */
	private String phoneNumber;
	private String password;
	/**
	 * Set by regist from the trimmed input and read by getRegister; it only holds a value that
	 * passed the empty and length checks.
	 */
	private String vertificationCode;
	private AppGlobal mAppGlobal;
	private EditText edtNewUsername;
	private Button btnOk;
	private TextView txtModifyUsernameTitle;
	private TextView txtUsernameAlreadyExistTitle;
	private Button btnIKnow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppGlobal=AppGlobal.getInstance(this);
		// Must run before any request is built, because the resend and register requests read the
		// fields it fills.
		getIntentData();
		setContentView(R.layout.verification_code);
		new AccountListener(this).register(this);// 监听登录回调
		findView();
		// Must follow findView because the timer callbacks write to btnSendAgain. The timer also
		// blocks an immediate resend, since the code was requested on the screen before.
		startCountdown();
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		edtVerificationCode = (EditText) findViewById(R.id.edt_verification_code);
		btnSendAgain=(Button) findViewById(R.id.btn_send_again);
		btnRegist=(Button)findViewById(R.id.btn_regist);
		
		// Both dialogs are inflated once here and reused, so text typed into the username field is
		// kept between showings.
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_username, null);
		mModifyUsernameDialog = new ThemedDialog(this, contentView, R.style.Theme_dialog);
		txtModifyUsernameTitle = (TextView) contentView.findViewById(R.id.txt_title);
		edtNewUsername = (EditText) contentView.findViewById(R.id.edt_username);
		btnOk = (Button) contentView.findViewById(R.id.btn_ok);
		
		contentView = LayoutInflater.from(this).inflate(R.layout.dialog_username_already_exist, null);
		mUsernameAlreadyExistDialog = new ThemedDialog(this, contentView, R.style.Theme_dialog);
		txtUsernameAlreadyExistTitle = (TextView) contentView.findViewById(R.id.txt_title);
		btnIKnow = (Button) contentView.findViewById(R.id.btn_i_know);
		
		btnBack.setOnClickListener(onClickListener);
		btnSendAgain.setOnClickListener(onClickListener);
		btnRegist.setOnClickListener(onClickListener);
		
		txtModifyUsernameTitle.setText(R.string.title_modify_username);
		txtUsernameAlreadyExistTitle.setText(R.string.title_username_already_exist);
		btnOk.setOnClickListener(onClickListener);
		btnIKnow.setOnClickListener(onClickListener);
	}

	/**
	 * 获取Intent数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			this.phoneNumber = intent.getStringExtra("phone_number");
			this.password = intent.getStringExtra("password");
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One shared listener serves the three screen buttons and the two dialog buttons,
			// dispatching on view id.
			switch (v.getId()) {

			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_send_again:
				sendVertificationCodeRequst();
				break;

			case R.id.btn_regist:
				regist();
				break;
				
			case R.id.btn_ok:
				modifyUsername();
				break;
				
			case R.id.btn_i_know:
				// The 5018 path does not dismiss the username dialog, so it is still open
				// underneath. Calling show on it again keeps it non-cancelable and in front.
				mUsernameAlreadyExistDialog.dismiss();
				showChangeUsernameDialog();
				break;
			}
		}
	};

	/**
	 * 发送验证码
	 */
	final void sendVertificationCodeRequst() {
		// Offline, only a toast appears; neither the countdown nor the request starts.
		if (CommonUtils.isNetworkConnected(this)) {
			// The countdown starts before the request is sent, so the resend button stays locked
			// for 120 s even if the request then fails.
			startCountdown();
			setProgressDialogMessage(getString(R.string.sending_verification_request));
			showProgressDialog();
			getVertificationCode();
		} else {
			Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {

		// The timer ticks once a second. The label shows whole seconds by integer division; for
		// example, 119500 ms left shows "(119)".
		new CountDownTimer(INTERVAL_SEND_VERIFICATION_CODE * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Disabling on every tick keeps the button locked for the whole countdown, even
				// when a new timer starts while an old one is still running.
				btnSendAgain.setEnabled(false);
				btnSendAgain.setText(getString(R.string.verification_code_send_again)+"("+millisUntilFinished / 1000+")");
			}

			@Override
			public void onFinish() {
				btnSendAgain.setEnabled(true);
				btnSendAgain.setText(R.string.verification_code_send_again);
			}
		}.start();
	}

	/**
	 * 注册
	 */
	final void regist() {
		// The network is checked before the input, so offline users see the network toast even
		// with an empty field.
		if (CommonUtils.isNetworkConnected(this)) {
			vertificationCode=edtVerificationCode.getText().toString().trim();
			// The code is trimmed first, so all-blank input counts as empty. Any length of six or
			// more passes; for example, "12345" is rejected and "123456" goes on.
			if(TextUtils.isEmpty(vertificationCode)){
				Toast.makeText(this, R.string.error_vertification_code_empty, Toast.LENGTH_SHORT).show();
				return;
			}else if(vertificationCode.length()<6){
				Toast.makeText(this, R.string.error_vertification_code_length_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
			setProgressDialogMessage(getString(R.string.sending_register_request));
			showProgressDialog();
			getRegister();
		} else {
			Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送注册请求
	 */
	private void getRegister() {
		try {
			// The literal arguments are passed through as given. Only the phone number, password
			// and verification code come from this screen.
			RegisterHttpGetParam httpGetParam = new RegisterHttpGetParam(this, phoneNumber, 2, password, "", vertificationCode, false, "", "");
			RegisterResultHandler resultHandler = new RegisterResultHandler(this, onReceiveListenerForRegister);//处理结果数据并回调
			RegisterCommitor commitor = new RegisterCommitor(this, httpGetParam, resultHandler);
			commitor.execute();//发起请求
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private ResponseListener onReceiveListenerForRegister = new ResponseListener() {
		
		@Override
		public void onOptionValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			// Only failures are handled here; a valid result leaves the progress dialog to
			// onSaveComplete.
			if (!isValid) {
				switch (errorCode) {
				// Code 100001 and every other code show the same server_error text. They differ
				// only in going through CommonUtils.showToast with 2000 rather than
				// Toast.LENGTH_SHORT.
				case 100001:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.server_error, 2000);
					break;
				default:
					Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
				dismissProgressDialog();
			}
		}
		
		@Override
		public void onSaveComplete() {//保存数据完成回调
			// A successful registration only closes the progress dialog. The username step starts
			// from onCheckUsername, not from here.
			dismissProgressDialog();
		}
		
		@Override
		public void onBasicValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			// Each listed code maps to its own message. Codes 1000001 to 1000003 and any unlisted
			// code fall back to server_error, and the progress dialog is dismissed after the toast
			// in every failing case.
			if (!isValid) {
				switch (errorCode) {
				case 1060:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_password_illegal, 2000);
					break;
				case 1070:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_password_security_level_too_low, 2000);
					break;
				case 1250:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_request_source_illegal, 2000);
					break;
				case 1251:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_password_encrypt_illegal, 2000);
					break;
				case 1252:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_machine_id_illegal, 2000);
					break;
				case 1351:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_vertification_code_incorrect, 2000);
					break;
				case 1353:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_vertification_code_incorrect_time_too_many, 2000);
					break;
				case 5010:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_need_show_captcha, 2000);
					break;
				case 5011:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_captcha_incorrect, 2000);
					break;
				case 1020100:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_suspend_phone_number_register, 2000);
					break;
				case 1020400:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_captcha_incorrect_time_too_many, 2000);
					break;
				case 1000001:
				case 1000002:
				case 1000003:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.server_error, 2000);
					break;
				default:
					Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				dismissProgressDialog();
			}
		}
	};
	
	/**
	 * 发送验证码请求
	 */
	private void getVertificationCode() {
		try {
			SendSmsCodeGetParam httpGetParam = new SendSmsCodeGetParam(this, phoneNumber);
			// Unlike the other two requests, this handler is built without the activity, from the
			// listener alone.
			SendSmsCodeReceiver resultHandler = new SendSmsCodeReceiver(onReceiveListener);//处理结果数据并回调	
			SendSmsCodeCommitor commitor = new SendSmsCodeCommitor(this, httpGetParam, resultHandler);
			commitor.execute();//发起请求
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ResponseListener onReceiveListener = new ResponseListener() {
		
		@Override
		public void onOptionValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			if (!isValid) {
				// Every option-level failure shows the same server_error toast, whatever the code.
				Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		}
		
		@Override
		public void onSaveComplete() {//保存数据完成回调
			dismissProgressDialog();
		}
		
		@Override
		public void onBasicValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			if (!isValid) {
				switch (errorCode) {
				case 1105:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_phone_number_nonexist, 2000);
					break;
				case 1106:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_has_registered, 2000);
					break;
				// 1353 is shared with the register listener but mapped to a different message
				// here, so the two listeners' tables can't be merged as they stand.
				case 1353:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_verification_code_overrun, 2000);
					break;
				case 1400:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_send_sms_illegal, 2000);
					break;
				case 1401:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_send_interval_too_short, 2000);
					break;
				case 1402:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_count_of_sms_overrun, 2000);
					break;
				case 1403:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_count_of_sms_overrun_for_terminal, 2000);
					break;
				case 1450:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_ip_forbidden, 2000);
					break;
				case 1451:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_phone_number_forbidden, 2000);
					break;
				case 1000001:
				case 1000002:
				case 1000003:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.server_error, 2000);
					break;
				default:
					Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				dismissProgressDialog();
			}
		}
	};
	
	/**
	 * 修改用户名
	 */
	final void modifyUsername() {
		// The checks run in a fixed order and stop at the first failure. For example, "12" is
		// rejected as digits only before any length check, "a" fails the minimum of 2, and 15
		// characters fail the maximum of 14.
		String newUsername = edtNewUsername.getText().toString().trim();
		if (TextUtils.isEmpty(newUsername)) {
			Toast.makeText(this, R.string.error_username_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isDigitsOnly(newUsername)) {
			Toast.makeText(this, R.string.error_username_only_digits, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newUsername.length() < 2) {
			Toast.makeText(this, R.string.error_username_less_than_two_character, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newUsername.length() > 14) {
			Toast.makeText(this, R.string.error_username_greater_fourteen_character, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Lower-casing with Locale.ENGLISH makes the prefix check case-insensitive whatever the
		// device locale, so "360Uabc" is rejected too.
		if (newUsername.toLowerCase(Locale.ENGLISH).startsWith("360u")) {
			Toast.makeText(this, R.string.error_username_start_with_360u, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The name is stored in AppGlobal before the request is sent, so it is set there even if
		// the server later rejects it.
		mAppGlobal.setUsername(newUsername);
		setProgressDialogMessage(getString(R.string.sending_modify_username_request));
		showProgressDialog();
		getModifyUserName(newUsername);
	}

	/**
	 * 修改用户名请求
	 */
	private void getModifyUserName(String newUsername) {
		try {
			// Only the new name is passed in; the request carries no id from this screen.
			ModifyUserNameHttpGetParam httpGetParam = new ModifyUserNameHttpGetParam(this, newUsername);
			ModifyUserNameResultHandler resultHandler = new ModifyUserNameResultHandler(this, onReceiveListenerForModifyUserName);//处理结果数据并回调	
			ModifyUserNameCommitor commitor = new ModifyUserNameCommitor(this, httpGetParam, resultHandler);
			commitor.execute();//发起请求
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ResponseListener onReceiveListenerForModifyUserName = new ResponseListener() {
		
		@Override
		public void onOptionValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			if (!isValid) {
				switch (errorCode) {
				case 100001:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.server_error, 2000);
					break;
				default:
					Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
				// The username dialog stays open after a failure so the user can correct the name
				// and press OK again.
				dismissProgressDialog();
			}
		}
		
		@Override
		public void onSaveComplete() {//保存数据完成回调
			dismissProgressDialog();
			// On success the progress dialog and the username dialog both close before
			// MainTabActivity starts. This activity is not finished here.
			mModifyUsernameDialog.dismiss();
			CommonUtils.showToast(VerificationCodeActivity.this, R.string.modify_username_success, 2000);
			Intent intent = new Intent(VerificationCodeActivity.this, MainTabActivity.class);
			startActivity(intent);
		}
		
		@Override
		public void onBasicValid(boolean isValid, int errorCode,
				BaseResponse basicData) {
			if (!isValid) {
				switch (errorCode) {
				case 5016:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_user_valid_failure, 2000);
					break;
				case 219:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_user_nonexist, 2000);
					break;
				case 5018:
					// No toast for 5018. The second dialog opens over the username dialog, and its
					// button brings the username dialog back to the front.
					showUsernameAlreadyExistDialog();
					break;
				case 5020:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_username_length_too_short, 2000);
					break;
				case 5021:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_username_length_too_long, 2000);
					break;
				case 5022:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.error_username_contains_illegal_character, 2000);
					break;
				case 1000001:
				case 1000002:
				case 1000003:
					CommonUtils.showToast(VerificationCodeActivity.this, R.string.server_error, 2000);
					break;
				default:
					Toast.makeText(VerificationCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				dismissProgressDialog();
			}
		}
	};
	@Override
	public void onCheckUsername(boolean isVaild) {
		// After finish() the call below still runs, but showChangeUsernameDialog skips showing
		// because isFinishing() is then true.
		if (!isVaild) {
			finish();
		}
		showChangeUsernameDialog();
	}
	
	/**
	 * 显示修改用户名对话框
	 */
	final void showChangeUsernameDialog() {
		// The guard keeps dialogs from being shown on an activity that is already finishing, as
		// happens after onCheckUsername with an invalid result.
		if (!isFinishing()) {
			// Not cancelable, so back or an outside tap can't dismiss it; it closes only on a
			// successful change in onSaveComplete.
			mModifyUsernameDialog.setCancelable(false);
			mModifyUsernameDialog.show();
		}
	}

	/**
	 * The remaining LoginCallback methods have empty bodies: on this screen, only onCheckUsername
	 * reacts to the login callbacks.
	 */
	public void onBegin() {
		
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onFail(int error) {
		
	}
	
	/**
	 * 显示用户名已存在对话框
	 */
	final void showUsernameAlreadyExistDialog(){
		// Same isFinishing guard as the username dialog, since this one is opened from an
		// asynchronous server callback.
		if (!isFinishing()) {
			mUsernameAlreadyExistDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The login listeners added in onCreate hold this screen until removed.
		AccountListener.unregister(this);
		// The listeners are removed before super.onDestroy(), so no login callback reaches this
		// activity while it is being torn down.
		super.onDestroy();
	}
}
