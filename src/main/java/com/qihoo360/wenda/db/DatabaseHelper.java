/*
 * Opens the SQLite database "wenda.db" through OrmLite, creates one table per model class, and
 * rebuilds the schema on upgrade. The first getter call for a type fetches that type's DAO and
 * caches it in a field, and later calls reuse it. The service classes obtain a shared helper
 * through OpenHelperManager and take their DAO from one of these getters.
 */
package com.qihoo360.wenda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.model.UserInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	private static final String DATABASE_NAME = "wenda.db";
	/**
	 * Raising this number makes Android call onUpgrade on an existing database, passing the
	 * version stored in the file.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * 问题信息的Dao
	 */
	private Dao<QuestionInfo, Integer> questionInfoDao = null;
	/**
	 * 问题信息的Dao
	 */
	private Dao<Question, Integer> questionsDao = null;
	/**
	 * 用户信息的Dao
	 */
	private Dao<UserInfo, Integer> userInfoDao = null;
	
	/**
	 * 问题回答信息的Dao
	 */
	private Dao<QuestionAndAnswerInfo, Integer> questionAndAnswerInfoDao ;
	/**
	 * 回答问题信息的Dao
	 */
	private Dao<AnswerInfo, Integer> answerInfoDao;
	
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Creates the six tables in order. Creation stops at the first failure, and the SQLException
	 * is rethrown unchecked because this override cannot declare it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, QuestionInfo.class);
			TableUtils.createTable(connectionSource, Question.class);
			TableUtils.createTable(connectionSource, UserInfo.class);
			
			TableUtils.createTable(connectionSource, QuestionAndAnswerInfo.class);
			TableUtils.createTable(connectionSource, AnswerInfo.class);
			
			TableUtils.createTable(connectionSource, Answer.class);
		} catch (SQLException e) {
			DatabaseHelper.class.getName();
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Any stored version below 4 drops the listed tables and reruns onCreate, so all cached rows
	 * are lost. For example, going from 3 to 4 rebuilds everything, while a later change from 4 to
	 * 5 would match no branch and leave the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		if(oldVersion<4){
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS question");
			db.execSQL("DROP TABLE IF EXISTS chat");
			db.execSQL("DROP TABLE IF EXISTS category");
			db.execSQL("DROP TABLE IF EXISTS question_agree");
			db.execSQL("DROP TABLE IF EXISTS answer_agree");
			db.execSQL("DROP TABLE IF EXISTS answer");
			onCreate(db, connectionSource);
		}
		
	}
	
	/**
	 * 获取getQuestionInfoDao信息
	 * @return questionInfoDao
	 * @throws SQLException
	 */
	public Dao<QuestionInfo, Integer> getQuestionInfoDao() throws SQLException {
		// The DAO is looked up once and then kept, so repeated calls return the same object.
		if (questionInfoDao == null) {
			questionInfoDao = getDao(QuestionInfo.class);
		}
		return questionInfoDao;
	}
	
	/**
	 * 获取getQuestionDao信息
	 * @return questionsDao
	 * @throws SQLException
	 */
	public Dao<Question, Integer> getQuesionoDao() throws SQLException {
		if (questionsDao == null) { 
			questionsDao = getDao(Question.class); 
		} 
		return questionsDao; 
	}
	
	/**
	 * 获取getUserInfoDao信息
	 * @return userInfoDao
	 * @throws SQLException
	 */
	public Dao<UserInfo, Integer> getUserInfoDao() throws SQLException { 
		if (userInfoDao == null) { 
			userInfoDao = getDao(UserInfo.class); 
		} 
		return userInfoDao; 
	}
	
	public Dao<QuestionAndAnswerInfo, Integer> getQuestionAndAnswerInfoDao() throws SQLException { 
		// Uses the same lazy cache as the other getters.
		if (questionAndAnswerInfoDao == null) { 
			questionAndAnswerInfoDao = getDao(QuestionAndAnswerInfo.class); 
		} 
		return questionAndAnswerInfoDao; 
	}
	public void close(){
		super.close();
		// Only the cached QuestionInfo DAO is cleared, so only getQuestionInfoDao will fetch a new
		// one afterwards; the other fields keep their DAOs.
		questionInfoDao=null;
	}
}
