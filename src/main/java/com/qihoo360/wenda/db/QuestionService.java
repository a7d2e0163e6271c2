/*
 * Caches Question rows tagged with an integer "source", so the same question can be kept under
 * several sources. Lists are saved and read per source, and a single question is replaced by its
 * ask_id and source. Three update methods change the agree and answer fields on every row that
 * matches an ask_id. The DAO is taken once in the constructor from the shared DatabaseHelper.
 */
package com.qihoo360.wenda.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.qihoo360.wenda.model.Question;

import java.sql.SQLException;
import java.util.List;

public class QuestionService {
	private DatabaseHelper databaseHelper;
	private Context context;
	private Dao<Question, Integer> questionDao;
	
	public QuestionService(Context context) {
		this.context = context;
		databaseHelper = getHelper();
		try {
			questionDao = databaseHelper.getQuesionoDao();
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 获取DatabaseHelper
	 * @return
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Each question is stamped with the source before it is inserted. The first failed insert ends
	 * the loop, and the rows inserted before it remain.
	 */
	public void save(List<Question> questionList, int source) {
		try {
			int size = questionList.size();
			for (int i = 0; i < size; i++) {
				Question question = questionList.get(i);
				question.setSource(source);
				questionDao.create(question);
			}
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Matches the "qid" column against askId, unlike readByAskId, which matches "ask_id". Returns
	 * null if the query throws.
	 */
	public List<Question> read(String askId, int source) {
		List<Question> questionList = null;
		try {
			QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
			queryBuilder.where().eq("qid", askId).and().eq("source", source);
			questionList = questionDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
		}
		return questionList;
	}
	
	/**
	 * Returns every row for the source, or null if the query throws.
	 */
	public List<Question> read(int source) {
		List<Question> questionList = null;
		try {
			QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
			queryBuilder.where().eq("source", source);
			questionList = questionDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
		}
		return questionList;
	}
	
	/**
	 * Sets agree_status to 1 and agree_cnt to the given count on every row with this ask_id,
	 * whatever its source; a failure is dropped.
	 */
	public void updateAgreeCnt(String ask_id, int agree_cnt){
		try {
			UpdateBuilder<Question, Integer> updateBuilder = questionDao.updateBuilder();
			updateBuilder.where().eq("ask_id", ask_id);
			updateBuilder.updateColumnValue("agree_status", 1);
			updateBuilder.updateColumnValue("agree_cnt", agree_cnt);
			updateBuilder.update();
		}catch(SQLException e){
		}
	}
	
	/**
	 * Writes answerCount as the new answer_cnt instead of adding to it. For example, a stored 5
	 * with answerCount 6 becomes 6, not 11.
	 */
	public void addAnswerCount(String ask_id, int answerCount) {
		try {
			UpdateBuilder<Question, Integer> updateBuilder = questionDao.updateBuilder();
			updateBuilder.where().eq("ask_id", ask_id);
			updateBuilder.updateColumnValue("answer_cnt", answerCount);
			updateBuilder.update();
		} catch(SQLException e){
		}
	}
	
	/**
	 * Marks agree_status as 1 on all rows for the ask_id and leaves agree_cnt unchanged.
	 */
	public void setAgree(String ask_id){
		try {
			UpdateBuilder<Question, Integer> updateBuilder = questionDao.updateBuilder();
			updateBuilder.where().eq("ask_id", ask_id);
			updateBuilder.updateColumnValue("agree_status", 1);
			updateBuilder.update();
		}catch(SQLException e){
		}
	}
	public void clear(int source) {
		try {
			List<Question> questionList = read(source);
			// Deletes row by row; the first failure is printed and stops the remaining deletes.
			for (Question question : questionList) {
				questionDao.delete(question);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Replaces rather than duplicates: an existing row with the same ask_id and source is deleted
	 * before the new one is inserted. For example, saving ask_id "a" for source 2 twice leaves a
	 * single row. Only the first match is removed, so rows that are already duplicated lose just
	 * one.
	 */
	public void save(Question question, int source){
		Question old_question = null;
		try {
			// If this lookup fails it returns null, so nothing is deleted and the insert still
			// runs.
			old_question = readByAskId(question.getAsk_id(), source);
			if(old_question != null){
				questionDao.delete(old_question);
			}
			question.setSource(source);
			questionDao.create(question);
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	
	public Question readByAskId(String askId, int source) {
		Question question = null;
		try {
			QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
			queryBuilder.where().eq("ask_id", askId).and().eq("source", source);
			// queryForFirst gives the first matching row, or null when nothing matches.
			question = questionDao.queryForFirst(queryBuilder.prepare());
		} catch(SQLException e){
		}
		return question;
	}
	
}
