package com.qihoo360.wenda.client;

public abstract interface HttpCallback
{
	public abstract boolean execute(HttpRequest paramHttpRequest, RequestResultListener paramRequestResultListener);

	public abstract boolean executeAsync(HttpRequest paramHttpRequest, RequestResultListener paramRequestResultListener);
}
