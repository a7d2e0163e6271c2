/*
 * Keeps QuestionInfo rows with their nested Question and UserInfo, each stored through its own DAO
 * built from the same connection source. create and delete act on the non-null children first and
 * then on the QuestionInfo row. refresh reloads the row and then each non-null child, and query
 * runs refresh on every result.
 */
package com.qihoo360.wenda.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.model.UserInfo;

import java.sql.SQLException;
import java.util.List;

public class QuestionInfoDaoImp extends BaseDaoImpl<QuestionInfo, Integer>{

	private Dao<Question, Integer> questionDao;
	private Dao<UserInfo, Integer> userInfoDao;
	
	public QuestionInfoDaoImp(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, QuestionInfo.class);
		questionDao = DaoManager.createDao(connectionSource, Question.class);
		userInfoDao = DaoManager.createDao(connectionSource, UserInfo.class);
	}
	
	/**
	 * Writes the question and user children before the QuestionInfo row; the count returned is the
	 * parent's alone.
	 */
	public int create(QuestionInfo data) throws SQLException {
		if(data.getAsk_info() != null)
			questionDao.create(data.getAsk_info());
		if(data.getUser_info() != null)
			userInfoDao.create(data.getUser_info());
		return super.create(data);
	}
	
	public int delete(QuestionInfo data) throws SQLException{
		if(data.getAsk_info() != null)
			questionDao.delete(data.getAsk_info());
		if(data.getUser_info() != null)
			userInfoDao.delete(data.getUser_info());
		return super.delete(data);
	}
	
	public List<QuestionInfo> query(PreparedQuery<QuestionInfo> preparedQuery) throws SQLException{
		List<QuestionInfo> results = super.query(preparedQuery);
		for(QuestionInfo data : results) {
			// Goes through the overriding refresh, adding up to two child reloads per returned
			// row.
			refresh(data);		
		}
		return results;
	}
	
	public int refresh(QuestionInfo data) throws SQLException{
		// Reloading the parent first makes the child objects checked below the ones loaded with
		// the row.
		int res = super.refresh(data);
		if(data.getAsk_info() != null)
			questionDao.refresh(data.getAsk_info());
		if(data.getUser_info() != null)
			userInfoDao.refresh(data.getUser_info());
		return res;
	}

}
