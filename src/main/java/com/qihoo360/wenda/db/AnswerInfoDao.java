/*
 * Persists AnswerInfo rows together with their nested Answer and UserInfo objects, which are
 * written through two extra DAOs built on the same connection source. create and delete handle the
 * children before the AnswerInfo row. refresh reloads the AnswerInfo row first and then its
 * children, and query reuses refresh so every row it returns comes back with its children
 * reloaded.
 */
package com.qihoo360.wenda.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.UserInfo;

import java.sql.SQLException;
import java.util.List;

public class AnswerInfoDao extends BaseDaoImpl<AnswerInfo, Integer>{
	private Dao<Answer, Integer> answerDao;
	private Dao<UserInfo, Integer> userInfoDao;
	public AnswerInfoDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, AnswerInfo.class);
		answerDao = DaoManager.createDao(connectionSource, Answer.class);
		userInfoDao = DaoManager.createDao(connectionSource, UserInfo.class);
	}
	/**
	 * Children are written before the parent row, and a null child is skipped. The returned count
	 * is that of the AnswerInfo row alone.
	 */
	public int create(AnswerInfo data) throws SQLException {
		if(data.getAnswer_info() != null)
			answerDao.create(data.getAnswer_info());
		if(data.getUser_info() != null)
			userInfoDao.create(data.getUser_info());
		return super.create(data);
		
	}
	
	public int delete(AnswerInfo data) throws SQLException {
		if(data.getAnswer_info() != null)
			answerDao.delete(data.getAnswer_info());
		if(data.getUser_info() != null)
			userInfoDao.delete(data.getUser_info());
		return super.delete(data);
	}
	
	public List<AnswerInfo> query(PreparedQuery<AnswerInfo> preparedQuery) throws SQLException {
		List<AnswerInfo> results = super.query(preparedQuery);
		for(AnswerInfo data : results) {
			// This calls the overriding refresh below, so N results cost N parent reloads plus up
			// to 2N child reloads after the single query.
			refresh(data);
		}
		return results;
	}
	
	public int refresh(AnswerInfo data) throws SQLException {
		// The parent row is reloaded first, so the child objects checked next are the ones that
		// came back with it.
		int res = super.refresh(data);
		if(data.getAnswer_info() != null)
			answerDao.refresh(data.getAnswer_info());
		if(data.getUser_info() != null)
			userInfoDao.refresh(data.getUser_info());
		return res;
	}
}
