/*
 * Dispatches clicks from the registration form and from the already-registered dialog to
 * PhoneRegistActivity.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo360.wenda.R;

/**
 * Listener of click event of {@link PhoneRegistActivity}
 * 
 */
class PhoneRegistClickListener implements View.OnClickListener {
	final PhoneRegistActivity activity;

	PhoneRegistClickListener(PhoneRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.btn_regist:
			activity.sendVertificationCodeRequst();
			break;

		case R.id.btn_user_service_terms:
			intent = new Intent(activity, UserServiceTermActivity.class);
			activity.startActivity(intent);
			break;

		case R.id.btn_change_another_phone_number:
			// 清空当前的输入
			activity.changeAnotherPhoneNumber();
			break;

		case R.id.btn_login:
			// 隐藏提示dialog
			activity.mHasRegisteredDialog.dismiss();

			// 带着手机号码返回登录页面
			intent = new Intent();
			intent.putExtra(PhoneRegistActivity.KEY_PHONE_NUMBER, activity.phoneNumber);
			// Returns the entered number with RESULT_OK; the caller receives it only if it started
			// this screen for a result.
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
			break;

		case R.id.btn_back:
			// Closes without setting a result, so a caller waiting for one gets RESULT_CANCELED.
			activity.finish();
			break;

		default:
			break;
		}
	}

}
