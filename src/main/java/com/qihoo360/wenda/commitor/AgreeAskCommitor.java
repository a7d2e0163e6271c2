/*
 * Sends an agreement with a question as a GET to BASE_URL plus SUB_URL_ASK, using only the query
 * pairs from the param object. Both build hooks are empty, so the request carries no headers and
 * no body.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.http.ApiClient;

/** 赞同一个问题*/
public class AgreeAskCommitor extends BusinessCommitor {
	public static final String SUB_URL_ASK ="ask/agreeask";
	public AgreeAskCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
	}

	@Override
	protected void buildHeaderParams() {
		
	}

	@Override
	protected void buildPostParams() {
		
	}

	@Override
	protected String doRequest() {
		String url = BASE_URL+SUB_URL_ASK;
		ApiClient req = new ApiClient(url);
		// Null is passed for the headers because buildHeaderParams adds no cookie here.
		String result = req.executeGet(null, qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
