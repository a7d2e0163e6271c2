/*
 * Column names of the question table used by DBHelper. Several constant names differ from their
 * columns: FIELD_ASKER_QID is qid, FIELD_STATUS_FOR_ME is extra_status4me and FIELD_ANSWER_ID is
 * extra_answer_id, so raw SQL must use the string values. cid1, extra_status4me, new_accept_cnt
 * and extra_answer_id come from the version 2 upgrade; agree_cnt, cid2 and cid3 from version 3.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_QUESTION {
	public final static String FIELD_ID = "id";
	//自己的user_id
	public final static String FIELD_USER_ID = "user_id";
	//提问人的qid
	public final static String FIELD_ASKER_QID = "qid";
	public final static String FIELD_ASK_ID = "ask_id";
	//用户自己看到的状态
	public final static String FIELD_STATUS = "status";
	//提问人看到的状态
	public final static String FIELD_STATUS_FOR_ME = "extra_status4me";
	public final static String FIELD_CREATE_TIME = "create_time";
	public final static String FIELD_SRC = "src";
	public final static String FIELD_TITLE = "title";
	public final static String FIELD_CONTENT = "content";
	public final static String FIELD_HAS_IMG = "has_img";
	public final static String FIELD_IMGS = "imgs";
	public final static String FIELD_ANSWER_CNT = "answer_cnt";
	public final static String FIELD_ANSWER_CNT_NEW = "answer_cnt_new";
	public final static String FIELD_NEW_ACCEPT_CNT = "new_accept_cnt";
	public final static String FIELD_IS_HIDE = "is_hide";
	public final static String FIELD_TYPE = "type";
	public final static String FIELD_CID1 = "cid1";
	public final static String FIELD_CID2 = "cid2";
	public final static String FIELD_CID3 = "cid3";
	public final static String FIELD_AGREE_CNT = "agree_cnt";
	public final static String FIELD_ANSWER_ID = "extra_answer_id";
}
