/*
 * Runs one HTTP request as an AsyncTask. onPreExecute builds headers, query pairs and body on the
 * UI thread, doInBackground calls the subclass's doRequest off it, and onPostExecute hands the
 * response string to the receiver. Subclasses fill the shared headerParams and postParams and read
 * them in doRequest.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;
import com.qihoo360.wenda.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class Commitor extends AsyncTask<Void, Integer, String>{
	private final static String TAG = Commitor.class.getSimpleName();
	protected QihooHttpGetParam qihooHttpGetParam;
	/**
	 * Maps a header name such as KEY_COOKIE to the name/value pairs that make up that header.
	 */
	protected Map<String, Map<String, String>> headerParams = new HashMap<String, Map<String,String>>();
	protected List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	protected ResponseReceiver receiver;
	private Context context;
	private boolean isConnected = false;
	public AppGlobal mAppGlobal;
	public final String KEY_COOKIE="Cookie";
	public final String KEY_Q="Q";
	public final String KEY_T="T";
	public Commitor(Context c,QihooHttpGetParam param , ResponseReceiver receiver){
		context = c;
		qihooHttpGetParam = param;
		this.receiver=receiver;
		mAppGlobal  = AppGlobal.getInstance(c);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Building here rather than in the constructor reads AppGlobal values at execute time. An
		// AsyncTask executes once, so this normally runs once.
		buildRequestParams();
	}
	
	protected abstract void buildHeaderParams();
	
	protected abstract void buildPostParams();
	
	protected void buildGetParams(){
		// A null param is skipped here, but the doRequest methods shown call getNameValuePairs on
		// it without a check, so they need it non-null.
		if (null != qihooHttpGetParam){
			qihooHttpGetParam.build();
		}
	}
	
	/**
	 * Headers are put by key, so a repeated call overwrites them, but post pairs are appended
	 * again.
	 */
	public void buildRequestParams(){
		buildHeaderParams();
		buildGetParams();
		buildPostParams();
	}
	
	

	@Override
	protected String doInBackground(Void... params) {
		return doRequest();
	}
	
	protected abstract String doRequest();

	
	private boolean checkNetwork(){
		return CommonUtils.isNetworkAvailable(context);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// With a null receiver the result is dropped.
		if (null != receiver){
			receiver.receive(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
