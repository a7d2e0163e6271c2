/*
 * Response for the user's answer list. Its data holds an answer count, a flag, the new-item
 * counters inherited from PushNewCount, and a list of question-and-answer entries. Those entries
 * are typed as the package-level QuestionAndAnswerInfo, not the inner QuestionAndAnswerInfo
 * declared further down, so the two are separate types.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * Response类：回答列表 <BR>
 * --------------------------------------------------- <BR>
 */
public class AnswerListResponse extends BaseResponse {
	private AnswerListData data;

	public AnswerListData getData() {
		return data;
	}

	public void setData(AnswerListData data) {
		this.data = data;
	}

	/**
	 * Entity类：我的回答列表 <BR>
	 * --------------------------------------------------- <BR>
	 */
	public class AnswerListData extends PushNewCount {
		private int answer_cnt;
		/**
		 * The fully qualified name selects the package-level QuestionAndAnswerInfo over the inner
		 * class of the same name in this file.
		 */
		private List<com.qihoo360.wenda.model.QuestionAndAnswerInfo> ask_list;
		private int flag;

		public int getAnswer_cnt() {
			return answer_cnt;
		}

		public List<com.qihoo360.wenda.model.QuestionAndAnswerInfo> getAsk_list() {
			return ask_list;
		}

		public int getFlag() {
			return flag;
		}

		public void setAnswer_cnt(int answer_cnt) {
			this.answer_cnt = answer_cnt;
		}

		public void setAsk_list(List<com.qihoo360.wenda.model.QuestionAndAnswerInfo> ask_list) {
			this.ask_list = ask_list;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

	}

	/**
	 * Inner class pairing one answer with its question; it is not the element type of ask_list
	 * above.
	 */
	public class QuestionAndAnswerInfo {

		private AnswerInfo answer_info;
		private QuestionInfo ask_info;

		public AnswerInfo getAnswer_info() {
			return answer_info;
		}

		public QuestionInfo getAsk_info() {
			return ask_info;
		}

		public void setAnswer_info(AnswerInfo answer_info) {
			this.answer_info = answer_info;
		}

		public void setAsk_info(QuestionInfo ask_info) {
			this.ask_info = ask_info;
		}

	}
}
