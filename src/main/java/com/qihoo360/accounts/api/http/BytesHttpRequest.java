/*
 * Runs a service synchronously and returns whatever bytes its receiver stored in response during
 * execute.
 */
package com.qihoo360.accounts.api.http;

public abstract class BytesHttpRequest {
	private IHttpRequest httpService;
	byte[] response = null;

	public byte[] request() throws HttpRequestException {
		httpService = getHttpService();
		IHttpResponseReceiver responseReceiver = new BytesHttpResponseReceiver(this);
		httpService.setReceiver(responseReceiver);
		httpService.execute();
		// Stays null if the receiver stored nothing, for example when reading ran out of memory.
		return response;
	}

	public abstract IHttpRequest getHttpService();

}
