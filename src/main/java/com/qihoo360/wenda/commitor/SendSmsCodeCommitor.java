/*
 * Asks the user-centre endpoint to send an SMS verification code, using a plain GET. No headers or
 * POST body are built; the query string comes from the parameter object alone.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.common.http.ApiClient;

/**
 * 发送短信验证码
 */
public class SendSmsCodeCommitor extends UserCenterCommitor {
	/**
	 * Kept because this request's ApiClient is built with the context, unlike the business
	 * commitors.
	 */
	private Context context;
	public SendSmsCodeCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
		this.context = c;
	}

	@Override
	protected void buildHeaderParams() {
	}

	@Override
	protected void buildPostParams() {
	}

	@Override
	protected String doRequest() {
		// Targets the user-centre URL rather than BASE_URL plus a sub path.
		ApiClient req = new ApiClient(URL, context);
		return req.executeGet(null, qihooHttpGetParam.getNameValuePairs());
	}
}
