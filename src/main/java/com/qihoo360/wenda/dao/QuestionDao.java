/*
 * Stores questions in the question table per user_id and reads them back, optionally joined with
 * the user table to get the asker's profile. A row's type column holds one or more list codes
 * joined by "|", so one question can sit in several lists. Writes merge a new code into the stored
 * ones, and the delete-by-type path removes a single code, deleting the row only when that code
 * was its whole type. The synch methods update or insert by ask_id and user_id, and the Del
 * variants first clear one type for the user and then resync the fresh list. Writes close the
 * DBHelper after each statement; reads close only their cursors.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class QuestionDao {
	public static final String TAG = "QuestionDao";
	private DBHelper dbHelper;
	/**
	 * Used only to store the user half of a QuestionInfo in synchQuestionInfo.
	 */
	private UserDao mUserDao;

	public QuestionDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
		mUserDao = new UserDao(context);
	}

	/**
	 * 融合提问类型
	 * 
	 * @param type
	 *            提问类型
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 */
	private String addQuestionType(String type, String ask_id, int user_id) {
		// Reads the stored row first, so this must run before the new values are written; when no
		// row is stored, the incoming type is returned unchanged.
		Question question = selectQuestion(ask_id, user_id);
		if (question != null) {
			String oldType = question.getType();
			// An empty incoming type keeps the stored one, and an empty stored type keeps the
			// incoming one. Otherwise the code is appended only when the question's contains check
			// does not find it, e.g. stored "1" plus incoming "2" gives "1|2", while incoming "1"
			// leaves "1".
			if (TextUtils.isEmpty(type)) {
				type = oldType;
			} else if (!TextUtils.isEmpty(oldType)) {
				if (!question.contains(type))
					type = oldType + "|" + type;
				else
					type = oldType;
			}
		}
		return type;
	}

	/**
	 * Used after a raw update statement: releases the cursor first, then the helper.
	 */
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
	 * 删除组合提问类型
	 * 
	 * @param compoundType
	 *            提问类型
	 * @param delType
	 *            删除类型
	 * @return 删除类型后的组合提问类型
	 */
	private String deleteCompoundType(String compoundType, String delType) {
		String deletedType = null;
		// Returns null when compoundType is empty, delType is empty, or delType does not occur;
		// the caller then leaves the row untouched.
		if (!TextUtils.isEmpty(compoundType) && !delType.isEmpty()
				&& compoundType.contains(delType)) {
			// A leading code is dropped together with the separator after it by cutting the first
			// two characters, e.g. "1|2" minus "1" gives "2".
			if (compoundType.startsWith(delType)) {
				deletedType = compoundType.substring(2,
						compoundType.length());
			} else if (compoundType.endsWith("|" + delType)) {
				// A trailing code is dropped together with the separator before it, e.g. "1|2"
				// minus "2" gives "1".
				deletedType = compoundType.substring(0,
						compoundType.length() - delType.length() - 1);
			} else {
				// A code in the middle is removed with the separator that follows it, e.g. "1|2|3"
				// minus "2": it neither starts the string nor ends it after a "|", so "2|" is
				// replaced and "1|3" remains.
				deletedType = compoundType.replace(delType
						+ "|", "");
			}
		}
		return deletedType;
	}

	@SuppressWarnings("unused")
	private void deleteMoreQuestion(int type, int user_id, int reserve) {
	}

	/**
	 * 删除提问通过类型（用于登录时相应用户的“我的提问”、“相关问题”）
	 * 
	 * @param question_type
	 *            提问类型
	 * @param user_id
	 *            用户ID
	 */
	private void deleteQuestionByType(int question_type, int user_id) {
		// The LIKE match also returns rows whose type only contains the code, so each row's type
		// is compared again below.
		List<Question> questionList = selectQuestionByType(question_type,
				user_id);
		for (Question delItem : questionList) {
			if (delItem != null) {
				String type = delItem.getType();
				// A row whose type is exactly this code is deleted. The delete removes every such
				// row of the user at once, so later exact matches in the loop find nothing left to
				// delete.
				if (type.equals(question_type + "")) {
					dbHelper.getWritableDatabase().delete("question",
							"type=? and user_id=?",
							new String[] { question_type + "", user_id + "" });
					closeDB();
				} else {
					// A compound type loses only this code and the row stays, e.g. a row typed
					// "1|2" that is cleared of type 2 is rewritten as "1".
					String deletedType = deleteCompoundType(
							type, question_type + "");
					if (!TextUtils.isEmpty(deletedType)) {
						ContentValues values = new ContentValues();
						values.put("type", deletedType);
						updateQuestion(values, delItem.getAsk_id(), user_id);
					}
				}
			}
		}
	}

	/**
	 * 检查提问状态是否存在
	 * 
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 * @return 存在则true
	 */
	private boolean exist(String ask_id, int user_id) {
		boolean exist = false;
		// Only the row count matters, so a single column is fetched.
		Cursor cursor = dbHelper.getReadableDatabase().query("question",
				new String[] { "ask_id" }, "ask_id=? and user_id=?",
				new String[] { ask_id + "", user_id + "" }, null, null, null);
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
	 * 转换提问状态为提问对象
	 * 
	 * @param questionItem
	 *            提问状态对象
	 * @param user_id
	 *            用户ID
	 * @return 提问对象
	 */
	private ContentValues getContentValues(Question questionItem, int user_id) {
		if (questionItem == null)
			return null;
		ContentValues values = new ContentValues();
		String qid = questionItem.getQid();
		String ask_id = questionItem.getAsk_id();
		String status = questionItem.getStatus();
		int status4me = questionItem.getStatus4me();
		String create_time = questionItem.getCreate_time();
		int src = questionItem.getSrc();
		String title = questionItem.getTitle();
		String content = questionItem.getContent();
		int has_img = questionItem.getHas_img();
		int answer_cnt = questionItem.getAnswer_cnt();
		int answer_cnt_new = questionItem.getAnswer_cnt_new();
		int new_accept_cnt = questionItem.getNew_accept_cnt();
		String is_hide = questionItem.getIs_hide();
		int cid1 = questionItem.getCid1();
		int cid2 = questionItem.getCid2();
		int cid3 = questionItem.getCid3();
		int agree_cnt = questionItem.getAgree_cnt();
		String answer_id = questionItem.getAnswer_id();
		values.put("user_id", user_id);
		values.put("qid", qid);
		if (!TextUtils.isEmpty(ask_id))
			values.put("ask_id", ask_id);
		values.put("status", status);
		// A status4me of 100 and a value of -1 for the unread counts or cids are left out of the
		// map, so an update keeps the stored column and an insert gets the table default.
		if (status4me != 100)
			values.put("extra_status4me", status4me);
		values.put("create_time", create_time);
		values.put("src", src);
		if (!TextUtils.isEmpty(title))
			values.put("title", title);
		if (!TextUtils.isEmpty(content))
			values.put("content", content);
		values.put("has_img", has_img);
		// Only the first image goes into the single imgs column.
		List<String> imgs = questionItem.getImgs();
		if (imgs != null && imgs.size() > 0)
			values.put("imgs", questionItem.getImgs().get(0));
		values.put("answer_cnt", answer_cnt);
		if (answer_cnt_new != -1)
			values.put("answer_cnt_new", answer_cnt_new);
		if (new_accept_cnt != -1)
			values.put("new_accept_cnt", new_accept_cnt);
		values.put("is_hide", is_hide);
		// addQuestionType runs its own query, so building these values reads the database before
		// the caller writes; the stored type codes are kept and the incoming one is merged in.
		values.put("type", addQuestionType(questionItem.getType(), ask_id, user_id));
		if (cid1 != -1)
			values.put("cid1", cid1);
		if (cid2 != -1)
			values.put("cid2", cid2);
		if (cid3 != -1)
			values.put("cid3", cid3);
		values.put("agree_cnt", agree_cnt);
		if (!TextUtils.isEmpty(answer_id))
			values.put("extra_answer_id", answer_id);
		return values;
	}

	/**
	 * 插入单条提问到数据库
	 * 
	 * @param questionItem
	 *            提问状态对象
	 * @param user_id
	 *            用户ID
	 */
	private void insertQuestion(Question questionItem, int user_id) {
		if (questionItem != null) {
			dbHelper.getWritableDatabase().insert("question", null,
					getContentValues(questionItem, user_id));
			closeDB();
		}
	}

	/**
	 * 插入列表中问题到数据库
	 * 
	 * @param insertList
	 *            问题列表对象
	 * @param user_id
	 *            用户ID
	 */
	private void insertQuestion(List<Question> insertList, int user_id) {
		if (insertList != null) {
			for (Question insertItem : insertList) {
				insertQuestion(insertItem, user_id);
			}
			closeDB();
		}
	}

	/**
	 * 转换游标到提问状态对象
	 */
	private Question queryByCursor(Cursor cursor) {
		// Reads the row the cursor is already positioned on, so callers must move it first; an
		// empty cursor yields null.
		if (cursor.getCount() <= 0)
			return null;
		Question questionItem = new Question();
		questionItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
		questionItem.setQid(cursor.getString(cursor.getColumnIndex("qid")));
		questionItem.setAsk_id(cursor.getString(cursor.getColumnIndex("ask_id")));
		questionItem.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		questionItem.setStatus4me(cursor.getInt(cursor.getColumnIndex("extra_status4me")));
		questionItem.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
		questionItem.setSrc(cursor.getInt(cursor.getColumnIndex("src")));
		questionItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		questionItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
		questionItem.setHas_img(cursor.getInt(cursor.getColumnIndex("has_img")));
		// The list always has exactly one entry, which is null when no image was stored.
		String img = cursor.getString(cursor.getColumnIndex("imgs"));
		List<String> imgs = new ArrayList<String>();
		imgs.add(img);
		questionItem.setImgs(imgs);
		questionItem.setAnswer_cnt(cursor.getInt(cursor.getColumnIndex("answer_cnt")));
		questionItem.setNew_accept_cnt(cursor.getInt(cursor.getColumnIndex("new_accept_cnt")));
		questionItem.setAnswer_cnt_new(cursor.getInt(cursor.getColumnIndex("answer_cnt_new")));
		questionItem.setIs_hide(cursor.getString(cursor.getColumnIndex("is_hide")));
		questionItem.setType(cursor.getString(cursor.getColumnIndex("type")));
		questionItem.setCid1(cursor.getInt(cursor.getColumnIndex("cid1")));
		questionItem.setCid2(cursor.getInt(cursor.getColumnIndex("cid2")));
		questionItem.setCid3(cursor.getInt(cursor.getColumnIndex("cid3")));
		questionItem.setAgree_cnt(cursor.getInt(cursor.getColumnIndex("agree_cnt")));
		questionItem.setAnswer_id(cursor.getString(cursor.getColumnIndex("extra_answer_id")));
		return questionItem;
	}

	/**
	 * 转换游标到提问状态-用户信息对象
	 */
	private QuestionInfo queryByCursorWithUserInfo(Cursor cursor) {
		if (cursor.getCount() <= 0)
			return null;
		QuestionInfo infoItem = new QuestionInfo();
		// One joined row supplies both the question fields and the user fields.
		Question questionItem = queryByCursor(cursor);
		infoItem.setAsk_info(questionItem);

		UserInfo userItem = new UserInfo();
		// The join condition makes question.qid equal to user.qid, so this column gives the
		// asker's qid.
		userItem.setQid(cursor.getString(cursor.getColumnIndex("qid")));
		String userName = cursor.getString(cursor.getColumnIndex("username"));
		// An empty or null username is replaced by a fixed display name.
		userItem.setUserName(TextUtils.isEmpty(userName) ? "\u533f\u540d\u7f51\u53cb" : userName);
		userItem.setImageUrl(cursor.getString(cursor.getColumnIndex("head_pic")));
		userItem.setImageFlag(cursor.getString(cursor.getColumnIndex("head_flag")));
		userItem.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
		userItem.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
		userItem.setScore(cursor.getInt(cursor.getColumnIndex("score")));
		userItem.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		userItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		userItem.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		infoItem.setUser_info(userItem);
		return infoItem;
	}

	/**
	 * 连表查询question&user，cid为0时不限分类
	 */
	public void _selectOtherQuestion (int cid, int user_id,List<QuestionInfo> getQuestionList){
		// The caller's list is cleared first, so afterwards it holds only rows from this query,
		// even if reading stops part way.
		getQuestionList.clear();
		// A cid of 0 matches any cid1 that is zero or more; any other cid selects only that
		// category, e.g. cid 5 adds "cid1=5".
		String cidString = cid == 0 ? "cid1>=0" : "cid1=" + cid;
		// Only rows whose type contains 4 are taken, the asker's qid must differ from user_id, and
		// a matching user row must exist for the join; newest ask_id comes first.
		String sql = "select * from question,user where question.qid=user.qid and " + cidString
				+ " and user_id=" + user_id
				+ " and type like '%4%'"
				+ " and question.qid<>" + user_id
				+ " order by ask_id desc";
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				QuestionInfo questionInfo = queryByCursorWithUserInfo(cursor);
				if (questionInfo != null)
					getQuestionList.add(questionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}


	/**
	 * 删除所有草稿
	 */
	public void deleteDraftQuestion() {
		// Removes type "3" rows for every user, unlike the user-scoped methods; because the
		// comparison is exact, a compound type that includes 3 is not matched.
		dbHelper.getWritableDatabase().delete("question", "type=?",
				new String[] { "3" });
		closeDB();
	}

	/**
	 * 删除所有相关问题
	 */
	public void deleteRelatedQuestion(int user_id) {
		// Goes through deleteQuestionByType, so rows that also belong to other lists lose only
		// code 2.
		deleteQuestionByType(2, user_id);
	}

	/**
	 * 删除所有游客问题
	 */
	public void deleteTouristQuestion() {
		// Removes every row stored under user_id 0, whatever its type.
		dbHelper.getWritableDatabase().delete("question", "user_id=?",
				new String[] { "0" });
		closeDB();
	}

	/**
	 * 查询草稿
	 */
	public Question selectDraftQuestion(int user_id) {
		// Takes the row with the highest ask_id among the type-3 matches, since the default order
		// is ask_id descending; returns null when none match.
		List<Question> questionList = selectQuestionByType(3,
				user_id);
		Question question = null;
		if (questionList != null && questionList.size() > 0) {
			question = questionList.get(0);
		}
		return question;
	}

	/**
	 * 查询我的提问
	 */
	public List<Question> selectMyQuestion(int user_id) {
		return selectQuestionByType(1, user_id);
	}

	/**
	 * 查询其他人问题
	 */
	public List<QuestionInfo> selectOtherQuestion(int cid, int user_id) {
		List<QuestionInfo> getQuestionList = new ArrayList<QuestionInfo>();
		_selectOtherQuestion(cid, user_id , getQuestionList);
		return getQuestionList;
	}

	/**
	 * 查询所有提问的详细信息
	 */
	public Question selectQuestion(String ask_id, int user_id) {
		Question questionItem = null;
		// All columns are loaded, and only the first matching row is turned into a Question.
		Cursor cursor = dbHelper.getReadableDatabase().query("question", null,
				"ask_id=? and user_id=?", new String[] { ask_id + "", user_id + "" },
				null, null, null);
		try {
			if (cursor != null)
				if (cursor.moveToFirst())
					questionItem = queryByCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return questionItem;
	}

	/**
	 * 查询所有提问的详细信息
	 */
	public QuestionInfo selectQuestionInfo(String ask_id, int user_id) {
		QuestionInfo questionInfo = null;
		// ask_id is bound as an argument while the int user_id is concatenated into the SQL;
		// returns null when the question or its joined user row is missing.
		String sql = "select * from question,user where question.qid=user.qid and ask_id=? and user_id="+user_id;
		Cursor cursor = dbHelper.getWritableDatabase()
				.rawQuery(sql, new String[] { ask_id + "" });
		try {
			if (cursor != null)
				if (cursor.moveToFirst())
					questionInfo = queryByCursorWithUserInfo(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return questionInfo;
	}

	/**
	 * 查询所有相关问题
	 */
	public List<Question> selectRelatedQuestion(int user_id) {
		return selectQuestionByType(2, user_id);
	}

	/**
	 * 查询所有通过类型提问
	 * 
	 * @param question_type
	 *            提问类型
	 * @param user_id
	 *            用户ID
	 * @return 提问列表
	 */
	private List<Question> selectQuestionByType(int question_type, int user_id) {
		return selectQuestionByType(question_type, "ask_id desc", user_id);
	}

	/**
	 * 查询所有通过类型提问
	 * 
	 * @param question_type
	 *            提问类型
	 * @param order
	 *            排序
	 * @param user_id
	 *            用户ID
	 * @return 提问列表
	 */
	private List<Question> selectQuestionByType(int question_type, String order,
			int user_id) {
		List<Question> questionList = new ArrayList<Question>();
		// LIKE on the type text lets a code match inside a compound type, e.g. type 2 finds both
		// "2" and "1|2".
		Cursor cursor = dbHelper.getReadableDatabase().query("question", null,
				"type like ? and user_id = ? ",
				new String[] { "%" + question_type + "%", user_id + "" }, null,
				null, order);

		try {
			// Errors are only printed, so any rows read before an exception stay in the returned
			// list.
			while (cursor.moveToNext()) {
				Question question = queryByCursor(cursor);
				if (question != null) {
					questionList.add(question);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return questionList;
	}

	/**
	 * 更新提问到数据库
	 * 
	 * @param values
	 *            提问对象
	 */
	private void updateQuestion(ContentValues values, String ask_id, int user_id) {
		// Only the columns present in values are written; the other columns of the matched row
		// keep their contents.
		dbHelper.getWritableDatabase().update("question", values,
				"ask_id=? and user_id=?",
				new String[] { ask_id + "", user_id + "" });
		closeDB();
	}

	/**
	 * @param questionItem
	 *            提问状态对象
	 * @param user_id
	 *            用户ID
	 */
	private void updateQuestion(Question questionItem, String ask_id,
			int user_id) {
		updateQuestion(getContentValues(questionItem, user_id), ask_id, user_id);
	}

	/**
	 * 同步提问问题到数据库
	 * 
	 * @param questionItem
	 *            提问状态对象
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestion(Question questionItem, int user_id) {
		if (questionItem != null) {
			String ask_id = questionItem.getAsk_id();
			// Update or insert on ask_id and user_id, so a repeated sync rewrites one row instead
			// of adding another.
			if (exist(ask_id, user_id))
				updateQuestion(questionItem, ask_id, user_id);
			else
				insertQuestion(questionItem, user_id);
		}
	}

	/**
	 * 同步列表中问题到数据库
	 * 
	 * @param synchItemList
	 *            提问状态列表对象
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestion(List<Question> synchItemList, int user_id) {
		if (synchItemList != null) {
			for (Question synchItem : synchItemList) {
				synchQuestion(synchItem, user_id);
			}
		}
	}

	/**
	 * 同步列表中问题到数据库，删除旧的，再插入新的
	 * 
	 * @param questionList
	 *            提问状态列表对象
	 * @param question_type
	 *            提问类型
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestionDel(List<Question> questionList, int question_type,
			int user_id) {
		// A null or empty list returns before anything is deleted, so the stored list for this
		// type survives an empty result.
		if (questionList == null || questionList.size() == 0)
			return;
		// Deleting first strips this type from rows that are no longer in the new list; the syncs
		// that follow merge the type back into the rows that are.
		deleteQuestionByType(question_type, user_id);
		for (Question question : questionList) {
			synchQuestion(question, user_id);
		}
	}

	/**
	 * 同步提问问题到数据库
	 * 
	 * @param infoItem
	 *            提问状态对象
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestionInfo(QuestionInfo infoItem, int user_id) {
		// infoItem must not be null; the question half and the user half are stored separately,
		// and each is skipped when it is null.
		Question questionItem = infoItem.getAsk_info();
		UserInfo userItem = infoItem.getUser_info();
		if (questionItem != null)
			synchQuestion(questionItem, user_id);
		if (userItem != null)
			mUserDao.synchUser(userItem);
	}

	/**
	 * 同步列表中问题到数据库
	 * 
	 * @param synchItemList
	 *            提问状态列表对象
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestionInfo(List<QuestionInfo> synchItemList, int user_id) {
		if (synchItemList != null) {
			for (QuestionInfo synchItem : synchItemList) {
				synchQuestionInfo(synchItem, user_id);
			}
		}
	}

	/**
	 * 同步列表中问题到数据库，删除旧的，再插入新的
	 * 
	 * @param questionList
	 *            提问状态列表对象
	 * @param question_type
	 *            提问类型
	 * @param user_id
	 *            用户ID
	 */
	public void synchQuestionInfoDel(List<QuestionInfo> questionList,
			int question_type, int user_id) {
		if (questionList == null || questionList.size() == 0)
			return;
		// Same order as synchQuestionDel: clear the type for this user, then store each question
		// together with its user.
		deleteQuestionByType(question_type, user_id);
		for (QuestionInfo itemInfo : questionList) {
			synchQuestionInfo(itemInfo, user_id);
		}
	}

	/**
	 * 更新提问的赞同数量
	 * 
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 */
	public void updateAgreeCount(String ask_id, int user_id) {
		// The increment is done in SQL, so no prior read is needed; if no row matches, nothing
		// changes.
		String sql = "update question set agree_cnt="
				+ "agree_cnt+1 where ask_id=?"
				+ " and user_id=" + user_id;
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				new String[] { ask_id + "" });
		// rawQuery does not run the statement until the cursor is stepped, so this call is what
		// performs the update.
		cursor.moveToFirst();
		close(cursor);
	}

	/**
	 * 更新提问的回答数
	 * 
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 */
	public void updateAnswerCount(String ask_id, int user_id) {
		String sql = "update question set answer_cnt="
				+ "answer_cnt+1 where ask_id=?"
				+ " and user_id=" + user_id;
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
				new String[] { ask_id + "" });
		// Stepping the cursor runs the increment; close then releases the cursor and the helper.
		cursor.moveToFirst();
		close(cursor);
	}

	/**
	 * 更新草稿是否有图片
	 * 
	 * @param hasImage
	 *            是否有图
	 * @param user_id
	 *            用户ID
	 */
	public void updateQuestionHasImage(boolean hasImage, int user_id) {
		ContentValues values = new ContentValues();
		// Applies to every row of the user whose type is exactly "3", the same rows
		// deleteDraftQuestion matches; compound types are not touched.
		values.put("has_img", hasImage ? 1 : 0);
		dbHelper.getWritableDatabase().update("question", values,
				"type=? and user_id=?",
				new String[] { "3", user_id + "" });
		closeDB();
	}

	/**
	 * 更新问题状态
	 * 
	 * @param status
	 *            状态
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 */
	public void updateQuestionStatus(int status, String ask_id, int user_id) {
		ContentValues values = new ContentValues();
		// Only status is written; the other columns keep their values.
		values.put("status", status);
		updateQuestion(values, ask_id, user_id);
	}

	/**
	 * 更新提问未读数
	 * 
	 * @param answerNewCnt
	 *            回答未读数
	 * @param acceptNewCnt
	 *            采纳未读数
	 * @param ask_id
	 *            提问ID
	 * @param user_id
	 *            用户ID
	 */
	public void updateQuestionUnreadCount(int answerNewCnt, int acceptNewCnt,
			String ask_id, int user_id) {
		ContentValues values = new ContentValues();
		// Both unread counts are overwritten with the given values rather than incremented.
		values.put("answer_cnt_new", answerNewCnt);
		values.put("new_accept_cnt", acceptNewCnt);
		updateQuestion(values, ask_id, user_id);
	}
}
