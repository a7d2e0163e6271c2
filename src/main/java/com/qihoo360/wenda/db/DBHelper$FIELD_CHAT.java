/*
 * Column names of the chat table, used in DBHelper's CREATE TABLE; of these, the upgrade path adds
 * only is_hide, in the step to version 2. The values are the stored column names, so changing one
 * breaks access to columns in existing files.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_CHAT {
	public final static String FIELD_ID = "id";
	public final static String FIELD_ANS_ID = "ans_id";
	public final static String FIELD_USER_ID = "user_id";
	public final static String FIELD_ASK_ID = "ask_id";
	public final static String FIELD_APPEND_ID = "append_id";
	public final static String FIELD_AUTHOR_QID = "author_qid";
	public final static String FIELD_CREATE_TIME = "create_time";
	public final static String FIELD_CONTENT = "content";
	public final static String FIELD_RECORD_TYPE = "record_type";
	public final static String FIELD_KEY = "key";
	public final static String FIELD_IS_SEND_SUCCESS = "is_send_success";
	public final static String FIELD_IS_HIDE = "is_hide";
	public final static String FIELD_APPEND_CNT_NEW = "append_cnt_new";
}
