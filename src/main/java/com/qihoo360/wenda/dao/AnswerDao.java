/*
 * Local store for answers, one row per owning user_id plus ask_id and ans_id, so the same answer
 * is kept separately for each local user. Writes are upserts: update by that key, and insert when
 * no row matched. Reads go through select, which maps cursor rows to Answer objects with the
 * highest id first. The AnswerInfo forms attach the answerer's stored user from UserDao along with
 * the best flag. Saving an answer list also pushes its users into UserDao, and
 * selectQuestionAnswer joins each answer to its question through QuestionDao.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.db.DBHelper$FIELD_ANSWER;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 存取答案的类: the answer table, one row per (user_id, ask_id, ans_id).
 */
public class AnswerDao {
	/**
	 * Shared database helper; a database is taken from it on every call.
	 */
	private DBHelper dbHelper;
	/**
	 * Stores and looks up the answerers that AnswerInfo carries.
	 */
	private UserDao mUserDao;
	private QuestionDao mQuestionDao;

	/** A question with one of its answers (the user's answer lists). */
	public static class QuestionAndAnswer {
		private Question question;
		private Answer answer;

		public QuestionAndAnswer(Question question, Answer answer) {
			this.question = question;
			this.answer = answer;
		}

		public Question getQuestion() {
			return question;
		}

		public Answer getAnswer() {
			return answer;
		}
	}

	public AnswerDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
		mUserDao = new UserDao(context);
		mQuestionDao = new QuestionDao(context);
	}

	/** Inserts the answer, or updates the stored row with the same ask_id and ans_id. */
	public void insertAnswer(Answer answer, int userId) {
		// A null answer is ignored, so list callers need not filter.
		if (answer == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// userId is the local owner of the row, not the answerer; the answerer's qid goes to
		// answerer_qid.
		values.put(DBHelper$FIELD_ANSWER.FIELD_USER_ID, userId);
		values.put(DBHelper$FIELD_ANSWER.FIELD_ASK_ID, answer.getAsk_id());
		values.put(DBHelper$FIELD_ANSWER.FIELD_ANS_ID, answer.getAns_id());
		values.put(DBHelper$FIELD_ANSWER.FIELD_IS_BEST, answer.getIs_best());
		values.put(DBHelper$FIELD_ANSWER.FIELD_APPEND_CNT, answer.getAppend_cnt());
		values.put(DBHelper$FIELD_ANSWER.FIELD_APPEND_ANS_CNT, answer.getAppend_ans_cnt());
		values.put(DBHelper$FIELD_ANSWER.FIELD_CREATE_TIME, answer.getCreate_time());
		values.put(DBHelper$FIELD_ANSWER.FIELD_CONTENT, answer.getContent());
		values.put(DBHelper$FIELD_ANSWER.FIELD_ANSWERER_QID, answer.getQid());
		values.put(DBHelper$FIELD_ANSWER.FIELD_KEY, answer.getKey());
		values.put(DBHelper$FIELD_ANSWER.FIELD_IS_HIDE, answer.getIs_hide());
		values.put(DBHelper$FIELD_ANSWER.FIELD_AGREE_CNT, answer.getAgree_cnt());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// These three columns form the row's identity for the upsert.
		String where = "user_id=? and ask_id=? and ans_id=?";
		String[] args = { userId + "", answer.getAsk_id(), answer.getAns_id() };
		// Update runs first, and 0 changed rows means no such row exists yet, so one is inserted.
		// E.g. storing answer a1 of ask q1 twice for user 7 leaves a single row.
		if (db.update(DBHelper.TABLE_ANSWER, values, where, args) == 0) {
			db.insert(DBHelper.TABLE_ANSWER, null, values);
		}
	}

	public void insertAnswer(List<AnswerInfo> answerInfos, int userId) {
		// A null list or null entries are skipped. Each answer's user is synced right after the
		// answer itself.
		if (answerInfos != null) {
			for (AnswerInfo info : answerInfos) {
				if (info != null) {
					insertAnswer(info.getAnswer_info(), userId);
					mUserDao.synchUser(info.getUser_info());
				}
			}
		}
	}

	/** Gives the pending answer sent with this key its server id. */
	public void updateAnswerId(String key, String ansId, int userId) {
		// Only ans_id changes; the row is found by its owner and the client key it was sent with.
		ContentValues values = new ContentValues();
		values.put(DBHelper$FIELD_ANSWER.FIELD_ANS_ID, ansId);
		// The brackets quote key as a column name in the SQL condition.
		dbHelper.getWritableDatabase().update(DBHelper.TABLE_ANSWER, values,
				"user_id=? and [key]=?", new String[] { userId + "", key });
	}

	/** Marks the answer as the question's best one. */
	public void adoptAnswer(String askId, String ansId, int userId) {
		ContentValues values = new ContentValues();
		// Only is_best is set; other answers of the question keep their flag.
		values.put(DBHelper$FIELD_ANSWER.FIELD_IS_BEST, 1);
		dbHelper.getWritableDatabase().update(DBHelper.TABLE_ANSWER, values,
				"user_id=? and ask_id=? and ans_id=?", new String[] { userId + "", askId, ansId });
	}

	public Answer selectAnswer(String askId, String ansId, int userId) {
		List<Answer> list = select("user_id=? and ask_id=? and ans_id=?",
				new String[] { userId + "", askId, ansId });
		// Returns null when no row matches. If several match, the one with the highest id is
		// taken.
		return list.isEmpty() ? null : list.get(0);
	}

	public AnswerInfo selectAnswerInfo(String askId, String ansId, int userId) {
		return toInfo(selectAnswer(askId, ansId, userId));
	}

	public List<AnswerInfo> selectAnswerInfo(String askId, int userId) {
		// All answers of the question for this owner, highest id first.
		return toInfos(select("user_id=? and ask_id=?", new String[] { userId + "", askId }));
	}

	public AnswerInfo selectBestAnswerInfo(String askId, int userId) {
		// Only is_best=1 rows; if more than one is marked, the one with the highest id wins.
		List<AnswerInfo> list = toInfos(select("user_id=? and ask_id=? and is_best=1",
				new String[] { userId + "", askId }));
		return list.isEmpty() ? null : list.get(0);
	}

	public AnswerInfo selectMyAnswerInfo(String askId, int userId) {
		// The user's own answer, where both the owner and the answerer are userId.
		List<AnswerInfo> list = toInfos(select("user_id=? and ask_id=? and answerer_qid=?",
				new String[] { userId + "", askId, userId + "" }));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The answers that qid wrote, each with its question, newest first. */
	public List<QuestionAndAnswer> selectQuestionAnswer(int qid, int userId) {
		List<QuestionAndAnswer> result = new ArrayList<QuestionAndAnswer>();
		// Filters on owner userId and answerer qid, in select's order of highest id first.
		for (Answer answer : select("user_id=? and answerer_qid=?",
				new String[] { userId + "", qid + "" })) {
			// The question is looked up separately for each answer.
			result.add(new QuestionAndAnswer(
					mQuestionDao.selectQuestion(answer.getAsk_id(), userId), answer));
		}
		return result;
	}

	private AnswerInfo toInfo(Answer answer) {
		// Null in gives null out, which selectAnswerInfo relies on when no row matches.
		if (answer == null) {
			return null;
		}
		AnswerInfo info = new AnswerInfo();
		info.setAnswer_info(answer);
		// answerer_qid is held as text, so DBHelper.toInt converts it to the int that UserDao
		// looks up by.
		info.setUser_info(mUserDao.selectUser(DBHelper.toInt(answer.getQid())));
		// is_best 1 sets the best flag; any other value leaves it false.
		info.setBestAnswer(answer.getIs_best() == 1);
		return info;
	}

	private List<AnswerInfo> toInfos(List<Answer> answers) {
		List<AnswerInfo> infos = new ArrayList<AnswerInfo>();
		for (Answer answer : answers) {
			infos.add(toInfo(answer));
		}
		return infos;
	}

	private List<Answer> select(String where, String[] args) {
		List<Answer> list = new ArrayList<Answer>();
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_ANSWER, null, where,
				args, null, null, "id desc");
		// The finally block closes the cursor even if reading a column throws.
		try {
			while (cursor.moveToNext()) {
				Answer answer = new Answer();
				answer.setAsk_id(cursor.getString(cursor.getColumnIndex("ask_id")));
				answer.setAns_id(cursor.getString(cursor.getColumnIndex("ans_id")));
				answer.setIs_best(cursor.getInt(cursor.getColumnIndex("is_best")));
				answer.setAppend_cnt(cursor.getInt(cursor.getColumnIndex("append_cnt")));
				answer.setAppend_ans_cnt(cursor.getInt(cursor.getColumnIndex("append_ans_cnt")));
				answer.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
				answer.setContent(cursor.getString(cursor.getColumnIndex("content")));
				answer.setQid(cursor.getString(cursor.getColumnIndex("answerer_qid")));
				answer.setKey(cursor.getString(cursor.getColumnIndex("key")));
				answer.setIs_hide(cursor.getInt(cursor.getColumnIndex("is_hide")));
				answer.setAgree_cnt(cursor.getInt(cursor.getColumnIndex("agree_cnt")));
				list.add(answer);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
