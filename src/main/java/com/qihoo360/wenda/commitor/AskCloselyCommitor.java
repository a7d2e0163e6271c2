/*
 * Submits a follow-up question as a GET to BASE_URL plus SUB_URL_ASK with query pairs and a Cookie
 * header. The header map is filled in onPreExecute and then read by doRequest on the background
 * thread.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.http.ApiClient;

import java.util.HashMap;
import java.util.Map;

/** 追问提交*/
public class AskCloselyCommitor extends BusinessCommitor {
	public static final String SUB_URL_ASK ="ask/append";
	public AskCloselyCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
	}

	@Override
	protected void buildHeaderParams() {
		Map<String ,String> value = new HashMap<String, String>();
		value.put(KEY_Q, mAppGlobal.getQ());
		// Both values are read at task start from the shared AppGlobal instance that Commitor's
		// constructor fetched.
		value.put(KEY_T, mAppGlobal.getT());
		headerParams.put(KEY_COOKIE, value);
	}

	@Override
	protected void buildPostParams() {
		
	}

	@Override
	protected String doRequest() {
		String url = BASE_URL+SUB_URL_ASK;
		ApiClient req = new ApiClient(url);
		// headerParams carries the single Cookie entry put above.
		String result = req.executeGet(headerParams, qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
