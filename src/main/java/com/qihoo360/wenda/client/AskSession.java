package com.qihoo360.wenda.client;

import com.qihoo360.wenda.response.WendaMsgResponse;

import java.util.HashMap;
import java.util.Map;

public class AskSession
{
	// not stored with the session: it points back at the manager and its context
	final transient MsgManager manager;
	public String askId;
	public String askTitle;
	public String askerUsername;
	public String askerUserImg;
	public String askerImageFlag;
	public String askerUserId;
	public boolean emotionCate;
	public AnswerSummary summary;
	private Map<String, AnswerSummary> answers;

	public AskSession(MsgManager manager)
	{
		this.manager = manager;
		this.answers = new HashMap();
		this.summary = new AnswerSummary(manager);
	}

	public boolean clearAnswers()
	{
		this.answers.clear();
		return true;
	}

	public AnswerSummary getAnswer(String answerId)
	{
		return !this.answers.containsKey(answerId) ? null : (AnswerSummary)this.answers.get(answerId);
	}

	public long removeAnswer(String answerId)
	{
		long count = 0L;
		if ((answerId != null) && (answerId.length() > 0))
		{
			AnswerSummary answer = getAnswer(answerId);
			if (answer != null)
			{
				count += answer.getMsgCount();
				this.answers.remove(answerId);
			}
		}
		else
		{
			count = getTotalCount();
			this.answers.clear();
		}
		return count;
	}

	public long updateFromResponse(WendaMsgResponse response, boolean isNewSession)
	{
		if (isNewSession)
		{
			this.askerUserId = response.getMsg().getAsker_userid();
			this.askId = response.getMsg().getAsk_id();
			this.askerUsername = response.getMsg().getAsker_username();
			this.askerUserImg = response.getMsg().getAsker_userimg();
			this.askerImageFlag = response.getMsg().getAsker_image_flag();
			this.askTitle = response.getMsg().getAsk_title();
			this.emotionCate = response.getMsg().isIs_emotion_cate();

			long createTm = Long.valueOf(response.getMsg().getAsk_create_time()).longValue();
		}

		String answerId = response.getMsg().getAnswer_id();
		AnswerSummary answer = getAnswer(answerId);
		if (answer == null)
		{
			answer = new AnswerSummary(this.manager);
			answer.answerId = answerId;
			this.answers.put(answerId, answer);
		}
		this.summary.answerId = answer.answerId;
		this.summary.msgCount = (answer.msgCount = answer.msgCount + Long.parseLong(response.getMsg().getMsg_count()));
		this.summary.lastMsgType = (answer.lastMsgType = response.getMsg().getLast_msgtype());
		this.summary.lastMsgContent = (answer.lastMsgContent = response.getMsg().getLast_msgcontent());
		this.summary.lastMsgTime = (answer.lastMsgTime = Long.parseLong(response.getMsg().getLast_msgtime()));

		return answer.msgCount;
	}

	public long getTotalCount()
	{
		long count = 0L;

		for (String answerId : this.answers.keySet())
		{
			count += ((AnswerSummary)this.answers.get(answerId)).getMsgCount();
		}
		return count;
	}

	public long getLastMsgTime()
	{
		return this.summary.lastMsgTime;
	}

	public String getLastMsgType()
	{
		return this.summary.getLastMsgType();
	}

	public boolean isEmotionCate()
	{
		return this.emotionCate;
	}

	public int getAnswerCount()
	{
		return this.answers.size();
	}

	public AnswerSummary getSummary()
	{
		return this.summary;
	}

	public String getAskerUserImg()
	{
		return this.askerUserImg;
	}

	public String getAskerImageFlag()
	{
		return this.askerImageFlag;
	}

	public String getAskId()
	{
		return this.askId;
	}

	public String getAskTitle()
	{
		return this.askTitle;
	}

	public String getAskerUsername()
	{
		return this.askerUsername;
	}

	public String getAskerUserId()
	{
		return this.askerUserId;
	}
}
