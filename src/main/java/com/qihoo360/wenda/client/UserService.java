package com.qihoo360.wenda.client;

public abstract interface UserService extends LoginListener
{
	public abstract UserInfo2 getUserInfo();

	public abstract boolean isLoggedIn();

	public abstract boolean isReady();

	public abstract MsgManagerProvider getMsgManagerProvider();
}
