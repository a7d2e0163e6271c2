/*
 * Links one Answer to one UserInfo in an ORMLite table handled by AnswerInfoDao. The two foreign
 * columns store only the ids of the referenced rows, so loaded objects hold just those ids until
 * refreshed. isBestAnswer has no column and reads false on every row loaded from the database.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qihoo360.wenda.db.AnswerInfoDao;

/**
 * 回答接口数据实体，除了Answer外还有用户信息和是否最佳回答
 */
@DatabaseTable(daoClass = AnswerInfoDao.class)
public class AnswerInfo {
	
	@DatabaseField(generatedId = true)
	private int _id;
	
	@DatabaseField(foreign = true)
	private Answer answer_info;
	
	@DatabaseField(foreign = true)
	private UserInfo user_info;
	
	private boolean isBestAnswer;
	
	public boolean isBestAnswer() {
		return isBestAnswer;
	}

	public void setBestAnswer(boolean isBestAnswer) {
		this.isBestAnswer = isBestAnswer;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public Answer getAnswer_info() {
		return answer_info;
	}
	public void setAnswer_info(Answer answer_info) {
		this.answer_info = answer_info;
	}
	public UserInfo getUser_info() {
		return user_info;
	}
	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}

}
