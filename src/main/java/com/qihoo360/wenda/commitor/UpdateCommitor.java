/*
 * Checks for an app update through the business API's misc/update path, as a GET built from the
 * parameter object's name-value pairs. The header and POST hooks are empty because everything goes
 * in the query string.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.common.http.ApiClient;

/**
 * 检查更新
 */
public class UpdateCommitor extends BusinessCommitor {
	public static final String SUB_URL = "misc/update";
	public UpdateCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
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
		// The full address is the business base URL followed by SUB_URL. The reply text is
		// returned unchanged.
		ApiClient req = new ApiClient(BASE_URL + SUB_URL);
		return req.executeGet(null, qihooHttpGetParam.getNameValuePairs());
	}
}
