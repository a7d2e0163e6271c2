package com.qihoo360.wenda.client;

public enum ServiceAction
{
	WENDA_SERVICE_ACT_HTTP("wenda.service.action.httpreq"), WENDA_SERVICE_ACT_USER(
		"wenda.service.action.user"), WENDA_SERVICE_ACT_IMAGELOADER("wenda.service.action.imageloader");

	private String action;

	ServiceAction(String action)
	{
		this.action = action;
	}

	public final String getAction()
	{
		return this.action;
	}

	public static ServiceAction fromAction(String action)
	{
		ServiceAction[] values;
		int i = (values = values()).length;
		for (int j = 0; j < i; j++)
		{
			ServiceAction one = values[j];
			if (action.equalsIgnoreCase(one.action))
			{
				return one;
			}
		}
		return null;
	}
}
