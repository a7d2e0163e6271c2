/*
 * Response returned after posting a question. Its data payload carries the new question's server
 * id, related questions, users who can answer it, and an online user count. The payload is a
 * non-static inner class, so creating one directly needs an enclosing LaunchQuestionResponse
 * instance.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * Response类：发起提问 <BR>
 * --------------------------------------------------- <BR>
 */
public class LaunchQuestionResponse extends BaseResponse {
	private LaunchQuestionData data;

	public LaunchQuestionData getData() {
		return data;
	}

	public void setData(LaunchQuestionData data) {
		this.data = data;
	}

	/**
	 * Entity类：发起提问 <BR>
	 * --------------------------------------------------- <BR>
	 */
	public class LaunchQuestionData {
		private String ask_id; // 问题提交以后，服务器端返回的该问题的ID
		private List<Question> related_asks; // 相关问题
		private List<UserInfo> users; // 可以回答该问题的用户
		private int users_online_cnt; // 在线的用户数量

		public String getAsk_id() {
			return ask_id;
		}

		public List<Question> getRelated_asks() {
			return related_asks;
		}

		public List<UserInfo> getUsers() {
			return users;
		}

		public int getUsers_online_cnt() {
			return users_online_cnt;
		}

		public void setAsk_id(String ask_id) {
			this.ask_id = ask_id;
		}

		public void setRelated_asks(List<Question> related_asks) {
			this.related_asks = related_asks;
		}

		public void setUsers(List<UserInfo> users) {
			this.users = users;
		}

		public void setUsers_online_cnt(int users_online_cnt) {
			this.users_online_cnt = users_online_cnt;
		}
	}

}
