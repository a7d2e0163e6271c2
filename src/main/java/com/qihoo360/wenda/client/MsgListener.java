package com.qihoo360.wenda.client;

public abstract interface MsgListener
{
	public abstract boolean onMessage(MsgType paramMsgType);
}
