package com.qihoo360.wenda.client;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class SessionMapTypeToken extends TypeToken<Map<String, AskSession>>
{
	SessionMapTypeToken(MsgManager msgManager)
	{
	}
}
