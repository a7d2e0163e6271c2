/*
 * Gson holder; UserCountListener rejects the reply when data is null.
 */
package com.qihoo360.wenda.model;

/** user/usercount: how many users can help. */
public class UserCountResponse extends BaseResponse {
	private UserCount data;

	public UserCount getData() { return data; }

	public static class UserCount {
		private int count;

		public int getCount() { return count; }
	}
}
