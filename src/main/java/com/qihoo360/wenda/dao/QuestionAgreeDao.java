/*
 * Keeps one row per agree record in the question_agree table, keyed by mid, qid, ask_id and
 * user_id, and writes incoming AgreeAsk objects into it. synchAgree is the entry point: it looks
 * for a row with the same four keys and either updates that row or inserts a new one. The list
 * variants only loop over the single-item forms. Each write closes the DBHelper afterwards, while
 * the existence check closes only its cursor.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.AgreeAsk;

import java.util.List;

public class QuestionAgreeDao {
	public static final String TAG = "QuestionAgreeDao";
	/**
	 * Helper returned by DBHelper.getInstance; each write method calls close on it as soon as its
	 * statement has run.
	 */
	private DBHelper dbHelper;

	public QuestionAgreeDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	private void close(Cursor cursor) {
		closeCursor(cursor);
		closeDB();
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	private void closeDB() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * 检查赞同状态是否存在
	 * 
	 * @param askItem
	 *            赞同状态对象
	 * @param user_id
	 *            用户ID
	 * @return 存在则true
	 */
	private boolean exist(AgreeAsk askItem, int user_id) {
		// A null item is reported as absent without querying; otherwise the item's four key
		// columns are matched.
		return askItem != null ? exist(askItem.getMid(), askItem.getQid(),
				askItem.getAsk_id(), user_id) : false;
	}

	/**
	 * 转换赞同状态为赞同对象
	 * 
	 * @param askItem
	 *            赞同状态对象
	 * @param user_id
	 *            用户ID
	 * @return 赞同对象
	 */
	private ContentValues getContentValues(AgreeAsk askItem, int user_id) {
		if (askItem == null)
			return null;
		ContentValues values = new ContentValues();
		String mid = askItem.getMid();
		int qid = askItem.getQid();
		String ask_id = askItem.getAsk_id();
		values.put("user_id", user_id);
		// An empty mid or ask_id is left out of the map, so an insert stores the column default
		// and an update leaves the stored value as it was.
		if (!TextUtils.isEmpty(mid))
			values.put("mid", mid);
		values.put("qid", qid);
		if (!TextUtils.isEmpty(ask_id))
			values.put("ask_id", ask_id);
		return values;
	}

	/**
	 * 更新赞同到数据库
	 * 
	 * @param values
	 *            赞同对象
	 */
	private void updateAgree(ContentValues values, int user_id) {
		// Matches the row by the same four keys as exist; qid went into the map as an int, and
		// getAsString turns it back into its decimal text for the selection argument.
		dbHelper.getWritableDatabase().update("question_agree", values,
				"mid=? and qid=? and ask_id=? and user_id=?",
				new String[] { values.getAsString("mid") + "",
						values.getAsString("qid") + "",
						values.getAsString("ask_id") + "", user_id + "" });
		closeDB();
	}

	/**
	 * @param askItem
	 *            赞同问题
	 * @param user_id
	 *            用户ID
	 */
	private void updateAgree(AgreeAsk askItem, int user_id) {
		updateAgree(getContentValues(askItem, user_id), user_id);
	}

	/**
	 * 检查赞同状态是否存在
	 * 
	 * @param mid
	 *            唯一ID
	 * @param qid
	 *            用户ID
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 * @return 存在则true
	 */
	public boolean exist(String mid, int qid, String ask_id, int user_id) {
		boolean exist = false;
		// Only the id column is fetched because only the row count is used; every key is bound as
		// text, so a qid of 7 is passed as "7".
		Cursor cursor = dbHelper.getReadableDatabase().query("question_agree",
				new String[] { "id" }, "mid=? and qid=? and ask_id=? and user_id=?",
				new String[] { mid + "", qid + "", ask_id + "", user_id + "" },
				null, null, null);
		try {
			if (cursor != null){
				exist = cursor.getCount() > 0;
				return exist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return exist;
	}

	/**
	 * 插入单条赞同状态
	 */
	public void insertAgree(AgreeAsk askItem, int user_id) {
		// A null item is skipped without opening the database.
		if (askItem != null) {
			dbHelper.getWritableDatabase().insert("question_agree", null,
					getContentValues(askItem, user_id));
			closeDB();
		}
	}

	/**
	 * 插入列表中赞同状态到数据库
	 * 
	 * @param askItemList
	 *            赞同问题列表
	 */
	public void insertAgree(List<AgreeAsk> askItemList, int user_id) {
		if (askItemList != null) {
			for (AgreeAsk insertItem : askItemList) {
				insertAgree(insertItem, user_id);
			}
		}
	}

	/**
	 * 同步单条赞同状态
	 */
	public void synchAgree(AgreeAsk askItem, int user_id) {
		if (askItem != null) {
			// Checking first means a repeated sync of the same item rewrites its row instead of
			// adding a second one.
			if (exist(askItem, user_id))
				updateAgree(askItem, user_id);
			else
				insertAgree(askItem, user_id);
		}
	}

	/**
	 * 同步列表中赞同状态到数据库
	 * 
	 * @param askItemList
	 *            赞同问题列表
	 */
	public void synchAgree(List<AgreeAsk> askItemList, int user_id) {
		// A null list does nothing; null entries inside it are skipped by the single-item form.
		if (askItemList != null) {
			for (AgreeAsk synchItem : askItemList) {
				synchAgree(synchItem, user_id);
			}
		}
	}

}
