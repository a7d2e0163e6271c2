/*
 * Registers a user with a GET to a fixed accounts endpoint, sending only the param object's query
 * pairs. Both build hooks are empty, and the stored Context is passed to ApiClient.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.http.ApiClient;

/**
 * 用户注册
 *
 */
public class RegisterCommitor extends UserCenterCommitor {
	
	private Context context;
	public RegisterCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
		// The Context is kept in this class because Commitor's context field is private.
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
		String url = "https://accounts.example/intf.php";
		ApiClient req = new ApiClient(url,context);
		String result = req.executeGet(null, qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
