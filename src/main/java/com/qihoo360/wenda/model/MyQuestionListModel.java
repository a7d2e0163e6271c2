/*
 * Holds a list of the user's own Question objects plus three new-item counters and a flag, all as
 * plain fields with no persistence annotations.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * 个人问题列表数据（问题列表、以及新答案、新补充、以及确认采纳数目）
 * 
 * flag:表示新的补充或采纳标志
 */

public class MyQuestionListModel {
	/**
	 * The counters start at 0 and are set independently of ask_list; they are not derived from
	 * each question's answer_cnt_new or new_accept_cnt, which start at -1.
	 */
	private int new_answer_cnt;
	private int new_append_cnt;
	private int new_accept_cnt;
	private List<Question> ask_list;
	private int flag;

	public int getNew_answer_cnt() {
		return new_answer_cnt;
	}

	public void setNew_answer_cnt(int new_answer_cnt) {
		this.new_answer_cnt = new_answer_cnt;
	}

	public int getNew_append_cnt() {
		return new_append_cnt;
	}

	public void setNew_append_cnt(int new_append_cnt) {
		this.new_append_cnt = new_append_cnt;
	}

	public int getNew_accept_cnt() {
		return new_accept_cnt;
	}

	public void setNew_accept_cnt(int new_accept_cnt) {
		this.new_accept_cnt = new_accept_cnt;
	}

	public List<Question> getAsk_list() {
		return ask_list;
	}

	public void setAsk_list(List<Question> ask_list) {
		this.ask_list = ask_list;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
