/*
 * Runs a string request on an AsyncTask worker thread and reports on the UI thread. onPreExecute
 * calls initialize first. doInBackground fetches the bytes and decodes them through
 * StringHttpRequest with the service's encoding, storing text or an error code in a Result.
 * onPostExecute sends that Result to dataArrival or to exceptionCaught.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncStringHttpRequest extends
		AsyncTask<Void, Integer, AsyncStringHttpRequest.Result> {
	public static final int SUCC = 1;
	public static final int ERR = 0;

	public static class Result {
		/**
		 * Starts as SUCC; a request with no body still succeeds and delivers the empty string.
		 */
		int code = SUCC;
		String data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		initialize();
	}

	@Override
	protected AsyncStringHttpRequest.Result doInBackground(Void... params) {
		final Result result = new Result();
		try {
			// Delegates to this task's getHttpService, so the subclass decides the service and its
			// encoding.
			String data = new StringHttpRequest() {
				@Override
				public IHttpRequest getHttpService() {
					return AsyncStringHttpRequest.this.getHttpService();
				}
			}.requestString();
			result.data = data;
		} catch (IOException e) {
			// Only IOException and HttpRequestException are caught here; an
			// UnsupportedEncodingException from decoding is an IOException and ends up as ERR.
			result.code = ERR;
		} catch (HttpRequestException e) {
			result.code = e.getErrorCode();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(AsyncStringHttpRequest.Result result) {
		super.onPostExecute(result);
		if (result.code == SUCC) {
			dataArrival(result.data);
		} else {
			exceptionCaught(result.code);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	protected abstract void dataArrival(String data);

	public abstract void exceptionCaught(int errorCode);

	protected void initialize() {

	}

	public abstract IHttpRequest getHttpService();

}
