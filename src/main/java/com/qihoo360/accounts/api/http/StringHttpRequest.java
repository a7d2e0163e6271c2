/*
 * Runs the byte request and decodes the result with the service's encoding. A missing body, or
 * running out of memory while decoding, yields the empty string rather than null.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.UnsupportedEncodingException;

public abstract class StringHttpRequest extends BytesHttpRequest {
	private static final String TAG = "ACCOUNT.StringHttpRequest";

	public String requestString() throws HttpRequestException,
			UnsupportedEncodingException {
		byte[] data = super.request();
		String str = "";
		if (data != null) {
			try {
				// An unknown charset name throws UnsupportedEncodingException to the caller.
				str = new String(data, getHttpService().getEncoding());
			} catch (OutOfMemoryError err) {
			}
		}
		if (BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, str);
		}
		return str;
	}
}
