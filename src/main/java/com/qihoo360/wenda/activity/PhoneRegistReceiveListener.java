/*
 * Turns the SMS-code response into UI. Basic-check failures map error codes to messages or to the
 * already-registered dialog. Option-check failures show a generic server error. A completed save
 * moves on to the verification screen.
 */
package com.qihoo360.wenda.activity;

import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;

/**
 * Listener of event of receive phone regist result of {@link PhoneRegistActivity}
 * 
 */
class PhoneRegistReceiveListener implements ResponseListener {

	final PhoneRegistActivity activity;

	PhoneRegistReceiveListener(PhoneRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBasicValid(boolean isSuccess, int errorCode,
			BaseResponse errorReason) {
		if (!isSuccess) {
			// Each listed code shows its own message through CommonUtils.showToast; code 1106
			// instead opens the dialog offering another number or login.
			switch (errorCode) {
			// 账号相关错误码
			case 1105:
				// 当前账号不存在
				CommonUtils.showToast(activity,
						R.string.error_phone_number_nonexist, 2000);
				break;

			case 1106:
				// 当前账户已经被使用
				activity.showHasRegisteredDialog();
				break;

			// 验证相关错误码
			case 1400:
				CommonUtils.showToast(activity,
						R.string.error_send_sms_illegal, 2000);
				break;

			case 1401:
				CommonUtils.showToast(activity,
						R.string.error_send_interval_too_short, 2000);
				break;

			case 1402:
				CommonUtils.showToast(activity,
						R.string.error_count_of_sms_overrun, 2000);
				break;

			case 1403:
				CommonUtils.showToast(activity,
						R.string.error_count_of_sms_overrun_for_terminal, 2000);
				break;

			case 1450:
				CommonUtils.showToast(activity,
						R.string.error_ip_forbidden, 2000);
				break;

			case 1451:
				CommonUtils.showToast(activity,
						R.string.error_phone_number_forbidden, 2000);
				break;

			case 1353:// 手机验证码验证过多
				CommonUtils.showToast(activity,
						R.string.error_verification_code_overrun, 2000);
				break;

			// 服务器错误
			case 1000001:
			// The three server codes share one message; any unlisted code falls through to a plain
			// short Toast with the same text.
			case 1000002:
			case 1000003:
				CommonUtils.showToast(activity, R.string.server_error, 2000);
				break;

			default:
				Toast.makeText(activity, R.string.server_error,
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Runs after every branch, including 1106, so the progress dialog does not stay up
			// after a basic-check failure.
			activity.dismissProgressDialog();
		}
	}

	@Override
	public void onOptionValid(boolean isSuccess, int errorCode,
			BaseResponse errorReason) {
		if (!isSuccess) {
			Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onSaveComplete() {
		// The progress dialog is closed before the verification screen starts.
		activity.dismissProgressDialog();

		// 跳转到验证码输入页面
		activity.redirect();
	}
}
