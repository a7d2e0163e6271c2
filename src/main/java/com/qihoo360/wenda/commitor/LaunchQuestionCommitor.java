/*
 * Posts a new question. The query pairs go on the URL, a Cookie header comes from the session
 * values, and the image at filePath is sent base64-encoded in the body under KEY_IMAGE. Header and
 * body are built in onPreExecute, then executePost sends all three in the background.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.common.BitmapHelper;
import com.qihoo360.wenda.common.http.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/** 
 * 提问
 */
public class LaunchQuestionCommitor extends BusinessCommitor{
	public static final String SUB_URL_ASK ="ask/add";
	public static final String KEY_IMAGE="img";
	private BitmapHelper mImageAccess;
	
	public LaunchQuestionCommitor(Context c, QihooHttpGetParam param,String filePath, ResponseReceiver receiver) {
		super(c, param, receiver);
		// Only the path is kept here; the image is read when buildPostParams runs.
		mImageAccess = new BitmapHelper(filePath);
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
	    // This runs from onPreExecute, so the image is encoded on the UI thread before the
	    // background request starts.
	    postParams.add(new BasicNameValuePair(KEY_IMAGE, mImageAccess.toBase64()));
	}

	@Override
	protected String doRequest() {
		String url = BASE_URL+SUB_URL_ASK;
		ApiClient req = new ApiClient(url);
		// This is the only request shown that uses executePost, so postParams is sent only here.
		String result = req.executePost(headerParams, qihooHttpGetParam.getNameValuePairs(), postParams);
		return result;
	}
}
