/*
 * Column names of the user table, used by UserDao and DBHelper. The values, not the constant
 * names, are what the database stores: FIELD_IMAGE_URL is head_pic, FIELD_IMAGE_FLAG is head_flag
 * and FIELD_TYPE is user_type, which selectExpert also spells out in raw SQL.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_USER {
	public final static String FIELD_ID = "id";
	public final static String FIELD_QID = "qid";
	public final static String FIELD_USERNAME = "username";
	public final static String FIELD_IMAGE_URL = "head_pic";
	public final static String FIELD_IMAGE_FLAG = "head_flag";
	//版本3新增的字段
	public final static String FIELD_TYPE = "user_type";
	public final static String FIELD_COIN = "coin";
	public final static String FIELD_SCORE = "score";
	public final static String FIELD_LEVEL = "level";
	public final static String FIELD_DESC = "desc";
	public final static String FIELD_SEX = "sex";
	
	public final static String FIELD_LOGINEMAIL = "loginemail";
	public final static String FIELD_NICKNAME = "nickname";
	
	public final static String FIELD_Q = "q";
	public final static String FIELD_T = "t";
}
