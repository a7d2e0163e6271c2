/*
 * Column names of the category table, which DBHelper creates from version 2 on.
 */
package com.qihoo360.wenda.db;

public class DBHelper$FIELD_CATEGORY {
	public final static String FIELD_ID = "id";
	public final static String FIELD_CID = "cid";
	public final static String FIELD_NAME = "name";
	public final static String FIELD_PARENT_ID = "parent_id";
}
