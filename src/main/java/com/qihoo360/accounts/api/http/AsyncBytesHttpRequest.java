/*
 * Runs a byte request on an AsyncTask worker thread and reports the outcome on the UI thread.
 * onPreExecute calls the initialize hook first. doInBackground then makes the blocking request
 * against the subclass's service and records either the bytes or an error code in a Result.
 * onPostExecute sends that Result to dataArrival or to exceptionCaught.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

public abstract class AsyncBytesHttpRequest extends
		AsyncTask<Void, Integer, AsyncBytesHttpRequest.Result> {
	public static final int SUCC = 1;
	public static final int ERR = 0;

	public static class Result {
		/**
		 * Starts as SUCC, so only a caught exception changes it; a success whose body is null
		 * still reaches dataArrival with null.
		 */
		int code = SUCC;
		byte[] data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		initialize();
	}

	@Override
	protected AsyncBytesHttpRequest.Result doInBackground(Void... params) {
		AsyncBytesHttpRequest.Result result = new AsyncBytesHttpRequest.Result();
		try {
			// The anonymous request delegates to this task's getHttpService, so the subclass
			// supplies the configured service.
			byte[] data = new BytesHttpRequest() {
				@Override
				public IHttpRequest getHttpService() {
					return AsyncBytesHttpRequest.this.getHttpService();
				}
			}.request();
			result.data = data;
		} catch (HttpRequestException e) {
			// The exception's own error code is passed through unchanged to exceptionCaught.
			result.code = e.getErrorCode();
		} catch (Exception e) {
			// Any other exception, runtime ones included, becomes ERR so the task still completes
			// and onPostExecute runs.
			result.code = ERR;
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(AsyncBytesHttpRequest.Result result) {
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

	protected abstract void dataArrival(byte[] data);

	public abstract void exceptionCaught(int errorCode);

	protected void initialize() {

	}

	public abstract IHttpRequest getHttpService();

}
