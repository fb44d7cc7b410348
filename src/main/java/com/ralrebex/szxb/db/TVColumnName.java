/*
 * Column names for the TV_COLUMN table, each equal to its name in SQL_CREATE_TV_COLUMN, including
 * save_ime.
 */
package com.ralrebex.szxb.db;

public interface TVColumnName {
	// 数据表列名（必须跟建表语句中的列名一致）
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String COLUMN_ID = "column_id";
	public static final String DATA = "data";
	public static final String INFO = "info";
	public static final String USER_ID = "user_id";
	public static final String SAVE_TIME = "save_ime";
}
