/*
 * Changes the user name with a GET to a fixed accounts endpoint, sending query pairs and a Cookie
 * header built from the session values. It is the only accounts request shown that sends the
 * cookie, which is built in onPreExecute before doRequest reads it.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.http.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserNameCommitor extends UserCenterCommitor {
	private Context context;
	public ModifyUserNameCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
		this.context = c;
	}

	@Override
	protected void buildHeaderParams() {
		Map<String ,String> value = new HashMap<String, String>();
		value.put(KEY_Q, mAppGlobal.getQ());
		// The values come from the AppGlobal instance shared through Commitor.
		value.put(KEY_T, mAppGlobal.getT());
		headerParams.put(KEY_COOKIE, value);
	}

	@Override
	protected void buildPostParams() {
		
	}

	@Override
	protected String doRequest() {
		String url = "https://accounts.example/intf.php";
		ApiClient req = new ApiClient(url,context);
		// headerParams is passed here, unlike the other accounts requests, which send null.
		String result = req.executeGet(headerParams, qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
