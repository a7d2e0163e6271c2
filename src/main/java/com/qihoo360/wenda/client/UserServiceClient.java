package com.qihoo360.wenda.client;

public final class UserServiceClient extends ServiceClient<UserService>
{
	public UserServiceClient(ServiceArgs args)
	{
		super(ServiceAction.WENDA_SERVICE_ACT_USER);
	}
}
