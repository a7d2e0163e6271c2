/*
 * Base class holding counts of new accepts, answers and follow-ups; AnswerListData extends it.
 */
package com.qihoo360.wenda.model;

public class PushNewCount {
	/**
	 * Each counter shares the marker value -1, but the fields themselves start at 0, not at these
	 * constants.
	 */
	public static final int ILLEGAL_NEW_ANSWER_CNT = -1;
	public static final int ILLEGAL_NEW_ACCEPT_CNT = -1;
	public static final int ILLEGAL_NEW_APPEND_CNT = -1;

	private int new_accept_cnt;
	private int new_answer_cnt;
	private int new_append_cnt;

	public int getNew_accept_cnt() {
		return new_accept_cnt;
	}

	public int getNew_answer_cnt() {
		return new_answer_cnt;
	}

	public int getNew_append_cnt() {
		return new_append_cnt;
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
