package com.qihoo360.wenda.client;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.qihoo360.wenda.common.FileStorage;
import com.qihoo360.wenda.response.WendaMsgResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgManager implements LoginListener
{
	Context context;
	int userId = 0;
	private Map<String, AskSession> sessions;

	public MsgManager(Context context)
	{
		this.sessions = new HashMap();
		this.context = context;
	}

	@Override
	public boolean onLogin(UserInfo2 userinfo)
	{
		this.userId = userinfo.getUserid();

		return loadSessions(this.userId);
	}

	@Override
	public boolean onLogout(int id)
	{
		this.userId = 0;

		boolean ok = saveSessions(id);
		for (String askId : this.sessions.keySet())
		{
			AskSession session = (AskSession)this.sessions.get(askId);
			if (session != null)
			{
				session.clearAnswers();
			}
		}
		this.sessions.clear();
		return ok;
	}

	public AskSession getSession(String askId)
	{
		return !this.sessions.containsKey(askId) ? null : (AskSession)this.sessions.get(askId);
	}

	public boolean markAnswerRead(String askId, String answerId)
	{
		AskSession session = getSession(askId);
		if ((session != null) && (session.removeAnswer(answerId) > 0L))
		{
			sendMsgBroadcast(askId, answerId, MsgType.MSG_TYPE_UPDATA_READED);
		}
		return true;
	}

	public boolean deleteAsk(String askId)
	{
		AskSession session = getSession(askId);
		if (session != null)
		{
			session.clearAnswers();
			this.sessions.remove(askId);
			sendMsgBroadcast(askId, "", MsgType.MSG_TYPE_UPDATA_ASK_DELETE);
		}
		return true;
	}

	public AnswerSummary getAnswerSummary(String askId, String answerId)
	{
		AskSession session = getSession(askId);

		return session == null ? null : session.getAnswer(answerId);
	}

	public boolean saveSessions(int id)
	{
		Gson gson = new Gson();
		String json = gson.toJson(this.sessions);
		String name = buildCacheKey(id);

		return new FileStorage(this.context).writeFile(name, json);
	}

	public boolean loadSessions(int id)
	{
		boolean ok = false;
		String name = buildCacheKey(id);
		String json = new FileStorage(this.context).readFile(name);
		if ((json != null) && (json.length() > 0))
		{
			Gson gson = new Gson();
			if (json.length() > 0)
			{
				this.sessions = ((Map)gson.fromJson(json, new SessionMapTypeToken(this).getType()));
				ok = true;
			}
		}
		return ok;
	}

	private static String buildCacheKey(int id)
	{
		return id + "_wdmsg.dz";
	}

	private boolean sendMsgBroadcast(String askId, String answerId, MsgType type)
	{
		saveSessions(this.userId);
		new MsgReceiverRegistry(new ClientOptions());
		Context ctx = this.context;

		Intent intent = new Intent("com.qihoo.wenda.msg.wendamsg.bc");
		intent.putExtra("askid", askId);
		intent.putExtra("answerid", answerId);
		type.putInto(intent);

		ctx.sendBroadcast(intent);
		return true;
	}

	public boolean handleResponse(WendaMsgResponse response)
	{
		boolean handled = false;
		if (response != null)
		{
			String askId = response.getMsg().getAsk_id();
			String answerId = response.getMsg().getAnswer_id();
			String type = response.getMsg().getLast_msgtype();
			if (MsgType.MSG_TYPE_UPDATA_ASK_DELETE.matchesCode(type))
			{
				handled = deleteAsk(askId);
			}
			else if (MsgType.MSG_TYPE_UPDATA_READED.matchesCode(type))
			{
				handled = markAnswerRead(askId, answerId);
			}
			else if (MsgType.MSG_TYPE_UPDATA_ANSWER_DELETE.matchesCode(type))
			{
				handled = markAnswerRead(askId, answerId);
			}
			else
			{
				handled = true;
				boolean isNewSession = false;

				AskSession session = getSession(askId);
				if (session == null)
				{
					session = new AskSession(this);
					this.sessions.put(askId, session);
					isNewSession = true;
				}
				MsgType msgType = MsgType.fromCode(response.getMsg().getLast_msgtype());
				long count = session.updateFromResponse(response, isNewSession);
				if ((isNewSession) || (count > 0L))
				{
					sendMsgBroadcast(askId, answerId, msgType);
				}
			}
		}
		return handled;
	}

	public List<AskSession> getSortedSessions()
	{
		List<AskSession> sortedSessions = new ArrayList();
		for (String askId : this.sessions.keySet())
		{
			AskSession session = (AskSession)this.sessions.get(askId);
			if (session != null)
			{
				int index = 0;

				// newest last message first
				for (index = 0; index < sortedSessions.size(); index++)
				{
					if (session.getLastMsgTime() >= ((AskSession)sortedSessions.get(index)).getLastMsgTime())
					{
						break;
					}
				}
				sortedSessions.add(index, session);
			}
		}
		return sortedSessions;
	}

	public long getTotalCount()
	{
		int counts = 0;
		for (String askId : this.sessions.keySet())
		{
			AskSession session = (AskSession)this.sessions.get(askId);
			if (session != null)
			{
				counts = (int)(counts + session.getTotalCount());
			}
		}
		return counts;
	}
}
