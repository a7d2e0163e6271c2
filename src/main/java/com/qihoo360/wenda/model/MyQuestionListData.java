/*
 * Payload for the user's question list: questions plus a flag and new-item counters. Like
 * MyConversationListData it repeats the three counters of PushNewCount without extending it.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * Entity类：我的提问列表 <BR>
 * --------------------------------------------------- <BR>
 */
public class MyQuestionListData {
	/**
	 * Holds Question entries rather than ChatInfo; otherwise the fields match
	 * MyConversationListData one for one.
	 */
	private List<Question> ask_list;
	private int flag;
	private int new_accept_cnt;
	private int new_answer_cnt;
	private int new_append_cnt; // 新追问的个数

	public List<Question> getAsk_list() {
		return ask_list;
	}

	public int getFlag() {
		return flag;
	}

	public int getNew_accept_cnt() {
		return new_accept_cnt;
	}

	public int getNew_answer_cnt() {
		return new_answer_cnt;
	}

	public int getNew_append_cnt() {
		return new_append_cnt;
	}

	public void setAsk_list(List<Question> ask_list) {
		this.ask_list = ask_list;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setNew_accept_cnt(int new_accept_cnt) {
		this.new_accept_cnt = new_accept_cnt;
	}

	public void setNew_answer_cnt(int new_answer_cnt) {
		this.new_answer_cnt = new_answer_cnt;
	}

	public void setNew_append_cnt(int new_append_cnt) {
		this.new_append_cnt = new_append_cnt;
	}
}
