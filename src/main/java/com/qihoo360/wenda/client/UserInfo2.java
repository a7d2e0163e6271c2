package com.qihoo360.wenda.client;

public abstract interface UserInfo2
{
	public abstract int getUserid();

	public abstract String getAccount();

	public abstract String getUserName();

	public abstract String getNickName();

	public abstract String getUserImgUrl();

	public abstract String getImgFlag();

	public abstract String getEmail();

	public abstract String getCookie_Q();

	public abstract String getCookie_T();
}
