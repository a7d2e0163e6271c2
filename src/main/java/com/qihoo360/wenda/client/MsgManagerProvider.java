package com.qihoo360.wenda.client;

public abstract interface MsgManagerProvider
{
	public abstract MsgManager getMsgManager();
}
