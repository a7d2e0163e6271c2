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
	/** Files to upload as name/path pairs, sent as a multipart POST. */
	public List<NameValuePair> files;
	/** False sends the request without the logged-in user's cookies. */
	public boolean needAuth = true;

	public HttpRequest(ClientOptions options)
	{
	}
}
