package com.qihoo360.wenda.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.common.FileStorage;
import com.qihoo360.wenda.push.WendaPushKernel;
import com.qihoo360.wenda.response.MsgResponse;
import com.qihoo360.wenda.response.WendaMsgResponse;

import java.util.HashMap;
import java.util.Map;

public class MsgPushManager implements MsgManagerProvider, LoginListener, WendaPushKernel.PushMsgListener
{
	private static MsgPushManager instance;
	private MsgManager msgManager;
	private WendaPushKernel pushKernel;
	private Context context;
	private Map<String, String> filteredIds;
	private String userId = "";

	public static MsgPushManager getInstance(Context ctx)
	{
		if (instance == null)
		{
			synchronized (MsgPushManager.class)
			{
				if (instance == null)
				{
					instance = new MsgPushManager(ctx);
				}
			}
		}
		return instance;
	}

	private MsgPushManager(Context context)
	{
		this.filteredIds = new HashMap();
		this.msgManager = new MsgManager(context);
		this.pushKernel = new WendaPushKernel(this);
		this.context = context;
	}

	@Override
	public final MsgManager getMsgManager()
	{
		return this.msgManager;
	}

	@Override
	public final boolean onLogin(UserInfo2 userinfo)
	{
		this.userId = String.valueOf(userinfo.getUserid());
		int id = userinfo.getUserid();
		FileStorage storage = new FileStorage(this.context);
		String json = storage.readFile(id + "_msgfilter.db");
		if ((json != null) && (json.length() > 0))
		{
			Gson gson = new Gson();
			if (json.length() > 0)
			{
				this.filteredIds = ((Map)gson.fromJson(json, new MsgFilterTypeToken(this).getType()));
			}
		}
		return this.msgManager.onLogin(userinfo);
	}

	@Override
	public final boolean onLogout(int id)
	{
		saveFilter(id);
		return this.msgManager.onLogout(id);
	}

	public final boolean connect()
	{
		this.userId = ApiClient.getQid();
		boolean logged = !TextUtils.isEmpty(this.userId);
		boolean ok = false;
		if (logged)
		{
			ok = this.pushKernel.ConnectToPushServer(this.userId, "360wenda_app");
		}
		return ok;
	}

	public final boolean disconnect()
	{
		if (this.pushKernel.IsConnect())
		{
			this.pushKernel.DisConnectToServer();
		}
		return true;
	}

	private boolean saveFilter(int id)
	{
		boolean ok = false;
		Gson gson = new Gson();
		String json = gson.toJson(this.filteredIds);
		FileStorage storage = new FileStorage(this.context);
		ok = storage.writeFile(id + "_msgfilter.db", json);

		return ok;
	}

	@Override
	public void OnMessageArrived(long arg0, String jsonString)
	{
		try
		{
			MsgResponse msg = (MsgResponse)parseJson(jsonString, MsgResponse.class);
			String cacheMsgId = msg.getId();
			if (!this.filteredIds.containsKey(cacheMsgId))
			{
				this.filteredIds.put(cacheMsgId, "");
				saveFilter(Integer.parseInt(this.userId));
				if (msg.getVer().equals("1"))
				{
					MsgResponse.WendaMsgTypes type = msg.GetMsgType();
					switch (type)
					{
						case MSG_TYPE_ASK:
							WendaMsgResponse wendaMsg = (WendaMsgResponse)parseJson(jsonString,
								WendaMsgResponse.class);
							this.msgManager.handleResponse(wendaMsg);
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static <K extends MsgResponse> K parseJson(String json, Class<K> classOfT)
	{
		return (K)new Gson().fromJson(json, classOfT);
	}
}
