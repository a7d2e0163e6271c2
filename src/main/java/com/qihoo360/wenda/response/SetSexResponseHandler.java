/*
 * Sex-setting reply handler. It requires the echoed req_args and stores the sex on the user row
 * found through the echoed qid.
 */
package com.qihoo360.wenda.response;

import android.content.Context;

import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.SetSexResponse;
import com.qihoo360.wenda.model.UserInfo;

/** user/setsex: the user's stored sex is updated. */
public class SetSexResponseHandler extends ResponseDispatcher<SetSexResponse> {
	public SetSexResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, SetSexResponse.class);
	}

	@Override
	protected int check(SetSexResponse response) {
		return response.getData() == null || response.getData().getReq_args() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(SetSexResponse response) {
		UserInfo user = response.getData().getReq_args();
		// DBHelper.toInt turns the echoed qid text into the user id used by UserDao.
		new UserDao(context).updateSex(user.getSex(), DBHelper.toInt(user.getQid()));
	}
}
