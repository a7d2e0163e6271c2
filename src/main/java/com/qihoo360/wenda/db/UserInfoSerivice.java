/*
 * Keeps a locally cached UserInfo for each user id, always stored under source 1. save replaces
 * any existing source-1 row for the same qid. read looks a user up by qid, with or without a
 * source, and clear removes every source-1 row for a qid. The DAO comes from the shared
 * DatabaseHelper when the service is built.
 */
package com.qihoo360.wenda.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo360.wenda.model.UserInfo;

import java.sql.SQLException;
import java.util.List;

public class UserInfoSerivice {
	private DatabaseHelper databaseHelper;
	private Context context;
	private Dao<UserInfo, Integer> userInfoDao;

	public UserInfoSerivice(Context context) {
		this.context = context;
		databaseHelper = getHelper();
		try {
			userInfoDao = databaseHelper.getUserInfoDao();
		} catch (SQLException e) {
		}
	}

	/**
	 * 获取DatabaseHelper
	 * 
	 * @return
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * 
	 * @description 保存用户信息
	 * @param userData
	 */
	public void save(UserInfo userData) {
		UserInfo old_user = null;
		// Forcing source 1 keeps save in step with the lookup below and with clear, which both
		// match only source 1.
		userData.setSource(1);
		try {
			old_user = read(userData.getQid(), 1);
			// Inserts directly when no row exists; otherwise it deletes and recreates. Saving qid
			// "u" twice leaves one source-1 row holding the newer data, and any SQLException is
			// discarded.
			if(old_user == null){
				userInfoDao.create(userData);
			}else{
				userInfoDao.delete(old_user);
				userInfoDao.create(userData);
			}
		} catch (SQLException e) {
			String errorReason = getClass().getName() + " insert error" ;
		}
	}

	/**
	 * 
	 * @description 根据用户id获取用户信息
	 * @param qid
	 * @return
	 */
	public UserInfo read(String qid) {
		// Matches rows of any source and returns the first one found, or null when nothing matches
		// or the query fails.
		UserInfo userInfo = null;
		try {
			QueryBuilder<UserInfo, Integer> queryBuilder = userInfoDao
					.queryBuilder();
			queryBuilder.where().eq("qid", qid);
			userInfo = userInfoDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
		}
		return userInfo;
	}

	
	/**
	 * 
	 * @description 根据用户id获取用户信息
	 * @param qid
	 * @return
	 */
	public UserInfo read(String qid, int source) {
		UserInfo userInfo = null;
		try {
			QueryBuilder<UserInfo, Integer> queryBuilder = userInfoDao
					.queryBuilder();
			// Narrows the match to the given source; returns null on no match or on failure.
			queryBuilder.where().eq("qid", qid).and().eq("source", source);
			userInfo = userInfoDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
		}
		return userInfo;
	}
	/**
	 * 
	 * @description 根据用户id删除用户信息
	 * @param qid
	 */
	public void clear(String qid) {
		QueryBuilder<UserInfo, Integer> queryBuilder = userInfoDao
				.queryBuilder();
		try {
			// This removes every source-1 row for the qid, whereas save deletes only the first one
			// it finds; rows with other sources are kept.
			queryBuilder.where().eq("qid", qid).and().eq("source", 1);
			List<UserInfo> userInfos = userInfoDao.query(queryBuilder
					.prepare());
			for (UserInfo userInfo : userInfos) {
				userInfoDao.delete(userInfo);
			}
		} catch (SQLException e) {
			String errorReason = getClass().getName() + " del error" ;
		}
	}
}
