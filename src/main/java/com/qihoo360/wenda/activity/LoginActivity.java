/*
 * Runs the login screen: the user can sign in with a typed username and password, through Weibo
 * SSO followed by an account bind request, or by first registering with a phone number. A password
 * login goes through an AccountListener that calls back into onCheckUsername, onSuccess and onFail
 * on this activity, which implements LoginCallback. After success, the next step depends on
 * whichActivity, which is read from the launching intent: send the saved draft question, return a
 * result to the "my info" screen, or open an emotion screen. A shadow username from the ask flow
 * opens a modify-username dialog, and a successful rename sends the draft. One progress dialog is
 * shared by all these requests and is shown and dismissed through null- and finishing-guarded
 * helpers.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.LaunchQuestionCommitor;
import com.qihoo360.wenda.commitor.ModifyUserNameCommitor;
import com.qihoo360.wenda.commitor.RegQihooAndBindToAppuidCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.ModifyUserNameHttpGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.RegQihooAndBindToAppuidGetParam;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.handler.ModifyUserNameResultHandler;
import com.qihoo360.wenda.receiver.RegBindReceiver;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.token.OAuthTokenStore;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.util.WeiboLoginTask;
import com.qihoo360.wenda.weibo.WeiboRequestListener;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.SinaInfo;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.libs.ThemedDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: LoginActivity
 * @Description: 登录页面
 * 
 */
public class LoginActivity extends Activity implements LoginCallback{

	private EditText edtUsername;
	private EditText edtPassword;
	private Button btnLogin;
	private Button btnWeiboLogin;
	private Button btnRegist360Account;
	
	private ProgressDialog mProgressDialog; // 正在登录进度对话框
	/**
	 * Built once in findView and shown only through showChangeUsernameDialog; its OK button runs
	 * modifyUsername.
	 */
	ThemedDialog mModifyUsernameDialog;
	private TextView txtModifyUsernameTitle;
	private EditText edtNewUsername;
	private Button btnOk;
	/**
	 * Shown when the rename request returns 5018; its button closes it and reopens the
	 * modify-username dialog so another name can be tried.
	 */
	ThemedDialog mUsernameAlreadyExistDialog;
	private TextView txtUsernameAlreadyExistTitle;
	private Button btnIKnow;
	
	/**
	 * Replaced on every login attempt with a listener that holds the credentials just typed.
	 */
	private AccountListener mLogin; // 用来登录的网络通信的handler
	
	/**
	 * Request code for PhoneRegistActivity, matched in onActivityResult to prefill the username
	 * field.
	 */
	private static final int REQUEST_PHONE_REGISTER = 1000;
	
	/** 从哪个页面跳转到该页面，因为finish该activity后回到的页面不一样 */
	public static final String FROM_WHICH_ACTIVITY = "which_activity";
	/**
	 * Stays 0 (ACTIVITY_ASK) when there is no intent, and becomes -1 when the extra is missing,
	 * which sends onSuccess to its default branch and simply finishes.
	 */
	private int whichActivity;
	/** 从“我”页面跳转过来，从而通知“我”页面所要的结果 */
	public static final String KEY_IS_SHADOW_USERNAME = "is_shadow_username";
	/** 从“提问”页面跳转到该页面 */
	public static final int ACTIVITY_ASK = 0;
	/** 从“我”页面跳转过来 */
	public static final int ACTIVITY_MY_INFO = 1;
	/** 从“首页”页面跳转过来 */
	public static final int ACTIVITY_HOME = 2;
	
	/** 用户名 */
	private String username;
	/** 密码 */
	private String password;
	
	private AppGlobal mAppGlobal;
	private QuestionDao mQuestionDao;
	
	public final static String TAG = "LoginActivity";
	
	/** 是否是虚拟username，是否需要更改username */
	boolean isShadowUsername = true;
	
	private UserDao mUserDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first so that whichActivity is set before any login callback can read it.
		getIntentData();

		// Must be assigned before findView, which reads the last saved username from it.
		mAppGlobal = AppGlobal.getInstance(this);
		mQuestionDao = new QuestionDao(this);
		
		// Registers this activity as the callback of a fresh listener; the reference is not stored
		// in mLogin.
		AccountListener login = new AccountListener(this);
		login.setCallback(this);
		mUserDao = new UserDao(this);
		setContentView(R.layout.login);
		
		findView();
		
	      // 创建微博实例
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SSO handler is bound to mWeiboAuth and must exist before the Weibo button is pressed
        // and before onActivityResult forwards results to it.
        mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the callback again each time the activity returns to the foreground.
		AccountListener login = new AccountListener(this);
		login.setCallback(this);
	}
	
	/**
	 * @Title: findView
	 * @Description: 查找控件并设置监听器
	 */
	private void findView() {
		edtUsername = (EditText) findViewById(R.id.edt_username);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		// Prefills the last username; when it is non-blank, focus moves to the password so the
		// user types only that.
		edtUsername.setText(mAppGlobal.getLastUsername());
		if (!TextUtils.isEmpty(edtUsername.getText().toString().trim())) {
			edtPassword.requestFocus();
		}
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnWeiboLogin = (Button) findViewById(R.id.btn_weibo_login);
		btnRegist360Account = (Button) findViewById(R.id.btn_regist_360_account);
		
		// Created here so the show, dismiss and message helpers find it non-null once onCreate has
		// run.
		mProgressDialog = new ProgressDialog(this);
		
		// Each dialog gets its own inflated layout, so its views must be looked up on that view
		// and not on the activity.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_modify_username, null);
		mModifyUsernameDialog = new ThemedDialog(this, view, R.style.Theme_dialog);
		txtModifyUsernameTitle = (TextView) view.findViewById(R.id.txt_title);
		edtNewUsername = (EditText) view.findViewById(R.id.edt_username);
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.dialog_username_already_exist, null);
		mUsernameAlreadyExistDialog = new ThemedDialog(this, view2, R.style.Theme_dialog);
		txtUsernameAlreadyExistTitle = (TextView) view2.findViewById(R.id.txt_title);
		btnIKnow = (Button) view2.findViewById(R.id.btn_i_know);
		
		// All five buttons share one listener, which dispatches on the view id.
		btnLogin.setOnClickListener(onClickListener);
		btnWeiboLogin.setOnClickListener(onClickListener);
		btnRegist360Account.setOnClickListener(onClickListener);
		txtModifyUsernameTitle.setText(R.string.title_modify_username);
		txtUsernameAlreadyExistTitle.setText(R.string.title_username_already_exist);
		btnOk.setOnClickListener(onClickListener);
		btnIKnow.setOnClickListener(onClickListener);
	}
	
	/**
	 * @Title: getIntentData
	 * @Description: 取得传过来的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			whichActivity = intent.getIntExtra(FROM_WHICH_ACTIVITY, -1);
		}
	}
	
	final void login() {
		// The checks run in order: network, then username, then password. Both fields are trimmed,
		// so input made only of spaces counts as empty.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		} else {
			username = edtUsername.getText().toString().trim();
			password = edtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, R.string.username_empty, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.error_password_empty, Toast.LENGTH_SHORT).show();
			} else {
				// 先隐藏输入法
				hideSoftInputMethod();
				setProgressDialogMessage(getString(R.string.logining_tips));
				showProgressDialog();
				
				// The callback is set before startLogin so that results reach onCheckUsername,
				// onSuccess and onFail on this activity.
				mLogin = new AccountListener(this, username, password);
				AccountListener login2 = mLogin;
				login2.setCallback(this);
				mLogin.startLogin();
			}
		}
	}
	
	private void hideSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for both fields' windows; HIDE_NOT_ALWAYS leaves it open if the user
		// opened it explicitly.
		imm.hideSoftInputFromWindow(edtUsername.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);  
		imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	final void modifyUsername() {
		Log.i(TAG, "modifyUsername");
		// The first failing rule wins. For example, "12345" is rejected as digits only before its
		// length is checked, "a" is too short, 15 characters is too long, and "360User" is
		// rejected because the text is lowercased with Locale.ENGLISH before the prefix test.
		String newUsername = edtNewUsername.getText().toString().trim();
		
		if (TextUtils.isEmpty(newUsername)) {
			Toast.makeText(this, R.string.error_username_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isDigitsOnly(newUsername)) {
			Toast.makeText(this, R.string.error_username_only_digits, Toast.LENGTH_SHORT).show();
		} else if (newUsername.length() < 2) {
			Toast.makeText(this, R.string.error_username_less_than_two_character, Toast.LENGTH_SHORT).show();
		} else if (newUsername.length() > 14) {
			Toast.makeText(this, R.string.error_username_greater_fourteen_character, Toast.LENGTH_SHORT).show();
		} else if (newUsername.toLowerCase(Locale.ENGLISH).startsWith("360u")) {
			Toast.makeText(this, R.string.error_username_start_with_360u, Toast.LENGTH_SHORT).show();
		} else {
			// Stores the new name in AppGlobal before the request is sent, then shows progress
			// while ModifyUserNameCommitor runs.
			mAppGlobal.saveNewUsername(newUsername);
			setProgressDialogMessage(getString(R.string.sending_modify_username_request));
			showProgressDialog();
			getModifyUserName(newUsername);
		}
	}
	
	final void register360Account() {
		// Registers this activity for registration callbacks, then opens phone registration for a
		// result coded REQUEST_PHONE_REGISTER.
		new AccountListener(this).setRegisterCallback(this);
		startActivityForResult(new Intent(this, PhoneRegistActivity.class), REQUEST_PHONE_REGISTER);
	}
	
	final void clearDraft() {
		if (mQuestionDao != null) {
			mQuestionDao.deleteDraftQuestion();
		}
	}
	final void sendDraftQuestion() {
		Log.i(TAG, "sendDraftQuestion");
		if (mQuestionDao != null) {
			// Reads the draft stored under id -1. If there is none, nothing is sent and no
			// progress dialog appears.
			Question question = mQuestionDao.selectDraftQuestion(-1);
			if (question != null) {
				String content = question.getContent();
				List<String> imgs = question.getImgs();
				String imageUrl = null;
				// Only the first image URL of the draft is sent, and a null or empty list sends
				// null.
				if (imgs != null && imgs.size() > 0) {
					imageUrl = imgs.get(0);
				}
				setProgressDialogMessage(getString(R.string.commiting_tips));
				showProgressDialog();
				// The draft's hide flag is converted to an int by DBHelper.toInt before it is
				// passed on.
				launchQuestion(content, imageUrl, DBHelper.toInt(question.getIs_hide()));
			}
		}
	}
	
	final void showChangeUsernameDialog() {
		Log.i(TAG, "showChangeUsernameDialog");
		if (!isFinishing()) {
			// Not cancelable, so back cannot close it and the user has to submit a new name; the
			// finishing check avoids showing a dialog on an activity that is closing.
			mModifyUsernameDialog.setCancelable(false);
			mModifyUsernameDialog.show();
		}
	}
	
	final void showUsernameAlreadyExistDialog() {
		if (!isFinishing()) {
			mUsernameAlreadyExistDialog.show();
		}
	}
	
	private void launchQuestion(String content, String imageUrl, int isHide) {
		Log.i(TAG, "launchQuestion" + mAppGlobal.getUserId());
		try {
			// Sends the question to the "ask/add" endpoint under the current user id;
			// LaunchQuestionListener routes the outcome to onReceiveListenerForCommitQuestion.
			// Exceptions are only printed.
			LaunchQuestionGetParam params = new LaunchQuestionGetParam(this,
					"ask/add", content, imageUrl, mAppGlobal.getUserId(), isHide);
			LaunchQuestionListener handler = new LaunchQuestionListener(this, onReceiveListenerForCommitQuestion);
			new LaunchQuestionCommitor(this, params, imageUrl, handler).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.btn_ok:
				modifyUsername();
				break;
			case R.id.btn_i_know:
				// Closes the "already exists" dialog and reopens the rename dialog so the user can
				// enter a different name.
				mUsernameAlreadyExistDialog.dismiss();
				showChangeUsernameDialog();
				break;
			case R.id.btn_weibo_login:
				if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Starts Weibo authorization with the SSO handler from onCreate; the user
						// profile arrives in weiboRequestListener.onComplete.
						new WeiboLoginTask(LoginActivity.this, mSsoHandler, weiboRequestListener).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_regist_360_account:
				register360Account();
				break;
			default:
				break;
			}
		}
	};
	
	private ResponseListener onReceiveListenerForCommitQuestion = new ResponseListener() {
		
		@Override
		public void onSaveComplete() {
			// On success the draft is deleted, the success screen is opened and this activity
			// finishes.
			dismissProgressDialog();
			clearDraft();
			Intent intent = new Intent(LoginActivity.this, AskSuccessActivity.class);
			startActivity(intent);
			finish();
		}
		
		@Override
		public void onOptionValid(boolean isSuccess, int resultCode, BaseResponse response) {
			if (!isSuccess) {
				dismissProgressDialog();
				switch (resultCode) {
				case 100001:
					Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				// Codes 100002 and 100003 only dismiss the progress dialog without a toast; every
				// other failure code shows server_error.
				case 100002:
				case 100003:
					break;
				default:
					Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		
		@Override
		public void onBasicValid(boolean isSuccess, int resultCode, BaseResponse response) {
			if (!isSuccess) {
				dismissProgressDialog();
				switch (resultCode) {
				// 200007 also finishes this activity; every other failure code only shows a toast
				// and leaves the user on the login screen.
				case 200007:
					Toast.makeText(LoginActivity.this, R.string.error_post_spam, Toast.LENGTH_SHORT).show();
					LoginActivity.this.finish();
					break;
				case 200004:
					Toast.makeText(LoginActivity.this, R.string.error_invalid_username, Toast.LENGTH_SHORT).show();
					break;
				case 200026:
					Toast.makeText(LoginActivity.this, R.string.error_post_same, Toast.LENGTH_SHORT).show();
					break;
				case 210006:
					Toast.makeText(LoginActivity.this, R.string.error_illegal_ask_title_len, Toast.LENGTH_SHORT).show();
					break;
				case 210008:
					Toast.makeText(LoginActivity.this, R.string.error_invalid_user, Toast.LENGTH_SHORT).show();
					break;
				case 200010:
					Toast.makeText(LoginActivity.this, R.string.error_invalid_user_id, Toast.LENGTH_SHORT).show();
					break;
				case 200028:
					Toast.makeText(LoginActivity.this, R.string.error_forbidden_user, Toast.LENGTH_SHORT).show();
					break;
				case 1000001:
				case 1000002:
				case 1000003:
					Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	    /** 显示授权界面 */    
		private WeiboAuth mWeiboAuth;
		// SSO 授权, 仅客户端  
		SsoHandler mSsoHandler; 
	    
	    WeiboRequestListener weiboRequestListener = new WeiboRequestListener() {   
	    	@Override    
	    	public void onComplete(String response) {  
	    		// If the response cannot be parsed, uid and name stay null and are still sent in
	    		// the bind request.
	    		String uid = null;
	    		String name = null;
	    		Gson gson = new Gson();
	    		SinaInfo sinaInfo = null;
	    		try {
	    			// Parses the Weibo user JSON into SinaInfo; only the id and name are used.
	    			sinaInfo  = gson.fromJson(response, SinaInfo.class);
	    		} catch (JsonSyntaxException e) {
	    			e.printStackTrace();
	    		}
	    		if(sinaInfo != null) {
	    			uid = sinaInfo.getId();
	    			name = sinaInfo.getName();
	    		}
	    		setProgressDialogMessage(getString(R.string.sending_bound_request));
				showProgressDialog();
	    		try {
					RegQihooAndBindToAppuidGetParam params = new RegQihooAndBindToAppuidGetParam(
							LoginActivity.this, "Sina", uid, name,
							"", new OAuthTokenStore(LoginActivity.this, "sina_oauth").getAccessToken(), "2.0");
					// RegBindReceiver routes the bind result to onReceiveListener.
					RegBindReceiver dataReceiver = new RegBindReceiver(LoginActivity.this, onReceiveListener);
					new RegQihooAndBindToAppuidCommitor(LoginActivity.this, params,
							dataReceiver).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	@Override   
	    	public void onError(WeiboException e) {
	    		e.printStackTrace();
	    		Log.i(TAG, "RequestListener onIOException");
	    		Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();  
	    	}

			// Handles I/O failures the same way as onError, with a long "authorization failed"
			// toast.
			public void onIOException(IOException e) {
				e.printStackTrace();
				Log.i(TAG, "RequestListener onIOException");
	    		Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show(); 
			}

			public void onComplete4binary(ByteArrayOutputStream bos) {	
			}
	    };
	    
	    ResponseListener onReceiveListener = new ResponseListener() {
			
			@Override
			public void onSaveComplete() {
				// A successful bind only closes the progress dialog; no navigation is done from
				// this listener.
				dismissProgressDialog();
			}
			
			@Override
			public void onOptionValid(boolean isSuccess, int resultCode, BaseResponse response) {
				if (!isSuccess) {
					switch (resultCode) {
					case 100001:
						CommonUtils.showToast(LoginActivity.this,  R.string.server_error, 2000);
						break;
					default:
						Toast.makeText(LoginActivity.this,  R.string.server_error, Toast.LENGTH_SHORT).show();
						break;
					}
					dismissProgressDialog();
				}
			}
			
			@Override
			public void onBasicValid(boolean isSuccess, int resultCode, BaseResponse response) {
				if (!isSuccess) {
					switch(resultCode) {
					// Known bind codes show a 2000 ms toast through CommonUtils, unknown codes
					// show a short Toast, and the progress dialog is dismissed after the switch in
					// every failure case.
					case 5044:
						// 用第三方用户id和access_token登录失败
						CommonUtils.showToast(LoginActivity.this, R.string.error_third_party_app_user_login_failure, 2000);
						break;
						
					case 5046:
						// 根据第三方用户信息成功自动注册qihoo帐号失败
						CommonUtils.showToast(LoginActivity.this, R.string.error_auto_register_qihoo_failure, 2000);
						break;
					case 5047:
						// 第三方用户信息,绑定qihoo帐号失败;
						CommonUtils.showToast(LoginActivity.this, R.string.error_bound_qihoo_failure, 2000);
						break;
					case 5049:
						// qihoo帐号已经与app绑定;
						CommonUtils.showToast(LoginActivity.this, R.string.error_qihoo_account_already_bound_this_app, 2000);
						break;
					case 5040:
						// 第三方用户id不能为空;
						CommonUtils.showToast(LoginActivity.this, R.string.error_third_party_user_id_empty, 2000);
						break;
						
					case 5041:
						// 第三方用户昵称和邮箱不能都为空;
						CommonUtils.showToast(LoginActivity.this, R.string.error_third_party_usrename_and_email_empty, 2000);
						break;
						
					case 5042:
						// oauth_token校验不正确;
						CommonUtils.showToast(LoginActivity.this, R.string.error_oauth_token_incorrect, 2000);
						break;
						
					case 5059:
						// 第三方app和oauth_version不匹配;
						CommonUtils.showToast(LoginActivity.this, R.string.error_third_party_app_and_ov_not_match, 2000);
						break;
						
					case 5045:
						// 第三方账号已经与其它qihoo帐号绑定;
						CommonUtils.showToast(LoginActivity.this, R.string.error_third_party_account_already_bound, 2000);
						break;
					case 1000001:
					case 1000002:
					case 1000003:
						CommonUtils.showToast(LoginActivity.this,  R.string.server_error, 2000);
						break;
					default:
						Toast.makeText(LoginActivity.this,  R.string.server_error, Toast.LENGTH_SHORT).show();
						break;
					}
					dismissProgressDialog();
				}
			}
		};

		private ResponseListener onReceiveListenerForModifyUserName = new ResponseListener() {
			
			@Override
			public void onSaveComplete() {
				Log.i(TAG, "onReceiveListenerForModifyUserName onSaveComplete");
				// Success clears the shadow flag, closes both the progress and rename dialogs, and
				// then sends the saved draft question.
				isShadowUsername = false;
				dismissProgressDialog();
				mModifyUsernameDialog.dismiss();
				CommonUtils.showToast(LoginActivity.this, R.string.modify_username_success, 2000);
				if (!isShadowUsername) {
					sendDraftQuestion();
				}
			}
			
			@Override
			public void onOptionValid(boolean isSuccess, int resultCode, BaseResponse response) {
				if (!isSuccess) {
					switch (resultCode) {
					case 100001:
						CommonUtils.showToast(LoginActivity.this,  R.string.server_error, 2000);
						break;
					default:
						Toast.makeText(LoginActivity.this,  R.string.server_error, Toast.LENGTH_SHORT).show();
						break;
					}
					dismissProgressDialog();
				}
			}
			
			@Override
			public void onBasicValid(boolean isSuccess, int resultCode, BaseResponse response) {
				if (!isSuccess) {
					switch(resultCode) {
					case 5020:
						CommonUtils.showToast(LoginActivity.this,  R.string.error_username_length_too_short, 2000);
						break;
					case 5021:
						CommonUtils.showToast(LoginActivity.this,  R.string.error_username_length_too_long, 2000);
						break;
					case 5022:
						CommonUtils.showToast(LoginActivity.this,  R.string.error_username_contains_illegal_character, 2000);
						break;
					case 219:
						CommonUtils.showToast(LoginActivity.this,  R.string.error_user_nonexist, 2000);
						break;
					case 5016:
						CommonUtils.showToast(LoginActivity.this,  R.string.error_user_valid_failure, 2000);
						break;
					case 5018:
						// 5018 opens the "already exists" dialog; its button brings the rename
						// dialog back.
						showUsernameAlreadyExistDialog();
						break;
					case 1000001:
					case 1000002:
					case 1000003:
						CommonUtils.showToast(LoginActivity.this,  R.string.server_error, 2000);
						break;
					default:
						Toast.makeText(LoginActivity.this,  R.string.server_error, Toast.LENGTH_SHORT).show();
						break;
					}
					dismissProgressDialog();
				}
			}
		};
	    
	private void getModifyUserName(String newUserName) {
		Log.i(TAG, "getModifyUserName");
		try {
			ModifyUserNameHttpGetParam params = new ModifyUserNameHttpGetParam(this, newUserName);
			// ModifyUserNameResultHandler routes the outcome to
			// onReceiveListenerForModifyUserName.
			ModifyUserNameResultHandler handler = new ModifyUserNameResultHandler(this, onReceiveListenerForModifyUserName);		
			new ModifyUserNameCommitor(this, params, handler).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setProgressDialogMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}
	
	public void showProgressDialog() {
		// Skips the call when the dialog is already showing or the activity is finishing, so
		// repeated calls from chained requests are harmless.
		if (mProgressDialog != null && !mProgressDialog.isShowing()
				&& !isFinishing()) {
			mProgressDialog.show();
		}
	}
	
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			// Every result is passed to the SSO handler first, whatever its request code, so it
			// can finish Weibo authorization.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);	
		}
		switch (requestCode) {
		case REQUEST_PHONE_REGISTER:
			if (data != null) {
				// A phone number returned by registration becomes the username, and focus moves to
				// the password field.
				String username = data.getStringExtra("phone_number");
				if (!TextUtils.isEmpty(username)) {
					edtUsername.setText(username);
					edtPassword.requestFocus();
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void enterEmotion() {
		if (mUserDao != null) {
			// 取得数据库中当前用户的数据
			UserInfo user = mUserDao.selectUser(mAppGlobal.getUserId());
			if (user != null) {
				// Sex value 0 opens SplashEmotionActivity; any other value opens
				// EmotionTabActivity.
				if (user.getSex() == 0) {
					Intent intent = new Intent(this, SplashEmotionActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, EmotionTabActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}
	}
	
	public void onBegin() {
	}
	
	@Override
	public void onSuccess() {
		Log.i(TAG, "onSuccess " + isShadowUsername);
		dismissProgressDialog();
		// Saves the username typed into the login form as the last username, which findView later
		// prefills.
		mAppGlobal.saveUsername(username);
		switch (whichActivity) {
		case ACTIVITY_ASK:
			// With a shadow username nothing is sent here; the draft goes out only after the
			// rename succeeds.
			if (!isShadowUsername) {
				sendDraftQuestion();
			}
			break;

		case ACTIVITY_MY_INFO:
			Intent intent = new Intent(this, MyInfoTabActivity.class);
			// The "my info" screen receives the shadow flag as the KEY_IS_SHADOW_USERNAME extra
			// with RESULT_OK.
			intent.putExtra(KEY_IS_SHADOW_USERNAME, isShadowUsername);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case ACTIVITY_HOME:
			enterEmotion();
			break;
		default:
			// Covers whichActivity -1, the value when no origin extra is present.
			finish();
			break;
		}
	}
	
	@Override
	public void onCheckUsername(boolean isShadowUsername) {
		Log.i(TAG, "onCheckUsername");
		// Stores the flag that onSuccess and the "my info" result rely on; only the ask flow opens
		// the rename dialog at this point.
		this.isShadowUsername = isShadowUsername;
		if (isShadowUsername && whichActivity == ACTIVITY_ASK) {
			showChangeUsernameDialog();
		}
	}
	
	@Override
	public void onFail(int resultCode) {
		// The progress dialog is dismissed for every failure. Listed codes show a 2000 ms toast,
		// and unknown codes fall back to a long login_failure toast.
		dismissProgressDialog();
		switch (resultCode) {
		case 5007:
			CommonUtils.showToast(this, R.string.error_account_nonexist, 2000);
			break;
		case 5009:
			CommonUtils.showToast(this, R.string.error_password_incorrect, 2000);
			break;
		case 5025:
			// 密码验证不正确，超过次数
			CommonUtils.showToast(this, R.string.error_password_incorrect_overrun, 2000);
			break;
		case 1000001:
		case 1000002:
		case 1000003:
			CommonUtils.showToast(this,  R.string.server_error, 2000);
			break;
		default:
			Toast.makeText(this, R.string.login_failure, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
