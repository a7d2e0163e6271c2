/*
 * Describes a question as both an ORMLite row and a Serializable object: text, images, status,
 * counts, category ids and names, agree data, best answer id, rank, coins and source. Only fields
 * marked @DatabaseField are columns; imgs, answer_cnt_new, new_accept_cnt and type live only in
 * memory and go back to their initial values on each object ORMLite builds. The images survive a
 * reload only through imgsJson. questionInfos is not stored; ORMLite fills it from related
 * QuestionInfo rows.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.List;

/**
 * 问题数据实体
 */
public class Question implements Serializable {

	/**
	 * Server status values as ints, while the status field is a String, so comparing needs one
	 * side converted: String.valueOf(STATUS_SOLVED) gives "20".
	 */
	public static final int STATUS_UNSOLVED = 10;
	public static final int STATUS_HASRECOMMENDANSWER = 11;
	public static final int STATUS_SOLVED = 20;

	/** 该字段默认不显示 **/
	public static final int STATUS_DELETED = 3;
	/** 该字段默认不显示 **/
	public static final int STATUS_SENSITIVE = 4;
	/** 该字段默认不显示 **/
	public static final int STATUS_UNPASSED = 2;
	
	/**这个表示问题被删除*/
	public static final int STATUS_FOR_ME_DELETE = -1;
	/**
	 * Values for the int status4me; ILLEGAL_STATUS_FOR_ME (100) lies outside the -1 to 2 range of
	 * the other four.
	 */
	public static final int STATUS_FOR_ME_NO_ADOPT = 0;
	public static final int STATUS_FOR_ME_NO_ADOPT_ME = 1;
	public static final int STATUS_FOR_ME_ADOPT_ME = 2;
	public static final int ILLEGAL_STATUS_FOR_ME = 100;

	/**
	 * Kinds of question list; the numbers do not follow declaration order, since draft is 3 and
	 * related is 2.
	 */
	public static final int TYPE_MY_QUESTION = 1;
	public static final int TYPE_DRAFT_QUESTION = 3;
	public static final int TYPE_RELATED_QUESTION = 2;
	public static final int TYPE_OTHER_ASK_QUESTION = 4;
	public static final int TYPE_ANSWER_LIST_QUESTION = 5;
	
	/**
	 * Values for has_img.
	 */
	public static final int NO_IMAGE = 0;
	public static final int HAS_IMAGE = 1;
	
	

	/**
	 * Int hide values, while is_hide is a String column, so comparisons need a conversion, as with
	 * status.
	 */
	public static final int IT_IS_NOT_HIDE = 0; // 是否隐藏
	public static final int IT_IS_HIDE = 1;// 是否隐藏
	/**
	 * Sentinel for the cid fields; those fields start at 0, not at this value.
	 */
	public static final int ILLEGAL_CID = -1;

	/**
	 * Initial values of answer_cnt_new and new_accept_cnt, so that a count never set (-1) can be
	 * told apart from a real zero.
	 */
	public static final int ILLEGAL_ANSWER_CNT_NEW = -1;
	public static final int ILLEGAL_NEW_ACCEPT_CNT = -1;

	/**注意：该字段2是表示消息，客户端默认是1**/
	public static int SOURCE_LIST = 1;//列表
	/**
	 * Both SOURCE values are static but not final, so an assignment anywhere changes them for
	 * every reader.
	 */
	public static int SOURCE_MESSAGE = 2;//消息
	
	/**
	 * Values for src.
	 */
	public static final int SRC_DEFAULT = 0;//普通问题
	public static final int SRC_MOBILE_EMOTION = 28;//手机心情问题
	
	
	public static final int AGREE_STATUS_HAS_AGREE = 1;
	public static final int AGREE_STATUS_NO_AGREE = 0;
	
	
	/**
	 * Auto-increment key that the database sets on insert; it is reached through getId and setId.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField()
	private String qid; /** 问题标识 */

	@DatabaseField()
	private String ask_id; /** 问题编号 */

	@DatabaseField()
	private String title; /** 问题标题 */

	@DatabaseField()
	private String content; /** 问题描述 */

	/** 问题图片地址 */
	private List<String> imgs;

	/**
	 * The only persisted form of the image list; it is public and has no accessor, and nothing in
	 * this class keeps it in step with imgs.
	 */
	@DatabaseField()
	public String imgsJson; /** 问题图片地址 */

	@DatabaseField()
	private int has_img; /** 0表示没有图片，1表示有图片 */

	@DatabaseField()
	private String status;
	
	@DatabaseField()
	private int status4me; /** 由status推导出的值 0表示问题未被采纳，1表示问题被回答，没被采纳，2表示问题已经被采纳 **/

	@DatabaseField()
	private int answer_cnt; /** 回答个数 */

	@DatabaseField()
	private String create_time; /** 创建时间 */

	@DatabaseField()
	private int src; /** 问题的来源 0表示普通问题 */

	/**
	 * Neither counter is a column, so a Question read from the database carries -1 in both until
	 * they are set.
	 */
	private int answer_cnt_new = ILLEGAL_ANSWER_CNT_NEW;// 新回答个数
	private int new_accept_cnt = ILLEGAL_NEW_ACCEPT_CNT; // 新采纳个数
	@DatabaseField()
	private String is_hide; /** 是否已删除 **/
	/**
	 * Not a column: null on every loaded row, so contains returns false until setType is called.
	 */
	private String type;// 用于区分收藏问题

	/**
	 * Not a column; ORMLite fills it from the QuestionInfo rows that refer to this question, or
	 * the second constructor supplies it.
	 */
	@ForeignCollectionField
	private ForeignCollection<QuestionInfo> questionInfos;

	@DatabaseField()
	private int cid1;// 问题的一级id
	@DatabaseField()
	private int cid2;// 问题的二级id
	@DatabaseField()
	private int cid3;// 问题的三级id
	@DatabaseField()
	private int agree_cnt;// 赞同数

	/**
	 * 0表示没有赞，1表示有赞
	 */
	@DatabaseField()
	private int agree_status;// 赞同状态，
	/**
	 * 最佳回答id
	 */
	@DatabaseField()
	private String answer_id;



	public Question() {
	}

	public Question(ForeignCollection<QuestionInfo> questionInfos) {
		this.questionInfos = questionInfos;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public int getHas_img() {
		return has_img;
	}

	public void setHas_img(int has_img) {
		this.has_img = has_img;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getStatus4me() {
		return status4me;
	}

	public void setStatus4me(int status4me) {
		this.status4me = status4me;
	}

	public int getAnswer_cnt() {
		return answer_cnt;
	}

	public void setAnswer_cnt(int answer_cnt) {
		this.answer_cnt = answer_cnt;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}


	public int getAnswer_cnt_new() {
		return answer_cnt_new;
	}

	public void setAnswer_cnt_new(int answer_cnt_new) {
		this.answer_cnt_new = answer_cnt_new;
	}

	public int getNew_accept_cnt() {
		return new_accept_cnt;
	}

	public void setNew_accept_cnt(int new_accept_cnt) {
		this.new_accept_cnt = new_accept_cnt;
	}

	public String getIs_hide() {
		return is_hide;
	}

	public void setIs_hide(String is_hide) {
		this.is_hide = is_hide;
	}

	public String getType() {
		return type;
	}

	/** Whether the '|'-joined type codes hold this code. */
	public boolean contains(String code) {
		// Wraps both sides in '|' so that only whole codes match: type "1|12" becomes "|1|12|",
		// which contains "|12|" but not "|2|". A null type gives false; a null code is
		// concatenated as the text "null".
		return type != null && ("|" + type + "|").contains("|" + code + "|");
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCid1() {
		return cid1;
	}

	public void setCid1(int cid1) {
		this.cid1 = cid1;
	}

	public int getCid2() {
		return cid2;
	}

	public void setCid2(int cid2) {
		this.cid2 = cid2;
	}

	public int getCid3() {
		return cid3;
	}

	public void setCid3(int cid3) {
		this.cid3 = cid3;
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

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

	@DatabaseField()
	private String rank;
	/**
	 * Fixed serial version; serialized Questions stay readable only while this value and the field
	 * layout remain compatible.
	 */
	private static final long serialVersionUID = 58044680057093490L;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	
	@DatabaseField()
	private String cid1_name;
	
	
	public String getCid1_name() {
		return cid1_name;
	}

	public void setCid1_name(String cid1_name) {
		this.cid1_name = cid1_name;
	}
	
	public String getCid2_name() {
		return cid2_name;
	}

	public void setCid2_name(String cid2_name) {
		this.cid2_name = cid2_name;
	}

	public String getCid3_name() {
		return cid3_name;
	}

	public void setCid3_name(String cid3_name) {
		this.cid3_name = cid3_name;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	@DatabaseField()
	private String cid2_name;
	
	@DatabaseField()
	private String cid3_name;
	
	@DatabaseField()
	private int coins;

	public ForeignCollection<QuestionInfo> getQuestionInfos() {
		return questionInfos;
	}

	public void setQuestionInfos(ForeignCollection<QuestionInfo> questionInfos) {
		this.questionInfos = questionInfos;
	}

	/**
	 * Holds a SOURCE_LIST or SOURCE_MESSAGE value; as an int field it is 0 on a new object until
	 * set.
	 */
	@DatabaseField
	private int source;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
	
	
	

}
