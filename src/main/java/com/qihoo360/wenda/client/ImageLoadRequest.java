package com.qihoo360.wenda.client;

public final class ImageLoadRequest
{
	public int width;
	public int height;
	public String url;
	public String fileName;
	public String cacheKey;
	public ImageLoadCallback callback;

	public ImageLoadRequest(ClientOptions options)
	{
	}
}
