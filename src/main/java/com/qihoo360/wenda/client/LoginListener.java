package com.qihoo360.wenda.client;

public abstract interface LoginListener
{
	public abstract boolean onLogin(UserInfo2 paramUserInfo);

	public abstract boolean onLogout(int paramInt);
}
