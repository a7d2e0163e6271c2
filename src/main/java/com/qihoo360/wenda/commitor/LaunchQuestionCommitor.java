package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.util.ImageLoader;
import com.qihoo360.wenda.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/** 
 * 提问
 */
public class LaunchQuestionCommitor extends BusinessCommitor{
	public static final String SUB_URL_ASK ="ask/add";
	public static final String KEY_IMAGE="img";
	private ImageLoader mImageAccess;
	
	public LaunchQuestionCommitor(Context c, QihooHttpGetParam param,String filePath, ResponseReceiver receiver) {
		super(c, param, receiver);
		mImageAccess = new ImageLoader(filePath);
	}

	@Override
	protected void buildHeaderParams() {
		Map<String ,String> cookie = new HashMap<String, String>();
		cookie.put(KEY_Q, mAppGlobal.getQ());
		cookie.put(KEY_T, mAppGlobal.getT());
		headerParams.put(KEY_COOKIE, cookie);
	}

	@Override
	protected void buildPostParams() {
	    postParams.add(new BasicNameValuePair(KEY_IMAGE, mImageAccess.getImageData()));
	}

	@Override
	protected String doRequest() {
		String url = BASE_URL+SUB_URL_ASK;
		HttpRequest req = new HttpRequest(url);
		String result = req.execute(headerParams,qihooHttpGetParam.getNameValuePairs(),postParams);
		return result;
	}
}
