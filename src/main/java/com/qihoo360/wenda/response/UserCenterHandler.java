/*
 * Handler for user-centre replies. errorCode reads errno, which falls back to req_err, and check
 * always passes, so every successful reply reaches save. save stores the user, logs it in, then
 * notifies listeners, so listeners already find the user logged in. A null conversion or a null
 * appGlobal, as with a null context, makes save do nothing.
 */
package com.qihoo360.wenda.response;

import android.content.Context;

import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.UserConvert;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.model.usercenter.UserCenterResponse;

/**
 * Handler of the user-centre (intf.php) replies: errno is the error code; a reply that carries a
 * user (login, register, bind) makes it the logged-in user and tells AccountListener's callbacks.
 * Its Q/T cookies were already saved by ApiClient.
 */
public class UserCenterHandler extends ResponseDispatcher<UserCenterResponse> {

	public UserCenterHandler(Context context, ResponseListener listener) {
		super(context, listener, UserCenterResponse.class);
	}

	@Override
	protected int errorCode(UserCenterResponse response) {
		return response.getErrno();
	}

	@Override
	protected int check(UserCenterResponse response) {
		return 0;
	}

	@Override
	protected void save(UserCenterResponse response) {
		UserInfo user = UserConvert.convert(response.getUser());
		if (user != null && appGlobal != null) {
			new UserDao(context).synchUser(user);
			// The login id is qid converted with DBHelper.toInt, the same id userId later returns.
			appGlobal.login(DBHelper.toInt(user.getQid()), user.getUserName());
			AccountListener.notifyLogin(context);
		}
	}
}
