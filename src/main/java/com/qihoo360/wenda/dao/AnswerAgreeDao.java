/*
 * Keeps a local answer_agree table of agree records per user, each row identified by the five
 * columns mid, qid, ask_id, ans_id and user_id. The synch methods upsert: they run an existence
 * query on that key and then either update the matching row or insert a new one. The list forms
 * repeat this for each item and skip a null list. Every write closes the shared DBHelper
 * afterwards, while reads close only their cursor.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.AgreeAns;

import java.util.List;

public class AnswerAgreeDao {
  public static final String TAG = AnswerAgreeDao.class.getSimpleName();

  private DBHelper dbHelper;

  public AnswerAgreeDao(Context context) {
    dbHelper = DBHelper.getInstance(context);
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

  private boolean exist(AgreeAns agreeAns, int userId) {
    if (agreeAns == null) {
      return false;
    }
    return exist(agreeAns.getMid(), agreeAns.getQid(), agreeAns.getAsk_id(),
        agreeAns.getAns_id(), userId);
  }

  /**
   * Empty mid, ask_id or ans_id values are left out, so an update keeps the stored column and an
   * insert leaves it to the table default. qid and user_id are always written.
   */
  private ContentValues getContentValues(AgreeAns agreeAns, int userId) {
    if (agreeAns == null) {
      return null;
    }
    ContentValues values = new ContentValues();
    String mid = agreeAns.getMid();
    int qid = agreeAns.getQid();
    String askId = agreeAns.getAsk_id();
    String ansId = agreeAns.getAns_id();
    values.put("user_id", userId);
    if (!TextUtils.isEmpty(mid)) {
      values.put("mid", mid);
    }
    values.put("qid", qid);
    if (!TextUtils.isEmpty(askId)) {
      values.put("ask_id", askId);
    }
    if (!TextUtils.isEmpty(ansId)) {
      values.put("ans_id", ansId);
    }
    return values;
  }

  private void updateAgree(ContentValues values, AgreeAns agreeAns, int userId) {
    // Only the row matching this agree record is updated, not every row of the user.
    dbHelper.getWritableDatabase().update("answer_agree", values,
        "mid=? and qid=? and ask_id=? and ans_id=? and user_id=?", new String[] {
            agreeAns.getMid() + "", agreeAns.getQid() + "", agreeAns.getAsk_id() + "",
            agreeAns.getAns_id() + "", userId + ""
        });
    closeDB();
  }

  /**
   * Rewrites the matched row with the record's current values. The where clause uses the same five
   * keys, so the row's identity does not change.
   */
  private void updateAgree(AgreeAns agreeAns, int userId) {
    updateAgree(getContentValues(agreeAns, userId), agreeAns, userId);
  }

  public boolean exist(String mid, int qid, String askId, String ansId, int userId) {
    boolean isExist = false;
    // Each argument is built with + "", so a null id becomes the text "null" in the selection and
    // numeric ids are compared as text.
    Cursor cursor = dbHelper.getReadableDatabase().query("answer_agree",
        new String[] {
          "id"
        },
        "mid=? and qid=? and ask_id=? and ans_id=? and user_id=?",
        new String[] {
            mid + "", qid + "", askId + "", ansId + "", userId + ""
        }, null, null, null);
    try {
      if (cursor != null) {
        // Any number of matching rows counts as present, so duplicates are not reported.
        isExist = cursor.getCount() > 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return isExist;
  }

  public void insertAgree(AgreeAns agreeAns, int userId) {
    if (agreeAns != null) {
      dbHelper.getWritableDatabase().insert("answer_agree", null,
          getContentValues(agreeAns, userId));
      closeDB();
    }
  }

  public void insertAgree(List<AgreeAns> agreeAnss, int userId) {
    if (agreeAnss != null) {
      for (AgreeAns agreeAns : agreeAnss) {
        insertAgree(agreeAns, userId);
      }
    }
  }

  public void synchAgree(AgreeAns agreeAns, int userId) {
    if (agreeAns == null) {
      return;
    }
    if (exist(agreeAns, userId)) {
      updateAgree(agreeAns, userId);
    } else {
      insertAgree(agreeAns, userId);
    }
  }

  public void synchAgree(List<AgreeAns> agreeAnss, int userId) {
    if (agreeAnss != null) {
      for (AgreeAns agreeAns : agreeAnss) {
        synchAgree(agreeAns, userId);
      }
    }
  }

}
