/*
 * Gson holder pairing each question with the user's answer. The list is exposed as getAskList.
 */
package com.qihoo360.wenda.response;

import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.Question;

import java.util.List;

/**
 * A user's answers in one status (user/ansListByAnsStatus), each with its question.
 */
public class AnsListByAnsStatusData {
	private List<AskList> ask_list;

	public List<AskList> getAskList() {
		return ask_list;
	}

	public static class AskList {
		private Question ask_info;
		private Answer answer_info;

		public Question getAsk_info() {
			return ask_info;
		}

		public Answer getAnswer_info() {
			return answer_info;
		}
	}
}
