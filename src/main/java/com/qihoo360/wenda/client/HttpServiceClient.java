package com.qihoo360.wenda.client;

public final class HttpServiceClient extends ServiceClient<HttpCallback>
{
	public HttpServiceClient(ServiceArgs args)
	{
		super(ServiceAction.WENDA_SERVICE_ACT_HTTP);
	}
}
