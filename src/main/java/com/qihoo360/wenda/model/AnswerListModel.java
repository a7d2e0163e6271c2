/*
 * Holds a count, a list of question-and-answer pairs and a flag as plain fields; nothing here ties
 * answer_cnt to the size of ask_list.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * 回答列表数据实体
 */
public class AnswerListModel {

	private int answer_cnt;
	private List<QuestionAndAnswerInfo> ask_list;
	private int flag;

	public int getAnswer_cnt() {
		return answer_cnt;
	}

	public void setAnswer_cnt(int answer_cnt) {
		this.answer_cnt = answer_cnt;
	}

	public List<QuestionAndAnswerInfo> getAsk_list() {
		return ask_list;
	}

	public void setAsk_list(List<QuestionAndAnswerInfo> ask_list) {
		this.ask_list = ask_list;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
