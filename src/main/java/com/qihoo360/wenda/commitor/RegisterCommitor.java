package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.http.HttpRequest;

/**
 * 用户注册
 *
 */
public class RegisterCommitor extends UserCenterCommitor {
	
	private Context context;
	public RegisterCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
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
		String url = "https://accounts.example/intf.php";
		HttpRequest req = new HttpRequest(url,context);
		String result = req.execute(qihooHttpGetParam.getNameValuePairs());
		return result;
	}
}
