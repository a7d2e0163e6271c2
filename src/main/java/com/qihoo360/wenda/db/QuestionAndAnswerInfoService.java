/*
 * Caches and clears the answer lists for one question, keyed by the "qid" column. The constructor
 * fetches the DAO once from the shared DatabaseHelper. read selects rows by qid, save stamps each
 * row with the qid before inserting it, and clear reads the rows for a qid and deletes them one by
 * one.
 */
package com.qihoo360.wenda.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;

import java.sql.SQLException;
import java.util.List;

public class QuestionAndAnswerInfoService {

	private DatabaseHelper databaseHelper;
	private Dao<QuestionAndAnswerInfo, Integer> questionAndAnswerInfoDao;
	private Context context;
	
	public QuestionAndAnswerInfoService(Context context) {
		this.context = context;
		databaseHelper = getHelper();
		// If fetching the DAO fails, the exception is dropped and the DAO field stays null.
		try {
			questionAndAnswerInfoDao = databaseHelper.getQuestionAndAnswerInfoDao();
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 获取DatabaseHelper
	 * @return
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			// OpenHelperManager hands back the shared DatabaseHelper for this context instead of
			// opening a new one.
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	public List<QuestionAndAnswerInfo> read(String qid) {
		// Stays null if the query throws; otherwise it holds the possibly empty list of matches.
		List<QuestionAndAnswerInfo> questionAndAnswerInfoList = null;
		try {
			QueryBuilder<QuestionAndAnswerInfo, Integer> queryBuilder = questionAndAnswerInfoDao.queryBuilder();
			queryBuilder.where().eq("qid", qid);
			PreparedQuery<QuestionAndAnswerInfo> preparedQuery = queryBuilder.prepare();
			questionAndAnswerInfoList = questionAndAnswerInfoDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return questionAndAnswerInfoList;
	}
	public void save(List<QuestionAndAnswerInfo> questionAndAnswerInfoList, String qid) {
		for(QuestionAndAnswerInfo questionAndAnswerInfo : questionAndAnswerInfoList) {
			// Overwrites each item's qid, so that a later read or clear with the same qid finds
			// it.
			questionAndAnswerInfo.setQid(qid);
			// The try sits inside the loop, so a failed insert is printed and the remaining items
			// are still saved.
			try {
				questionAndAnswerInfoDao.create(questionAndAnswerInfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void clear(String qid) {
		List<QuestionAndAnswerInfo> questionAndAnswerInfoList = read(qid);
		for (QuestionAndAnswerInfo questionAndAnswerInfo : questionAndAnswerInfoList) {
			try {
				// Each row is deleted separately; a failure is printed and the loop moves on to
				// the next row.
				questionAndAnswerInfoDao.delete(questionAndAnswerInfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
