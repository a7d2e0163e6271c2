/*
 * Specialist reply handler. check requires data.
 */
package com.qihoo360.wenda.response;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.model.UserInfo;

/** user/specialist: the expert is stored as a user (type 8). */
public class SpecialistResponseHandler extends ResponseDispatcher<SpecialistResponse> {
	public SpecialistResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, SpecialistResponse.class);
	}

	@Override
	protected int check(SpecialistResponse response) {
		return response.getData() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(SpecialistResponse response) {
		Gson gson = new Gson();
		// The JSON round trip copies fields whose names match from UserForBusiness into UserInfo;
		// other fields are dropped or left at their defaults.
		new UserDao(context).synchUser(gson.fromJson(gson.toJson(response.getData()), UserInfo.class));
	}
}
