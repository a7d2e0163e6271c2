/*
 * Local-database record, mapped by ORMLite with QuestionInfoDaoImp as its DAO, that ties a
 * Question and a UserInfo together through foreign-key columns and tags the pair with a type code.
 * Its QuestionAndAnswerInfo rows are reached through a foreign collection that ORMLite fills when
 * the record is loaded through a DAO.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.qihoo360.wenda.db.QuestionInfoDaoImp;

import java.io.Serializable;

/**
 * 这是本地数据库， 问题的对象类 跟 ask 类关联
 */
@DatabaseTable(daoClass = QuestionInfoDaoImp.class)
public class QuestionInfo implements Serializable {
	private static final long serialVersionUID = -9155701660134554092L;
	// 热门问题
	public static final int HOT_QUESTION = 1;
	// 发表的问题
	public static final int QUESTION = 2;
	// 情感热门问题
	public static final int EMOTION_HOT_QUESTION = 3;
	public static final int EMOTION_QUESTION = 4;

	/**
	 * ORMLite assigns this id when the row is created, so it stays 0 on an object that has never
	 * been inserted.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * Meant to hold one of the constants above (1 to 4); the setter does not check the value.
	 */
	@DatabaseField
	private int type;

	/**
	 * Only the Question's id is stored in this column, so a loaded record carries a Question with
	 * just its id filled unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private Question ask_info;

	@DatabaseField(foreign = true)
	private UserInfo user_info;

	/**
	 * Null on an object built with new; ORMLite supplies the collection of rows whose foreign
	 * field points back to this record.
	 */
	@ForeignCollectionField
	private ForeignCollection<QuestionAndAnswerInfo> questionAndAnswerInfos;


	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the ask_info
	 */
	public Question getAsk_info() {
		return ask_info;
	}

	/**
	 * @param ask_info
	 *            the ask_info to set
	 */
	public void setAsk_info(Question ask_info) {
		this.ask_info = ask_info;
	}

	public UserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}

	public ForeignCollection<QuestionAndAnswerInfo> getQuestionAndAnswerInfos() {
		return questionAndAnswerInfos;
	}

	public void setQuestionAndAnswerInfos(
			ForeignCollection<QuestionAndAnswerInfo> questionAndAnswerInfos) {
		this.questionAndAnswerInfos = questionAndAnswerInfos;
	}

}
