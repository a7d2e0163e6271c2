package com.qihoo360.wenda.client;

public class AnswerSummary
{
	public String answerId;
	public long msgCount;
	public long lastMsgTime;
	public String lastMsgType;
	public String lastMsgContent;

	public AnswerSummary(MsgManager msgManager)
	{
	}

	public String getLastMsgContent()
	{
		return this.lastMsgContent;
	}

	public String getAnswerId()
	{
		return this.answerId;
	}

	public long getMsgCount()
	{
		return this.msgCount;
	}

	public long getLastMsgTime()
	{
		return this.lastMsgTime;
	}

	public String getLastMsgType()
	{
		return this.lastMsgType;
	}
}
