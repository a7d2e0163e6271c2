/*
 * Read-only holder for a pushed message. No setter or constructor assigns any field, so values can
 * only arrive through reflective JSON binding by field name, as Gson does. Renaming a field
 * therefore changes which JSON key fills it.
 */
package com.qihoo360.wenda.response;

/**
 * A pushed message about a question: who asked, which answer, and the last event on it.
 */
public class WendaMsgResponse extends MsgResponse {
	/**
	 * Stays null until the binding fills it, and getMsg returns it as is, so callers must check it
	 * for null.
	 */
	private Msg msg;

	public Msg getMsg() {
		return msg;
	}

	/**
	 * Static nested, so it can be built without an outer instance. Counts and times stay strings
	 * exactly as received; for example, msg_count is never parsed into a number.
	 */
	public static class Msg {
		private String asker_userid;
		private String ask_id;
		private String asker_username;
		private String asker_userimg;
		private String asker_image_flag;
		private String ask_title;
		/**
		 * The only non-string field: it stays false when its key is absent.
		 */
		private boolean is_emotion_cate;
		private String ask_create_time;
		private String answer_id;
		private String msg_count;
		private String last_msgtype;
		private String last_msgcontent;
		private String last_msgtime;

		public String getAsker_userid() { return asker_userid; }
		public String getAsk_id() { return ask_id; }
		public String getAsker_username() { return asker_username; }
		public String getAsker_userimg() { return asker_userimg; }
		public String getAsker_image_flag() { return asker_image_flag; }
		public String getAsk_title() { return ask_title; }
		public boolean isIs_emotion_cate() { return is_emotion_cate; }
		public String getAsk_create_time() { return ask_create_time; }
		public String getAnswer_id() { return answer_id; }
		public String getMsg_count() { return msg_count; }
		public String getLast_msgtype() { return last_msgtype; }
		public String getLast_msgcontent() { return last_msgcontent; }
		public String getLast_msgtime() { return last_msgtime; }
	}
}
