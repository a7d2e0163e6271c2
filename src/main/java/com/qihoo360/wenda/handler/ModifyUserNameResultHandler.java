/*
 * Applies a successful rename from the user centre. The new name is written both to the local user
 * row and to AppGlobal's current username.
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.model.usercenter.UserCenterResponse;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.UserCenterHandler;

/** UserIntf.modifyUserName: the user's new name goes to UserDao and AppGlobal. */
public class ModifyUserNameResultHandler extends UserCenterHandler {
	public ModifyUserNameResultHandler(Context context, ResponseListener listener) {
		super(context, listener);
	}

	@Override
	protected void save(UserCenterResponse response) {
		// A reply without a user leaves both stores unchanged.
		if (response.getUser() != null) {
			String name = response.getUser().getUsername();
			new UserDao(context).updateUsername(name, userId());
			// Only the current name changes; the login form's remembered name is left as it was.
			appGlobal.setUsername(name);
		}
	}
}
