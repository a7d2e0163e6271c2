/*
 * Bundles the detail of one question: the question, up to three singled-out answers (best, the
 * user's own, recommended), the full answer list, a flag and an Agree value. It has no persistence
 * annotations and no logic; each getter returns whatever was last set, or null if nothing was.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * 问题，详细数据实体
 */
public class QuestionDetailData {
	private int flag;
	private QuestionInfo ask_info;
	/**
	 * These three answers are separate from answer_list, so an AnswerInfo can appear both here and
	 * in the list, and nothing in this class removes the duplicate.
	 */
	private AnswerInfo best_answer;
	private AnswerInfo my_answer;
	private AnswerInfo recommend_answer;
	private List<AnswerInfo> answer_list;
	private Agree req_args;
	
	public QuestionInfo getAsk_info() {
		return ask_info;
	}
	public void setAsk_info(QuestionInfo ask_info) {
		this.ask_info = ask_info;
	}
	public AnswerInfo getBest_answer() {
		return best_answer;
	}
	public void setBest_answer(AnswerInfo best_answer) {
		this.best_answer = best_answer;
	}
	public AnswerInfo getMy_answer() {
		return my_answer;
	}
	public void setMy_answer(AnswerInfo my_answer) {
		this.my_answer = my_answer;
	}
	public AnswerInfo getRecommend_answer() {
		return recommend_answer;
	}
	public void setRecommend_answer(AnswerInfo recommend_answer) {
		this.recommend_answer = recommend_answer;
	}
	public List<AnswerInfo> getAnswer_list() {
		return answer_list;
	}
	public void setAnswer_list(List<AnswerInfo> answer_list) {
		this.answer_list = answer_list;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public Agree getReq_args() {
		return req_args;
	}
	public void setReq_args(Agree req_args) {
		this.req_args = req_args;
	}
	
}
