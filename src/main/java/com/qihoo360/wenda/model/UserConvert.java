/*
 * Maps a user-center user to a new UserInfo, copying qid, username, head picture and flag, login
 * email and nickname; null input returns null.
 */
package com.qihoo360.wenda.model;

import com.qihoo360.wenda.model.usercenter.UserForUserCenter;

public class UserConvert {

	public static final UserInfo convert(UserForUserCenter uuc) {
		if (uuc == null) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.setQid(uuc.getQid());
		user.setUserName(uuc.getUsername());
		user.setImageUrl(uuc.getHead_pic());
		user.setImageFlag(uuc.getHead_flag());

		user.setLoginemail(uuc.getLoginemail());
		user.setNickname(uuc.getNickname());
		return user;
	}

}
