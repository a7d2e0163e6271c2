/*
 * Fetches one question's details as a GET to BASE_URL plus SUB_URL_DETAIL. Only the param object's
 * query pairs are sent, because both build hooks are empty.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.http.ApiClient;

/** 获取问题详细 接口*/
public class QuestionDetailCommitor extends BusinessCommitor {
	public static final String SUB_URL_DETAIL ="ask/get";
	public QuestionDetailCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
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
		// This class uses SUB_URL_DETAIL, not the SUB_URL_ASK name the other classes use.
		String url = BASE_URL+SUB_URL_DETAIL;
		ApiClient req = new ApiClient(url);
		String result = req.executeGet(null, qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
