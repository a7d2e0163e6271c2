/*
 * Defines the answer row that ORMLite keeps in its own table: server ids, counters, content, the
 * owning user key, and hide and agree flags. Each int constant pair gives the 1/0 values for
 * is_best, is_hide or agree_status. _id is the local generated key and is separate from the text
 * ids. answerInfos is not a column: ORMLite fills it from AnswerInfo rows whose answer_info column
 * holds this Answer's _id.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 回答实体类
 *1.key字段，用于区分登录用户
 *2.is_hide字段，标记是否隐藏
 * 3.赞同数和自己是否对这条回答赞同的字段
 */
@DatabaseTable
public class Answer {
	
	/**
	 * Values compared against is_best; the field is a plain int, so nothing here stops it from
	 * holding other numbers.
	 */
	public static final int IT_IS_BEST = 1; //服务器端返回的字段是否采纳的
	public static final int IT_IS_NOT_BEST = 0; //服务器端返回的字段是否采纳的
	
	/**
	 * Values for is_hide, which starts at 0 (not hidden) on a new Answer.
	 */
	public static final int IT_IS_HIDE = 1; //是否隐藏
	public static final int IT_IS_NOT_HIDE = 0; //是否隐藏
	
	/**
	 * Values for agree_status; a new Answer starts at 0, the no-agree value.
	 */
	public static final int AGREE_STATUS_HAS_AGREE = 1;
	public static final int AGREE_STATUS_NO_AGREE = 0;
	
	/**
	 * Auto-increment key that the database assigns on insert; it is unrelated to ans_id.
	 */
	@DatabaseField(generatedId = true)
	private int _id; 
    @DatabaseField
	private   String    ans_id;        /**回答id*/    
    @DatabaseField
	private   String    ask_id;        /**问题id*/     
    @DatabaseField
	private   String    qid;           /**问题编号*/   
    @DatabaseField
	private   int       append_cnt;    /**补充描述条数*/
    @DatabaseField
	private   int       is_best;       /**是否是最佳回答*/  
    @DatabaseField
	private   int       append_ans_cnt;    /**补充描述条数*/      
    @DatabaseField
	private   int       status; /**回答状态*/
    /**
     * create_time is a long while update_time below is a String, so the two cannot be compared
     * without converting one of them.
     */
    @DatabaseField
	private   long create_time;    /**回答时间*/
    @DatabaseField
	private   String    update_time; /**回答修改时间*/
    @DatabaseField
	private   String    content; /**回答的内容*/
    
    @DatabaseField
    private String key;
    
    @DatabaseField
    private int is_hide;// 0表示不隐藏，1表示隐藏
    
    @DatabaseField
    private int agree_cnt;// 赞同数
    
    @DatabaseField
    private int agree_status;
    
    /**
     * Null on an Answer built with new until ORMLite reads the row back through a DAO and sets the
     * collection.
     */
    @ForeignCollectionField
    private ForeignCollection<AnswerInfo> answerInfos;
	
	//是否有补充描述
	public boolean hasAppend(){
		// True when the two append counters sum above zero: append_cnt 0 and append_ans_cnt 2 give
		// 2, so true; 3 and -3 give 0, so false.
		return (append_cnt+append_ans_cnt>0);
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getAns_id() {
		return ans_id;
	}
	public void setAns_id(String ans_id) {
		this.ans_id = ans_id;
	}
	public String getAsk_id() {
		return ask_id;
	}
	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public int getIs_best() {
		return is_best;
	}
	public void setIs_best(int is_best) {
		this.is_best = is_best;
	}
	public int getAppend_cnt() {
		return append_cnt;
	}
	public void setAppend_cnt(int append_cnt) {
		this.append_cnt = append_cnt;
	}
	public int getAppend_ans_cnt() {
		return append_ans_cnt;
	}
	public void setAppend_ans_cnt(int append_ans_cnt) {
		this.append_ans_cnt = append_ans_cnt;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public int getAgree_cnt() {
		return agree_cnt;
	}
	public void setAgree_cnt(int agree_cnt) {
		this.agree_cnt = agree_cnt;
	}
	public int getAgree_status() {
		return agree_status;
	}
	public void setAgree_status(int agree_status) {
		this.agree_status = agree_status;
	}
	public ForeignCollection<AnswerInfo> getAnswerInfos() {
		return answerInfos;
	}

	public void setAnswerInfos(ForeignCollection<AnswerInfo> answerInfos) {
		this.answerInfos = answerInfos;
	}
	
}
