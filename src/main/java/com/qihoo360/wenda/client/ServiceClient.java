package com.qihoo360.wenda.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qihoo360.wenda.service.WendaKernel;

public class ServiceClient<T>
{
	private ServiceConnection connection = new ServiceBinderConnection(this);

	T service = null;
	private String action = "";

	public ServiceClient(ServiceAction action)
	{
		this.action = action.getAction();
	}

	public final T getService()
	{
		return (T)this.service;
	}

	public final boolean bind(Context ctx)
	{
		if (ctx == null)
			return false;
		boolean ok = true;
		if (this.service == null)
		{
			Intent intent = new Intent(ctx, WendaKernel.class);
			intent.setAction(this.action);
			ok = ctx.bindService(intent, this.connection, 1);
		}
		return ok;
	}
}
