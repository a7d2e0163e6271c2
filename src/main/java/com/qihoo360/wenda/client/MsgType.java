package com.qihoo360.wenda.client;

import android.content.Intent;

public enum MsgType
{
	MSG_TYPE_UNKNOWN("0", ""),

	MSG_TYPE_NEW_ANS("1", "新回答"),

	MSG_TYPE_MSG_ADD_ASK("2", "补充提问"),

	_TYPE_APPENED_ASK("3", "追问"),

	MSG_TYPE_APPENED_ANS("4", "追答"),

	MSG_TYPE_INVITE_EVALUATE("7", "邀评"),

	MSG_TYPE_THANS("8", "感谢"),

	MSG_TYPE_ADOPT("9", "采纳"),

	MSG_TYPE_UPDATA_READED("127", "问题已读"),

	MSG_TYPE_UPDATA_ASK_DELETE("13", "问题被删除"),

	MSG_TYPE_UPDATA_ANSWER_DELETE("14", "答案被删除");

	private String code = "-1";
	private String label = "";

	private static final String INTENT_EXTRA_KEY = MsgType.class.getName();

	private MsgType(String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public final String getCode()
	{
		return this.code;
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final boolean matchesCode(String code)
	{
		return code.equalsIgnoreCase(this.code);
	}

	public final void putInto(Intent out)
	{
		out.putExtra(INTENT_EXTRA_KEY, ordinal());
	}

	public static MsgType fromIntent(Intent in)
	{
		if (!in.hasExtra(INTENT_EXTRA_KEY))
		{
			throw new IllegalStateException();
		}
		int value = in.getIntExtra(INTENT_EXTRA_KEY, 0);
		MsgType[] all = values();
		if (value < 0 || value >= all.length)
		{
			return MSG_TYPE_UNKNOWN;
		}
		return all[value];
	}

	public static MsgType fromCode(String code)
	{
		for (MsgType v : values())
		{
			if (code.equalsIgnoreCase(v.code))
			{
				return v;
			}
		}
		return MSG_TYPE_UNKNOWN;
	}
}
