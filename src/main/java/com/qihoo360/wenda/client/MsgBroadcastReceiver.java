package com.qihoo360.wenda.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MsgBroadcastReceiver extends BroadcastReceiver
{
	private MsgReceiverRegistry owner;

	MsgBroadcastReceiver(MsgReceiverRegistry owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.qihoo.wenda.msg.wendamsg.bc"))
		{
			String askid = intent.getStringExtra("askid");
			String answerid = intent.getStringExtra("answerid");
			MsgType type;
			try
			{
				type = MsgType.fromIntent(intent);
			}
			catch (IllegalStateException e)
			{
				return;
			}
			if (this.owner.listener != null)
			{
				this.owner.listener.onMessage(type);
			}
		}
	}
}
