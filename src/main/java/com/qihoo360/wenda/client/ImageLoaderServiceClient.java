package com.qihoo360.wenda.client;

public final class ImageLoaderServiceClient extends ServiceClient<ImageProvider>
{
	public ImageLoaderServiceClient(ServiceArgs args)
	{
		super(ServiceAction.WENDA_SERVICE_ACT_IMAGELOADER);
	}
}
