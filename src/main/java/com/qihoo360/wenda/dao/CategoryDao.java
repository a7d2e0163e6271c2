/*
 * Mirrors categories into the local category table, keyed by cid, with parent_id linking a child
 * to its parent. synchCategory checks for an existing cid and then updates or inserts, and the
 * list form does this for each element in order. Reads go through selectCategoryByParentCid, which
 * walks the cursor and maps every row with queryByCursor; selectTopCategory is that query for
 * parent_id -1. Writes close the shared DBHelper after each call, while reads close only their
 * cursor.
 */
package com.qihoo360.wenda.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
  public static final String TAG = CategoryDao.class.getSimpleName();

  private DBHelper dbHelper;

  public CategoryDao(Context context) {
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

  private boolean exist(int cid) {
    boolean isExist = false;
    Cursor cursor = dbHelper.getReadableDatabase().query("category",
        new String[] {
          "cid"
        }, "cid=?", new String[] {
            cid + ""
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
   * A null or empty name is omitted, so updating a category that has no name keeps the stored one.
   * cid and parent_id are always written.
   */
  private ContentValues getContentValues(Category category) {
    if (category == null) {
      return null;
    }
    ContentValues values = new ContentValues();
    int cid = category.getCid();
    String name = category.getName();
    int parentCid = category.getParentCid();
    values.put("cid", cid);
    if (!TextUtils.isEmpty(name)) {
      values.put("name", name);
    }
    values.put("parent_id", parentCid);
    return values;
  }

  private void insertCategory(Category category) {
    if (category != null) {
      dbHelper.getWritableDatabase().insert("category", null,
          getContentValues(category));
      closeDB();
    }
  }

  /**
   * Maps the row the cursor is on now. It returns null only for an empty cursor, and the caller
   * must already have moved the cursor onto a row.
   */
  private Category queryByCursor(Cursor cursor) {
    int length = cursor.getCount();
    if (length <= 0) {
      return null;
    }
    Category category = new Category();
    category.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
    category.setName(cursor.getString(cursor.getColumnIndex("name")));
    category.setParentCid(cursor.getInt(cursor.getColumnIndex("parent_id")));
    return category;
  }

  private List<Category> selectCategoryByParentCid(int parentCid) {
    List<Category> categorys = new ArrayList<Category>();
    // Passing null as the column list selects all columns, which queryByCursor needs for cid, name
    // and parent_id. Rows come back sorted by cid ascending.
    Cursor cursor = dbHelper.getReadableDatabase().query("category", null,
        "parent_id=?", new String[] {
            parentCid + ""
        }, null, null, "cid asc");
    try {
      Category category = null;
      // moveToNext starts before the first row, so each row is visited once. An exception stops
      // the loop and returns the categories read so far.
      while (cursor.moveToNext()) {
        category = queryByCursor(cursor);
        if (category != null) {
          categorys.add(category);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return categorys;
  }

  private void updateCategory(ContentValues values, int cid) {
    dbHelper.getWritableDatabase().update("category", values,
        "cid=?", new String[] {
            cid + ""
        });
    closeDB();
  }

  /**
   * The cid argument, not the category's own cid, selects the row to update; synchCategory passes
   * the same value for both.
   */
  private void updateCategory(Category category, int cid) {
    updateCategory(getContentValues(category), cid);
  }

  public void insertCategory(List<Category> categorys) {
    if (categorys != null) {
      for (Category category : categorys) {
        insertCategory(category);
      }
    }
  }

  public List<Category> selectTopCategory() {
    // Top-level categories are those stored with parent_id -1.
    return selectCategoryByParentCid(-1);
  }

  public void synchCategory(Category category) {
    if (category == null) {
      return;
    }
    int cid = category.getCid();
    if (exist(cid)) {
      updateCategory(category, cid);
    } else {
      insertCategory(category);
    }
  }

  public void synchCategory(List<Category> categorys) {
    if (categorys != null) {
      for (Category category : categorys) {
        synchCategory(category);
      }
    }
  }
}
