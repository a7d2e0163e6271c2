/*
 * Drains a response entity into a byte array and stores it on the owning BytesHttpRequest, which
 * returns it once execute finishes. It reads in 1024-byte chunks until read returns -1. An
 * OutOfMemoryError leaves the request's response unchanged.
 */
package com.qihoo360.accounts.api.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

class BytesHttpResponseReceiver implements IHttpResponseReceiver {
	final BytesHttpRequest request;

	BytesHttpResponseReceiver(BytesHttpRequest request) {
		this.request = request;
	}

	@Override
	public void onReceive(HttpEntity paramHttpEntity) throws IOException {
		InputStream is = null;
		is = paramHttpEntity.getContent();
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		try {
			// A 2500-byte body, for example, takes reads of 1024, 1024 and 452 bytes before -1
			// ends the loop.
			for (int length = -1; (length = is.read(b)) != -1;) {
				bos.write(b, 0, length);
			}
			data = bos.toByteArray();
			request.response = data;
		} catch (OutOfMemoryError err) {
		}
	}
}
