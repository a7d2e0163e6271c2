/*
 * Column names of the answer table, used in DBHelper's CREATE TABLE and ALTER TABLE statements.
 * key and is_hide arrive with the version 2 upgrade and agree_cnt with version 3; since the values
 * are the stored names, changing one breaks access to existing files.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_ANSWER {
	public final static String FIELD_ID = "id";
	public final static String FIELD_USER_ID = "user_id";
	public final static String FIELD_ASK_ID = "ask_id";
	public final static String FIELD_ANS_ID = "ans_id";
	public final static String FIELD_IS_BEST = "is_best";
	public final static String FIELD_APPEND_CNT = "append_cnt";
	public final static String FIELD_APPEND_ANS_CNT = "append_ans_cnt";
	public final static String FIELD_CREATE_TIME = "create_time";
	public final static String FIELD_CONTENT = "content";
	public final static String FIELD_ANSWERER_QID = "answerer_qid";
	public final static String FIELD_KEY = "key";
	public final static String FIELD_IS_HIDE = "is_hide";
	public final static String FIELD_AGREE_CNT = "agree_cnt";
}
