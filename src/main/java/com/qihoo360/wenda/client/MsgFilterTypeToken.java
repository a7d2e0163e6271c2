package com.qihoo360.wenda.client;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class MsgFilterTypeToken extends TypeToken<Map<String, String>>
{
	MsgFilterTypeToken(MsgPushManager pushManager)
	{
	}
}
