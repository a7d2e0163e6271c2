package com.qihoo360.wenda.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class MsgReceiverRegistry
{
	public MsgListener listener = null;
	private BroadcastReceiver receiver = new MsgBroadcastReceiver(this);

	public MsgReceiverRegistry(ClientOptions options)
	{
	}

	public final void register(Context ctx, MsgListener listener)
	{
		this.listener = listener;
		IntentFilter filter = new IntentFilter("com.qihoo.wenda.msg.wendamsg.bc");
		ctx.registerReceiver(this.receiver, filter);
	}

	public final void unregister(Context ctx)
	{
		ctx.unregisterReceiver(this.receiver);
	}
}
