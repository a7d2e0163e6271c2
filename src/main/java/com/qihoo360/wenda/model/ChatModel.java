/*
 * Same shape as Chat in this package, with identical constants and fields, except that qid is an
 * int here. It is a plain in-memory record with no ORMLite annotations; all state is private and
 * reached through the accessors, and the no-argument constructor leaves every field at its initial
 * value.
 */
package com.qihoo360.wenda.model;

/**
 * 对应的数据库 create table if not exists Chat(ChaRecId integer(10) primary
 * key,AskId text,AnsId text,AppendId text,Create_time long,Content text,Record_type
 * integer).
 */
public class ChatModel {

	/**
	 * Each pair uses 1 for yes and 0 for no, while the send state is stored as the boolean
	 * isSendSuccess.
	 */
	public static final int IT_IS_NOT_SEND_SUCCESS = 0;
	public static final int IT_IS_SEND_SUCCESS = 1;
	
	public static final int IT_IS_NOT_QUESTION = 0;
	public static final int IT_IS_QUESTION = 1;
	
	public static final int IT_IS_NOT_FIRST_ANSWER = 0;
	public static final int IT_IS_FIRST_ANSWER = 1;
	
	public static final int IT_IS_NOT_ADOPT = 0;
	public static final int IT_IS_ADOPT = 1;
	
	public static final int IT_IS_NOT_HIDE = 0;
	public static final int IT_IS_HIDE = 1;

	/**
	 * Values for record_type; a new ChatModel has record_type 0, which matches none of them, until
	 * it is set.
	 */
	public static final int RECORD_TYPE_QUESTION = 1; // 1表示问题
	public static final int RECORD_TYPE_FIRST_ANSWER = 2; // 2是第一条回答
	public static final int RECORD_TYPE_ADOPT = 3; // 3是被采纳
	/**
	 * No field in this class stores an author value.
	 */
	public static final int AUTHOR_MYSELFT = 0;// 作者是自己
	public static final int AUTHOR_OTHER = 1;// 作者是别人
	
	private int id; // 自增长ID
	private int append_cnt_new; // 补充描述个数，用于判断聊天时间段内是否有补充描述
	private String ask_id; // 问题ID
	private String ans_id;// 实际回答ID
	private String append_id;// 补充描述ID
	private long create_time; // 创建时间,用于排序
	/**
	 * An int here, where Chat keeps qid as a String; copying between the two needs parsing, and a
	 * qid that is not numeric cannot be held in this field.
	 */
	private int qid;// 问题编号
	/**
	 * Empty by default, so getContent returns null only after setContent(null).
	 */
	private String content = ""; // 补充回答的内容
	private int record_type;
	/*
	 * 该条记录是否发送成功的标志 true表示成功，false表示未成功
	 */
	private boolean isSendSuccess;
	private String key;// 用户id
	/**
	 * Starts at IT_IS_NOT_HIDE (0).
	 */
	private int is_hide = IT_IS_NOT_HIDE;// 是否删除
	
	
	public ChatModel(){
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}

	public String getAns_id() {
		return ans_id;
	}

	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}

	public String getAppend_id() {
		return append_id;
	}

	public void setAppend_id(String append_id) {
		this.append_id = append_id;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public int getRecord_type() {
		return record_type;
	}

	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}

	public boolean isSendSuccess() {
		return isSendSuccess;
	}

	public void setSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIs_hide() {
		return is_hide;
	}

	public void setIs_hide(int is_hide) {
		this.is_hide = is_hide;
	}

	public int getAppend_cnt_new() {
		return append_cnt_new;
	}

	public void setAppend_cnt_new(int append_cnt_new) {
		this.append_cnt_new = append_cnt_new;
	}

}
