/*
 * Response for setting the user's sex; its inner data echoes the request as a UserInfo and carries
 * a boolean result.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：设置用户性别 <BR>
 * --------------------------------------------------- <BR>
 */
public class SetSexResponse extends BaseResponse {
	private SetSexData data;

	public SetSexData getData() {
		return data;
	}

	public void setData(SetSexData data) {
		this.data = data;
	}

	/**
	 * Entity类：设置用户性别 <BR>
	 * --------------------------------------------------- <BR>
	 */
	public class SetSexData {
		private UserInfo req_args;
		/**
		 * Primitive boolean, so it reads false until set.
		 */
		private boolean result;

		public UserInfo getReq_args() {
			return req_args;
		}

		public boolean isResult() {
			return result;
		}

		public void setReq_args(UserInfo req_args) {
			this.req_args = req_args;
		}

		public void setResult(boolean result) {
			this.result = result;
		}

	}

}
