/*
 * Stores QuestionAndAnswerInfo rows along with their nested QuestionInfo and AnswerInfo objects,
 * using two extra DAOs on the same connection source. create writes the ask child and then the
 * answer child before the parent row. delete removes the answer child and then the ask child
 * before the parent. refresh reloads the parent before its children, and query passes each result
 * through refresh, so callers get rows with both children reloaded.
 */
package com.qihoo360.wenda.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.model.QuestionInfo;

import java.sql.SQLException;
import java.util.List;

public class QuestionAndAnswerInfoDaoImp extends BaseDaoImpl<QuestionAndAnswerInfo, Integer>{
	private Dao<QuestionInfo, Integer> questionInfoDao;
	private Dao<AnswerInfo, Integer> answerInfoDao;

	public QuestionAndAnswerInfoDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, QuestionAndAnswerInfo.class);
		questionInfoDao = DaoManager.createDao(connectionSource, QuestionInfo.class);
		answerInfoDao = DaoManager.createDao(connectionSource, AnswerInfo.class);
	}
	
	public int create(QuestionAndAnswerInfo data) throws SQLException {
		if(data.getAsk_info() != null)
			questionInfoDao.create(data.getAsk_info());
		if(data.getAnswer_info() != null)
			answerInfoDao.create(data.getAnswer_info());
		// Returns the parent's row count only; a null child is simply not written.
		return super.create(data);
	}
	
	public int delete(QuestionAndAnswerInfo data) throws SQLException {
		if(data.getAnswer_info() != null)
			answerInfoDao.delete(data.getAnswer_info());
		if(data.getAsk_info() != null)
			questionInfoDao.delete(data.getAsk_info());
		return super.delete(data);
	}
	
	public List<QuestionAndAnswerInfo> query(PreparedQuery<QuestionAndAnswerInfo> preparedQuery) throws SQLException{
		List<QuestionAndAnswerInfo> results = super.query(preparedQuery);
		for(QuestionAndAnswerInfo data : results) {
			// Each result triggers up to three refreshes: the parent, then the answer and ask
			// children.
			refresh(data);		
		}
		return results;
	}
	
	public int refresh(QuestionAndAnswerInfo data) throws SQLException {
		// The parent must be reloaded first so the child references checked below are the freshly
		// loaded ones.
		int res = super.refresh(data);
		if(data.getAnswer_info() != null)
			answerInfoDao.refresh(data.getAnswer_info());
		if(data.getAsk_info() != null)
			questionInfoDao.refresh(data.getAsk_info());
		return res;
	}

}
