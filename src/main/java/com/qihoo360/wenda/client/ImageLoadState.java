package com.qihoo360.wenda.client;

public enum ImageLoadState
{
	STATE_UNLOADED, STATE_DOWNNING, STATE_LOADED_SUCESS, STATE_LOADED_FAILED;

	private ImageLoadState()
	{
	}
}
