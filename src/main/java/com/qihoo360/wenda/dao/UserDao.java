/*
 * Reads and writes rows of the local user table through the DBHelper singleton. Reads turn a
 * cursor row into a UserInfo with queryByCursor; writes turn a UserInfo into ContentValues with
 * getContentValues, and synchUser calls exist first to choose between update and insert. Rows with
 * qid 0 form their own group: selectHelpUser and deleteHelpUser act on them, selectUser returns
 * null for them and synchUser always inserts them. Readers close their cursor in finally and, on
 * an exception while reading it, print it and return their starting value.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.db.DBHelper$FIELD_USER;
import com.qihoo360.wenda.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来 存取用户信息的类
 */
public class UserDao {

	private static final String TAG = "UserDao";
	private DBHelper dbHelper;

	public UserDao(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
	}

	/*****
	 * 查询操作***********
	 */

	/**
	 * 判断某用户是否存在于本地
	 */
	private boolean exist(int quserid) {
		boolean exist = false;
		// Only qid is fetched because only the row count matters; one matching row or several both
		// give true.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_USER,
				new String[] { DBHelper$FIELD_USER.FIELD_QID }, DBHelper$FIELD_USER.FIELD_QID
						+ "=?", new String[] { quserid + "" }, null, null, null);

		try {
			if (cursor != null) {
				exist = cursor.getCount() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return exist;
	}

	/**
	 * 通过游标获取 UserInfo对象
	 */
	private UserInfo queryByCursor(Cursor cursor) {
		// Reads the row the cursor is already on, so the caller must move it onto a row first, and
		// the cursor must hold every user column; each caller here selects all columns.
		UserInfo user = new UserInfo();
		int qid = cursor.getInt(cursor.getColumnIndex(DBHelper$FIELD_USER.FIELD_QID));
		user.setQid(String.valueOf(qid));
		String username = cursor.getString(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_USERNAME));
		// An empty or null name is shown as the placeholder 匿名网友; getContentValues refuses to
		// write that exact string, so a placeholder read here is never saved back as a real name.
		user.setUserName(TextUtils.isEmpty(username) ? "匿名网友" : username);
		String headPic = cursor.getString(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_IMAGE_URL));
		user.setImageUrl(headPic);
		
		int imageFlag = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_IMAGE_FLAG));
		user.setImageFlag(String.valueOf(imageFlag));
		
		int type = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_TYPE));
		user.setType(type);
		
		int coin = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_COIN));
		user.setCoin(coin);
		
		int score = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_SCORE));
		user.setScore(score);
		
		int level = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_LEVEL));
		user.setLevel(level);
		
		String desc = cursor.getString(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_DESC));
		user.setDesc(desc);
		
		int sex = cursor.getInt(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_SEX));
		user.setSex(sex);
		
		String loginemail = cursor.getString(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_LOGINEMAIL));
		user.setLoginemail(loginemail);

		String nickname = cursor.getString(cursor
				.getColumnIndex(DBHelper$FIELD_USER.FIELD_NICKNAME));
		user.setNickname(nickname);
		
		return user;
	}

	/** 删除本地的 帮助用户 */
	public void deleteHelpUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete(DBHelper.TABLE_USER, DBHelper$FIELD_USER.FIELD_QID + "=?",
				new String[] { 0 + "" });
	}

	/** 查找最新的一个专家用户 */
	public UserInfo selectExpert() {
		UserInfo user = null;
		// user_type is tested as a bit set: a type of 12 (8 + 4) has the bit worth 8 and matches,
		// a type of 4 does not. Ordering by id descending with limit 1 picks the most recently
		// inserted match. Table and column names are typed out here, so a rename in DBHelper must
		// be repeated here.
		String sql = "select * from user where (user_type & 8)>0 order by id desc  limit " + 1;
		Log.i(TAG, sql);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor != null) {
				if(cursor.moveToFirst()){
					user = queryByCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return user;
	}

	/** 查找最多6个帮助用户 */
	public List<UserInfo> selectHelpUser() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_USER, null, DBHelper$FIELD_USER.FIELD_QID
				+ "=?", new String[] { 0 + "" }, null, null, "id desc", 6 + "");
		try {
			// No null check here: a null cursor makes moveToNext throw, the catch prints it and an
			// empty list is returned.
			while (cursor.moveToNext()) {
				list.add(queryByCursor(cursor));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/** 通过qid 查找用户 */
	public UserInfo selectUser(int quserid) {
		UserInfo user = null;
		// A qid of 0 returns null without a query; those rows are read by selectHelpUser instead.
		// When several rows share a qid, the first one the unordered query yields is used.
		if (quserid != 0) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_USER, null, DBHelper$FIELD_USER.FIELD_QID
					+ "=?", new String[] { quserid + "" }, null, null, null);

			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						user = queryByCursor(cursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
		}

		return user;
	}

	/** 同步用户信息到 数据库 本地数据库如果没有，就插入，如果有就更新 */
	public void synchUser(UserInfo user) {
		if (user != null) {
			int qid = DBHelper.toInt(user.getQid());
			boolean exist = exist(qid);
			// toInt gives 0 for a null or non-numeric qid. A qid of 0 is always inserted even when
			// rows exist, so syncing one qid-0 user twice stores two rows; any other stored qid
			// updates every row carrying it.
			if (exist && qid != 0) {
				// 更新
				updateUser(user, qid);
			} else {
				// 插入
				insertUser(user);
			}
		}
	}

	/** 不做任何处理 */
	public void synchUserDel(UserInfo userInfo, int userid) {
	}

	/** 同步集合中的用户信息 */
	public void synchUser(List<UserInfo> userList) {
		if (userList != null) {
			for (UserInfo userInfo : userList) {
				synchUser(userInfo);
			}
		}
	}

	/** 把用户userInfo 插入到数据库 */
	private void insertUser(UserInfo userInfo) {
		if (userInfo != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues contentValues = getContentValues(userInfo);
			db.insert(DBHelper.TABLE_USER, null, contentValues);
		}
	}

	/**
	 * 根据UserInfo 得到 ContentValues对象
	 */
	private ContentValues getContentValues(UserInfo userInfo) {
		// Returns null only for a null user. Numeric fields are always put, while text fields go
		// in only when non-empty, so an update never blanks stored text: a user with an empty
		// nickname and coin 5 sets coin to 5 and leaves nickname as it was.
		ContentValues values = null;
		if (userInfo != null) {
			values = new ContentValues();
			int qid = DBHelper.toInt(userInfo.getQid());
			String userName = userInfo.getUserName();
			String imageUrl = userInfo.getImageUrl();
			int imageFlag = DBHelper.toInt(userInfo.getImageFlag());
			int type = userInfo.getType();
			int coin = userInfo.getCoin();
			int score = userInfo.getScore();
			int level = userInfo.getLevel();
			String desc = userInfo.getDesc();
			int sex = userInfo.getSex();
			String loginemail = userInfo.getLoginemail();
			String nickname = userInfo.getNickname();
			values.put(DBHelper$FIELD_USER.FIELD_QID, qid);
			if (!TextUtils.isEmpty(userName) && !"匿名网友".equals(userName)) {
				values.put(DBHelper$FIELD_USER.FIELD_USERNAME, userName);
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				values.put(DBHelper$FIELD_USER.FIELD_IMAGE_URL, imageUrl);
			}
			values.put(DBHelper$FIELD_USER.FIELD_IMAGE_FLAG, imageFlag);
			
			values.put(DBHelper$FIELD_USER.FIELD_TYPE, type);
			values.put(DBHelper$FIELD_USER.FIELD_COIN, coin);
			values.put(DBHelper$FIELD_USER.FIELD_SCORE, score);
			values.put(DBHelper$FIELD_USER.FIELD_LEVEL, level);
			if (!TextUtils.isEmpty(desc)) {
				values.put(DBHelper$FIELD_USER.FIELD_DESC, desc);
			}
			values.put(DBHelper$FIELD_USER.FIELD_SEX, sex);
			if (!TextUtils.isEmpty(loginemail)) {
				values.put(DBHelper$FIELD_USER.FIELD_LOGINEMAIL, loginemail);
			}
			if (!TextUtils.isEmpty(nickname)) {
				values.put(DBHelper$FIELD_USER.FIELD_NICKNAME, nickname);
			}
			
		}
		return values;
	}

	/** 更新用户信息 */
	private void updateUser(UserInfo userInfo, int quserid) {
		ContentValues values = getContentValues(userInfo);
		updateUser(values, quserid);
	}

	/** 更新用户信息 */
	private void updateUser(ContentValues values, int qid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Changes every row with that qid and inserts nothing when none exists, so updateSex and
		// updateUsername on an unknown qid have no effect.
		db.update(DBHelper.TABLE_USER, values, DBHelper$FIELD_USER.FIELD_QID + "=?",
				new String[] { qid + "" });
	}

	/** 只更新性别 */
	public void updateSex(int sex, int qid) {
		ContentValues values = new ContentValues();
		values.put(DBHelper$FIELD_USER.FIELD_SEX, sex);
		updateUser(values, qid);
	}

	/** 更新用户名 */
	public void updateUsername(String username, int qid) {
		ContentValues values = new ContentValues();
		// Unlike getContentValues, the name is written as given, so an empty string or the
		// anonymous placeholder is stored too, and null clears the column.
		values.put(DBHelper$FIELD_USER.FIELD_USERNAME, username);
		updateUser(values, qid);
	}

	/******************* 关闭方法 *************************/
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void closeDB() {
		if (dbHelper != null) {
			// Closes the shared helper, which also clears DBHelper's singleton; later getInstance
			// calls build a new helper while this DAO keeps its old reference.
			dbHelper.close();
		}
	}

	private void close(Cursor cursor) {
		closeCursor(cursor);
		closeDB();
	}

}
