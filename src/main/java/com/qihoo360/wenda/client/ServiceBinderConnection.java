package com.qihoo360.wenda.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceBinderConnection implements ServiceConnection
{
	private ServiceClient client;

	ServiceBinderConnection(ServiceClient client)
	{
		this.client = client;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.client.service = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		try
		{
			this.client.service = service;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
