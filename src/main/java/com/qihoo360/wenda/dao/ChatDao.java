/*
 * Stores per-user conversation threads in the chat table. Each row is one entry of a question
 * thread, identified by ask_id, ans_id, append_id and user_id, and record_type marks its kind: 1
 * for a question, 2 for a first answer and 3 for an adoption entry, as built here. synchChatInfo
 * is the central write path: it syncs the author through UserDao, stamps the author id on the
 * chat, and then updates or inserts the row. Reads join chat with user on author_qid, so every
 * result carries its author. QuestionDao and AnswerDao are only read, to build the question and
 * first-answer entries.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatInfo;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatDao {
  public static final String TAG = ChatDao.class.getSimpleName();

  private Context context;
  private DBHelper dbHelper;

  private UserDao mUserDao;
  private QuestionDao mQuestionDao;
  private AnswerDao mAnswerDao;

  public ChatDao(Context context) {
    this.context = context;
    dbHelper = DBHelper.getInstance(context);
    mUserDao = new UserDao(context);
    mQuestionDao = new QuestionDao(context);
    mAnswerDao = new AnswerDao(context);
  }

  /**
   * Returns null when AnswerDao has no answer info, and synchChatInfo then writes nothing. If the
   * answer body is missing, the chat gets no qid, time or content, and record_type is not set
   * here.
   */
  private ChatInfo buildFirstAnswer(String askId, String ansId, int userId) {
    ChatInfo chatInfo = new ChatInfo();
    AnswerInfo answerInfo = mAnswerDao.selectAnswerInfo(askId, ansId, userId);
    if (answerInfo == null) {
      return null;
    }
    Chat chat = new Chat();
    chat.setAsk_id(askId);
    chat.setAns_id(ansId);
    chat.setAppend_id("0");
    Answer answer = answerInfo.getAnswer_info();
    if (answer != null) {
      chat.setQid(answer.getQid());
      chat.setCreate_time(answer.getCreate_time());
      chat.setContent(answer.getContent());
      chat.setRecord_type(2);
    }
    chatInfo.setChat(chat);
    UserInfo userInfo = answerInfo.getUser_info();
    if (userInfo != null) {
      chatInfo.setUser(userInfo);
    }
    return chatInfo;
  }

  /**
   * Uses ans_id "0" and append_id "0"; the ans_id=0 branch of selectChat(askId, ansId, userId)
   * returns this entry for every answer of the ask. The author is looked up by the question's qid,
   * converted with DBHelper.toInt.
   */
  private ChatInfo buildQuestion(String askId, int userId) {
    ChatInfo chatInfo = new ChatInfo();
    Question question = mQuestionDao.selectQuestion(askId, userId);
    if (question == null) {
      return null;
    }
    Chat chat = new Chat();
    chat.setAsk_id(askId);
    chat.setAns_id("0");
    chat.setAppend_id("0");
    chat.setQid(question.getQid());
    chat.setCreate_time(DBHelper.toInt(question.getCreate_time()));
    chat.setContent(question.getContent());
    chat.setRecord_type(1);
    chatInfo.setChat(chat);
    UserInfo userInfo = mUserDao.selectUser(DBHelper.toInt(question.getQid()));
    if (userInfo != null) {
      chatInfo.setUser(userInfo);
    }
    return chatInfo;
  }

  private void close(Cursor cursor) {
    closeCursor(cursor);
    closeDB();
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }

  private void closeDB() {
    if (dbHelper != null) {
      dbHelper.close();
    }
  }

  private void deleteChat(int userId) {
    dbHelper.getWritableDatabase().delete("chat",
        "user_id=?", new String[] {
            userId + ""
        });
  }

  /**
   * Looks up the exact four-part key; synchChatInfo uses the result to choose between update and
   * insert.
   */
  private boolean exist(String askId, String ansId, String appendId, int userId) {
    boolean isExist = false;
    Cursor cursor = dbHelper.getReadableDatabase().query("chat",
        new String[] {
           "append_id"
        },
        "ask_id=? and ans_id=? and append_id=? and user_id=?",
        new String[] {
            askId, ansId, appendId, userId + ""
        }, null, null, null);
    try {
      if (cursor != null) {
        isExist = cursor.getCount() > 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return isExist;
  }

  private boolean existAdopt(String askId, String ansId, int userId) {
    boolean isExist = false;
    Cursor cursor = dbHelper.getReadableDatabase().query("chat",
        new String[] {
            "append_id"
        },
        "ask_id=? and ans_id=? and record_type=? and user_id=?",
        new String[] {
            askId, ansId, "3", userId + ""
        }, null, null, null);
    try {
      if (cursor != null) {
        isExist = cursor.getCount() > 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return isExist;
  }

  /**
   * Expects a non-null chat. Empty strings, a qid of 0 and a create_time of 0 are left out, so an
   * update keeps the stored value; for example, a chat synced without a user gets no author_qid.
   * record_type, is_send_success, is_hide and append_cnt_new are always written, so they are
   * overwritten even when zero or false.
   */
  private ContentValues getContentValues(Chat chat, int userId) {
    ContentValues values = new ContentValues();
    values.put("user_id", userId);
    String askId = chat.getAsk_id();
    String ansId = chat.getAns_id();
    String appendId = chat.getAppend_id();
    String key = chat.getKey();
    int qid = DBHelper.toInt(chat.getQid());
    long createTime = chat.getCreate_time();
    String content = chat.getContent();
    int recordType = chat.getRecord_type();
    boolean isSendSuccess = chat.isSendSuccess();
    int isHide = chat.getIs_hide();
    int appendCntNew = chat.getAppend_cnt_new();
    if (!TextUtils.isEmpty(askId)) {
      values.put("ask_id", askId);
    }
    if (!TextUtils.isEmpty(ansId)) {
      values.put("ans_id", ansId);
    }
    if (!TextUtils.isEmpty(appendId)) {
      values.put("append_id", appendId);
    }
    if (!TextUtils.isEmpty(key)) {
      values.put("key", key);
    }
    if (qid != 0) {
      values.put("author_qid", qid);
    }
    if (createTime != 0) {
      values.put("create_time", createTime);
    }
    if (!TextUtils.isEmpty(content)) {
      values.put("content", content);
    }
    values.put("record_type", recordType);
    values.put("is_send_success", isSendSuccess);
    values.put("is_hide", isHide);
    values.put("append_cnt_new", appendCntNew);
    return values;
  }

  /**
   * Reads both chat and user columns from the current row, so it only fits cursors from the
   * chat-user joins in selectChat. author_qid fills the chat's qid, and the user table's own qid
   * column fills the user.
   */
  private ChatInfo queryByCursor(Cursor cursor) {
    int length = cursor.getCount();
    if (length <= 0) {
      return null;
    }
    ChatInfo chatInfo = new ChatInfo();
    Chat chat = new Chat();
    chat.setAsk_id(cursor.getString(cursor.getColumnIndex("ask_id")));
    chat.setAns_id(cursor.getString(cursor.getColumnIndex("ans_id")));
    chat.setAppend_id(cursor.getString(cursor.getColumnIndex("append_id")));
    chat.setQid(cursor.getString(cursor.getColumnIndex("author_qid")));
    chat.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
    chat.setContent(cursor.getString(cursor.getColumnIndex("content")));
    chat.setRecord_type(cursor.getInt(cursor.getColumnIndex("record_type")));
    chat.setKey(cursor.getString(cursor.getColumnIndex("key")));
    chat.setSendSuccess(cursor.getInt(cursor.getColumnIndex("is_send_success")) == 1);
    chat.setIs_hide(cursor.getInt(cursor.getColumnIndex("is_hide")));
    chat.setAppend_cnt_new(cursor.getInt(cursor.getColumnIndex("append_cnt_new")));
    chatInfo.setChat(chat);

    UserInfo userInfo = new UserInfo();
    userInfo.setQid(cursor.getString(cursor.getColumnIndex("qid")));
    String userName = cursor.getString(cursor.getColumnIndex("username"));
    // An empty username is replaced by a fixed anonymous display name.
    userInfo.setUserName(TextUtils.isEmpty(userName) ? "匿名网友" : userName);
    userInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("head_pic")));
    userInfo.setImageFlag(cursor.getString(cursor.getColumnIndex("head_flag")));
    userInfo.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
    userInfo.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
    userInfo.setScore(cursor.getInt(cursor.getColumnIndex("score")));
    userInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
    userInfo.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
    userInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
    chatInfo.setUser(userInfo);
    return chatInfo;
  }

  private void updateChat(ContentValues values, String askId, String ansId,
      String appendId, int userId) {
    dbHelper.getWritableDatabase().update("chat", values,
        "ask_id=? and ans_id=? and append_id=? and user_id=?",
        new String[] {
            askId, ansId, appendId, userId + ""
        });
    closeDB();
  }

  private void updateChat(Chat chat, String askId, String ansId, String appendId, int userId) {
    updateChat(getContentValues(chat, userId), askId, ansId, appendId, userId);
  }

  /**
   * True when this user has any adoption entry (record_type 3) on the ask, whatever the answer.
   */
  public boolean existAdopt(String askId, int userId) {
    boolean isExist = false;
    Cursor cursor = dbHelper.getReadableDatabase().query("chat",
        new String[] {
            "append_id"
        },
        "ask_id=? and record_type=? and user_id=?",
        new String[] {
            askId, "3", userId + ""
        }, null, null, null);
    try {
      if (cursor != null) {
        isExist = cursor.getCount() > 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return isExist;
  }

  public void insertChat(Chat chat, int userId) {
    if (chat != null) {
      dbHelper.getWritableDatabase().insert("chat", null,
          getContentValues(chat, userId));
      closeDB();
    }
  }

  public List<ChatInfo> selectChat(int userId) {
    List<ChatInfo> chatInfos = new ArrayList<ChatInfo>();
    // For each ans_id, the subquery takes the largest append_id among rows that have a nonzero
    // ans_id and append_id and are not adoption entries. The outer query keeps this user's joined
    // rows whose append_id equals one of those maxima, newest first, so each answer thread shows
    // up through its latest append.
    String sql = "select * from chat,user where chat.author_qid=user.qid and user_id=" + userId
        + " and append_id in (select max(append_id) from chat where ans_id<> 0  and append_id<> 0 "
        + " and record_type<> 3 group by ans_id) order by append_id desc";
    Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
    try {
      ChatInfo info = null;
      while (cursor.moveToNext()) {
        info = queryByCursor(cursor);
        if (info != null) {
          chatInfos.add(info);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return chatInfos;
  }

  public List<ChatInfo> selectChat(String askId, String ansId, int userId) {
    List<ChatInfo> chatInfos = new ArrayList<ChatInfo>();
    // Returns the whole thread for one answer in time order: its own rows plus the ask's ans_id=0
    // rows, which is where buildQuestion stores the question entry. The ask and answer ids are
    // bound as arguments, while userId is concatenated as a number.
    String sql = "select * from chat,user where chat.author_qid=user.qid and user_id=" + userId
        + " and ask_id=? and (ans_id=? or ans_id=0) order by create_time asc";
    Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] {
        String.valueOf(askId), String.valueOf(ansId)
    });
    try {
      ChatInfo info = null;
      while (cursor.moveToNext()) {
        info = queryByCursor(cursor);
        if (info != null) {
          chatInfos.add(info);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return chatInfos;
  }

  /**
   * Counts this user's own entries on the answer (rows whose author_qid is the user id) and adds
   * one; for example, two stored entries give 3. When the query returns no cursor, the result is
   * 0.
   */
  public int selectMyChatCount(String askId, String ansId, int userId) {
    int count = 0;
    Cursor cursor = dbHelper.getReadableDatabase().query("chat",
        new String[] {
            "append_id"
        },
        "ask_id=? and ans_id=? and author_qid=? and user_id=?",
        new String[] {
            askId, ansId, userId + "", userId + ""
        }, null, null, null);
    if (cursor != null) {
      count = cursor.getCount();
      count ++;
      closeCursor(cursor);
    }
    return count;
  }

  public void synchAdopt(String askId, String ansId, UserInfo user, int userId) {
    ChatInfo chatInfo = new ChatInfo();
    Chat chat = new Chat();
    chat.setAsk_id(askId);
    chat.setAns_id(ansId);
    // Adoption entries use append_id "-2" and record_type 3, with the time in seconds. existAdopt
    // finds them by record_type, and selectChat(int) leaves them out when picking the latest
    // append.
    chat.setAppend_id("-2");
    if (user != null) {
      chat.setQid(user.getQid());
    }
    chat.setCreate_time(System.currentTimeMillis() / 1000);
    chat.setContent("");
    chat.setRecord_type(3);
    chatInfo.setChat(chat);
    if (user != null) {
      chatInfo.setUser(user);
    }
    // Any failure while writing the adoption entry is printed and swallowed, so callers are not
    // interrupted.
    try {
      synchChatInfo(chatInfo, userId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void synchChatInfo(ChatInfo chatInfo, int userId) {
    if (chatInfo == null) {
      return;
    }
    Chat chat = chatInfo.getChat();
    UserInfo userInfo = chatInfo.getUser();
    int qid = 0;
    if (userInfo != null) {
      // With no user, qid stays 0, so the chat gets qid "0", which getContentValues then leaves
      // out of the row.
      qid = DBHelper.toInt(userInfo.getQid());
    }
    if (userInfo != null) {
      // The user is synced before the chat, so the author row that reads join on is written first.
      mUserDao.synchUser(userInfo);
    }
    if (chat != null) {
      chat.setQid(String.valueOf(qid));
      String askId = chat.getAsk_id();
      String ansId = chat.getAns_id();
      String appendId = chat.getAppend_id();
      // An append_id of "-1" always inserts, even when a row with that key exists, so several rows
      // can share that key. Any other id updates the existing row in place.
      if (exist(askId, ansId, appendId, userId) && !"-1".equals(appendId)) {
        updateChat(chat, askId, ansId, appendId, userId);
      } else {
        insertChat(chat, userId);
      }
    }
  }

  public void synchChatInfo(List<ChatInfo> chatInfos, int userId) {
    // The list must be non-null; entries are synced one by one in list order.
    for (ChatInfo chatInfo : chatInfos) {
      synchChatInfo(chatInfo, userId);
    }
  }

  public void synchChatInfoDel(List<ChatInfo> chatInfos, int userId) {
    if (chatInfos == null ||
        chatInfos.size() == 0) {
      return;
    }
    // A null or empty list returns before this point, so the stored thread is kept. Otherwise
    // every chat row of the user is removed and replaced by the list.
    deleteChat(userId);
    synchChatInfo(chatInfos, userId);
  }

  public void synchQuestionAndFirstAnswer(String askId, String adoptAnsId,
      int userId) {
    // The question is written before the answer. Either build returns null when its source record
    // is missing, and synchChatInfo skips a null entry.
    ChatInfo questionInfo = buildQuestion(askId, userId);
    synchChatInfo(questionInfo, userId);
    ChatInfo answerInfo = buildFirstAnswer(askId, adoptAnsId, userId);
    synchChatInfo(answerInfo, userId);
  }

  public void updateChatAppendId(String newAppendId, String askId,
      String ansId, String key, int userId) {
    // The row is matched by ask, answer and key, not by user_id; it gets the new append id and is
    // marked as sent.
    String sql = "update chat set append_id=?, is_send_success=1"
        + " where ask_id=? and ans_id=? and key=?";
    Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] {
        String.valueOf(newAppendId), String.valueOf(askId), String.valueOf(ansId),
        String.valueOf(key)
    });
    // rawQuery only prepares the statement. Stepping the cursor with moveToFirst runs the update
    // before close releases the cursor and the helper.
    cursor.moveToFirst();
    close(cursor);
  }

}
