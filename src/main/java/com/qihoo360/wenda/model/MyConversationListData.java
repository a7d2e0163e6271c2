/*
 * Payload for the user's conversation list: chat entries plus a flag and counts of new accepts,
 * answers and follow-ups. The three counters match those of PushNewCount, but this class does not
 * extend it, so code taking a PushNewCount cannot accept it.
 */
package com.qihoo360.wenda.model;

import java.util.List;

public class MyConversationListData {
	private int flag;
	private List<ChatInfo> list;
	private int new_accept_cnt;
	private int new_answer_cnt;
	private int new_append_cnt;

	public int getFlag() {
		return flag;
	}

	public List<ChatInfo> getList() {
		return list;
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

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setList(List<ChatInfo> list) {
		this.list = list;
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
