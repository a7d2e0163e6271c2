package com.qihoo360.wenda.client;

public abstract interface RequestResultListener
{
	public abstract void onSuccess(String paramString1, String paramString2);

	public abstract void onError(String paramString, ErrorCode paramErrorCode);
}
