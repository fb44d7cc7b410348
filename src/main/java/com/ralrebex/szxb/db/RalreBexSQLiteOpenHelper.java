/*
 * Creates and opens the SQLite database file at version 1, building the ACCOUNT and TV_COLUMN
 * tables when the file is first created. The table names and CREATE TABLE strings are public
 * constants, so the provider and the column interfaces refer to the same names. onUpgrade has an
 * empty body, so raising DATABASE_VERSION runs no schema changes on a database that already
 * exists.
 */
package com.ralrebex.szxb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RalreBexSQLiteOpenHelper extends SQLiteOpenHelper {
//	====================数据库=============================
	private static final String DATABASE_NAME = "kuyn_tv.db";
	/**
	 * Passed to SQLiteOpenHelper, which compares it with the stored version to decide between
	 * onCreate and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
//	====================数据表=============================
	// 账号信息
	public static final String ACCOUNT = "ACCOUNT";
	// 专栏信息
	public static final String TV_COLUMN = "TV_COLUMN";
	
//	===================创建数据表语句=======================
	public static final String SQL_CREATE_ACCOUNT = "CREATE TABLE [" + ACCOUNT + "] ("
			+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "[user_id] VARCHAR(20), "
			+ "[nick_name] VARCHAR(20), "
			+ "[autograph] VARCHAR(300), "
			+ "[company] VARCHAR(300), "
			+ "[school] VARCHAR(300), "
			+ "[sex] INT, "
			+ "[birthday] VARCHAR(100), "
			+ "[province] VARCHAR(50), "
			+ "[city] VARCHAR(50), "
			+ "[remark] VARCHAR(1000))";
	
	/**
	 * Its column names are mirrored by TVColumnName, including the save_ime spelling.
	 */
	public static final String SQL_CREATE_TV_COLUMN = "CREATE TABLE [" + TV_COLUMN + "] ("
			+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "[name] VARCHAR(50), "
			+ "[column_id] VARCHAR(30), "
			+ "[data] VARCHAR(5000), "
			+ "[info] VARCHAR(5000), "
			+ "[user_id] VARCHAR(20), "
			+ "[save_ime] VARCHAR(30))";
	
//	====================删除数据表语句===========================
	public static final String SQL_DROP_ACCOUNT = "DROP TABLE IF EXISTS " + ACCOUNT;
	public static final String SQL_DROP_TV_COLUMN = "DROP TABLE IF EXISTS " + TV_COLUMN;
	
	public RalreBexSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the database file does not yet exist; both tables are created on that first
	 * open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建个人资料表
		db.execSQL(SQL_CREATE_ACCOUNT);
		// 创建专栏信息表
		db.execSQL(SQL_CREATE_TV_COLUMN);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
	}

}
