/*
 * Stores the helper count from the user-count reply. check rejects a reply without data, so
 * getCount in save cannot fail on null. The handler needs a non-null context, because save writes
 * to appGlobal.
 */
package com.qihoo360.wenda.listener;

import android.content.Context;

import com.qihoo360.wenda.model.UserCountResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** user/usercount: the helper count goes to AppGlobal. */
public class UserCountListener extends ResponseDispatcher<UserCountResponse> {
	public UserCountListener(Context context, ResponseListener listener) {
		super(context, listener, UserCountResponse.class);
	}

	@Override
	protected int check(UserCountResponse response) {
		return response.getData() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(UserCountResponse response) {
		appGlobal.setUserCount(response.getData().getCount());
	}
}
