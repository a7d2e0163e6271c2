package com.qihoo360.wenda.client;

import java.util.List;

import org.apache.http.NameValuePair;

public final class HttpRequest
{
	public boolean isPost;
	public String url;
	public List<NameValuePair> postParams;
	public List<NameValuePair> params;
	public String tag;

	public HttpRequest(ClientOptions options)
	{
	}
}
