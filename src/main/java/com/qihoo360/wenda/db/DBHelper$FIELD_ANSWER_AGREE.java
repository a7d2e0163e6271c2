/*
 * Column names of the answer_agree table, which DBHelper creates in onCreate and in the version 3
 * upgrade.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_ANSWER_AGREE {
	public final static String FIELD_ID = "id";
	public final static String FIELD_USER_ID = "user_id";
	public final static String FIELD_MID = "mid";
	public final static String FIELD_QID = "qid";
	public final static String FIELD_ASK_ID = "ask_id";
	public final static String FIELD_ANS_ID = "ans_id";
}
