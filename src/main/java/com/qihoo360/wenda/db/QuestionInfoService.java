/*
 * Saves and reloads lists of QuestionInfo grouped by an integer "type" column, so each kind of
 * list can be cached and replaced separately. save stamps the type on each row before inserting
 * it, read selects rows by type, and clear deletes whatever read returns for that type. The DAO is
 * fetched once in the constructor from the shared DatabaseHelper.
 */
package com.qihoo360.wenda.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo360.wenda.model.QuestionInfo;

import java.sql.SQLException;
import java.util.List;

public class QuestionInfoService {
	private DatabaseHelper databaseHelper;
	private Context context;
	private Dao<QuestionInfo, Integer> questionInfoDao;
	
	public QuestionInfoService(Context context) {
		this.context = context;
		databaseHelper = getHelper();
		try {
			questionInfoDao = databaseHelper.getQuestionInfoDao();
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 
	 * @description 把列表数据保存在本地数据库 
	 * @param questionInfoList
	 * @param type
	 */
	public void save(List<QuestionInfo> questionInfoList, int type) {
		try {
			// The whole loop sits in one try, so the first failed insert stops the rest of the
			// list, and the rows inserted before it remain.
			for (QuestionInfo questionInfo : questionInfoList) {
				questionInfo.setType(type);
				questionInfoDao.create(questionInfo);
			}
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 
	 * @description 根据 type 读取相应的数据信息
	 * @param type
	 * @return
	 */
	public List<QuestionInfo> read(int type) {
		// Stays null when the query throws; otherwise it holds the matching rows, which may be
		// none.
		List<QuestionInfo> questionInfoList = null;
		try {
			QueryBuilder<QuestionInfo, Integer> queryBuilder = questionInfoDao.queryBuilder();
			queryBuilder.where().eq("type", type);
			questionInfoList = questionInfoDao.query(queryBuilder.prepare());
		} catch (SQLException e) {}
		return questionInfoList;
	}

	/**
	 * 
	 * @description 删除相应type的数据信息
	 * @param type
	 */
	public void clear(int type) {
		try {
			// Rows are deleted one at a time, and the first failed delete ends the loop.
			List<QuestionInfo> questionInfoList = read(type);
			for (QuestionInfo questionInfo : questionInfoList) {
				questionInfoDao.delete(questionInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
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
}
