/*
 * Reply of the user-centre calls, read by UserCenterHandler as its error source.
 */
package com.qihoo360.wenda.model.usercenter;

import com.qihoo360.wenda.model.BaseResponse;

/**
 * A user-centre reply: errno 0 on success, errmsg otherwise, and the user where there is one.
 */
public class UserCenterResponse extends BaseResponse {
	private int errno;
	private String errmsg;
	private UserForUserCenter user;

	/**
	 * A zero errno falls back to the envelope error: errno 0 with req_err 5 gives 5, while errno 3
	 * gives 3.
	 */
	public int getErrno() { return errno != 0 ? errno : getReq_err(); }
	public String getErrmsg() { return errmsg; }
	public UserForUserCenter getUser() { return user; }
}
