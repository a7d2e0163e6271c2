/*
 * Creates and upgrades a local SQLite schema of seven tables (user, question, answer, chat,
 * category, question_agree, answer_agree) and hands out one shared helper through getInstance.
 * Table names live here and column names in the DBHelper$FIELD_* classes; every statement quotes
 * them in square brackets. A new file gets all tables from onCreate, while a file at version 1 or
 * 2 reaches version 3 in onUpgrade by adding columns and creating the tables its version lacked,
 * one version step at a time. close clears the singleton, so the next getInstance call makes a
 * fresh helper.
 */
package com.qihoo360.wenda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Singleton owner of wenda_g1.db (its own file: the ORMLite DatabaseHelper owns wenda.db). onCreate builds the current schema directly, while onUpgrade brings
 * older files up to the same schema step by step.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	/**
	 * Shared by getInstance and close; null until the first getInstance call and again after
	 * close.
	 */
	private static DBHelper instance = null;
	private static final String DB_NAME = "wenda_g1.db";
	/**
	 * The version stored in the file is compared with this: a new file gets onCreate, one at 1 or
	 * 2 gets onUpgrade. onUpgrade has steps only up to 3, so raising this needs a new step there
	 * as well as the schema change in onCreate.
	 */
	private static final int DB_VERSION = 3;

	public static final String TABLE_QUESTION = "question";// 问题表
	public static final String TABLE_ANSWER = "answer";// 问题的答案表
	public static final String TABLE_CHAT = "chat";// 问题的追问表
	public static final String TABLE_USER = "user";// 用户表
	public static final String TABLE_CATEGORY = "category"; // 专家类别
	public static final String TABLE_QUESTION_AGREE = "question_agree"; // 赞过问题的集合
	public static final String TABLE_ANSWER_AGREE = "answer_agree"; // 赞同答案的集合

	/**
	 * 获取单例的方法
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		// synchronized so two threads cannot each build a helper; the helper is built with the
		// first caller's context, and later calls get the same object whatever context they pass.
		if (instance == null) {
			instance = new DBHelper(ctx);
		}
		return instance;
	}

	/** The int form of an id the models keep as text; 0 for none. */
	public static int toInt(String id) {
		// Integer.parseInt throws NumberFormatException for null, empty, non-numeric and
		// out-of-range text, so "42" gives 42 while null, "", "abc" and "3000000000" all give 0.
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public synchronized void close() {
		// The singleton is dropped before the database is closed; any object still holding this
		// helper keeps a reference to the closed one, while getInstance will create a new one.
		if (instance != null) {
			instance = null;
		}
		super.close();
	}

	private DBHelper(Context context) {
		// null selects the default cursor factory.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is a local autoincrement row id; qid has no unique constraint, so several rows may
		// share it, which UserDao's lookups and updates must allow for. Brackets quote every name,
		// which matters for columns such as desc and key that are SQL keywords.
		String userTable = "CREATE TABLE " + TABLE_USER + " (["
				+ DBHelper$FIELD_USER.FIELD_ID + "] INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_USER.FIELD_QID + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_USERNAME + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_IMAGE_URL + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_IMAGE_FLAG + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_TYPE + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_COIN + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_SCORE + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_LEVEL + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_DESC + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_SEX + "] INTEGER,["
				+ DBHelper$FIELD_USER.FIELD_LOGINEMAIL + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_NICKNAME + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_Q + "] TEXT,["
				+ DBHelper$FIELD_USER.FIELD_T + "] TEXT"
				+ ")";
		String questionTable = "CREATE TABLE " + TABLE_QUESTION + " (["
				+ DBHelper$FIELD_QUESTION.FIELD_ID + "] "
				+ "INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_QUESTION.FIELD_USER_ID + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_ASKER_QID + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_ASK_ID + "] TEXT,["
				+ DBHelper$FIELD_QUESTION.FIELD_STATUS + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_STATUS_FOR_ME + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_CREATE_TIME + "] TIMESTAMP,["
				+ DBHelper$FIELD_QUESTION.FIELD_SRC + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_TITLE + "] TEXT,["
				+ DBHelper$FIELD_QUESTION.FIELD_CONTENT + "] TEXT,["
				+ DBHelper$FIELD_QUESTION.FIELD_HAS_IMG + "] BOOLEAN,["
				+ DBHelper$FIELD_QUESTION.FIELD_IMGS + "] TEXT,["
				+ DBHelper$FIELD_QUESTION.FIELD_ANSWER_CNT + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_ANSWER_CNT_NEW + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_NEW_ACCEPT_CNT + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_IS_HIDE + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_TYPE + "] TEXT,["
				+ DBHelper$FIELD_QUESTION.FIELD_CID1 + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_CID2 + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_CID3 + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_AGREE_CNT + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION.FIELD_ANSWER_ID + "] TEXT"
				+ ")";
		String answerTable = "CREATE TABLE " + TABLE_ANSWER + " (["
				+ DBHelper$FIELD_ANSWER.FIELD_ID + "] "
				+ "INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_ANSWER.FIELD_USER_ID + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_ASK_ID + "] TEXT,["
				+ DBHelper$FIELD_ANSWER.FIELD_ANS_ID + "] TEXT,["
				+ DBHelper$FIELD_ANSWER.FIELD_IS_BEST + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_APPEND_CNT + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_APPEND_ANS_CNT + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_CREATE_TIME + "] TIMESTAMP,["
				+ DBHelper$FIELD_ANSWER.FIELD_CONTENT + "] TEXT,["
				+ DBHelper$FIELD_ANSWER.FIELD_ANSWERER_QID + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_KEY + "] TEXT,["
				+ DBHelper$FIELD_ANSWER.FIELD_IS_HIDE + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER.FIELD_AGREE_CNT + "] INTEGER"
				+ ")";
		String chatTable = "CREATE TABLE " + TABLE_CHAT + " (["
				+ DBHelper$FIELD_CHAT.FIELD_ID + "] "
				+ "INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_CHAT.FIELD_USER_ID + "] INTEGER,["
				+ DBHelper$FIELD_CHAT.FIELD_ASK_ID + "] TEXT,["
				+ DBHelper$FIELD_CHAT.FIELD_ANS_ID + "] TEXT,["
				+ DBHelper$FIELD_CHAT.FIELD_APPEND_ID + "] TEXT,["
				+ DBHelper$FIELD_CHAT.FIELD_AUTHOR_QID + "] INTEGER,["
				+ DBHelper$FIELD_CHAT.FIELD_CREATE_TIME + "] TIMESTAMP,["
				+ DBHelper$FIELD_CHAT.FIELD_CONTENT + "] TEXT,["
				+ DBHelper$FIELD_CHAT.FIELD_RECORD_TYPE + "] INTEGER,["
				+ DBHelper$FIELD_CHAT.FIELD_KEY + "] TEXT,["
				+ DBHelper$FIELD_CHAT.FIELD_IS_SEND_SUCCESS + "] BOOLEAN,["
				+ DBHelper$FIELD_CHAT.FIELD_IS_HIDE + "] INTEGER,["
				+ DBHelper$FIELD_CHAT.FIELD_APPEND_CNT_NEW + "] INTEGER"
				+ ")";
		// onCreate runs only for a file with no schema, so plain CREATE TABLE is used. The last
		// three tables are built by the same helpers the upgrade steps call, so both paths define
		// them identically.
		db.execSQL(userTable);
		db.execSQL(questionTable);
		db.execSQL(answerTable);
		db.execSQL(chatTable);
		createCategoryTable(db);
		createQuestionAgreeTable(db);
		createAnswerAgreeTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "DB onUpgrade");
		// The checks are independent and ordered: a file at 1 runs both steps, 1 to 2 then 2 to 3;
		// a file at 2 runs only the second. Each step adds columns without checking for them, so
		// running one on a file that already has them would fail with a duplicate column error.
		if (oldVersion == 1 && newVersion >= 2) {
			upgradeV1ToV2(db);
		}
		if (oldVersion <= 2 && newVersion >= 3) {
			upgradeV2ToV3(db);
		}
	}

	/**
	 * Adds the version 2 columns of question, answer and chat and creates the category table.
	 */
	private void upgradeV1ToV2(SQLiteDatabase db) {
		alterQuestionTableV1ToV2(db);
		alterAnswerTableV1ToV2(db);
		alterChatTableV1ToV2(db);
		createCategoryTable(db);
	}

	/**
	 * Adds the version 3 columns of question, answer and user and creates the question_agree and
	 * answer_agree tables.
	 */
	private void upgradeV2ToV3(SQLiteDatabase db) {
		alterQuestionTableV2ToV3(db);
		alterAnswerTableV2ToV3(db);
		createQuestionAgreeTable(db);
		createAnswerAgreeTable(db);
		alterUserTable(db);
	}

	/**
	 * question表版本1到版本2的修改
	 * 
	 * @param db
	 */
	private void alterQuestionTableV1ToV2(SQLiteDatabase db) {
		// SQLite's ALTER TABLE ADD takes one column per statement, so each new column has its own
		// statement; existing rows get NULL in it.
		String alterSql_cid1 = "ALTER TABLE " + TABLE_QUESTION + " ADD ["
				+ DBHelper$FIELD_QUESTION.FIELD_CID1 + "] INTEGER";
		String alterSql_extra_status4me = "ALTER TABLE " + TABLE_QUESTION
				+ " ADD [" + DBHelper$FIELD_QUESTION.FIELD_STATUS_FOR_ME + "] INTEGER";
		String alterSql_new_accept_cnt = "ALTER TABLE " + TABLE_QUESTION
				+ " ADD [" + DBHelper$FIELD_QUESTION.FIELD_NEW_ACCEPT_CNT + "] INTEGER";
		String alterSql_extra_answer_id = "ALTER TABLE " + TABLE_QUESTION
				+ " ADD [" + DBHelper$FIELD_QUESTION.FIELD_ANSWER_ID + "] INTEGER";
		db.execSQL(alterSql_cid1);
		db.execSQL(alterSql_extra_status4me);
		db.execSQL(alterSql_new_accept_cnt);
		db.execSQL(alterSql_extra_answer_id);
	}

	/**
	 * question表版本2到版本3的修改
	 * 
	 * @param db
	 */
	private void alterQuestionTableV2ToV3(SQLiteDatabase db) {
		// cid2 and cid3 join the cid1 column added in version 2.
		String alterSql_agree_cnt = "ALTER TABLE " + TABLE_QUESTION + " ADD ["
				+ DBHelper$FIELD_QUESTION.FIELD_AGREE_CNT + "] INTEGER";
		String alterSql_cid2 = "ALTER TABLE " + TABLE_QUESTION + " ADD ["
				+ DBHelper$FIELD_QUESTION.FIELD_CID2 + "] INTEGER";
		String alterSql_cid3 = "ALTER TABLE " + TABLE_QUESTION + " ADD ["
				+ DBHelper$FIELD_QUESTION.FIELD_CID3 + "] INTEGER";
		db.execSQL(alterSql_agree_cnt);
		db.execSQL(alterSql_cid2);
		db.execSQL(alterSql_cid3);
	}

	/**
	 * answer表版本1到版本2的修改
	 * 
	 * @param db
	 */
	private void alterAnswerTableV1ToV2(SQLiteDatabase db) {
		String alterSql_key = "ALTER TABLE " + TABLE_ANSWER + " ADD ["
				+ DBHelper$FIELD_ANSWER.FIELD_KEY + "] TEXT";
		String alterSql_is_hide = "ALTER TABLE " + TABLE_ANSWER + " ADD ["
				+ DBHelper$FIELD_ANSWER.FIELD_IS_HIDE + "] INTEGER";
		db.execSQL(alterSql_key);
		db.execSQL(alterSql_is_hide);
	}

	/**
	 * answer表版本2到版本3的修改
	 * 
	 * @param db
	 */
	private void alterAnswerTableV2ToV3(SQLiteDatabase db) {
		String alterSql_agree_cnt = "ALTER TABLE " + TABLE_ANSWER + " ADD ["
				+ DBHelper$FIELD_ANSWER.FIELD_AGREE_CNT + "] INTEGER";
		db.execSQL(alterSql_agree_cnt);
	}

	/**
	 * chat表版本1到版本2的修改
	 * 
	 * @param db
	 */
	private void alterChatTableV1ToV2(SQLiteDatabase db) {
		String alterSql_is_hide = "ALTER TABLE " + TABLE_CHAT + " ADD ["
				+ DBHelper$FIELD_CHAT.FIELD_IS_HIDE + "] TEXT";
		db.execSQL(alterSql_is_hide);
	}

	/**
	 * user表版本2到版本3的修改
	 * 
	 * @param db
	 */
	private void alterUserTable(SQLiteDatabase db) {
		// Adds user_type, coin, score, level, desc, sex, loginemail, nickname, q and t, in that order.
		String alterSql_category = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_TYPE + "] INTEGER";
		String alterSql_desc = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_COIN + "] INTEGER";
		String alterSql_score = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_SCORE + "] INTEGER";
		String alterSql_sex = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_LEVEL + "] INTEGER";
		String alterSql_ans_row_id = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_DESC + "] TEXT";
		String alterSql_ans_content = "ALTER TABLE " + TABLE_USER + " ADD ["
				+ DBHelper$FIELD_USER.FIELD_SEX + "] INTEGER";
		db.execSQL(alterSql_category);
		db.execSQL(alterSql_desc);
		db.execSQL(alterSql_score);
		db.execSQL(alterSql_sex);
		db.execSQL(alterSql_ans_row_id);
		db.execSQL(alterSql_ans_content);
		// The remaining four columns are all TEXT, so one statement per name is built in a loop.
		for (String column : new String[] { DBHelper$FIELD_USER.FIELD_LOGINEMAIL,
				DBHelper$FIELD_USER.FIELD_NICKNAME, DBHelper$FIELD_USER.FIELD_Q,
				DBHelper$FIELD_USER.FIELD_T }) {
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD [" + column + "] TEXT");
		}
	}

	/**
	 * 创建Category表
	 * 
	 * @param db
	 */
	private void createCategoryTable(SQLiteDatabase db) {
		// Called from onCreate and from the version 2 upgrade; CREATE TABLE without IF NOT EXISTS
		// means each file must reach it exactly once.
		String catetoryTable = "CREATE TABLE " + DBHelper.TABLE_CATEGORY + " (["
				+ DBHelper$FIELD_CATEGORY.FIELD_ID + "] INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_CATEGORY.FIELD_CID + "] INTEGER,["
				+ DBHelper$FIELD_CATEGORY.FIELD_NAME + "] TEXT,["
				+ DBHelper$FIELD_CATEGORY.FIELD_PARENT_ID + "] INTEGER"
				+ ")";
		db.execSQL(catetoryTable);
	}

	/**
	 * 创建question_agree表
	 * 
	 * @param db
	 */
	private void createQuestionAgreeTable(SQLiteDatabase db) {
		// Called from onCreate and from the version 3 upgrade, once per file.
		String questionAgreeTable = "CREATE TABLE " + DBHelper.TABLE_QUESTION_AGREE + " (["
				+ DBHelper$FIELD_QUESTION_AGREE.FIELD_ID + "] INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_QUESTION_AGREE.FIELD_USER_ID + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION_AGREE.FIELD_MID + "] TEXT,["
				+ DBHelper$FIELD_QUESTION_AGREE.FIELD_QID + "] INTEGER,["
				+ DBHelper$FIELD_QUESTION_AGREE.FIELD_ASK_ID + "] TEXT"
				+ ")";
		db.execSQL(questionAgreeTable);
	}
	
	/**
	 * 创建answer_agree表
	 * 
	 * @param db
	 */
	private void createAnswerAgreeTable(SQLiteDatabase db) {
		// Same columns as question_agree plus ans_id; also created both by onCreate and by the
		// version 3 upgrade.
		String answerAgreeTable = "CREATE TABLE " + DBHelper.TABLE_ANSWER_AGREE + " (["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_ID + "] INTEGER primary key autoincrement,["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_USER_ID + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_MID + "] TEXT,["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_QID + "] INTEGER,["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_ASK_ID + "] TEXT,["
				+ DBHelper$FIELD_ANSWER_AGREE.FIELD_ANS_ID + "] TEXT"
				+ ")";
		db.execSQL(answerAgreeTable);
	}

}
