/*
 * Pairs one QuestionInfo with one AnswerInfo under a question id, as an ORMLite row handled by
 * QuestionAndAnswerInfoDaoImp and as a Serializable object. The two foreign columns store only the
 * referenced rows' ids, so loaded objects hold just those ids unless refreshed.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qihoo360.wenda.db.QuestionAndAnswerInfoDaoImp;

import java.io.Serializable;

@DatabaseTable(daoClass = QuestionAndAnswerInfoDaoImp.class)
public class QuestionAndAnswerInfo implements Serializable{
	
	/**
	 * Fixed serial version; changing it stops objects serialized before from being read.
	 */
	private static final long serialVersionUID = -9195247783030467216L;

	@DatabaseField(generatedId = true)
	private int _id;
	
	/**
	 * Its own column, stored beside ask_info; nothing here checks that it matches the linked
	 * question.
	 */
	@DatabaseField()
	private String qid;
	
	@DatabaseField(foreign = true)
	private QuestionInfo ask_info;
	
	@DatabaseField(foreign = true)
	private AnswerInfo answer_info;
	
	/**
	 * No-argument constructor, which ORMLite uses to build objects when reading rows.
	 */
	public QuestionAndAnswerInfo() {
		super();
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public QuestionInfo getAsk_info() {
		return ask_info;
	}

	public void setAsk_info(QuestionInfo ask_info) {
		this.ask_info = ask_info;
	}

	public AnswerInfo getAnswer_info() {
		return answer_info;
	}

	public void setAnswer_info(AnswerInfo answer_info) {
		this.answer_info = answer_info;
	}

	
}
